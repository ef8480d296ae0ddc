/*
 * Exercises LockView, which a screen-off broadcast opens over the player. lock() opens the player,
 * sends ACTION_SCREEN_OFF and returns the new top activity, so each test starts locked with
 * islockview at 1. The tests press its buttons and drag the lock icon. They check that unlocking
 * clears the flag and goes home, and that finishing stops the redraw thread.
 */
package com.priratra.orangemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import org.junit.Test;

public class LockViewTest extends PhoneTest {

	LockView lock() throws Exception {
		player();
		phone.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		phone.run();
		return (LockView) phone.top;
	}

	@Test
	public void theScreenTurningOffOpensTheLockScreenOnce() throws Exception {
		LockView lock = lock();
		assertEquals(1, MusicServer.islockview);
		// A second screen-off while locked must not open another lock screen. The flag is already
		// 1, so the top stays the same instance.
		phone.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		phone.run();
		assertSame(lock, phone.top);

		// Runs the lock's task by hand so the clock and date fields are filled before they are
		// checked.
		lock.task.run();
		assertTrue(lock.time.getText().toString().matches("\\d\\d:\\d\\d"));
		assertTrue(lock.date.getText().toString().matches("\\d+月\\d+日    星期[日一二三四五六]"));
		assertEquals(SONGS[0], lock.songname.getText().toString());
		lock.next.performClick();
		phone.run();
		assertEquals(1, loaded());
		lock.pre.performClick();
		phone.run();
		assertEquals(0, loaded());
		lock.pause.performClick();
		phone.run();
		assertFalse(MusicServer.mMediaPlayer.isPlaying());
		lock.share.performClick();
		phone.run();
		// The share intent is carried in the EXTRA_INTENT of the last intent in phone.others, so
		// it is unwrapped before its action and text are checked.
		Intent share = phone.others.get(phone.others.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("橙子播放器"));
	}

	@Test
	public void draggingTheLockOntoTheTargetUnlocks() throws Exception {
		LockView lock = lock();
		// Releasing at y 290 counts as on the target. The phone vibrates for 100 ms, and 1500 ms
		// later the lock has cleared the flag and finished.
		drag(lock, 290);
		assertEquals(100, shadowOf(lock.vibrator).getMilliseconds());
		phone.pass(1500);
		assertEquals(0, MusicServer.islockview);
		assertTrue(lock.isDestroyed());
		assertTrue(phone.others.get(phone.others.size() - 1).hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void releasingOffTheTargetKeepsTheScreenLocked() throws Exception {
		LockView lock = lock();
		// Releasing at y 400 is off the target, so after the same wait the screen is still locked.
		drag(lock, 400);
		phone.pass(1500);
		assertEquals(1, MusicServer.islockview);
		assertFalse(lock.isFinishing());
		lock.finish();
		phone.run();
		lock.thread.join(1000); // 重绘线程随界面结束
		assertFalse(lock.thread.isAlive());
	}

	/** Picks up the lock and lets it go at x 160 and the given y. */
	private static void drag(LockView lock, float y) {
		// Down at 170, 230 picks up the lock. Move and up share one point, so the release lands
		// where the move left the icon.
		lock.mview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 170, 230, 0));
		lock.mview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 160, y, 0));
		lock.mview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 160, y, 0));
	}
}
