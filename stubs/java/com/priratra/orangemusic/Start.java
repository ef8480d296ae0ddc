// The start (stubs/): runs the app on the phone stand-in.
package com.priratra.orangemusic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start: runs the app on the phone stand-in (PhoneStub), as `mvn -q test -Dtest=Start`, with
 * the songs of -Dsongs=folder (stubs/music by default). It launches HelloActivity as a launcher
 * does, lets the splash run, and prints the first screen that waits for the user: the welcome
 * pages on a first run, the player once the firsttime marker exists.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// 手机上应用的数据目录总是存在
		new File("/data/data/com.priratra.orangemusic").mkdirs();
		PhoneStub phone = new PhoneStub(new File(System.getProperty("songs", "stubs/music")));
		phone.open(HelloActivity.class);
		phone.pass(4500);
		// 播放界面每秒的计时器按真实时间走
		Thread.sleep(1100);
		phone.run();
		System.out.println("== " + phone.top.getClass().getSimpleName());
		print(phone.top.getWindow().getDecorView(), "");
	}

	/** The visible texts, and the rows of each list on the screen. */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + ((TextView) view).getText());
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getCount(); i++)
				print(list.getAdapter().getView(i, null, list), indent + "  ");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
		}
	}
}
