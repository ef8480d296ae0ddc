/*
 * Full-screen lock screen shown while music plays, letting the user control playback and slide a
 * lock icon to unlock. A Timer refreshes the clock, the date and the artist-title line every 2 s
 * from the shared MusicServer player and OrangeMusicActivity cursor. The transport buttons send
 * PREVIOUS, PAUSE or NEXT actions to MusicServer. The inner MView draws the draggable icon from
 * its own redraw thread, whose handle is kept in the thread field. Dropping the icon on the target
 * region vibrates, plays the rotation animation and, when that ends, clears
 * MusicServer.islockview, finishes and opens the home screen.
 */
package com.priratra.orangemusic;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class LockView extends Activity {
	MView mview;
	private String mYear;
	private int mMonth;
	private int mDay;
	Calendar calendar;
	FrameLayout fl;
	LinearLayout linear1;
	public int screenh;
	public int screenw;
	TextView date, time;
	/**
	 * Set by the MView constructor when it starts the redraw loop. onDestroy and the unlock path
	 * both interrupt it, so an MView must exist before either runs.
	 */
	Thread thread;
	TimerTask task;
	Timer timer;
	private String mHour;
	private String mMinute;
	String weekday = "星期日";
	/**
	 * One rotate animation shared by the spinning imxuan hint and by the unlock image; its end
	 * listener completes the unlock.
	 */
	Animation anim3;
	public Vibrator vibrator;
	ImageView imageView;
	ImageView imageView2;
	ImageView imxuan;
	TextView songname;
	ImageButton pre, pause, next, share;
	String song;
	Intent intent;

	WindowManager.LayoutParams wmParams;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Display dis = getWindowManager().getDefaultDisplay();
		screenw = dis.getWidth();
		screenh = dis.getHeight();

		wmParams = new WindowManager.LayoutParams();
		vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
		anim3 = AnimationUtils.loadAnimation(this, R.anim.rotate);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock kl = km.newKeyguardLock("");
		kl.reenableKeyguard();
		// Creating MView here starts its redraw thread before setContentView. The view is added to
		// linear1 only after the layout is inflated.
		mview = new MView(this);
		setContentView(R.layout.lockview);
		linear1 = (LinearLayout) findViewById(R.id.linear1);
		imageView = (ImageView) findViewById(R.id.im);
		imageView2 = (ImageView) findViewById(R.id.imbg);
		imxuan = (ImageView) findViewById(R.id.imxuan);
		share = (ImageButton) findViewById(R.id.share);
		imxuan.startAnimation(anim3);
		linear1.addView(mview);
		date = (TextView) findViewById(R.id.date);
		time = (TextView) findViewById(R.id.time);
		songname = (TextView) findViewById(R.id.songname);

		imageView.setVisibility(View.GONE);
		timer = new Timer();
		task = new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						MediaPlayer mp = MusicServer.mMediaPlayer;
						try {
							// The display is only refreshed while MusicServer holds a player; with
							// no player, the views keep their last text.
							if (mp != null) {
								calendar = Calendar.getInstance();
								mYear = "" + calendar.get(Calendar.YEAR);
								mMonth = calendar.get(Calendar.MONTH);
								mDay = calendar.get(Calendar.DAY_OF_MONTH);
								// Hour and minute are zero-padded to two digits, so 9:05 shows as
								// 09:05.
								if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
									mHour = "0"
											+ calendar
													.get(Calendar.HOUR_OF_DAY);
								} else {
									mHour = ""
											+ calendar
													.get(Calendar.HOUR_OF_DAY);
								}
								if (calendar.get(Calendar.MINUTE) < 10) {
									mMinute = "0" + calendar.get(Calendar.MINUTE);
								} else {
									mMinute = "" + calendar.get(Calendar.MINUTE);
								}
								switch (calendar.get(Calendar.DAY_OF_WEEK)) {
								case Calendar.SUNDAY:
									weekday = "星期日";
									break;
								case Calendar.MONDAY:
									weekday = "星期一";
									break;
								case Calendar.TUESDAY:
									weekday = "星期二";
									break;
								case Calendar.WEDNESDAY:
									weekday = "星期三";
									break;
								case Calendar.THURSDAY:
									weekday = "星期四";
									break;
								case Calendar.FRIDAY:
									weekday = "星期五";
									break;
								case Calendar.SATURDAY:
									weekday = "星期六";
									break;
								}

								time.setText("" + mHour + ":" + mMinute);
								// Calendar.MONTH counts from 0, hence the +1: a MONTH of 0 gives
								// 1月.
								date.setText("" + (mMonth + 1) + "月" + mDay
										+ "日    " + weekday);
								// The song line reads ARTIST and TITLE from the current row of
								// OrangeMusicActivity.mCursor, so the cursor must sit on a valid
								// row whenever a player exists.
								song = ""
										+ OrangeMusicActivity.mCursor
												.getString(OrangeMusicActivity.mCursor
														.getColumnIndex(MediaStore.Audio.Media.ARTIST))
										+ "-"
										+ OrangeMusicActivity.mCursor
												.getString(OrangeMusicActivity.mCursor
														.getColumnIndex(MediaStore.Audio.Media.TITLE));
								songname.setText(song);
							}
						} catch (IllegalStateException ex) {
						}
					}
				});
			}

		};
		// The first tick comes after 1 ms, then every 2000 ms on the timer thread. Each tick hops
		// to the UI thread because views may only be touched there.
		timer.schedule(task, 1, 2000);
		pre = (ImageButton) findViewById(R.id.lockpre);
		pause = (ImageButton) findViewById(R.id.lockpause);
		next = (ImageButton) findViewById(R.id.locknext);

		pre.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				intent = new Intent(LockView.this, MusicServer.class);
				intent.setAction("com.priratra.orangemusic.PREVIOUS");
				startService(intent);
			}
		});
		pause.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				intent = new Intent(LockView.this, MusicServer.class);
				intent.setAction("com.priratra.orangemusic.PAUSE");
				startService(intent);
				// The pressed pause or play icon is picked from
				// MusicServer.mMediaPlayer.isPlaying(), so the player must be non-null when this
				// button is tapped.
				if (MusicServer.mMediaPlayer.isPlaying()) {
					pause.setImageResource(R.drawable.appwidget_icon_pause_pressed);
				} else
					pause.setImageResource(R.drawable.appwidget_icon_play_pressed);
			}
		});
		next.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				intent = new Intent(LockView.this, MusicServer.class);
				intent.setAction("com.priratra.orangemusic.NEXT");
				startService(intent);
			}
		});

		share.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String shareMsg = "在音乐的世界里只有我一个人，推荐一款音乐发烧友必备精品，最给力的音乐软件————橙子播放器，超炫爽爆鸟！！！下载地址：http://apk.gfan.com/Product/App328135.html    猛击下载和我一起享受超高品质的音乐吧";
				// The chooser offers every app that accepts a plain-text ACTION_SEND. It passes
				// the subject, the message with a trailing exclamation mark, and the orange icon
				// as extras.
				Intent intent = new Intent(Intent.ACTION_SEND);

				intent.setType("text/plain");

				intent.putExtra(Intent.EXTRA_SUBJECT, "橙子播放器，你装了么？");

				shareMsg += "!";

				intent.putExtra(Intent.EXTRA_TEXT, shareMsg);

				Parcelable icon = Intent.ShortcutIconResource.fromContext(
						getApplicationContext(), R.drawable.orange);

				intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

				startActivity(Intent.createChooser(intent, "分享给我的朋友们"));

			}
		});
	}

	@Override
	public void onAttachedToWindow() {
		// The window type is set to TYPE_KEYGUARD before the base call, so the window is already a
		// keyguard window when attachment completes.
		this.getWindow().setType(
				WindowManager.LayoutParams.TYPE_KEYGUARD);
		super.onAttachedToWindow();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling the base method, so the Activity's own handling of key
		// presses, back included, is not started here.
		return false;
	}

	@Override
	protected void onDestroy() {
		// Stop the refresh timer and the redraw loop so that neither outlives the activity.
		timer.cancel();
		thread.interrupt();
		super.onDestroy();
	}

	/**
	 * Fills the shared notification fields in OrangeMusicActivity from the cursor's current row
	 * and posts a notification whose ticker and text read artist-title; tapping it relaunches with
	 * this activity's starting intent. The first ticker value is overwritten before use. Because
	 * the id is the orange drawable's id, each new post replaces the earlier one.
	 */
	public void showNotification1() {
		OrangeMusicActivity.tickerText = "正在播放";
		OrangeMusicActivity.contentTitle = OrangeMusicActivity.mCursor
				.getString(OrangeMusicActivity.mCursor
						.getColumnIndex(MediaStore.Audio.Media.ARTIST));
		OrangeMusicActivity.contentText = OrangeMusicActivity.mCursor
				.getString(OrangeMusicActivity.mCursor
						.getColumnIndex(MediaStore.Audio.Media.TITLE));
		OrangeMusicActivity.id = R.drawable.orange;
		OrangeMusicActivity.tickerText = OrangeMusicActivity.contentTitle + "-"
				+ OrangeMusicActivity.contentText;
		OrangeMusicActivity.notification = new Notification(OrangeMusicActivity.id,
				OrangeMusicActivity.tickerText, System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				getIntent(), 0);
		OrangeMusicActivity.notification.setLatestEventInfo(this, "正在播放",
				OrangeMusicActivity.tickerText, contentIntent);
		OrangeMusicActivity.notificationManager.notify(OrangeMusicActivity.id,
				OrangeMusicActivity.notification);
	}

	/**
	 * Does the same work as showNotification1 step for step, posting under the same id.
	 */
	public void showNotification2() {
		OrangeMusicActivity.tickerText = "正在播放";
		OrangeMusicActivity.contentTitle = OrangeMusicActivity.mCursor
				.getString(OrangeMusicActivity.mCursor
						.getColumnIndex(MediaStore.Audio.Media.ARTIST));
		OrangeMusicActivity.contentText = OrangeMusicActivity.mCursor
				.getString(OrangeMusicActivity.mCursor
						.getColumnIndex(MediaStore.Audio.Media.TITLE));
		OrangeMusicActivity.id = R.drawable.orange;
		OrangeMusicActivity.tickerText = OrangeMusicActivity.contentTitle + "-"
				+ OrangeMusicActivity.contentText;
		OrangeMusicActivity.notification = new Notification(OrangeMusicActivity.id,
				OrangeMusicActivity.tickerText, System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				getIntent(), 0);
		OrangeMusicActivity.notification.setLatestEventInfo(this, "正在播放",
				OrangeMusicActivity.tickerText, contentIntent);
		OrangeMusicActivity.notificationManager.notify(OrangeMusicActivity.id,
				OrangeMusicActivity.notification);
	}

	/**
	 * The draggable lock icon. (l_x1, yy) is where the icon is centred. run() redraws every 50 ms
	 * until the thread is interrupted on unlock or when the activity is destroyed.
	 */
	class MView extends View implements View.OnTouchListener, Runnable {

		/**
		 * Horizontal centre of the drawn icon. The touch hit-test treats it as the left edge of a
		 * box lw wide, so a grab must land to its right.
		 */
		public float l_x1 = 150;
		public int l_x2;
		/**
		 * Top of the fixed vertical band (200 to 200+lh) in which a touch picks the icon up;
		 * unlike yy, it never moves.
		 */
		public int l_y1;
		public int l_y2;
		Paint paint;
		Bitmap bit_backGround;
		Bitmap bit_lock;
		Bitmap bit_unlock;
		/**
		 * Cleared once at unlock. Afterwards onDraw draws nothing, and further unlocks and snaps
		 * are skipped.
		 */
		public boolean enable = true;

		public int lw;
		public int lh;
		float yy = 200;
		float num;

		public MView(Context context) {
			super(context);

			// initImage must run first because lw and lh are read from bit_lock, which it decodes.
			initImage(context);
			l_y1 = 200;
			l_y2 = 100;
			lw = bit_lock.getWidth();
			lh = bit_lock.getHeight();
			paint = new Paint();
			paint.setColor(Color.RED);
			setOnTouchListener(this);
			thread = new Thread(this);
			thread.start();

		}

		public void initImage(Context context) {
			InputStream is = context.getResources().openRawResource(
					R.drawable.lockback);
			bit_backGround = BitmapFactory.decodeStream(is);

			Resources res = context.getResources();
			bit_lock = BitmapFactory.decodeStream(res.openRawResource(R.drawable.lock));
			bit_unlock = BitmapFactory.decodeStream(res
					.openRawResource(R.drawable.unlock_bg));

		}

		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				imxuan.setVisibility(View.GONE);
			}
			imageView2.setVisibility(View.VISIBLE);
			// A touch inside the grab box makes the icon jump to the touch point. For example,
			// with lw=100 and l_x1=150, a touch at x=200, y=250 is inside as long as lh exceeds
			// 50.
			if (event.getX() > l_x1 && event.getX() < l_x1 + lw
					&& event.getY() > l_y1 && event.getY() < l_y1 + lh) {
				l_x1 = event.getX();
				yy = event.getY();

			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				imageView2.setVisibility(View.GONE);
				if (event.getX() > l_x1 && event.getX() < l_x1 + lw
						&& event.getY() > l_y2 && event.getY() < l_y2 + lh) {
					// A release inside the band from 100 to 100+lh resets the icon to x=160, y=0.
					// The exception is when the icon lies in the box x 140-180 by y 390-440, where
					// it stays put.
					if (yy>=390&&yy<=440&&l_x1>=140&&l_x1<=180) {
						
					}else {
						yy = 0;
						l_x1 = 160;
					}
					
					
				}
				
				// Unlock fires when the released icon lies in x 130-190 and y 265-315, for example
				// at the snapped point (160,290). The enable flag makes this happen at most once.
				if (yy >= 265 && yy <= 315 && l_x1 >= 130 && l_x1 <= 190) {
					if (enable) {
						vibrator.vibrate(100);
						Matrix matrix = new Matrix();
						matrix.postScale(1.0f, 1.0f);
						// The redraw loop is stopped and drawing is switched off before the
						// animation, so only the rotating image remains until its end listener
						// finishes the unlock.
						thread.interrupt();
						enable = false;
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageMatrix(matrix);
						imageView.startAnimation(anim3);
						anim3.setAnimationListener(new Animation.AnimationListener() {

							public void onAnimationEnd(Animation animation) {
								imageView.setVisibility(View.GONE);
								MusicServer.islockview = 0;
								finish();
								Intent home = new Intent(Intent.ACTION_MAIN);
								home.addCategory(Intent.CATEGORY_HOME);
								startActivity(home);
							}

							public void onAnimationRepeat(Animation animation) {

							}

							public void onAnimationStart(Animation animation) {

							}
						});
					}

				}

			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {

				// While moving, the icon follows the finger anywhere. Entering the target box
				// snaps it to (160,290) with a short 50 ms buzz, so the user feels the catch
				// before releasing.
				l_x1 = event.getX();
				yy = event.getY();
				num=yy-event.getY();
				if (yy >= 265 && yy <= 315 && l_x1 >= 130 && l_x1 <= 190) {
					if (enable) {
						vibrator.vibrate(50);
						yy = 290;
						l_x1 = 160;
					}
				}
			}
			// postInvalidate works from any thread. Returning true keeps the following move and up
			// events coming to this listener.
			postInvalidate();
			return true;
		}

		protected void onDraw(Canvas canvas) {
			if (enable) {
				drawLock(canvas);
			}
		}

		public void drawbackGround(Canvas c) {
			Matrix matrix = new Matrix();
			int w = bit_backGround.getWidth();
			int h = bit_backGround.getHeight();
			float wp = (float) screenw / bit_backGround.getWidth();
			float hp = (float) screenh / bit_backGround.getHeight();
			matrix.postScale(wp, hp);
			Bitmap bmp = Bitmap.createBitmap(bit_backGround, 0, 0, w, h,
					matrix, true);
			c.drawBitmap(bmp, 0, 0, null);
			c.restore();

		}

		public void drawLock(Canvas c) {
			Matrix matrix = new Matrix();
			int w = bit_lock.getWidth();
			int h = bit_lock.getHeight();
			matrix.postScale(0.5f, 0.5f);
			Bitmap bmp = Bitmap.createBitmap(bit_lock, 0, 0, w, h, matrix, true);
			// The bitmap is scaled to half size, so half its drawn width is w/4. Subtracting w/4
			// and h/4 centres it on (l_x1, yy); for example, a 200 px wide lock is drawn 100 px
			// wide starting at l_x1-50.
			c.drawBitmap(bmp, l_x1 - w / 4, yy - h / 4, null);
		}

		public void run() {
			// Forces a redraw about 20 times a second, until the thread is interrupted.
			while (true) {
				postInvalidate();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					// An interrupt during sleep is the loop's only exit.
					return;
				}
			}
		}
	}
}
