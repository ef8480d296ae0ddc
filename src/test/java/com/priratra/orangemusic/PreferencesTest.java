/*
 * Opens Preferences from the player's menu through settings(), so a song is already loaded, and
 * checks each row. tv1 is brightness, tv2 shake sensitivity and tv3 channel balance; clicking one
 * of these reveals its control. tv4 to tv6 open About, open the welcome pages and close the page.
 */
package com.priratra.orangemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PreferencesTest extends PhoneTest {

	Preferences settings() throws Exception {
		shadowOf(player()).clickMenuItem(OrangeMusicActivity.SETTINGS);
		phone.run();
		return (Preferences) phone.top;
	}

	@Test
	public void theBrightnessSliderSetsTheSystemAndTheWindow() throws Exception {
		Preferences p = settings();
		p.tv1.performClick();
		assertEquals(View.VISIBLE, p.seekbar1.getVisibility());
		p.seekbar1.setProgress(128);
		assertEquals("亮度值：128", p.liangdu.getText().toString());
		assertEquals(128, Settings.System.getInt(p.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		// 128 of 255 goes both to the system setting and to the window, as 128 / 255f.
		assertEquals(128 / 255f, p.getWindow().getAttributes().screenBrightness, 0.001);
		p.seekbar1.setProgress(10); // 不低于 30
		assertEquals(30, Settings.System.getInt(p.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
	}

	@Test
	public void theChannelSlidersBalanceThePlayingSong() throws Exception {
		Preferences p = settings();
		p.tv3.performClick();
		assertEquals(View.VISIBLE, p.seekbar2.getVisibility());
		p.seekbar2.setProgress(40);
		// Progress 40 sets the left channel to 0.4 of full, while the right stays at 1.
		assertEquals("声道指数：     左：40右：100", p.shengdao.getText().toString());
		assertEquals(0.4f, shadowOf(MusicServer.mMediaPlayer).getLeftVolume(), 0.001);
		assertEquals(1f, shadowOf(MusicServer.mMediaPlayer).getRightVolume(), 0.001);
	}

	@Test
	public void theChannelsWaitForASongToHavePlayed() throws Exception {
		// Opened directly, without the player, no song has played, so the channel row answers with
		// a toast.
		Preferences p = phone.open(Preferences.class);
		p.tv3.performClick();
		assertEquals("还没有播放歌曲，不能设置声道", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theSensitivitySetsTheShakeThreshold() throws Exception {
		Preferences p = settings();
		p.tv2.performClick();
		assertEquals(View.VISIBLE, p.spinner1.getVisibility());
		p.spinner1.setSelection(3); // 甩不动
		phone.pass(100);
		// Index 3 sets FORCE_THRESHOLD to 20000000 and index 1 sets it to 500. The value is in
		// place only after the spinner's callback runs, hence the pass before each check.
		assertEquals(20000000, MusicServer.FORCE_THRESHOLD);
		p.spinner1.setSelection(1);
		phone.pass(100);
		assertEquals(500, MusicServer.FORCE_THRESHOLD);
	}

	@Test
	public void theOtherRowsOpenAboutTheWelcomePagesOrClose() throws Exception {
		Preferences p = settings();
		p.tv4.performClick();
		phone.run();
		assertEquals(SoftAbout.class, phone.top.getClass());
		p.tv5.performClick();
		phone.run();
		assertEquals(FirstActivity.class, phone.top.getClass());
		p.tv6.performClick();
		phone.run();
		assertTrue(p.isDestroyed());
	}
}
