/*
 * Checks the three popup windows of OrangeMusicActivity: the playback controls, the song panel
 * with its loop-mode icon and volume bar, and the more menu. Each press that drives playback is
 * followed by phone.run(), so the service handles it before the asserts, and tick() refreshes the
 * time labels.
 */
package com.priratra.orangemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PopupTest extends PhoneTest {

	@Test
	public void theControlPopupDrivesThePlaybackService() throws Exception {
		OrangeMusicActivity a = player();
		AudioManager am = OrangeMusicActivity.am;
		int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		a.bMenu.performClick();
		assertTrue(a.window2.isShowing());
		a.volumnup.performClick();
		phone.run();
		// Each volume press moves the music stream by a single step, up and then back down.
		assertEquals(volume + 1, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		a.volumndown.performClick();
		phone.run();
		assertEquals(volume, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Pause toggles: this press starts the paused, restored song, and the second press below
		// pauses it again.
		a.pause.performClick();
		phone.run();
		assertTrue(MusicServer.mMediaPlayer.isPlaying());
		tick();
		// 00:15 is the 15000 ms length of row 0.
		assertEquals("00:15", a.righttime.getText().toString());

		a.next.performClick();
		phone.run();
		assertEquals(1, loaded());
		assertEquals(SONGS[1], a.songname.getText().toString());
		assertEquals("01:41", a.righttime.getText().toString());
		assertEquals(SONGS[1], notice());
		a.previous.performClick();
		phone.run();
		assertEquals(0, loaded());
		assertEquals(SONGS[0], a.songname.getText().toString());
		assertEquals("00:15", a.righttime.getText().toString());
		assertEquals(SONGS[0], notice());
		a.pause.performClick();
		phone.run();
		assertFalse(MusicServer.mMediaPlayer.isPlaying());

		a.bPlus.performClick();
		// bPlus closes the control popup.
		assertFalse(a.window2.isShowing());
	}

	@Test
	public void theLoopIconCyclesTheModeTheServiceFollows() throws Exception {
		OrangeMusicActivity a = player();
		a.listview.performItemClick(null, 0, 0);
		phone.run();
		a.songname.performClick();
		assertTrue(a.window3.isShowing());
		// Each loop click advances the mode. Repeat-current replays row 0, shuffle picks a row
		// without setting the player to loop, and repeat-all moves on to (row + 1) % 3.
		a.loop.performClick();
		assertEquals(R.drawable.appwidget_icon_playmode_repeat_current,
				shadowOf(a.loop.getDrawable()).getCreatedFromResId());
		songEnds();
		assertEquals(0, loaded());
		assertTrue(MusicServer.mMediaPlayer.isPlaying());
		a.loop.performClick();
		assertEquals(R.drawable.appwidget_icon_playmode_shuffle,
				shadowOf(a.loop.getDrawable()).getCreatedFromResId());
		songEnds();
		int row = loaded();
		assertTrue(MusicServer.mMediaPlayer.isPlaying());
		assertFalse(MusicServer.mMediaPlayer.isLooping());
		a.loop.performClick();
		assertEquals(R.drawable.appwidget_icon_playmode_repeat_all,
				shadowOf(a.loop.getDrawable()).getCreatedFromResId());
		songEnds();
		assertEquals((row + 1) % 3, loaded());

		// Moving the volume bar writes straight to the music stream.
		a.volumn.setProgress(9);
		assertEquals(9, OrangeMusicActivity.am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void theMorePopupOpensSettingsOrAnswersWithAToast() throws Exception {
		OrangeMusicActivity a = player();
		a.bSet2.performClick();
		assertTrue(a.window.isShowing());
		a.effectset.performClick();
		// effectset and superbook only answer with toasts; superset opens Preferences.
		assertEquals("popup2", ShadowToast.getTextOfLatestToast());
		a.superbook.performClick();
		assertEquals("popup3", ShadowToast.getTextOfLatestToast());
		a.superset.performClick();
		phone.run();
		assertEquals(Preferences.class, phone.top.getClass());
	}
}
