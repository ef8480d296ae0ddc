/*
 * Runs music playback as a started service. Each start command carries an action string that
 * loads, plays, pauses, skips or stops tracks from the activity's shared media cursor, or steps
 * the music stream volume. The single MediaPlayer is static, so the activity, the preferences
 * screen and the progress thread all reach the same instance. The track index is saved under
 * "endnum" in the activity's preferences, and INIT resumes from it. A completion listener picks
 * the following track by the stored loop mode, and an accelerometer listener treats a burst of
 * strong readings as a shake that jumps to the end of the current track.
 */
package com.priratra.orangemusic;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.MediaStore.Audio.Media;
import android.util.Log;

import java.io.IOException;

public class MusicServer extends Service {

	static MediaPlayer mMediaPlayer;
	static int islockview = 0;
	String action;
	StringBuffer song;
	boolean pause = true;
	// 当前播放位置，初始值为0
	private int mPlayPosition = 0;

	/**
	 * Cached copy of the music stream volume, read once in onCreate; the volume commands change
	 * this copy and push it to AudioManager without re-reading the stream.
	 */
	int volumn = 0;

	/**
	 * Minimum shake speed, in the units computed in onSensorChanged. Preferences overwrites it
	 * when a sensitivity is picked, and a value of 20000000 turns shake detection off.
	 */
	public static int FORCE_THRESHOLD = 1000;

	// 使晃动传感器有一个最短响应时间，防止出现多次响应 标志：最小间隔时间
	private static final int TIME_THRESHOLD = 60;
	// 超过400毫秒没有晃动则重新计数
	private static final int SHAKE_TIMEOUT = 400;
	// 两次晃动触发之间的最短间隔：800毫秒
	private static final int SHAKE_DURATION = 800;
	/**
	 * Number of strong readings in the current burst; it is reset when none arrives within
	 * SHAKE_TIMEOUT or when a shake fires.
	 */
	private int mShakeCount = 0;
	/**
	 * Time at which the last shake fired.
	 */
	private long mLastShake;
	/**
	 * Time of the last reading whose speed passed FORCE_THRESHOLD.
	 */
	private long mLastForce;

	/**
	 * Time and axes of the last sampled reading. Because mLastTime starts at 0, the first
	 * reading's interval is huge, so its computed speed stays tiny.
	 */
	private long mLastTime;
	private float mLastX = -1.0f;
	private float mLastY = -1.0f;
	private float mLastZ = -1.0f;

	private static final int SHAKE_COUNT = 3;

	private SensorManager sensorManager;
	private SensorEventListener accelerometerListener;
	float x;
	float y;
	float z;

	static MyThread progressThread;

