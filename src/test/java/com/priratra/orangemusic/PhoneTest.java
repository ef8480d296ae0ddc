package com.priratra.orangemusic;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Each test runs the app on the phone stand-in, with the three songs of stubs/music. */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {
	PhoneStub phone;

	@Before
	public void setUpPhone() throws Exception {
		// 上一个测试留下的静态状态
		MusicServer.mMediaPlayer = null;
		MusicServer.islockview = 0;
		MusicServer.FORCE_THRESHOLD = 1000;
		phone = new PhoneStub(new File("stubs/music"));
	}

	@After
	public void tearDownPhone() {
		if (OrangeMusicActivity.timer != null)
			OrangeMusicActivity.timer.cancel();
		if (MusicServer.mMediaPlayer != null)
			MusicServer.mMediaPlayer.release();
	}
}
