/*
 * Covers OrangeMusicActivity's page flipper, tabs, love button, album art, restore from saved
 * state, seek bar and time formatting. The tab arrays are in page order, so a button's index is
 * the flipper child it must show. swipe() sends only a down and an up at y 100 to an activity's
 * onTouchEvent. Several checks read static fields such as seekbar and task, which all instances of
 * the activity share.
 */
package com.priratra.orangemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;

public class PlayerTest extends PhoneTest {

	@Test
	public void theTabsSwitchThePagesAndHighlightTheChosenOne() throws Exception {
		OrangeMusicActivity a = player();
		// Index here equals the flipper child: playing 0, chat 1, netsearch 2, mysong 3. Clicking
		// them in reverse proves that each tab sets its own page rather than stepping.
		Button[] tabs = { a.playing, a.chat, a.netsearch, a.mysong }; // 按页面顺序
		for (int page : new int[] { 3, 2, 1, 0 }) {
			tabs[page].performClick();
			assertEquals(page, a.viewFlipper.getDisplayedChild());
			assertHighlighted(tabs, page);
		}
	}

	@Test
	public void aSwipeOfMoreThan50PixelsTurnsThePage() throws Exception {
		OrangeMusicActivity a = player();
		Button[] tabs = { a.playing, a.chat, a.netsearch, a.mysong };
		swipe(a, 200, 300); // 向右：下一页
		assertEquals(1, a.viewFlipper.getDisplayedChild());
		assertHighlighted(tabs, 1);
		swipe(a, 300, 260); // 不到 50 像素
		assertEquals(1, a.viewFlipper.getDisplayedChild());
		// From page 1, two leftward swipes go to page 0 and then wrap round to page 3.
		swipe(a, 300, 200);
		swipe(a, 300, 200); // 向左越过第一页，回到最后一页
		assertEquals(3, a.viewFlipper.getDisplayedChild());
		assertHighlighted(tabs, 3);
	}

