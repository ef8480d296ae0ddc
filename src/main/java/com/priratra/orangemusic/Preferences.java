/*
 * Settings screen for screen brightness, left and right playback balance and shake sensitivity.
 * Tapping a heading shows or hides its control, while other entries open the about or first screen
 * or close this one. The brightness slider writes the system setting and the window's own
 * brightness. The balance sliders set channel volumes on MusicServer's static player. The
 * sensitivity spinner stores a threshold in OrangeMusicActivity's preferences and copies it into
 * MusicServer.FORCE_THRESHOLD. This activity's own preferences store only slider positions and the
 * spinner index, which are restored on the next open.
 */
package com.priratra.orangemusic;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class Preferences extends Activity implements View.OnClickListener {
	TextView tv1, tv2, tv3, tv4,tv5, tv6, shengdao, liangdu;
	WindowManager.LayoutParams layoutParams;
	SeekBar seekbar1, seekbar2, seekbar3;
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	boolean topen1 = true, topen2 = true, topen3 = true, topen4 = true;
	Spinner spinner1;
	Button back;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferences);
		String choices[] = { "轻松甩", "一般甩", "用力甩", "甩不动" };
		// This activity's own preferences file, separate from
		// OrangeMusicActivity.sharePreferences; it holds "spinner", "liangdu", "left" and "right".
		settings = getPreferences(MODE_PRIVATE);
		editor = settings.edit();
		setupviews();
		layoutParams = this.getWindow().getAttributes();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, choices);
		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(adapter);
		spinner1.setSelection(settings.getInt("spinner", 0), false);
		// Switching to manual mode keeps automatic brightness from overriding the values the
		// slider writes.
		Settings.System.putInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		// 255 matches the range of the system brightness setting; the balance sliders use 0..100,
		// which is divided by 100 to give a player volume from 0.0 to 1.0.
		seekbar1.setMax(255);
		seekbar2.setMax(100);
		seekbar3.setMax(100);

	}

	public void setupviews() {
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);
		tv5 = (TextView) findViewById(R.id.tv5);
		tv6 = (TextView) findViewById(R.id.tv6);
		seekbar1 = (SeekBar) findViewById(R.id.seek1);
		seekbar2 = (SeekBar) findViewById(R.id.seek2);
		seekbar3 = (SeekBar) findViewById(R.id.seek3);
		spinner1 = (Spinner) findViewById(R.id.spinner1);
		back = (Button) findViewById(R.id.back);
		shengdao = (TextView) findViewById(R.id.shengdao);
		liangdu = (TextView) findViewById(R.id.liangdu);
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);
		tv4.setOnClickListener(this);
		tv5.setOnClickListener(this);
		tv6.setOnClickListener(this);
		back.setOnClickListener(this);
		// Defaults: brightness 50, both channels at full 100.
		seekbar1.setProgress(settings.getInt("liangdu", 50));
		seekbar2.setProgress(settings.getInt("left", 100));
		seekbar3.setProgress(settings.getInt("right", 100));

		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				// Maps the spinner index to a threshold: 0 gives 200, 1 gives 500, 2 gives 2000,
				// and 3 gives 20000000, which MusicServer treats as shake detection off.
				switch (arg2) {
				case 0:
					Log.i("shuaige", "0");
					OrangeMusicActivity.editor.putInt("FORCE_THRESHOLD", 200);
					break;
				case 1:
					Log.i("shuaige", "1");
					OrangeMusicActivity.editor.putInt("FORCE_THRESHOLD", 500);
					break;
				case 2:
					Log.i("shuaige", "2");
					OrangeMusicActivity.editor.putInt("FORCE_THRESHOLD", 2000);
					break;
				case 3:
					Log.i("shuaige", "3");
					OrangeMusicActivity.editor
							.putInt("FORCE_THRESHOLD", 20000000);
					break;
				default:
					Log.i("shuaige", "4");

				}
				OrangeMusicActivity.editor.commit();

				// Read back only after the commit. If the default branch wrote nothing, the
				// earlier stored value is used, or 400 if none was ever stored.
				MusicServer.FORCE_THRESHOLD = OrangeMusicActivity.sharePreferences
						.getInt("FORCE_THRESHOLD", 400);

				editor.putInt("spinner", arg2);
				editor.commit();

			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

	}

	public void onClick(View v) {
		if (v == tv1) {
			if (topen1) {
				seekbar1.setVisibility(View.VISIBLE);
				topen1 = false;

				// A new listener is attached each time the slider is opened, replacing the
				// previous one.
				seekbar1
						.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

							public void onProgressChanged(SeekBar arg0,
									int arg1, boolean arg2) {
								liangdu.setText("亮度值：" + arg1);
								// The label shows the raw value but the system never gets less
								// than 30; for example, slider 10 shows 10 and writes 30.
								if (arg1 <= 30)
									arg1 = 30;
								Settings.System.putInt(getContentResolver(),
										Settings.System.SCREEN_BRIGHTNESS, arg1);
								int value = Settings.System.getInt(
										Preferences.this.getContentResolver(),
										Settings.System.SCREEN_BRIGHTNESS, -1);

								WindowManager.LayoutParams wl = Preferences.this
										.getWindow().getAttributes();

								// Scales the stored 0..255 value to the window's 0..1 range; 128
								// gives about 0.50. If the read returns -1 the ratio is negative
								// and the window brightness is left as it was.
								float tmpFloat = (float) value / 255;
								if (tmpFloat > 0 && tmpFloat <= 1) {
									wl.screenBrightness = tmpFloat;
								}

								Preferences.this.getWindow().setAttributes(wl);
							}

							public void onStartTrackingTouch(SeekBar arg0) {

							}

							public void onStopTrackingTouch(SeekBar seekBar) {
								editor.putInt("liangdu", seekBar.getProgress());
								editor.commit();
							}

						});

			} else {
				seekbar1.setVisibility(View.GONE);
				topen1 = true;
			}
		} else if (v == tv3) {
			if (topen2) {
				seekbar2.setVisibility(View.VISIBLE);
				seekbar3.setVisibility(View.VISIBLE);
				topen2 = false;
			} else {
				seekbar2.setVisibility(View.GONE);
				seekbar3.setVisibility(View.GONE);
				topen2 = true;
			}

			// With no player, the balance sliders are made non-clickable and no listeners are
			// attached.
			if (MusicServer.mMediaPlayer == null) {
				seekbar2.setClickable(false);
				seekbar3.setClickable(false);
				Toast.makeText(this, "还没有播放歌曲，不能设置声道", Toast.LENGTH_SHORT)
						.show();

			} else {
				seekbar2
						.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

							public void onProgressChanged(SeekBar arg0,
									int arg1, boolean arg2) {

								shengdao.setText("声道指数：     左：" + arg1 + "右："
										+ seekbar3.getProgress());
								// The other channel's level is read from its own slider, so both
								// channels are always set together.
								changeSound(arg1 / 100.0f, seekbar3
										.getProgress() / 100.0f);

							}

							public void onStartTrackingTouch(SeekBar arg0) {

							}

							public void onStopTrackingTouch(SeekBar seekBar) {
								editor.putInt("left", seekBar.getProgress());
								editor.commit();
							}

						});

				seekbar3
						.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

							public void onProgressChanged(SeekBar arg0,
									int arg1, boolean arg2) {

								shengdao.setText("声道指数：     左："
										+ seekbar2.getProgress() + "右：" + arg1);
								changeSound(seekbar2.getProgress() / 100.0f,
										arg1 / 100.0f);

							}

							public void onStartTrackingTouch(SeekBar arg0) {
							}

							public void onStopTrackingTouch(SeekBar seekBar) {

								editor.putInt("right", seekBar.getProgress());
								editor.commit();
							}

						});

			}
		} else if (v == tv2) {
			if (topen3) {
				spinner1.setVisibility(View.VISIBLE);
				topen3 = false;
			} else {
				spinner1.setVisibility(View.GONE);
				topen3 = true;
			}

		} else if (v == tv4) {
			Intent intent4 = new Intent();
			intent4.setClass(this, SoftAbout.class);
			startActivityForResult(intent4, 2);
		} else if (v == tv5) {
			Intent intent1 = new Intent();
			intent1.setClass(this, FirstActivity.class);
			startActivityForResult(intent1, 1);
		} else if (v == tv6) {
			this.finish();
		} else if (v == back) {
			this.finish();
		}

	}

	/**
	 * Applies the two 0..1 levels to the left and right channels of the service's shared player.
	 */
	protected void changeSound(float l, float r) {

		MusicServer.mMediaPlayer.setVolume(l, r);
	}

}