	public Vibrator vibrator;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent == null) // 系统重启被杀掉的服务时不带命令
			return;
		action = intent.getAction();
		Log.i("data", "-----0--------");
		// Every command reloads the saved index first, so skip commands step from the last
		// persisted track.
		mPlayPosition = OrangeMusicActivity.sharePreferences.getInt("endnum", 0);

		// INIT prepares the saved track and seeks to the saved "endtime" offset but does not start
		// it; a later PAUSE toggle starts it from there.
		if (action.equals("com.priratra.orangemusic.INIT")) {
			if (mMediaPlayer != null)
				mMediaPlayer.reset();
			OrangeMusicActivity.mCursor
					.moveToPosition(OrangeMusicActivity.sharePreferences
							.getInt("endnum", 0));
			path = OrangeMusicActivity.mCursor.getString(OrangeMusicActivity.mCursor
					.getColumnIndex(Media.DATA));
			mMediaPlayer.reset();
			try {
				Log.i("data", path);
				mMediaPlayer.setDataSource(path);
				mMediaPlayer.prepare();
				mMediaPlayer.seekTo(OrangeMusicActivity.sharePreferences.getInt("endtime", 0));
				Log.i("dataeeeee",OrangeMusicActivity.sharePreferences.getInt("endtime", 0)+"musicserver");
				Log.i("dataeeeee",path+"path");

				
			} catch (IllegalArgumentException e) {
				Log.v("wwwwww", "1");
				e.printStackTrace();
			} catch (IllegalStateException e) {
				Log.v("wwwwww", "2");
				e.printStackTrace();
			} catch (IOException e) {
				Log.v("wwwwww", "3");
				e.printStackTrace();
			}
		} else if (action.equals("com.priratra.orangemusic.PLAY")) {
			Log.i("data", "-----1--------");
			if (mMediaPlayer != null)
				mMediaPlayer.reset();
			// PLAY loads whatever row the cursor currently points at, so the cursor's position
			// decides the track; mPlayPosition is not taken from it.
			path = OrangeMusicActivity.mCursor.getString(OrangeMusicActivity.mCursor
					.getColumnIndex(Media.DATA));
			mMediaPlayer.reset();
			try {
				Log.i("data", path);
				mMediaPlayer.setDataSource(path);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			} catch (IllegalArgumentException e) {
				Log.v("wwwwww", "1");
				e.printStackTrace();
			} catch (IllegalStateException e) {
				Log.v("wwwwww", "2");
				e.printStackTrace();
			} catch (IOException e) {
				Log.v("wwwwww", "3");
				e.printStackTrace();
			}

		} else if (action.equals("com.priratra.orangemusic.PAUSE")) {
			pause();
		} else if (action.equals("com.priratra.orangemusic.VOLUMNUP")) {
			volumnup();
		} else if (action.equals("com.priratra.orangemusic.VOLUMNDOWN")) {
			volumndown();
		} else if (action.equals("com.priratra.orangemusic.PREVIOUS")) {
			previous();
			// 切歌之后再刷新歌名、总时长与通知栏
			OrangeMusicActivity.task.run();
			((OrangeMusicActivity) OrangeMusicActivity.c).showNotification();
		} else if (action.equals("com.priratra.orangemusic.NEXT")) {
			next();
			OrangeMusicActivity.task.run();
			((OrangeMusicActivity) OrangeMusicActivity.c).showNotification();
		} else if (action.equals("com.priratra.orangemusic.STOP")) {
			mMediaPlayer.stop();
			// After release() the player cannot be reused; a new service start is needed to create
			// another. onDestroy, which stopSelf leads to, finds it released.
			mMediaPlayer.release();
			stopSelf();
		}

	}

	@Override
	public void onCreate() {
		 vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE); 
		song = new StringBuffer();

		// If the activity's static preferences or AudioManager are not set yet, the
		// NullPointerException is swallowed and both fields keep 0.
		try {
			mPlayPosition = OrangeMusicActivity.sharePreferences.getInt("endnum", 0);
			volumn = OrangeMusicActivity.am.getStreamVolume(AudioManager.STREAM_MUSIC);
		} catch (NullPointerException e) {

		}
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer arg0) {
						Log.i("pos", mPlayPosition + "   -----" + "loopmode="+OrangeMusicActivity.loopmode);
						 // The loop mode is re-read on each completion, so a change takes effect
						 // at the next track end: 1 plays the next track in order, 2 repeats the
						 // current one and 0 picks a random one.
						 OrangeMusicActivity.loopmode=OrangeMusicActivity.sharePreferences.getInt("loopmode", 1);
						
						
						
						if (OrangeMusicActivity.loopmode==1){
							next();
						
						}
						else if(OrangeMusicActivity.loopmode==2){
							// With looping on, the player restarts the track by itself from here
							// on.
							mMediaPlayer.setLooping(true);
							mMediaPlayer.start();
						
						}
						else if(OrangeMusicActivity.loopmode==0){
							mMediaPlayer.setLooping(false);
							mMediaPlayer.reset();
							
							// The index ranges from 0 to count-1 after truncation, so every track
							// can be picked.
							mPlayPosition = (int) (Math.random()*OrangeMusicActivity.mCursor.getCount());
							
							OrangeMusicActivity.mCursor.moveToPosition(mPlayPosition);
							path = OrangeMusicActivity.mCursor.getString(OrangeMusicActivity.mCursor
									.getColumnIndex(Media.DATA));
							try {
								Log.i("data", path);
								mMediaPlayer.setDataSource(path);
								mMediaPlayer.prepare();
								mMediaPlayer.start();
							} catch (IllegalArgumentException e) {
								Log.v("wwwwww", "1");
								e.printStackTrace();
							} catch (IllegalStateException e) {
								Log.v("wwwwww", "2");
								e.printStackTrace();
							} catch (IOException e) {
								Log.v("wwwwww", "3");
								e.printStackTrace();
							}
						}


						// Persist the index chosen above; in mode 2 it stays as it was.
						OrangeMusicActivity.editor.putInt("endnum", mPlayPosition);
						OrangeMusicActivity.editor.commit();

						song.delete(0, song.length());

						// The label is artist and title joined by a hyphen, read from the row the
						// cursor now points at.
						song.append(
								OrangeMusicActivity.mCursor.getString(OrangeMusicActivity.mCursor
										.getColumnIndex(Media.ARTIST)))
								.append("-")
								.append(OrangeMusicActivity.mCursor.getString(OrangeMusicActivity.mCursor
										.getColumnIndex(Media.TITLE)));
						OrangeMusicActivity.songname.setText(song);

						// Shows the total length of the track now loaded.
						OrangeMusicActivity.righttime.setText(OrangeMusicActivity
								.mSecond_to_Min(mMediaPlayer.getDuration()));

						
						// 更新通知栏
						((OrangeMusicActivity) OrangeMusicActivity.c)
								.showNotification();
					}
				});

		if (mMediaPlayer != null) {
			// A daemon thread polls this player once a second to drive the seek bar; onDestroy
			// interrupts it.
			progressThread = new MyThread(mMediaPlayer);
			progressThread.setDaemon(true);
			progressThread.start();
		}
		super.onCreate();

		// 感应器获取对象
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometerSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		accelerometerListener = new SensorEventListener() {
			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}

			@Override
			public void onSensorChanged(SensorEvent event) {
				x = event.values[0];
				y = event.values[1];
				z = event.values[2];
				long now = System.currentTimeMillis();
				// A gap of more than 400 ms since the last strong reading starts a new burst.
				if (now - mLastForce > SHAKE_TIMEOUT) {
					mShakeCount = 0;
				}
				// Readings less than 60 ms after the last sampled one are skipped entirely and do
				// not update the stored axes.
				if ((now - mLastTime) > TIME_THRESHOLD) {
					long diff = now - mLastTime;
					// Speed is the change in the sum of the three axes, times 10000, divided by
					// the elapsed ms. For example, a sum change of 3 over 100 ms gives 3*10000/100
					// = 300, below the default 1000.
					float speed = Math.abs((event.values[0]
							+ event.values[1]
							+ event.values[2]
							- mLastX
							- mLastY - mLastZ)) * 10000 / diff;
					// The second test turns shakes off when the threshold is set to 20000000.
					if (speed > FORCE_THRESHOLD
							&& FORCE_THRESHOLD < 20000000) {
						// Fires on the third strong reading of a burst, and only if more than 800
						// ms have passed since the last shake fired.
						if ((++mShakeCount >= SHAKE_COUNT)
								&& (now - mLastShake > SHAKE_DURATION)) {
							mLastShake = now;
							mShakeCount = 0;
							
							Log.i("saaaaaaaaaa","FORCE_THRESHOLD="+FORCE_THRESHOLD+"now="+now+"mLastTime="+mLastTime);
							// 跳到歌曲末尾，由播放完成回调切换歌曲
							if (mMediaPlayer != null)
								mMediaPlayer.seekTo(mMediaPlayer.getDuration());
							vibrator.vibrate(150);
						}
						mLastForce = now;
					}
					mLastTime = now;
					mLastX = event.values[0];
					mLastY = event.values[1];
					mLastZ = event.values[2];
				}
			}
		};
		sensorManager.registerListener(accelerometerListener, accelerometerSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * Toggles between pause and play; starting also plays a track that INIT prepared but left
	 * idle.
	 */
	public void pause() {
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		} else
			mMediaPlayer.start();

	}

	String path;

	public void next() {
		mMediaPlayer.reset();
		// Wraps around: with 5 tracks, index 4 goes to 0.
		if (mPlayPosition == OrangeMusicActivity.mCursor.getCount() - 1)
			mPlayPosition = 0;
		else
			mPlayPosition = mPlayPosition + 1;
		// The index is saved before the track loads, so it is stored even if setDataSource or
		// prepare fails.
		OrangeMusicActivity.editor.putInt("endnum", mPlayPosition);
		OrangeMusicActivity.editor.commit();
		OrangeMusicActivity.mCursor.moveToPosition(mPlayPosition);
		path = OrangeMusicActivity.mCursor.getString(OrangeMusicActivity.mCursor
				.getColumnIndex(Media.DATA));
		try {
			Log.i("data", path);
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IllegalArgumentException e) {
			Log.v("wwwwww", "1");
			e.printStackTrace();
		} catch (IllegalStateException e) {
			Log.v("wwwwww", "2");
			e.printStackTrace();
		} catch (IOException e) {
			Log.v("wwwwww", "3");
			e.printStackTrace();
		}
	}

	public void previous() {
		mMediaPlayer.reset();
		// Wraps backwards: with 5 tracks, index 0 goes to 4.
		if (mPlayPosition == 0)
			mPlayPosition = OrangeMusicActivity.mCursor.getCount() - 1;
		else
			mPlayPosition = mPlayPosition - 1;
		OrangeMusicActivity.editor.putInt("endnum", mPlayPosition);
		OrangeMusicActivity.editor.commit();
		OrangeMusicActivity.mCursor.moveToPosition(mPlayPosition);
		path = OrangeMusicActivity.mCursor.getString(OrangeMusicActivity.mCursor
				.getColumnIndex(Media.DATA));
		try {
			Log.i("data", path);
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IllegalArgumentException e) {
			Log.v("wwwwww", "1");
			e.printStackTrace();
		} catch (IllegalStateException e) {
			Log.v("wwwwww", "2");
			e.printStackTrace();
		} catch (IOException e) {
			Log.v("wwwwww", "3");
			e.printStackTrace();
		}
	}

	public void volumnup() {
		// Fires the song name view's click handler, then raises the cached volume by a fifteenth
		// of the maximum. With a maximum of 15 the step is 1; a volume already at the maximum is
		// pinned there.
		OrangeMusicActivity.songname.performClick();
		if (volumn < OrangeMusicActivity.am
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
			volumn += OrangeMusicActivity.am
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 15;
		} else
			volumn = OrangeMusicActivity.am
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		OrangeMusicActivity.am.setStreamVolume(AudioManager.STREAM_MUSIC,
				volumn, AudioManager.FLAG_VIBRATE);
	}

	public void volumndown() {
		OrangeMusicActivity.songname.performClick();
		// Steps down only while a full step remains, otherwise drops to 0; for example, with a
		// maximum of 15 and volume 0 it stays 0.
		if (volumn >= OrangeMusicActivity.am
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 15) {
			volumn -= OrangeMusicActivity.am
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 15;
		} else
			volumn = 0;
		OrangeMusicActivity.am.setStreamVolume(AudioManager.STREAM_MUSIC,
				volumn, AudioManager.FLAG_VIBRATE);
	}

	@Override
	public void onDestroy() {
		try {
			mMediaPlayer.stop();
		} catch (IllegalStateException e) { // STOP 命令已经释放了播放器
		}
		mMediaPlayer.release();
		// The progress thread ends its loop through its InterruptedException handler.
		progressThread.interrupt();
		sensorManager.unregisterListener(accelerometerListener);
		stopSelf();
		super.onDestroy();

	}

}
