package com.priratra.orangemusic;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Started by OrangeMusicActivity and stopped by its Exit. Opens the lock screen (LockView) when
 * the screen turns off, unless it is already open; LockView clears MusicServer.islockview when it
 * unlocks.
 */
public class Mserver extends Service {
	BroadcastReceiver screenOff;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		screenOff = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (MusicServer.islockview == 0) {
					MusicServer.islockview = 1;
					Intent lock = new Intent(Mserver.this, LockView.class);
					lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(lock);
				}
			}
		};
		registerReceiver(screenOff, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(screenOff);
		super.onDestroy();
	}
}
