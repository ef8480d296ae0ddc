/*
 * Tests MusicServer through the commands it receives as intents, the end of a song, and
 * accelerometer events. command() starts the service with a prefixed action and runs pending work.
 * songEnds() seeks the player to its duration, and loaded() maps the player's data source back to
 * a row of SONGS. shake() sleeps in real time between samples, because how far apart the spikes
 * fall decides whether they count.
 */
package com.priratra.orangemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashSet;
import java.util.Set;

public class MusicServerTest extends PhoneTest {

	@Test
	public void nextAndPreviousWrapAroundTheList() throws Exception {
		// Starting on the last row, 2, NEXT must wrap to 0 and save endnum 0; PREVIOUS from 0
		// wraps back to 2.
		saved().edit().putInt("endnum", 2).commit();
		player();
		assertEquals(2, loaded());
		command("NEXT");
		assertEquals(0, loaded());
		assertEquals(0, saved().getInt("endnum", -1));
		command("PREVIOUS");
		assertEquals(2, loaded());
		assertTrue(MusicServer.mMediaPlayer.isPlaying());
	}

	@Test
	public void theVolumeStepsByAFifteenthWithinZeroAndMax() throws Exception {
		player();
		AudioManager am = OrangeMusicActivity.am;
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// max + 1 presses pin the volume at max from any start. One press down then lowers it by
		// max / 15; with a max of 15, for example, it goes to 14.
		for (int i = 0; i <= max; i++)
			command("VOLUMNUP");
		assertEquals(max, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		command("VOLUMNDOWN");
		assertEquals(max - max / 15, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		for (int i = 0; i <= max; i++)
			command("VOLUMNDOWN");
		assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void aRestartWithoutACommandIsIgnoredAndStopEndsTheService() throws Exception {
		player();
		// A null intent, as when the system restarts the service, must be ignored, so row 0 stays
		// loaded.
		phone.service(MusicServer.class).onStartCommand(null, 0, 99); // 系统重启服务时不带命令
		assertEquals(0, loaded());
		// 像手机上一样：对已释放的播放器调用 stop() 会抛出异常
		shadowOf(MusicServer.mMediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		command("STOP");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(MusicServer.mMediaPlayer).getState());
		assertNull(phone.service(MusicServer.class));
		// STOP must also end the progress thread and unregister the shake listener.
		MusicServer.progressThread.join(2000);
		assertFalse(MusicServer.progressThread.isAlive());
		SensorManager sensors = (SensorManager) phone.app.getSystemService(Context.SENSOR_SERVICE);
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void aSongsEndFollowsTheLoopMode() throws Exception {
		player();
		command("PLAY");
		songEnds(); // 默认全部循环
		assertEquals(1, loaded());
		// With the default mode, the end of row 0 moved on to row 1. With loopmode 0, forty
		// endings must reach all three rows, and each one saves its row as endnum.
		saved().edit().putInt("loopmode", 0).commit();
		Set<Integer> played = new HashSet<>();
		for (int i = 0; i < 40; i++) {
			songEnds();
			played.add(loaded());
			assertEquals(loaded(), saved().getInt("endnum", -1));
		}
		assertEquals(3, played.size()); // 随机也会选到最后一首
		int row = loaded();
		// Loopmode 2 replays the current row and keeps playing.
		saved().edit().putInt("loopmode", 2).commit();
		songEnds();
		assertEquals(row, loaded());
		assertTrue(MusicServer.mMediaPlayer.isPlaying());
	}

	@Test
	public void threeQuickSpikesSkipToTheNextSongWithAVibration() throws Exception {
		player();
		command("PLAY");
		// A force of 30 on each axis, 70 ms apart, skips to row 1. It also puts that song in the
		// notification and vibrates for 150 ms.
		shake(30, 3, 70);
		assertEquals(1, loaded());
		assertEquals(SONGS[1], notice());
		assertEquals(150, shadowOf(phone.service(MusicServer.class).vibrator).getMilliseconds());
	}

	@Test
	public void fewSlowOrWeakSpikesDoNotSkip() throws Exception {
		player();
		command("PLAY");
		shake(30, 2, 70); // 两下不够
		shake(30, 3, 450); // 间隔超过 400 ms 重新计数
		shake(1, 3, 70); // 低于阈值
		MusicServer.FORCE_THRESHOLD = 20000000; // “甩不动”
		shake(30, 3, 70);
		// None of the four runs above may skip, so row 0 is still loaded.
		assertEquals(0, loaded());
	}

	/** Accelerometer samples ms apart: rest, then spikes of the force on each axis. */
	private void shake(float force, int spikes, long ms) throws Exception {
		SensorManager sensors = (SensorManager) phone.app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Odd indexes carry the force and even ones rest. For spikes 3 the samples are 0, f, 0, f;
		// for 2 they are 0, f, 0. Each sample is followed by a real sleep of ms.
		for (int i = 0; i <= spikes; i++) {
			float f = i % 2 == 0 ? 0 : force;
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] { f, f, f }).build());
			Thread.sleep(ms);
		}
		// Lets the main looper handle what the samples triggered before the caller checks.
		phone.pass(100);
	}
}
