/*
 * Covers the song list built from the media store: its rows, the songs it leaves out, tapping a
 * row, and the player without songs or without the store. One test writes a real WAV file with
 * javax.sound and indexes it. The no-songs tests empty or unregister the media provider before
 * opening the player.
 */
package com.priratra.orangemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class SongListTest extends PhoneTest {
	static final String NO_SONGS = "不能读取SD卡，或者手机内没有歌曲，请下载先";

	@Test
	public void tappingARowPlaysThatSong() throws Exception {
		OrangeMusicActivity a = player();
		a.mysong.performClick();
		a.allsongLL.performClick();
		assertEquals(View.VISIBLE, a.subpageLL.getVisibility());
		assertEquals(3, a.listview.getCount());
		// getView is called directly, so the row's fields can be read without laying out the list.
		View row = a.listview.getAdapter().getView(1, null, a.listview);
		assertEquals("Long Road", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("Carol", ((TextView) row.findViewById(R.id.singer)).getText().toString());
		assertEquals("music", ((TextView) row.findViewById(R.id.singeralbum)).getText().toString());

		// Tapping row 2 plays it and saves 2 both as endnum and as listclickpos.
		a.listview.performItemClick(null, 2, 0);
		phone.run();
		assertEquals(SONGS[2], a.songname.getText().toString());
		assertEquals(2, loaded());
		assertTrue(MusicServer.mMediaPlayer.isPlaying());
		assertEquals(2, saved().getInt("endnum", -1));
		assertEquals(2, saved().getInt("listclickpos", -1));
	}

	@Test
	public void songsOf10SecondsOrLessAreLeftOut() throws Exception {
		File folder = Files.createTempDirectory("songs").toFile();
		File song = new File(folder, "Dan - Short.wav");
		// 8-bit mono at 2000 samples a second uses one byte per sample, so 20000 bytes last
		// exactly 10 s, and a song that long must still be left out.
		byte[] silence = new byte[2000 * 10]; // 10 秒
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(silence),
				new AudioFormat(2000, 8, 1, false, false), silence.length), AudioFileFormat.Type.WAVE, song);
		phone.media.index(folder);
		assertEquals(3, player().listview.getCount());
		song.delete();
		folder.delete();
	}

	@Test
	public void withoutSongsThePlayerOpensWithAToast() throws Exception {
		// Deleting every row of the media store leaves no songs. After the 2000 ms wait the player
		// has shown the toast and has never created a media player.
		phone.media.delete(null, null, null);
		player();
		phone.pass(2000);
		assertEquals(NO_SONGS, ShadowToast.getTextOfLatestToast());
		assertNull(MusicServer.mMediaPlayer);
	}

	@Test
	public void withoutTheMediaStoreThePlayerOpensWithAToast() throws Exception {
		ShadowContentResolver.registerProviderInternal("media", null); // 读不到 SD 卡
		player();
		phone.pass(2000);
		assertEquals(NO_SONGS, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theTotalTimeFollowsEachChosenSong() throws Exception {
		OrangeMusicActivity a = player();
		a.listview.performItemClick(null, 0, 0);
		phone.run();
		// The right label follows each tapped song after a tick: 15000 ms shows 00:15, and 101000
		// ms shows 01:41.
		tick();
		assertEquals("00:15", a.righttime.getText().toString());
		a.listview.performItemClick(null, 1, 0);
		phone.run();
		tick();
		assertEquals("01:41", a.righttime.getText().toString());
	}

	@Test
	public void theArtistListHoldsOnlySongsLongerThan100Seconds() throws Exception {
		saved().edit().putInt("endnum", 2).commit();
		OrangeMusicActivity a = player();
		a.allartist1.performClick();
		tick();
		assertEquals(0, saved().getInt("endnum", -1)); // 保存的行属于新列表
		assertEquals(View.VISIBLE, a.subpageLL.getVisibility());
		// Only Carol's Long Road, at 101000 ms, is over 100 s, so both the list and mCursor hold
		// one row.
		assertEquals(1, a.listview.getCount());
		assertEquals(1, OrangeMusicActivity.mCursor.getCount());
		OrangeMusicActivity.mCursor.moveToFirst();
		// Column 4 of the shared cursor holds the title.
		assertEquals("Long Road", OrangeMusicActivity.mCursor.getString(4));
	}
}
