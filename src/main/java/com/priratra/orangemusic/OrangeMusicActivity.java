/*
 * Runs the main screen of a local music player. A ViewFlipper holds four pages, and tabs, swipes
 * and clicks switch between them and drive playback. onCreate inflates the pages, then setupViews
 * queries a MediaStore cursor of tracks, binds the list and reads SharedPreferences, and only
 * after that does onCreate restore the last row, position, duration and song name. Playback
 * commands go to MusicServer as intents with action strings, while the shared static mCursor row
 * marks the current song. A Timer ticks every second and posts label, level and song-name
 * refreshes to the UI thread, and a Handler loop refreshes the album art every 1.5 s.
 * onOptionsItemSelected (EXIT) and onDestroy write the playback state and the accumulated usage
 * time back to the preferences.
 */
package com.priratra.orangemusic;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OrangeMusicActivity extends Activity implements OnClickListener {
	/**
	 * Scratch fields shared by the static artwork helpers and updateThread; each lookup overwrites
	 * them, so they hold only the values of the latest call.
	 */
	static ContentResolver res;
	static Uri uri;
	static ParcelFileDescriptor pfd;
	static FileDescriptor fd;
	static Bitmap bm;
	static BitmapFactory.Options opts;
	/**
	 * Notification parts shared by showNotification and onStart, which rebuild them from the
	 * cursor's current row each time.
	 */
	static String tickerText;
	static String contentTitle;
	static String contentText;
	static int id;
	static Context c;
	static Notification notification;
	static NotificationManager notificationManager;
	/**
	 * The indexes in the trailing comments are what updateThread's getLong(1) and getLong(7) rely
	 * on, so reordering this array changes which values it reads. The first entry aliases the id
	 * to "_id", the column name CursorAdapter requires for the song list.
	 */
	static String[] mCursorCols = new String[] { "audio._id AS _id", // 0
			MediaStore.Audio.Media._ID, // 1
			MediaStore.Audio.Media.ARTIST, // 2
			MediaStore.Audio.Media.ALBUM, // 3
			MediaStore.Audio.Media.TITLE, // 4
			MediaStore.Audio.Media.DATA, // 5
			MediaStore.Audio.Media.MIME_TYPE, // 6
			MediaStore.Audio.Media.ALBUM_ID, // 7
			MediaStore.Audio.Media.ARTIST_ID, // 8
			MediaStore.Audio.Media.DURATION, // 9
			MediaStore.Audio.Media.DATE_MODIFIED, // 10
			MediaStore.Audio.Media.SIZE }; // 11
	/**
	 * Stays null until onCreate sets it to the external audio URI, which must happen before
	 * setupViews queries it.
	 */
	public static Uri MUSIC_URL = null;
	/**
	 * The cursor's current row stands for the current song: the song-name refresh, the
	 * notification and the saved "endnum" all read its position. The artist branch of onClick can
	 * replace it.
	 */
	public static Cursor mCursor = null;
	Button bMenu;
	ImageView bPlus;
	Button bSet1;
	Button bSet2;
	Button bSet3;
	Button bSet4;
	Button playing;
	Button mysong;
	Button netsearch;
	Button chat;
	Button pause;
	Button next;
	Button previous;
	Button gohome;
	Button allalbum1;
	Button allartist1;
	Button allrecent1;
	Button allsong1;
	Button alllove1;
	TextView allalbum2;
	TextView allartist2;
	TextView allrecent2;
	TextView allsong2;
	TextView alllove2;
	ImageButton singer;
	Button back1;
	Button back2;
	ImageView loveheart;
	Animation anim;
	Animation anim2;
	/**
	 * true while the + popup is closed; each tap on bMenu or bPlus flips it and opens or closes
	 * window2.
	 */
	boolean bPlusClickTime = true;
	PopupWindow window2;
	PopupWindow window3;
	View contentView2;
	Button volumnup;
	Button volumndown;
	SeekBar volumn;
	static TextView songname;
	Button go2Web;
	Button go2Web2;
	Button bLove;
	/**
	 * Tab index: 0 playing, 1 song list, 2 net page, 3 web page. These differ from the flipper
	 * child indexes, so for example the song list (1) is child 3.
	 */
	int currentview = 0;
	/**
	 * Start of the usage span not yet added to the stored "history"; totals are computed as stored
	 * history plus now minus this value.
	 */
	static long shistory;
	long ehistory;
	static TimerTask task;
	boolean bLoveClickTime = true;
	ListView listview;
	TextView lefttime;
	static TextView righttime;
	ViewFlipper viewFlipper;
	WebView webview;
	WebView webview2;

	LinearLayout allsongLL;
	LinearLayout allartistLL;
	LinearLayout allalbumLL;
	LinearLayout allloveLL;
	LinearLayout allrecentLL;
	LinearLayout homepageLL;
	LinearLayout subpageLL;
	ProgressBar progressBar;
	ProgressBar progressBar2;
	View playingView;
	View mysongView;
	View netsearchView;
	View tiebaView;
	CursorAdapter adapter;
	TextView superbook;
	static int mode = 0;
	ImageView changemode;
	ImageView loop;
	static int loopmode = 1;
	/**
	 * Reusable buffers for mSecond_to_Min; they are static and shared, so every call clears and
	 * refills them.
	 */
	static StringBuffer m, s, tt;
	StringBuffer song;
	static int min = 0, sec = 0;
	static SharedPreferences sharePreferences;
	static Editor editor;
	AnimationSet anim3;
	static AudioManager am;
	TextView superset;
	TextView effectset;
	TextView[] t = new TextView[10];// 放textview的数组
	/**
	 * Tracks only the pause button's icon; it is toggled on each tap whatever state the player is
	 * in.
	 */
	boolean pauseclick = true;
	static Intent intent;
	float startX;
	TextView tiebaname;
	TextView netname;
	int rightok = 0; // 标志位，记录righttime是否被设置过
	long history = 0;// 记录用户使用播放器的时长
	long songid; // 记录歌曲ID
	long albumid;// 记录专辑ID
	int level = 0;// 记录用户播放器等级
	String levelstr;
	String levelname;
	/**
	 * Indexed by level - 1, so level 1 maps to the first icon and level 7 to the last.
	 */
	int[] headids = { R.drawable.nongmin, R.drawable.dizhu,
			R.drawable.xianling, R.drawable.jiangjun, R.drawable.zaixiang,
			R.drawable.fuma, R.drawable.huangdi };
	int headid;
	ImageView headicon;
	TextView leveltextview;
	public static SeekBar seekbar; // 歌曲进度条

	Handler handler = new Handler();
	/**
	 * EXIT and SETTINGS are menu item ids; SETTINGS is also the request code for the Preferences
	 * activity. LAST_PAGE is the highest tab index and is used for wrap-around when swiping.
	 */
	static final int EXIT = 1;
	static final int SETTINGS = 2;
	static final int LAST_PAGE = 3;
	/**
	 * Re-posts itself every 1500 ms, even when there is no player, and keeps running until
	 * onDestroy removes it. Whenever the player exists, it reads the song id (column 1) and album
	 * id (column 7) from the cursor's current row, loads the artwork, and falls back to the xyx
	 * drawable when none decodes.
	 */
	Runnable updateThread = new Runnable() {
		@Override
		public void run() {
			if (MusicServer.mMediaPlayer != null) {
				// 从数据库读取出专辑图片放在播放界面ImageButton上
				songid = mCursor.getLong(1);
				albumid = mCursor.getLong(7);
				bm = getArtwork(OrangeMusicActivity.this, songid, albumid, true);
				if (bm == null) {
					bm = MyImgView.drawableToBitmap(getResources().getDrawable(
							R.drawable.xyx));
				}
				// 倒影效果
				singer.setImageDrawable(new BitmapDrawable(MyImgView
						.createReflectedImage(bm)));
				bm.recycle();
			}
			handler.postDelayed(updateThread, 1500);
		}

	};
	static Timer timer;

	/**
	 * The album id is appended to this base to address one album's art.
	 */
	private static final Uri sArtworkUri = Uri
			.parse("content://media/external/audio/albumart");

	private static final BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();

	/**
	 * Set to the last non-null bitmap that getArtworkFromFile decoded.
	 */
	private static Bitmap mCachedBit = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// The buffers must exist before the first mSecond_to_Min call further down in onCreate.
		m = new StringBuffer();
		s = new StringBuffer();
		tt = new StringBuffer();
		c = this;
		song = new StringBuffer();

		shistory = System.currentTimeMillis(); // 记录程序开始的时间

		// Must be set before setupViews, which runs the query against this URI.
		MUSIC_URL = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		viewFlipper = (ViewFlipper) findViewById(R.id.details);
		anim = AnimationUtils.loadAnimation(this, R.anim.plusroate);
		anim3 = (AnimationSet) AnimationUtils.loadAnimation(this,
				R.anim.textmove2);
		LayoutInflater inflater = getLayoutInflater();
		// The pages are inflated before setupViews because it looks up most widgets inside these
		// views and not in the activity's own layout.
		playingView = inflater.inflate(R.layout.playing, null);
		mysongView = inflater.inflate(R.layout.mysong, null);
		netsearchView = inflater.inflate(R.layout.netsearch, null);
		tiebaView = inflater.inflate(R.layout.tieba, null);
		// onStart posts the notification through this manager, and onStart runs after onCreate.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);// 取得系统的通知服务
		// Besides finding the views, this creates mCursor, sharePreferences, editor and am, which
		// the rest of onCreate reads.
		setupViews();

		// The bar's max is set to the duration in ms, so its progress is a position in ms. On
		// release, the player seeks there and starts, even if it was paused.
		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			// 拖动seekbar，音乐到指定秒数开始播放
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (MusicServer.mMediaPlayer != null) {
					current = seekbar.getProgress();
					MusicServer.mMediaPlayer.seekTo(current);
					MusicServer.mMediaPlayer.start();

				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (MusicServer.mMediaPlayer != null) {

				}
			}
		});
		webview.getSettings().setBuiltInZoomControls(true);// 网页支持缩放
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setScrollBarStyle(android.R.style.Widget_ScrollView);
		webview2.getSettings().setBuiltInZoomControls(true);// 网页支持缩放
		webview2.getSettings().setSupportZoom(true);
		webview2.getSettings().setJavaScriptEnabled(true);
		// The insertion order fixes the child indexes: 0 playing, 1 web page, 2 net page, 3 song
		// list. The setDisplayedChild calls in onClick and the swipe mapping depend on it.
		viewFlipper.addView(playingView, 0);
		viewFlipper.addView(tiebaView, 1);
		viewFlipper.addView(netsearchView, 2);
		viewFlipper.addView(mysongView, 3);
		viewFlipper.setDisplayedChild(0);
		// The initial highlight matches child 0, which is tab 0.
		playing.setBackgroundResource(R.drawable.kuang2);
		mysong.setBackgroundResource(R.drawable.kuang);
		netsearch.setBackgroundResource(R.drawable.kuang);
		chat.setBackgroundResource(R.drawable.kuang);
		webview2.getSettings().setJavaScriptEnabled(true);
		startService();

		// Total usage time in ms from earlier sessions; 0 on first run.
		history = sharePreferences.getLong("history", 0);
		Log.i("history", String.valueOf(history));
		// Defaults to 1 so that headids[level - 1] starts at the first icon.
		level = sharePreferences.getInt("level", 1);
		gohome.setBackgroundResource(headids[level - 1]);
		// The saved position in ms is shown as mm:ss, for example 83000 becomes "01:23".
		lefttime.setText(mSecond_to_Min(sharePreferences.getInt("endtime", 0)));
		// With no cursor or no rows, nothing is restored and a toast explains that no songs could
		// be read.
		if (mCursor != null && mCursor.getCount() > 0) {
			if (!mCursor.moveToPosition(sharePreferences.getInt("endnum", 0)))
				editor.putInt("endnum", 0).commit(); // 上次的歌已不在列表里：从第一首算起
		} else
			Toast.makeText(this, "不能读取SD卡，或者手机内没有歌曲，请下载先", Toast.LENGTH_LONG)
					.show();
		intent = new Intent(this, MusicServer.class);
		// The cursor is positioned at the saved row before INIT is sent. Without songs there is
		// nothing to prepare, and the player is never created.
		intent.setAction("com.priratra.orangemusic.INIT");
		if (mCursor != null && mCursor.getCount() > 0)
			startService(intent);
		// With nothing saved, the label shows 245000 ms as "04:05", while the bar's max falls back
		// to 0.
		righttime.setText(mSecond_to_Min(sharePreferences.getInt("endduration",
				245000)));
		seekbar.setMax(sharePreferences.getInt("endduration", 0));
		seekbar.setProgress((sharePreferences.getInt("endtime", 0)));
		songname.setText(sharePreferences.getString("endsongname", "正在播放"));

		// Starts the artwork loop at once; it then repeats on its own.
		handler.post(updateThread);
		// Re-applies the saved row, which is 0 if the check above reset it.
		if (mCursor != null)
			mCursor.moveToPosition(sharePreferences.getInt("endnum", 0));// 恢复上次退出时的歌曲位置
		timer = new java.util.Timer();
		// The Timer thread may not touch views, so each tick posts its work to the UI thread. Each
		// tick refreshes the elapsed time, sets the total duration, updates the level and
		// rebuilds the song name from the row saved as "endnum".
		task = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Each tick skips everything while MusicServer has no player.
						if (MusicServer.mMediaPlayer != null) {
							try {
								lefttime.setText(mSecond_to_Min(MusicServer.mMediaPlayer
										.getCurrentPosition()));
								if (MusicServer.mMediaPlayer != null
										&& MusicServer.mMediaPlayer
												.isPlaying()
										&& rightok == 0) {
									righttime
											.setText(mSecond_to_Min(MusicServer.mMediaPlayer
													.getDuration()));
									// The total-time label is set on the first tick that finds
									// the player playing, and again after a list tap, previous
									// or next, which set rightok back to 0.
									rightok = 1;
								}
								updatelevel();

							} catch (IllegalStateException e) {
							}
							// The cursor is moved to the persisted "endnum" each second, so it
							// follows whatever row a list tap last saved.
							mCursor.moveToPosition(sharePreferences.getInt(
									"endnum", 0));
							song.delete(0, song.length());
							song.append(
									mCursor.getString(mCursor
											.getColumnIndex("artist")))
									.append("-")
									.append(mCursor.getString(mCursor
											.getColumnIndex("title")));
							songname.setText(song);
						}
					}
				});

			}
		};
		// The first run comes after 1 ms and the next ones every 1000 ms.
		timer.schedule(task, 1, 1000); // 开启一个定时器每秒更新一次时间标记、等级和歌名

	}

	/**
	 * Treats a horizontal move of more than 50 px between down and up as a swipe. A right swipe
	 * shows the next child and lowers the tab index, wrapping 0 to 3; a left swipe shows the
	 * previous child and raises it, wrapping 3 to 0. Because tab t is child (4 - t) % 4, going
	 * from child 0 to child 1 matches going from tab 0 to tab 3.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// Example: down at x 100 and up at 160 is a right swipe; up at 140 changes no page,
			// but the tab colours and toast below are still applied.
			if (event.getX() > startX + 50) {
				viewFlipper.setInAnimation(this, R.anim.in_lefttoright);
				viewFlipper.setOutAnimation(this, R.anim.out_lefttoright);
				viewFlipper.showNext();

				if (currentview > 0)
					currentview--;
				else
					currentview = LAST_PAGE;
			} else if (event.getX() + 50 < startX) {
				viewFlipper.setInAnimation(this, R.anim.in_righttoleft);
				viewFlipper.setOutAnimation(this, R.anim.out_righttoleft);
				viewFlipper.showPrevious();
				if (currentview < LAST_PAGE)
					currentview++;
				else
					currentview = 0;
			}

			if (currentview == 0) {
				playing.setBackgroundResource(R.drawable.kuang2);
				mysong.setBackgroundResource(R.drawable.kuang);
				netsearch.setBackgroundResource(R.drawable.kuang);
				chat.setBackgroundResource(R.drawable.kuang);
				playing.setTextColor(0xFF00DB00);
				mysong.setTextColor(0xFFF0E68C);
				netsearch.setTextColor(0xFFF0E68C);
				chat.setTextColor(0xFFF0E68C);
				Toast.makeText(this, "点击标题栏会有惊喜哦，点击“+”可操作歌曲",
						Toast.LENGTH_LONG).show();
			} else if (currentview == 1) {
				playing.setBackgroundResource(R.drawable.kuang);
				mysong.setBackgroundResource(R.drawable.kuang2);
				netsearch.setBackgroundResource(R.drawable.kuang);
				chat.setBackgroundResource(R.drawable.kuang);
				playing.setTextColor(0xFFF0E68C);
				mysong.setTextColor(0xFF00DB00);
				netsearch.setTextColor(0xFFF0E68C);
				chat.setTextColor(0xFFF0E68C);
			} else if (currentview == 2) {

				playing.setBackgroundResource(R.drawable.kuang);
				mysong.setBackgroundResource(R.drawable.kuang);
				netsearch.setBackgroundResource(R.drawable.kuang2);
				chat.setBackgroundResource(R.drawable.kuang);
				playing.setTextColor(0xFFF0E68C);
				mysong.setTextColor(0xFFF0E68C);
				netsearch.setTextColor(0xFF00DB00);
				chat.setTextColor(0xFFF0E68C);
				Toast.makeText(this, "点击在线听歌刷新进入听歌界面", Toast.LENGTH_LONG).show();
			} else {
				playing.setBackgroundResource(R.drawable.kuang);
				mysong.setBackgroundResource(R.drawable.kuang);
				netsearch.setBackgroundResource(R.drawable.kuang);
				chat.setBackgroundResource(R.drawable.kuang2);
				playing.setTextColor(0xFFF0E68C);
				mysong.setTextColor(0xFFF0E68C);
				netsearch.setTextColor(0xFFF0E68C);
				chat.setTextColor(0xFF00DB00);
				Toast.makeText(this, "点击贴吧标题栏可以刷新网页", Toast.LENGTH_LONG)
						.show();
			}

			break;
		}

		// The event is always passed on to super, swipe or not.
		return super.onTouchEvent(event);
	}

	public void setupViews() {
		bMenu = (Button) findViewById(R.id.menu);
		bPlus = (ImageView) findViewById(R.id.plus);
		loveheart = (ImageView) findViewById(R.id.loveheart);
		// The seek bar lives in the inflated playing page, which is not yet attached to the
		// window, so it must be found through playingView.
		seekbar = (SeekBar) playingView.findViewById(R.id.progress);

		bLove = (Button) playingView.findViewById(R.id.love);
		listview = (ListView) mysongView.findViewById(R.id.List);
		webview = (WebView) tiebaView.findViewById(R.id.webview);
		webview2 = (WebView) netsearchView.findViewById(R.id.webview2);
		go2Web = (Button) tiebaView.findViewById(R.id.go2Web);
		go2Web2 = (Button) netsearchView.findViewById(R.id.go2Web2);
		progressBar = (ProgressBar) tiebaView.findViewById(R.id.progressBar);
		progressBar2 = (ProgressBar) netsearchView
				.findViewById(R.id.progressBar2);
		playing = (Button) findViewById(R.id.playing);
		mysong = (Button) findViewById(R.id.mysong);
		netsearch = (Button) findViewById(R.id.netsearch);
		chat = (Button) findViewById(R.id.chat);

		allsongLL = (LinearLayout) mysongView.findViewById(R.id.allsong);
		allartistLL = (LinearLayout) mysongView.findViewById(R.id.allartist);
		allalbumLL = (LinearLayout) mysongView.findViewById(R.id.allalbum);
		allloveLL = (LinearLayout) mysongView.findViewById(R.id.alllove);
		allrecentLL = (LinearLayout) mysongView.findViewById(R.id.allrecent);
		homepageLL = (LinearLayout) mysongView.findViewById(R.id.homepage);
		subpageLL = (LinearLayout) mysongView.findViewById(R.id.subpage);
		allsong1 = (Button) mysongView.findViewById(R.id.allsong1);
		allartist1 = (Button) mysongView.findViewById(R.id.allartist1);
		allalbum1 = (Button) mysongView.findViewById(R.id.allalbum1);
		alllove1 = (Button) mysongView.findViewById(R.id.alllove1);
		allrecent1 = (Button) mysongView.findViewById(R.id.allrecent1);

		allsong2 = (TextView) mysongView.findViewById(R.id.allsong2);
		allartist2 = (TextView) mysongView.findViewById(R.id.allartist2);
		allalbum2 = (TextView) mysongView.findViewById(R.id.allalbum2);
		alllove2 = (TextView) mysongView.findViewById(R.id.alllove2);
		allrecent2 = (TextView) mysongView.findViewById(R.id.allrecent2);

		gohome = (Button) mysongView.findViewById(R.id.gohome);

		// Each page has its own view with id "set", so four distinct buttons are found. onClick
		// gives them different roles: bSet1 and bSet2 open the settings popup, and bSet3 and bSet4
		// move the web views forward.
		bSet1 = (Button) playingView.findViewById(R.id.set);
		bSet2 = (Button) mysongView.findViewById(R.id.set);
		bSet3 = (Button) netsearchView.findViewById(R.id.set);
		bSet4 = (Button) tiebaView.findViewById(R.id.set);
		back1 = (Button) tiebaView.findViewById(R.id.back);
		back2 = (Button) netsearchView.findViewById(R.id.back);
		textLayout = (LinearLayout) mysongView.findViewById(R.id.textLayout);
		songname = (TextView) playingView.findViewById(R.id.songname);
		lefttime = (TextView) playingView.findViewById(R.id.lefttime);
		righttime = (TextView) playingView.findViewById(R.id.righttime);
		singer = (ImageButton) playingView.findViewById(R.id.singger);
		tiebaname = (TextView) tiebaView.findViewById(R.id.tiebaname);
		netname = (TextView) netsearchView.findViewById(R.id.netname);

		// The query keeps only tracks longer than 10000 ms (10 s), sorted by TITLE_KEY. It may
		// return null, which onCreate and onStart check.
		mCursor = getContentResolver().query(MUSIC_URL, mCursorCols,
				"duration > 10000", null, MediaStore.Audio.Media.TITLE_KEY);
		// getPreferences(MODE_PRIVATE) opens a preference file private to this activity; every key
		// used in the class (endnum, endtime, history, level, loopmode, webviewpos and others)
		// lives there.
		sharePreferences = getPreferences(MODE_PRIVATE);
		editor = sharePreferences.edit();
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Both windows start empty; window2 gets its content on the first + tap, and window3 is
		// rebuilt each time a popup opens.
		window2 = new PopupWindow(this);
		window3 = new PopupWindow(this);

		playing.setOnClickListener(this);
		mysong.setOnClickListener(this);
		bMenu.setOnClickListener(this);
		netsearch.setOnClickListener(this);
		chat.setOnClickListener(this);
		bPlus.setOnClickListener(this);
		bLove.setOnClickListener(this);
		go2Web.setOnClickListener(this);
		go2Web2.setOnClickListener(this);
		allsongLL.setOnClickListener(this);
		allartistLL.setOnClickListener(this);
		allalbumLL.setOnClickListener(this);
		allloveLL.setOnClickListener(this);
		allrecentLL.setOnClickListener(this);

		allsong1.setOnClickListener(this);
		allartist1.setOnClickListener(this);
		allalbum1.setOnClickListener(this);
		alllove1.setOnClickListener(this);
		allrecent1.setOnClickListener(this);

		allsong2.setOnClickListener(this);
		allartist2.setOnClickListener(this);
		allalbum2.setOnClickListener(this);
		alllove2.setOnClickListener(this);
		allrecent2.setOnClickListener(this);
		gohome.setOnClickListener(this);

		bSet1.setOnClickListener(this);
		bSet2.setOnClickListener(this);
		bSet3.setOnClickListener(this);
		bSet4.setOnClickListener(this);

		back1.setOnClickListener(this);
		back2.setOnClickListener(this);
		songname.setOnClickListener(this);
		singer.setOnClickListener(this);
		tiebaname.setOnClickListener(this);
		netname.setOnClickListener(this);

		// Binds the title, artist and album columns to the row views. Because the list is backed
		// by mCursor itself, a list position equals a cursor row.
		adapter = new SimpleCursorAdapter(this, R.layout.row, mCursor,
				new String[] { MediaStore.Audio.Media.TITLE,
						MediaStore.Audio.Media.ARTIST,
						MediaStore.Audio.Media.ALBUM }, new int[] {
						R.id.title, R.id.singer, R.id.singeralbum });
		listview.setAdapter(adapter);
		// The cursor is moved to the tapped row before the PLAY intent is sent. The row is saved
		// as "endnum", which the tick and the next launch use, and as "listclickpos", which the
		// all-songs page scrolls to. Resetting rightok makes the next tick rewrite the total time.
		listview.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				mCursor.moveToPosition(arg2);
				intent = new Intent(OrangeMusicActivity.this,
						MusicServer.class);
				intent.setAction("com.priratra.orangemusic.PLAY");
				startService(intent);
				song.delete(0, song.length());
				song.append(
						mCursor.getString(mCursor.getColumnIndex("artist")))
						.append("-").append(mCursor.getString(mCursor.getColumnIndex("title")));
				songname.setText(song);
				rightok = 0;
				editor.putInt("endnum", arg2);
				editor.putInt("listclickpos", arg2);
				editor.commit();
			}
		});
		// 把本程序进程信息中的 importance 设为 100
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = activityManager
				.getRunningAppProcesses();
		if (list != null)
			for (int i = 0; i < list.size(); i++) {
				ActivityManager.RunningAppProcessInfo apinfo = list.get(i);

				if (apinfo.processName.contains("com.priratra.orangemusic")) {
					apinfo.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		// Lets typed text filter the song list.
		listview.setTextFilterEnabled(true);
		// The progress bar is shown while a page loads and is hidden when it finishes or fails.
		// Links load in this same WebView; the scroll offset is saved first under "webviewpos" so
		// that the back key can scroll by it after going back.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);

			}

			@Override
			public void onPageFinished(WebView view, String url) { // 网页加载完成
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				progressBar.setVisibility(View.GONE);
				Toast.makeText(OrangeMusicActivity.this, "error", Toast.LENGTH_SHORT).show();

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				editor.putInt("webviewpos", view.getScrollY());
				editor.commit();
				view.loadUrl(url);

				return true;
			}
		});
		// Same pattern as the first WebView, except that the view is made visible when a page
		// finishes and no scroll offset is saved.
		webview2.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar2.setVisibility(View.VISIBLE);

			}

			@Override
			public void onPageFinished(WebView view, String url) { // 网页加载完成
				super.onPageFinished(view, url);
				webview2.setVisibility(View.VISIBLE);
				progressBar2.setVisibility(View.GONE);
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				progressBar2.setVisibility(View.GONE);
				Toast.makeText(OrangeMusicActivity.this, "error2", Toast.LENGTH_SHORT).show();
				Log.i("webview2", "--------error---------");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				view.loadUrl(url);

				return true;
			}
		});
	}

	/**
	 * One dispatcher for every registered view. The + branches test both the view and the
	 * bPlusClickTime flag, so each tap alternates between opening and closing the popup.
	 */
	public void onClick(View v) {

		// The menu layout is inflated again on each opening, so its five buttons and their
		// listeners are new objects every time.
		if ((v == bMenu || v == bPlus) && bPlusClickTime) {

			bMenu.setBackgroundResource(R.drawable.toolbar_btn_bg_click);
			bPlus.startAnimation(anim); // 点击加号按钮处添加加号到叉号旋转变化动画
			bPlus.setImageResource(R.drawable.toolbar_plusback);
			bPlusClickTime = false;
			factory2 = LayoutInflater.from(this);
			contentView2 = factory2.inflate(R.layout.menuview, null);
			contentView2.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.icon_bottom_button_pressed));
			window2.setWidth(240);
			window2.setHeight(180);
			window2.setContentView(contentView2);
			window2.setTouchable(true);
			window2.setAnimationStyle(R.style.popupanim);
			window2.showAsDropDown(bMenu, -90, -240);
			volumnup = (Button) contentView2.findViewById(R.id.volumnup);
			volumndown = (Button) contentView2.findViewById(R.id.volumndown);
			previous = (Button) contentView2.findViewById(R.id.previous);
			pause = (Button) contentView2.findViewById(R.id.pause);
			next = (Button) contentView2.findViewById(R.id.next);
			// When playing, shows the pause icon; otherwise the layout's own icon stays.
			if (MusicServer.mMediaPlayer.isPlaying())
				pause.setBackgroundResource(R.drawable.appwidget_icon_pause_normal);
			volumnup.setOnClickListener(new OnClickListener() {// 加音量按钮

						@Override
						public void onClick(View v) {
							volumnup.setBackgroundResource(R.drawable.appwidget_icon_play_up_pressed);
							intent = new Intent(OrangeMusicActivity.this,
									MusicServer.class);
							intent.setAction("com.priratra.orangemusic.VOLUMNUP");
							startService(intent);
							// See delay: the reset on the next line runs before the 200 ms pause
							// happens.
							delay(200);
							volumnup.setBackgroundResource(R.drawable.appwidget_icon_play_up);
						}
					});
			volumndown.setOnClickListener(new OnClickListener() {// 減音量按钮

						@Override
						public void onClick(View v) {
							volumndown.setBackgroundResource(R.drawable.appwidget_icon_play_down_pressed);
							intent = new Intent(OrangeMusicActivity.this,
									MusicServer.class);
							intent.setAction("com.priratra.orangemusic.VOLUMNDOWN");
							startService(intent);
							delay(200);
							volumndown
									.setBackgroundResource(R.drawable.appwidget_icon_play_down);
						}
					});
			previous.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					previous.setBackgroundResource(R.drawable.appwidget_icon_play_prev_pressed);
					intent = new Intent(OrangeMusicActivity.this,
							MusicServer.class);
					intent.setAction("com.priratra.orangemusic.PREVIOUS");
					startService(intent);
					// startService only queues the command. The service handles it on the main
					// thread after this handler returns, and then updates the notification.
					song.delete(0, song.length());
					song.append(
							mCursor.getString(mCursor.getColumnIndex("artist")))
							.append("-")
							.append(mCursor
									.getString(mCursor
											.getColumnIndex(MediaStore.Audio.Media.TITLE)));
					songname.setText(song);
					righttime
							.setText(mSecond_to_Min(MusicServer.mMediaPlayer
									.getDuration()));
					// Makes the next tick that finds the player playing rewrite the total time
					// from the player.
					rightok = 0;
					delay(200);
					previous.setBackgroundResource(R.drawable.appwidget_icon_play_prev_normal);
				}
			});
			pause.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The pressed-then-normal icon pair alternates with pauseclick, and PAUSE is
					// sent on every tap either way.
					if (pauseclick) {
						pause.setBackgroundResource(R.drawable.appwidget_icon_play_pressed);
						delay(200);
						pause.setBackgroundResource(R.drawable.appwidget_icon_pause_normal);
						pauseclick = false;
					} else {
						pause.setBackgroundResource(R.drawable.appwidget_icon_pause_pressed);
						delay(200);
						pause.setBackgroundResource(R.drawable.appwidget_icon_play_normal);
						pauseclick = true;
					}
					intent = new Intent(OrangeMusicActivity.this,
							MusicServer.class);
					intent.setAction("com.priratra.orangemusic.PAUSE");
					startService(intent);
				}
			});
			// Same sequence as previous, with the NEXT action.
			next.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					next.setBackgroundResource(R.drawable.appwidget_icon_play_next_pressed);
					intent = new Intent(OrangeMusicActivity.this,
							MusicServer.class);
					intent.setAction("com.priratra.orangemusic.NEXT");
					startService(intent);
					song.delete(0, song.length());
					song.append(
							mCursor.getString(mCursor.getColumnIndex("artist")))
							.append("-")
							.append(mCursor.getString(mCursor.getColumnIndex("title")));
					songname.setText(song);
					righttime
							.setText(mSecond_to_Min(MusicServer.mMediaPlayer
									.getDuration()));
					rightok = 0;
					delay(200);
					next.setBackgroundResource(R.drawable.appwidget_icon_play_next_normal);
				}
			});

		} else if ((v == bMenu || v == bPlus) && !bPlusClickTime) {
			bPlus.startAnimation(anim);
			bPlus.setImageResource(R.drawable.toolbar_plus);
			bMenu.setBackgroundResource(R.drawable.toolbar_btn_bg_normal);
			bPlusClickTime = true;
			window2.dismiss();
		} else if (v == bLove && bLoveClickTime) {
			loveheart.setVisibility(View.VISIBLE);
			anim2 = AnimationUtils.loadAnimation(this, R.anim.lovemove);
			loveheart.startAnimation(anim2);
			anim2.setAnimationListener(new AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					loveheart.setVisibility(View.GONE);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationStart(Animation animation) {
				}
			});

			bLove.setBackgroundResource(R.drawable.like);
			bLoveClickTime = false;
		} else if (v == bLove && !bLoveClickTime) {
			bLove.setBackgroundResource(R.drawable.dislike);
			bLoveClickTime = true;
		} else if (v == go2Web) {
			go2Web.setVisibility(View.GONE);
			webview.setVisibility(View.VISIBLE);
			webview.loadUrl("http://tieba.baidu.com/f?ie=utf-8&kw=%E6%9D%8E%E6%AF%85%E5%90%A7");
		} else if (v == go2Web2) {
			go2Web2.setVisibility(View.GONE);
			webview2.setVisibility(View.VISIBLE);
			webview2.loadUrl("http://fm.baidu.com/#/channel/public_yuzhong_huayu");

		}

		else if (v == playing) {
			playing.setBackgroundResource(R.drawable.kuang2);
			mysong.setBackgroundResource(R.drawable.kuang);
			netsearch.setBackgroundResource(R.drawable.kuang);
			chat.setBackgroundResource(R.drawable.kuang);
			currentview = 0;
			viewFlipper.setDisplayedChild(0);
			playing.setTextColor(0xFF00DB00);
			mysong.setTextColor(0xFFF0E68C);
			netsearch.setTextColor(0xFFF0E68C);
			chat.setTextColor(0xFFF0E68C);
			Toast.makeText(this, "点击标题栏会有惊喜哦，点击“+”可操作歌曲", Toast.LENGTH_LONG)
					.show();
		} else if (v == mysong) {

			playing.setBackgroundResource(R.drawable.kuang);
			mysong.setBackgroundResource(R.drawable.kuang2);
			netsearch.setBackgroundResource(R.drawable.kuang);
			chat.setBackgroundResource(R.drawable.kuang);
			currentview = 1;
			viewFlipper.setDisplayedChild(3);
			playing.setTextColor(0xFFF0E68C);
			mysong.setTextColor(0xFF00DB00);
			netsearch.setTextColor(0xFFF0E68C);
			chat.setTextColor(0xFFF0E68C);
		} else if (v == netsearch) {

			playing.setBackgroundResource(R.drawable.kuang);
			mysong.setBackgroundResource(R.drawable.kuang);
			netsearch.setBackgroundResource(R.drawable.kuang2);
			chat.setBackgroundResource(R.drawable.kuang);
			currentview = 2;
			viewFlipper.setDisplayedChild(2);
			playing.setTextColor(0xFFF0E68C);
			mysong.setTextColor(0xFFF0E68C);
			netsearch.setTextColor(0xFF00DB00);
			chat.setTextColor(0xFFF0E68C);
			Toast.makeText(this, "点击在线听歌刷新进入听歌界面", Toast.LENGTH_LONG).show();
		} else if (v == chat) {
			playing.setBackgroundResource(R.drawable.kuang);
			mysong.setBackgroundResource(R.drawable.kuang);
			netsearch.setBackgroundResource(R.drawable.kuang);
			chat.setBackgroundResource(R.drawable.kuang2);
			currentview = 3;
			viewFlipper.setDisplayedChild(1);
			playing.setTextColor(0xFFF0E68C);
			mysong.setTextColor(0xFFF0E68C);
			netsearch.setTextColor(0xFFF0E68C);
			chat.setTextColor(0xFF00DB00);
			Toast.makeText(this, "点击贴吧标题栏可以刷新网页", Toast.LENGTH_LONG).show();
		} else if (v == allsongLL || v == allsong1 || v == allsong2) {
			listview.setSelection(sharePreferences.getInt("listclickpos", 0));
			homepageLL.setVisibility(View.GONE);
			subpageLL.setVisibility(View.VISIBLE);
		} else if (v == allartistLL || v == allartist1 || v == allartist2) {
			// This replaces the shared static cursor with one filtered to tracks longer than
			// 100000 ms (100 s), and closes the old one. Saved "endnum" positions then refer to
			// rows of this cursor, so the saved row starts again at its first row.
			if (mCursor != null)
				mCursor.close();
			mCursor = getContentResolver().query(MUSIC_URL, mCursorCols,
					"duration > 100000", null, MediaStore.Audio.Media.TITLE_KEY);
			adapter = new SimpleCursorAdapter(this, R.layout.row, mCursor,
					new String[] { MediaStore.Audio.Media.TITLE,
							MediaStore.Audio.Media.ARTIST,
							MediaStore.Audio.Media.ALBUM }, new int[] {
							R.id.title, R.id.singer, R.id.singeralbum });
			// The old adapter still holds the cursor just closed, so a new one is built on the new
			// cursor.
			listview.setAdapter(adapter);
			editor.putInt("endnum", 0);
			editor.commit();
			homepageLL.setVisibility(View.GONE);
			subpageLL.setVisibility(View.VISIBLE);
		} else if (v == gohome) {
			showLevelWindow();
		} else if (v == bSet1 || v == bSet2) {
			window = makePopupWindow(this);
			window.setFocusable(true);
			window.setTouchable(true);
			window.setOutsideTouchable(true);
			window.setAnimationStyle(R.style.popupanim);
			window.showAsDropDown(v, -70, -10);

		} else if (v == back1) {
			if (webview.canGoBack()) {
				webview.goBack();
			} else if (webview.getVisibility() == View.GONE) {
				Toast.makeText(this, "已经返回到最前页了", Toast.LENGTH_SHORT).show();
			} else {
				webview.setVisibility(View.GONE);
				go2Web.setVisibility(View.VISIBLE);
			}
		} else if (v == back2) {
			if (webview2.canGoBack()) {
				webview2.goBack();
			} else if (webview2.getVisibility() == View.GONE)
				Toast.makeText(this, "已经返回到最前页了", Toast.LENGTH_SHORT).show();
			else {
				webview2.setVisibility(View.GONE);
				go2Web2.setVisibility(View.VISIBLE);
			}
		} else if (v == bSet3) {
			if (webview2.canGoForward())
				webview2.goForward();
			else
				Toast.makeText(this, "已经前进到最前页了", Toast.LENGTH_SHORT).show();
		} else if (v == bSet4) {
			if (webview.canGoForward())
				webview.goForward();
			else
				Toast.makeText(this, "已经前进到最前页了", Toast.LENGTH_SHORT).show();
		} else if (v == songname) {
			showVolumnControll();
		} else if (v == tiebaname) {
			webview.reload();
			webview.scrollBy(0, 0);
		} else if (v == netname) {
			go2Web2.setVisibility(View.GONE);
			webview2.reload();
			webview2.scrollBy(0, 0);
		}

	}

	/**
	 * Posts a task with zero delay to the calling thread's looper, and that task sleeps the thread
	 * for msec. The post returns at once, so the caller's following statements run first. For
	 * example, in the volume-up handler the pressed image is set, then the normal image is set,
	 * and only then does the 200 ms sleep happen.
	 */
	public void delay(int msec) {

		new Handler().postDelayed(new Runnable() {
			public void run() {
				try {
					Thread.sleep(msec);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}, 0);
	}

	/**
	 * Back on tab 3 or tab 2 steps back through that page's history when it has one, and tab 3
	 * also scrolls by the saved "webviewpos". Otherwise the home screen is launched, and the event
	 * still goes on to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webview.canGoBack() && currentview == 3) {
				webview.goBack();
				webview.scrollBy(0, sharePreferences.getInt("webviewpos", 0));
				return true;
			} else if (webview2.canGoBack() && currentview == 2) {
				webview2.goBack();
				return true;
			} else {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);

			}

		}

		return super.onKeyDown(keyCode, event);
	}

	PopupWindow window;
	LinearLayout textLayout;
	int current;
	LayoutInflater factory2;

	/**
	 * Builds a new popup on every call. Its first item opens Preferences with request code
	 * SETTINGS; the other two only show toasts.
	 */
	private PopupWindow makePopupWindow(Context cx) {
		window = new PopupWindow(cx);
		factory2 = LayoutInflater.from(this);
		contentView2 = factory2.inflate(R.layout.moreview, null);
		contentView2.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.popup_inline_error));
		window.setWidth(120);
		window.setHeight(180);
		window.setContentView(contentView2);
		window.setOutsideTouchable(true);
		superset = (TextView) contentView2.findViewById(R.id.superset);
		effectset = (TextView) contentView2.findViewById(R.id.effectset);
		superbook = (TextView) contentView2.findViewById(R.id.superbook);
		superset.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				intent = new Intent();
				intent.setClass(OrangeMusicActivity.this, Preferences.class);
				startActivityForResult(intent, SETTINGS);
				Toast.makeText(OrangeMusicActivity.this, "popup1",
						Toast.LENGTH_LONG).show();
			}
		});
		effectset.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Toast.makeText(OrangeMusicActivity.this, "popup2",
						Toast.LENGTH_LONG).show();
			}
		});
		superbook.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Toast.makeText(OrangeMusicActivity.this, "popup3",
						Toast.LENGTH_LONG).show();
			}
		});
		return window;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, EXIT, 0, "退出");
		menu.add(0, SETTINGS, 0, "设置");
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * On exit, the playback position, row, duration, name, history and level are committed before
	 * anything is stopped.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case EXIT:
			editor.putInt("endtime", MusicServer.mMediaPlayer
					.getCurrentPosition());
			editor.putInt("endnum", mCursor.getPosition());
			editor.putInt("endduration", MusicServer.mMediaPlayer.getDuration());
			editor.putString("endsongname", songname.getText().toString());
			ehistory = System.currentTimeMillis();
			// Adds the time since shistory to the stored total; for example, stored 60000,
			// shistory 1000 and now 31000 give 90000.
			history = sharePreferences.getLong("history", 0) + ehistory - shistory;
			shistory = ehistory; // 本次时长已存入，onDestroy 不再重复累加
			Log.i("history", String.valueOf(history));
			editor.putLong("history", history);
			editor.putInt("level", level);
			editor.commit();
			Log.i("dataeeeee", "shijian  :"
					+ MusicServer.mMediaPlayer.getCurrentPosition() + "weizhi  :"
					+ mCursor.getPosition() + "gequming  :"
					+ songname.getText().toString());
			MusicServer.progressThread.interrupt();
			task.cancel();
			timer.cancel();
			stopService(new Intent(this, MusicServer.class));
			stopService(new Intent(this, Mserver.class));

			finish();

			break;
		// Opens the same Preferences activity, but without asking for a result.
		case SETTINGS:
			Intent intent2 = new Intent();
			intent2.setClass(this, Preferences.class);
			startActivity(intent2);
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Starts the shared anim3 on t[0] to t[4]; when it ends, the listener starts it on t[5] to
	 * t[9]. All ten array slots must hold views before this is called.
	 */
	public void textShowUp() {
		for (int i = 0; i < 5; i++) {

			t[i].startAnimation(anim3);
		}
		anim3.setAnimationListener(new AnimationListener() {
			public void onAnimationEnd(Animation animation) {

				for (int i = 5; i < 10; i++) {
					t[i].setAnimation(anim3);
					t[i].startAnimation(anim3);
				}
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});

	}

	/**
	 * This no-argument overload starts Mserver and keeps the intent in the static field, which
	 * later intents overwrite.
	 */
	public void startService() {
		intent = new Intent(this, Mserver.class);
		this.startService(intent);
	}

	/**
	 * loopmode, stored under the same key: 0 shows the shuffle icon, 1 repeat-all and 2
	 * repeat-current. Each tap advances it 0 to 1 to 2 to 0, and mode takes the old loopmode.
	 * So mode 0 is repeat all, 1 is repeat current and 2 is shuffle, and loopmode = (mode + 1)
	 * % 3.
	 */
	public void showVolumnControll() {
		window3 = new PopupWindow(this);
		factory2 = LayoutInflater.from(this);
		contentView2 = factory2.inflate(R.layout.volumnview, null);
		window3.setWidth(320);
		window3.setHeight(100);
		window3.setContentView(contentView2);
		window3.setOutsideTouchable(true);
		window3.setFocusable(true);
		window3.setTouchable(true);
		window3.setAnimationStyle(R.style.popupanim2);
		window3.showAsDropDown(songname, -160, 0);

		loop = (ImageView) contentView2.findViewById(R.id.loop);
		// The mode is read back from preferences, defaulting to 1 (the repeat-all icon), so the
		// icon matches what was last committed.
		loopmode = sharePreferences.getInt("loopmode", 1);

		if (loopmode == 0)
			loop.setImageResource(R.drawable.appwidget_icon_playmode_shuffle);
		else if (loopmode == 1)
			loop.setImageResource(R.drawable.appwidget_icon_playmode_repeat_all);
		else
			loop.setImageResource(R.drawable.appwidget_icon_playmode_repeat_current);
		changemode = (ImageView) contentView2.findViewById(R.id.changemode);
		volumn = (SeekBar) contentView2.findViewById(R.id.volumn);
		// The bar's range is the music stream's own index range, so its progress can be passed to
		// setStreamVolume directly.
		volumn.setMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumn.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC));
		loop.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (loopmode == 0) {
					loop.setImageResource(R.drawable.appwidget_icon_playmode_repeat_all);
					mode = 0;
					loopmode = 1;
					Toast toast3 = Toast.makeText(OrangeMusicActivity.this,
							"全部循环模式", Toast.LENGTH_SHORT);
					toast3.setGravity(Gravity.CENTER_VERTICAL, 0, -20);
					toast3.show();

				} else if (loopmode == 1) {
					loop.setImageResource(R.drawable.appwidget_icon_playmode_repeat_current);
					mode = 1;
					loopmode = 2;
					Toast toast = Toast.makeText(OrangeMusicActivity.this,
							"单曲循环模式", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, -20);
					toast.show();
				} else if (loopmode == 2) {
					// Only the switch to shuffle clears looping on the player.
					if (MusicServer.mMediaPlayer != null)
						MusicServer.mMediaPlayer.setLooping(false);
					loop.setImageResource(R.drawable.appwidget_icon_playmode_shuffle);
					mode = 2;
					loopmode = 0;
					Toast toast2 = Toast.makeText(OrangeMusicActivity.this,
							"随机循环模式", Toast.LENGTH_SHORT);
					toast2.setGravity(Gravity.CENTER_VERTICAL, 0, -20);
					toast2.show();
				}
				// Committed at once: MusicServer reads the stored mode when a song ends.
				editor.putInt("loopmode", loopmode);
				editor.commit();
				Log.i("pos",
						loopmode + "   -----mode=" + mode);

			}
		});
		changemode.setOnClickListener(new OnClickListener() { // 该按钮暂时没用
					public void onClick(View arg0) {
					}
				});
		// The listener is attached after the initial setProgress, so opening the popup does not
		// itself change the volume. After that, every change to the bar sets the stream volume
		// with FLAG_VIBRATE.
		volumn.setOnSeekBarChangeListener(new OnSeekBarChangeListener() { // 调节系统音量方法

					public void onProgressChanged(SeekBar arg0, int arg1,
							boolean arg2) {
						am.setStreamVolume(AudioManager.STREAM_MUSIC,
								volumn.getProgress(), AudioManager.FLAG_VIBRATE);
					}

					public void onStartTrackingTouch(SeekBar arg0) {

					}

					public void onStopTrackingTouch(SeekBar arg0) {
						am.setStreamVolume(AudioManager.STREAM_MUSIC,
								volumn.getProgress(), AudioManager.FLAG_VIBRATE);
					}
				});
	}

	/**
	 * Shows the head icon for the current level and the usage time so far against the threshold of
	 * the next level. The time is the stored history plus the time since shistory; for example, a
	 * stored 50000 plus 5000 since start at level 1 reads "55000/60000".
	 */
	public void showLevelWindow() {
		window3 = new PopupWindow(this);
		factory2 = LayoutInflater.from(this);
		contentView2 = factory2.inflate(R.layout.level, null);
		window3.setWidth(300);
		window3.setHeight(300);
		window3.setContentView(contentView2);
		window3.setOutsideTouchable(true);
		window3.setFocusable(true);
		window3.setTouchable(true);
		window3.setAnimationStyle(R.style.popupanim2);
		window3.showAsDropDown(gohome, 20, 0);
		headicon = (ImageView) contentView2.findViewById(R.id.headicon);
		leveltextview = (TextView) contentView2.findViewById(R.id.leveltextview);
		switch (level) {
		case 1:
			headid = R.drawable.nongmin;
			levelstr = "当前等级：Lv1（贫民）\n"
					+ (sharePreferences.getLong("history", 0)
							+ System.currentTimeMillis() - shistory) + "/60000";
			break;
		case 2:
			headid = R.drawable.dizhu;
			levelstr = "当前等级：Lv2（地主）\n"
					+ (sharePreferences.getLong("history", 0)
							+ System.currentTimeMillis() - shistory)
					+ "/600000";
			break;
		case 3:
			headid = R.drawable.xianling;
			levelstr = "当前等级：Lv3（县令）\n"
					+ (sharePreferences.getLong("history", 0)
							+ System.currentTimeMillis() - shistory)
					+ "/6000000";
			break;
		case 4:
			headid = R.drawable.jiangjun;
			levelstr = "当前等级：Lv4（将军）\n"
					+ (sharePreferences.getLong("history", 0)
							+ System.currentTimeMillis() - shistory)
					+ "/60000000";
			break;
		case 5:
			headid = R.drawable.zaixiang;
			levelstr = "当前等级：Lv5（丞相）\n"
					+ (sharePreferences.getLong("history", 0)
							+ System.currentTimeMillis() - shistory)
					+ "/600000000";
			break;
		case 6:
			headid = R.drawable.fuma;
			levelstr = "当前等级：Lv6（驸马）\n"
					+ (sharePreferences.getLong("history", 0)
							+ System.currentTimeMillis() - shistory)
					+ "/999999999";
			break;
		case 7:
			headid = R.drawable.huangdi;
			levelstr = "当前等级：Lv7（皇帝）\n"
					+ (sharePreferences.getLong("history", 0)
							+ System.currentTimeMillis() - shistory)
					+ "/600000000";
			break;
		}

		// The same total is also shown as mm:ss; minutes are not capped, so 6000000 ms reads
		// "100:00".
		levelstr += "\n使用橙子播放器总时间：    "
				+ mSecond_to_Min((int) (sharePreferences.getLong("history", 0)
						+ System.currentTimeMillis() - shistory));
		headicon.setImageResource(headid);
		leveltextview.setText(levelstr);
	}

	/**
	 * Integer division drops the milliseconds, and values under 10 get a leading zero. For
	 * example, 245000 ms is 245 s, which gives min 4 and sec 5, so "04:05". The static min and sec
	 * fields are overwritten too, and a new String is returned, so callers keep their text after
	 * the buffers are reused.
	 */
	public static String mSecond_to_Min(int ms) // 毫秒转化为分秒
	{
		min = (ms / 1000) / 60;
		sec = (ms / 1000) % 60;
		m.delete(0, m.length());
		s.delete(0, s.length());
		tt.delete(0, tt.length());
		if (min < 10) {
			m.append("0").append(min);
		} else {
			m.append(min);
		}
		if (sec < 10) {
			s.append("0").append(sec);
		} else {
			s.append(sec);
		}
		tt.append(m).append(":").append(s);

		return tt.toString();
	}

	protected void onDestroy() {
		super.onDestroy();
		// 返回键或旋转屏幕也会销毁界面：停下每秒的刷新与专辑图片的刷新
		task.cancel();
		timer.cancel();
		handler.removeCallbacks(updateThread);
		// If getDuration throws, the endtime and endnum already put stay in the editor and are
		// committed by the commit at the end of the method. If getCurrentPosition throws, nothing
		// of this block is saved.
		if (MusicServer.mMediaPlayer != null) {
			try {
				editor.putInt("endtime", MusicServer.mMediaPlayer
						.getCurrentPosition());
				editor.putInt("endnum", mCursor.getPosition());
				editor.putInt("endduration",
						MusicServer.mMediaPlayer.getDuration());
				editor.putString("endsongname", songname.getText().toString());
				editor.commit();
			} catch (IllegalStateException e) {
			}

		}
		// After an EXIT, shistory was moved to the exit time, so only the few milliseconds since
		// then are added here.
		ehistory = System.currentTimeMillis();
		history = sharePreferences.getLong("history", 0) + ehistory - shistory;
		Log.i("history", String.valueOf(history));
		editor.putLong("history", history);
		editor.putInt("level", level);
		editor.commit();

	}

	/**
	 * Looks up album art in two ways. With album_id > 0 and song_id >= 0, it tries the per-song
	 * art and returns null if that fails. With album_id <= 0, it opens the album art URI with that
	 * id; if the file is not found, it tries getArtworkFromFile with both ids. Every path returns
	 * either a bitmap or null; allowdefault only decides whether bm is cleared or checked on the
	 * fallback path.
	 */
	public static Bitmap getArtwork(Context context, long song_id,
			long album_id, boolean allowdefault) {
		if (album_id > 0) {
			if (song_id >= 0) {
				bm = getArtworkFromFile(context, song_id, -1);
				if (bm != null) {
					return bm;
				}
			}
		} else {
			res = context.getContentResolver();
			uri = ContentUris.withAppendedId(sArtworkUri, album_id);
			if (uri != null) {
				InputStream in = null;
				try {
					in = res.openInputStream(uri);
					// decodeStream returns null when the data cannot be decoded, and updateThread
					// then uses its default image.
					return BitmapFactory.decodeStream(in, null,
							sBitmapOptions);

				} catch (FileNotFoundException ex) {
					bm = getArtworkFromFile(context, song_id, album_id);
					if (bm != null) {
						// A bitmap whose format has no Bitmap.Config is copied into RGB_565.
						if (bm.getConfig() == null) {
							bm = bm.copy(Bitmap.Config.RGB_565, false);
							if (bm == null && allowdefault) {
								return null;
							}
						}
					} else if (allowdefault) {
						bm = null;
					}

					return bm;
				} finally {
					try {
						if (in != null) {
							in.close();
						}
					} catch (IOException ex) {
					}
				}
			}
		}

		return null;
	}

	/**
	 * At least one id must be >= 0, or it throws IllegalArgumentException. A negative albumid
	 * selects the song's albumart path under the external media URI; otherwise the album art URI
	 * with albumid is used. openFileDescriptor throws FileNotFoundException, an IOException, when
	 * there is no art, and the method then returns null. The local bm hides the static field of
	 * the same name.
	 */
	private static Bitmap getArtworkFromFile(Context context, long songid,
			long albumid) {
		Bitmap bm = null;
		if (albumid < 0 && songid < 0) {
			throw new IllegalArgumentException(
					"Must specify an album or a song id");
		}

		try {
			if (albumid < 0) {
				uri = Uri
						.parse("content://media/external/audio/media/" + songid
								+ "/albumart");
				pfd = context.getContentResolver()
						.openFileDescriptor(uri, "r");
				if (pfd != null) {
					fd = pfd.getFileDescriptor();
					bm = BitmapFactory.decodeFileDescriptor(fd);
					pfd.close();
				}
			} else {
				uri = ContentUris.withAppendedId(sArtworkUri, albumid);
				pfd = context.getContentResolver()
						.openFileDescriptor(uri, "r");
				if (pfd != null) {
					fd = pfd.getFileDescriptor();
					bm = BitmapFactory.decodeFileDescriptor(fd);
					pfd.close();
				}
			}
		} catch (IOException ex) {

		}
		if (bm != null) {
			mCachedBit = bm;
		}
		return bm;

	}

	/**
	 * Decodes the newpart5 drawable in RGB_565, which uses 2 bytes per pixel.
	 */
	private static Bitmap getDefaultArtwork(Context context) {
		opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.newpart5), null, opts);
	}

	/**
	 * Builds the notice from the cursor's current row as "artist-title". The icon resource id is
	 * also the notify id, so each call replaces the previous notice instead of adding one.
	 */
	public void showNotification() {
		tickerText = "正在播放";// 显示的内容
		contentTitle = mCursor.getString(mCursor.getColumnIndex("artist"));
		contentText = mCursor.getString(mCursor.getColumnIndex("title"));

		id = R.drawable.orange;

		tickerText = contentTitle + "-" + contentText; // 通知浮动在屏幕顶端时的内容
		notification = new Notification(id, tickerText,
				System.currentTimeMillis());// 通知的图标和标题

		// 下边的是通知打开后的内容
		Intent notificationIntent = getIntent();// 点击该通知后要跳转的Activity
		// Tapping the notice reopens this activity with the intent it was started with.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(this, "正在播放", contentTitle + "-"
				+ contentText, contentIntent);

		notificationManager.notify(id, notification);
	}

	/**
	 * Posts the notification every time the activity becomes visible, while there are songs. It
	 * uses the same id as showNotification, so only one notice is shown.
	 */
	protected void onStart() {
		super.onStart();
		// Reading columns from an empty cursor throws, so nothing is posted when there are no
		// songs.
		if (mCursor == null || mCursor.getCount() == 0) // 没有歌曲可以显示
			return;

		id = R.drawable.orange;

		tickerText = "橙子播放器，最贴心的播放器！";// 显示的内容
		contentTitle = mCursor.getString(mCursor.getColumnIndex("artist"));
		contentText = mCursor.getString(mCursor.getColumnIndex("title"));
		notification = new Notification(id, tickerText,
				System.currentTimeMillis());// 通知的图标和标题

		// 下边的是通知打开后的内容
		Intent notificationIntent = getIntent();// 点击该通知后要跳转的Activity
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(this, "正在播放", contentTitle + "-"
				+ contentText, contentIntent);

		notificationManager.notify(id, notification);

	}

	/**
	 * Called on every tick. The usage total is recomputed from the stored history plus the time
	 * since shistory. The else-if chain and the level checks raise the level by at most one step
	 * per call; for example, 700000 ms at level 1 becomes level 2 on one tick and level 3 on the
	 * next. The thresholds are 6000, 60000, 600000, 6000000, 60000000, 600000000 and 999999999 ms.
	 */
	public void updatelevel() { // 更新等级方法
		history = sharePreferences.getLong("history", 0)
				+ System.currentTimeMillis() - shistory;
		if (history >= 6000 && level == 0) {
			level = 1;
			levelname = "恭喜您，你已升级至LV1(橙子贫民),点击我的歌曲页面上的头像可查看具体信息";
			Toast.makeText(this, levelname, Toast.LENGTH_SHORT).show();
			gohome.setBackgroundResource(R.drawable.nongmin);
		} else if (history >= 60000 && level == 1) {
			level = 2;
			levelname = "恭喜您，你已升级至LV2(橙子地主),点击我的歌曲页面上的头像可查看具体信息";
			Toast.makeText(this, levelname, Toast.LENGTH_SHORT).show();
			gohome.setBackgroundResource(R.drawable.dizhu);
		} else if (history >= 600000 && level == 2) {
			level = 3;
			levelname = "恭喜您，你已升级至LV3(橙子县令),点击我的歌曲页面上的头像可查看具体信息";
			Toast.makeText(this, levelname, Toast.LENGTH_SHORT).show();
			gohome.setBackgroundResource(R.drawable.xianling);
		} else if (history >= 6000000 && level == 3) {
			level = 4;
			levelname = "恭喜您，你已升级至LV4(橙子将军),点击我的歌曲页面上的头像可查看具体信息";
			Toast.makeText(this, levelname, Toast.LENGTH_SHORT).show();
			gohome.setBackgroundResource(R.drawable.jiangjun);
		} else if (history >= 60000000 && level == 4) {
			level = 5;
			levelname = "恭喜您，你已升级至LV5(橙子丞相),点击我的歌曲页面上的头像可查看具体信息";
			Toast.makeText(this, levelname, Toast.LENGTH_SHORT).show();
			gohome.setBackgroundResource(R.drawable.zaixiang);
		} else if (history >= 600000000 && level == 5) {
			level = 6;
			levelname = "恭喜您，你已升级至LV6(橙子驸马),点击我的歌曲页面上的头像可查看具体信息";
			Toast.makeText(this, levelname, Toast.LENGTH_SHORT).show();
			gohome.setBackgroundResource(R.drawable.fuma);
		} else if (history >= 999999999 && level == 6) {
			level = 7;
			levelname = "恭喜您，你已升级至LV7(橙子皇帝),点击我的歌曲页面上的头像可查看具体信息";
			Toast.makeText(this, levelname, Toast.LENGTH_SHORT).show();
			gohome.setBackgroundResource(R.drawable.huangdi);
		} else if (history >= 999999999) {
			history = 999999999;
		}

	}
}
