package com.priratra.orangemusic;

import android.media.MediaPlayer;

/**
 * Polls the player once per second and mirrors its position onto the activity's seek bar, until
 * the thread is interrupted.
 */
public class MyThread extends Thread {
	public MyThread(MediaPlayer play) {
		mMediaPlayer = play;
	}

	public int i =0;
	int currentpos;
	int duration;
	private MediaPlayer mMediaPlayer = null;

	@Override
	public void run() {
		while (true) {
			try {
				sleep(1000);
				if (mMediaPlayer.isPlaying()) {
					currentpos = mMediaPlayer.getCurrentPosition();
					duration = mMediaPlayer.getDuration();
					if (currentpos < duration) {

						OrangeMusicActivity.seekbar.setMax(duration);
						OrangeMusicActivity.seekbar.setProgress(currentpos);
					}
				}

			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
