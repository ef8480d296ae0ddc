package com.priratra.orangemusic;

import android.app.Activity;
import android.os.Bundle;

/**
 * The About page, opened from Preferences.
 */
public class SoftAbout extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.softabout);
	}
}
