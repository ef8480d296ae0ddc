/*
 * Drives FirstActivity's welcome pages with PlayerTest.swipe gestures, and checks the
 * launcher-shortcut broadcast that createSystemSwitcherShortCut sends. The first test walks the
 * flipper to both ends, where extra swipes must leave the page unchanged. It then taps start and
 * expects OrangeMusicActivity on top and the welcome activity destroyed.
 */
package com.priratra.orangemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class FirstActivityTest extends PhoneTest {

	@Test
	public void swipesTurnTheSixPagesAndStartOpensThePlayer() throws Exception {
		FirstActivity f = phone.open(FirstActivity.class);
		// Here a swipe from 100 to 300 goes back a page, so on page 0 it must do nothing. The
		// player's flipper instead wraps.
		PlayerTest.swipe(f, 100, 300); // 第一页之前没有页
		PlayerTest.swipe(f, 100, 100); // 轻点不翻页
		PlayerTest.swipe(f, 300, 260); // 不到 50 像素
		assertEquals(0, f.view.getDisplayedChild());
		// Seven leftward swipes from page 0 are two more than reaching page 5 needs, so the count
		// shows that the last page holds rather than wrapping.
		for (int i = 0; i < 7; i++)
			PlayerTest.swipe(f, 300, 100);
		assertEquals(5, f.view.getDisplayedChild()); // 第六页之后没有页
		PlayerTest.swipe(f, 100, 300);
		assertEquals(4, f.view.getDisplayedChild());
		PlayerTest.swipe(f, 300, 100);
		f.start.performClick();
		phone.run();
		assertEquals(OrangeMusicActivity.class, phone.top.getClass());
		assertTrue(f.isDestroyed());
	}

	@Test
	public void theShortcutAsksTheLauncherForAnIconThatOpensTheSplash() {
		FirstActivity.createSystemSwitcherShortCut(phone.app);
		Intent ask = shadowOf(phone.app).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", ask.getAction());
		assertEquals("橙子播放器", ask.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// The extra is read with a default of true, so this passes only when "duplicate" is
		// present and false.
		assertFalse(ask.getBooleanExtra("duplicate", true));
		Intent open = ask.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(HelloActivity.class.getName(), open.getComponent().getClassName());
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
