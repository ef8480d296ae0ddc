package com.priratra.orangemusic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** Each test runs the app on the phone stand-in, with the three songs of stubs/music. */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {
	/** The songs as the player lists them, sorted by title, and their lengths. */
	static final String[] SONGS = { "Bob-Evening", "Carol-Long Road", "Alice-Morning" };
	static final int[] LENGTHS = { 15000, 101000, 12000 };
	PhoneStub phone;

	@Before
	public void setUpPhone() throws Exception {
		// 上一个测试留下的静态状态
		MusicServer.mMediaPlayer = null;
		MusicServer.islockview = 0;
		MusicServer.FORCE_THRESHOLD = 1000;
		phone = new PhoneStub(new File("stubs/music"));
	}

	@After
	public void tearDownPhone() {
		if (OrangeMusicActivity.timer != null)
			OrangeMusicActivity.timer.cancel();
		if (MusicServer.mMediaPlayer != null)
			MusicServer.mMediaPlayer.release();
	}

	OrangeMusicActivity player() throws Exception {
		return phone.open(OrangeMusicActivity.class);
	}

	/** One tick of the player's timer, which runs every second. */
	static void tick() {
		OrangeMusicActivity.task.run();
	}

	/** Sends the playback service a command, as the app's screens do. */
	void command(String action) throws Exception {
		phone.app.startService(new Intent(phone.app, MusicServer.class)
				.setAction("com.priratra.orangemusic." + action));
		phone.run();
	}

	/** The playing song reaches its end. */
	void songEnds() throws Exception {
		MusicServer.mMediaPlayer.seekTo(MusicServer.mMediaPlayer.getDuration());
		phone.pass(100);
	}

	/** The player's saved state. */
	SharedPreferences saved() {
		return phone.app.getSharedPreferences("OrangeMusicActivity", Context.MODE_PRIVATE);
	}

	/** The text of the app's notification. */
	String notice() {
		NotificationManager manager = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(R.drawable.orange).extras
				.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** The row of the song that the service has loaded. */
	static int loaded() {
		DataSource source = shadowOf(MusicServer.mMediaPlayer).getDataSource();
		for (int row = 0; row < SONGS.length; row++)
			if (source.equals(DataSource.toDataSource(new File("stubs/music/"
					+ SONGS[row].replace("-", " - ") + ".wav").getAbsolutePath())))
				return row;
		return -1;
	}
}
