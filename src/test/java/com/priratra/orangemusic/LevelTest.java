/*
 * Checks how OrangeMusicActivity turns the saved "history" use time into a level, and what its
 * Exit menu item saves. Each test seeds the "OrangeMusicActivity" preferences before opening the
 * player, then calls tick() to run one timer step by hand, so a level change happens exactly when
 * the test asks. The exit test plays a song, opens settings, exits, and reads back the song,
 * position, duration, level and use time.
 */
package com.priratra.orangemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class LevelTest extends PhoneTest {

	@Test
	public void useTimeRaisesTheLevelWithAToastAndANewAvatar() throws Exception {
		// 60000 ms at level 1 is enough for one rise on the next tick, which also swaps the avatar
		// from nongmin to dizhu.
		saved().edit().putLong("history", 60000).putInt("level", 1).commit();
		OrangeMusicActivity a = player();
		assertEquals(R.drawable.nongmin, shadowOf(a.gohome.getBackground()).getCreatedFromResId());
		tick();
		assertEquals(2, a.level);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("LV2"));
		assertEquals(R.drawable.dizhu, shadowOf(a.gohome.getBackground()).getCreatedFromResId());
		a.gohome.performClick();
		assertTrue(a.window3.isShowing());
		assertEquals(R.drawable.dizhu, shadowOf(a.headicon.getDrawable()).getCreatedFromResId());
		String text = a.leveltextview.getText().toString();
		// The second line must be a five-digit number starting with 6, that is 60000 to 69999 ms
		// of use, over 600000. The total reads 01:00.
		assertTrue(text, text.matches("当前等级：Lv2（地主）\n6\\d{4}/600000\n使用橙子播放器总时间：    01:00"));
	}

	@Test
	public void theLevelRisesOneStepATickOnlyPastItsThreshold() throws Exception {
		saved().edit().putLong("history", 50000).putInt("level", 1).commit();
		OrangeMusicActivity a = player();
		tick();
		assertEquals(1, a.level);
		// Raising history to 600000 lets the level climb, but one step per tick only: 1 to 2, then
		// 2 to 3. A fourth tick leaves it at 3.
		saved().edit().putLong("history", 600000).commit();
		tick();
		assertEquals(2, a.level);
		tick();
		assertEquals(3, a.level);
		tick();
		assertEquals(3, a.level);
	}

	@Test
	public void exitSavesTheSongAndTheUseTimeAndStopsPlayback() throws Exception {
		saved().edit().putLong("history", 100000).putInt("level", 2).commit();
		OrangeMusicActivity a = player();
		// With shistory lowered by 50000, exit should add about 50 s to the saved 100000. That is
		// why the saved history must land between 150000 and 160000.
		OrangeMusicActivity.shistory -= 50000; // 已经用了 50 秒
		a.listview.performItemClick(null, 1, 0);
		phone.run();
		phone.pass(2000);
		a.bSet1.performClick();
		a.superset.performClick(); // 设置页也经由 intent 打开
		phone.run();
		// The position is read just before exit, so the saved endtime must equal it exactly.
		int at = MusicServer.mMediaPlayer.getCurrentPosition();
		shadowOf(a).clickMenuItem(OrangeMusicActivity.EXIT);
		phone.run();
		assertTrue(a.isDestroyed());
		assertNull(phone.service(MusicServer.class));
		assertNull(phone.service(Mserver.class));
		// After exit Mserver is gone, so a screen-off broadcast no longer opens the lock screen
		// and islockview stays 0.
		phone.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		phone.run();
		assertEquals(0, MusicServer.islockview); // 退出之后不再锁屏
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(MusicServer.mMediaPlayer).getState());
		SharedPreferences saved = saved();
		assertEquals(at, saved.getInt("endtime", -1));
		assertEquals(1, saved.getInt("endnum", -1));
		assertEquals(101000, saved.getInt("endduration", -1));
		assertEquals(SONGS[1], saved.getString("endsongname", null));
		assertEquals(2, saved.getInt("level", -1));
		long history = saved.getLong("history", 0);
		assertTrue("" + history, history >= 150000 && history < 160000);
	}

	@Test
	public void settingsInTheMenuOpensPreferences() throws Exception {
		OrangeMusicActivity a = player();
		shadowOf(a).clickMenuItem(OrangeMusicActivity.SETTINGS);
		phone.run();
		assertEquals(Preferences.class, phone.top.getClass());
	}
}