	static void swipe(android.app.Activity a, float from, float to) {
		// No move events come between down and up, so the page must be decided from the x
		// difference alone.
		a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 100, 0));
		a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, 100, 0));
	}

	private static void assertHighlighted(Button[] tabs, int page) {
		for (int i = 0; i < tabs.length; i++) {
			// The chosen tab has text color 0xFF00DB00 and the kuang2 background; every other tab
			// has 0xFFF0E68C and kuang.
			assertEquals(i == page ? 0xFF00DB00 : 0xFFF0E68C, tabs[i].getCurrentTextColor());
			assertEquals(i == page ? R.drawable.kuang2 : R.drawable.kuang,
					shadowOf(tabs[i].getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void theLoveButtonFloatsAHeartAndToggles() throws Exception {
		OrangeMusicActivity a = player();
		a.bLove.performClick();
		assertEquals(View.VISIBLE, a.loveheart.getVisibility());
		assertEquals(R.drawable.like, shadowOf(a.bLove.getBackground()).getCreatedFromResId());
		// The heart shows only briefly and is gone 1500 ms later. The button keeps the liked state
		// until it is clicked again.
		phone.pass(1500);
		assertEquals(View.GONE, a.loveheart.getVisibility());
		a.bLove.performClick();
		assertEquals(R.drawable.dislike, shadowOf(a.bLove.getBackground()).getCreatedFromResId());
	}

	@Test
	public void theAlbumArtIsTheDefaultImageWithItsReflection() throws Exception {
		OrangeMusicActivity a = player();
		// After 1500 ms the art is xyx with its reflection, as MyImgView.createReflectedImage
		// builds it. The width is the same and the height grows by half; for a height of 200 that
		// gives 300. The top-left pixels are unchanged.
		phone.pass(1500);
		Bitmap art = ((BitmapDrawable) a.singer.getDrawable()).getBitmap();
		Bitmap xyx = ((BitmapDrawable) a.getResources().getDrawable(R.drawable.xyx)).getBitmap();
		assertEquals(xyx.getWidth(), art.getWidth());
		assertEquals(xyx.getHeight() * 3 / 2, art.getHeight());
		assertEquals(xyx.getPixel(5, 5), art.getPixel(5, 5));
	}

	@Test
	public void closingThePlayerStopsItsRefreshes() throws Exception {
		OrangeMusicActivity a = player();
		a.onBackPressed();
		phone.run();
		assertTrue(a.isDestroyed());
		// TimerTask.cancel returns true only if it stopped a future run, so false shows that
		// nothing is left scheduled.
		assertFalse(OrangeMusicActivity.task.cancel()); // 每秒的刷新已经取消
		assertFalse(a.handler.hasCallbacks(a.updateThread));
	}

	@Test
	public void aNewStartRestoresTheSavedSong() throws Exception {
		// Saved 30 s into row 1, which lasts 101000 ms. The player must open on that song, paused,
		// with 00:30 and 01:41 on either side of the seek bar.
		saved().edit().putInt("endnum", 1).putInt("endtime", 30000).putInt("endduration", 101000)
				.putString("endsongname", SONGS[1]).commit();
		OrangeMusicActivity a = player();
		assertEquals(SONGS[1], a.songname.getText().toString());
		assertEquals("00:30", a.lefttime.getText().toString());
		assertEquals("01:41", a.righttime.getText().toString());
		assertEquals(101000, OrangeMusicActivity.seekbar.getMax());
		assertEquals(30000, OrangeMusicActivity.seekbar.getProgress());
		assertEquals(1, loaded());
		assertEquals(30000, MusicServer.mMediaPlayer.getCurrentPosition());
		assertFalse(MusicServer.mMediaPlayer.isPlaying());
		assertEquals(SONGS[1], notice());
	}

	@Test
	public void aSavedSongNoLongerListedRestartsFromTheFirst() throws Exception {
		saved().edit().putInt("endnum", 5).commit(); // 上次之后删掉了几首歌
		player();
		// Row 5 is past the three listed songs, so the player falls back to row 0.
		assertEquals(0, loaded());
		assertEquals(SONGS[0], notice());
	}

	@Test
	public void theSeekBarFollowsThePlayerAndSeeksWhenDragged() throws Exception {
		OrangeMusicActivity a = player();
		a.listview.performItemClick(null, 1, 0);
		phone.run();
		phone.pass(5000);
		Thread.sleep(1500); // MyThread 每秒按真实时间读一次播放位置
		assertEquals(101000, OrangeMusicActivity.seekbar.getMax());
		assertEquals(MusicServer.mMediaPlayer.getCurrentPosition(), OrangeMusicActivity.seekbar.getProgress());
		// A drag is imitated by setting the progress and calling the listener's
		// onStopTrackingTouch. That must seek the player to 62 s and keep it playing.
		OrangeMusicActivity.seekbar.setProgress(62000);
		shadowOf(OrangeMusicActivity.seekbar).getOnSeekBarChangeListener()
				.onStopTrackingTouch(OrangeMusicActivity.seekbar);
		phone.pass(100);
		assertEquals(62, MusicServer.mMediaPlayer.getCurrentPosition() / 1000);
		assertTrue(MusicServer.mMediaPlayer.isPlaying());
		// After a tick the left label reads 01:02, from the 62000 ms position.
		tick();
		assertEquals("01:02", a.lefttime.getText().toString());
		assertEquals("01:41", a.righttime.getText().toString());
		assertEquals(SONGS[1], a.songname.getText().toString());
	}

	@Test
	public void mSecondToMinPadsMinutesAndSeconds() {
		// 静态缓冲区平时由 onCreate 建立
		OrangeMusicActivity.m = new StringBuffer();
		OrangeMusicActivity.s = new StringBuffer();
		OrangeMusicActivity.tt = new StringBuffer();
		// 245000 ms is 245 s, which is 04:05. 3725000 ms is 3725 s, so minutes are not folded into
		// hours and it reads 62:05. 999 ms truncates to 00:00.
		assertEquals("04:05", OrangeMusicActivity.mSecond_to_Min(245000));
		assertEquals("62:05", OrangeMusicActivity.mSecond_to_Min(3725000));
		assertEquals("00:00", OrangeMusicActivity.mSecond_to_Min(999));
	}
}
