/*
 * Runs the splash screen with the first-run marker file absent and then present, and checks which
 * activity it hands over to. splash() records which parent directories it has to create and
 * whether the marker already existed. Its finally block then puts the file system back as it was,
 * even when an assertion fails.
 */
package com.priratra.orangemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HelloActivityTest extends PhoneTest {
	static final File MARKER = new File("/data/data/com.priratra.orangemusic/firsttime");

	@Test
	public void firstRunShowsTheWelcomePagesAndLeavesTheMarker() throws Exception {
		assertEquals(FirstActivity.class, splash(false).getClass());
	}

	@Test
	public void laterRunsOpenThePlayer() throws Exception {
		assertEquals(OrangeMusicActivity.class, splash(true).getClass());
	}

	/** Runs the splash with the marker present or absent, and leaves the marker as it found it. */
	private Activity splash(boolean marker) throws Exception {
		List<File> made = new ArrayList<>(); // 测试建的目录，最深的在前
		// Walks up from the marker's folder to the first ancestor that exists, collecting each
		// missing one deepest first. Deleting them in list order then empties each child before
		// its parent.
		for (File f = MARKER.getParentFile(); !f.exists(); f = f.getParentFile())
			made.add(f);
		boolean hadMarker = MARKER.exists();
		MARKER.getParentFile().mkdirs();
		if (marker)
			MARKER.createNewFile();
		else
			MARKER.delete();
		try {
			HelloActivity hello = phone.open(HelloActivity.class);
			assertEquals(View.INVISIBLE, hello.word.getVisibility());
			// The word stays hidden for the first 2000 ms and then shows; 1000 ms later the splash
			// has finished.
			phone.pass(2000);
			assertEquals(View.VISIBLE, hello.word.getVisibility());
			assertTrue(hello.versionFile.exists());
			assertEquals(hello, phone.top);
			phone.pass(1000);
			assertTrue(hello.isDestroyed());
			assertTrue(MARKER.exists());
			return phone.top;
		} finally {
			if (hadMarker)
				MARKER.createNewFile();
			else
				MARKER.delete();
			for (File f : made)
				f.delete();
		}
	}
}
