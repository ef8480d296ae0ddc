/*
 * Shows a six-page welcome guide in a ViewFlipper that the user pages through with horizontal
 * swipes, with the page index tracked in currentview. The start button on the last page opens
 * OrangeMusicActivity and finishes this screen, so the guide does not stay on the back stack. Two
 * helpers build a launcher install-shortcut broadcast carrying the app name and the orange icon:
 * one points the shortcut at HelloActivity and the other at OrangeMusicActivity.
 */
package com.priratra.orangemusic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ViewFlipper;

public class FirstActivity extends Activity {
	float startX;
	ViewFlipper view;
	View first1, first2, first3, first4, first5, first6;
	/**
	 * Index of the shown page, kept in step with the flipper by hand. It stays within 0 to 5
	 * because showNext and showPrevious are only called inside those bounds, so paging never wraps
	 * around at either end.
	 */
	int currentview;
	Button start;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first);
		Toast.makeText(this, "请手动创建快捷方式，会有惊喜哦~", Toast.LENGTH_LONG).show();
		view = (ViewFlipper) findViewById(R.id.welcome);
		LayoutInflater inflater = getLayoutInflater();
		first1 = inflater.inflate(R.layout.first1, null);
		first2 = inflater.inflate(R.layout.first2, null);
		first3 = inflater.inflate(R.layout.first3, null);
		first4 = inflater.inflate(R.layout.first4, null);
		first5 = inflater.inflate(R.layout.first5, null);
		first6 = inflater.inflate(R.layout.first6, null);
		// Pages are added with explicit indices 0 to 5 so that currentview matches the flipper's
		// child order.
		view.addView(first1, 0);
		view.addView(first2, 1);
		view.addView(first3, 2);
		view.addView(first4, 3);
		view.addView(first5, 4);
		view.addView(first6, 5);
		view.setDisplayedChild(0);
		start = (Button) first6.findViewById(R.id.start);
		start.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				start.setBackgroundResource(R.drawable.btn_start_normal2);
				Intent intent = new Intent();
				intent.setClass(FirstActivity.this, OrangeMusicActivity.class);
				startActivity(intent);
				FirstActivity.this.finish();
			}
		});
	}

	public boolean onTouchEvent(MotionEvent event) {
		Log.i("aaaaaaaaa", "shi=" + currentview);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// A swipe needs more than 50 px of horizontal travel between down and up. For example,
			// down at x=300 and up at x=240 gives 290 < 300, which is a left swipe to the next
			// page. Up at x=260 gives 310, which is not below 300, so nothing happens.
			if (event.getX() + 50 < startX) { // 向左滑动
				view.setInAnimation(FirstActivity.this, R.anim.in_righttoleft);
				view.setOutAnimation(FirstActivity.this, R.anim.out_righttoleft);
				if (currentview < 5) {
					currentview++;
					view.showNext();
				}
			} else if (event.getX() > startX + 50) { // 向右滑动
				view.setInAnimation(FirstActivity.this, R.anim.in_lefttoright);
				view.setOutAnimation(FirstActivity.this, R.anim.out_lefttoright);
				if (currentview > 0) {
					currentview--;
					view.showPrevious();
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}
	
	public static void createSystemSwitcherShortCut(Context context) {
		Intent intent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		Parcelable icon = Intent.ShortcutIconResource.fromContext(context,
				R.drawable.orange);
		// With duplicate set to false, the launcher is asked not to add a second shortcut with the
		// same name. The shortcut's own intent opens the splash screen in a new task.
		intent.putExtra("duplicate", false);
		Intent myIntent = new Intent(context, HelloActivity.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				context.getString(R.string.app_name));

		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);
		context.sendBroadcast(intent);
	}
	   private void createShortCut() {
		      Intent shortcutintent = new Intent(
	                  "com.android.launcher.action.INSTALL_SHORTCUT");
	      shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
	          getString(R.string.app_name));
	      shortcutintent.putExtra("duplicate", false); // 不重复创建
	      
	      // 设置快捷方式点击之后启动的目标Activity
	      Intent intent = new Intent(getApplicationContext(),OrangeMusicActivity.class);
	      shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
	      // 设置快捷方式的图标
	      Parcelable icon = Intent.ShortcutIconResource.fromContext(
	          getApplicationContext(), R.drawable.orange);
	      shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
	      
	      // 发送广播来添加快捷方式
	      sendBroadcast(shortcutintent);
	   }
}
