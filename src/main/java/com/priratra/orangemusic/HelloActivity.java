/*
 * Splash screen that animates the logo, reveals the word image after 2 s, and after 3 s opens
 * either the welcome guide or the main player before finishing itself. The choice rests on a
 * marker file in the app's data directory. If the file is absent, this counts as the first launch:
 * the file is created and the guide is shown. Every later launch goes straight to
 * OrangeMusicActivity.
 */
package com.priratra.orangemusic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

public class HelloActivity extends Activity {
	ImageView logo, word;
	Animation anim;
	File file2;
	File firstTimeFile,versionFile;
	Handler handler = new Handler();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hello);


		logo = (ImageView) findViewById(R.id.logo);
		word = (ImageView) findViewById(R.id.word);
		firstTimeFile = new File("/data/data/com.priratra.orangemusic/firsttime");
		versionFile=new File(Environment.getExternalStorageDirectory().getPath() + "/OrangeMusic/version.txt");
		// An empty version.txt is created under OrangeMusic on external storage when missing.
		// mkdirs runs first because createNewFile throws IOException when the folder does not
		// exist, and any such failure is only printed.
		if(versionFile.exists()==false){
		try {
			versionFile.getParentFile().mkdirs();
			versionFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		}
		anim = AnimationUtils.loadAnimation(HelloActivity.this, R.anim.logoshow);
		logo.startAnimation(anim);
		handler.postDelayed(new Runnable() {
			public void run() {
				anim = AnimationUtils.loadAnimation(HelloActivity.this,
						R.anim.wordshow);
				word.startAnimation(anim);
				word.setVisibility(View.VISIBLE);
			}
		}, 2000);
		handler.postDelayed(new Runnable() {
			public void run() {
				if(firstTimeFile.exists()==false){
					try {
						firstTimeFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent();
					intent.setClass(HelloActivity.this, FirstActivity.class);
					startActivity(intent);
					HelloActivity.this.finish();
				}else{
					Intent intent = new Intent();
					intent.setClass(HelloActivity.this, OrangeMusicActivity.class);
					startActivity(intent);
					HelloActivity.this.finish();
				}
			}
		}, 3000);
	}

	protected void onDestroy() {
		// 闪屏中途按返回键离开，就不再打开下一个界面
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
