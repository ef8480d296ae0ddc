/*
 * Checks the app's two in-app web pages: opening each from its tab, stepping back and forward
 * through their history with on-screen buttons and the back key, reloading, and what back does
 * once history runs out or another tab is shown. Each test starts from player().
 */
package com.priratra.orangemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;

public class WebPagesTest extends PhoneTest {
	static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	/** The page the web view was asked for, and then a link on it, as the web engine loads them. */
	static void browse(WebView web, String link) {
		// Leaves two history entries, the first page then the link, so canGoBack is true
		// afterwards; the client sees the link in between, and the first test asserts it loads it.
		shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		shadowOf(web).pushEntryToHistory(link);
	}

	@Test
	public void theTiebaPageWalksItsHistory() throws Exception {
		OrangeMusicActivity a = player();
		a.chat.performClick();
		a.go2Web.performClick();
		assertEquals(View.GONE, a.go2Web.getVisibility());
		assertEquals(View.VISIBLE, a.webview.getVisibility());
		assertTrue(shadowOf(a.webview).getLastLoadedUrl().startsWith("http://tieba.baidu.com/"));
		browse(a.webview, "http://tieba.baidu.com/p/1");
		assertEquals("http://tieba.baidu.com/p/1", shadowOf(a.webview).getLastLoadedUrl());
		// Steps back to the first page, so nothing is left further back.
		a.back1.performClick();
		assertFalse(a.webview.canGoBack());
		a.bSet4.performClick(); // 前进
		assertTrue(a.webview.canGoBack());
		a.tiebaname.performClick();
		// Tapping the name reloads the current page instead of loading a URL.
		assertEquals(1, shadowOf(a.webview).getReloadInvocations());
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertFalse(a.webview.canGoBack());
		a.back1.performClick(); // 历史走完，收起网页
		assertEquals(View.GONE, a.webview.getVisibility());
		assertEquals(View.VISIBLE, a.go2Web.getVisibility());
	}

	@Test
	public void theNetSearchPageWalksItsHistory() throws Exception {
		OrangeMusicActivity a = player();
		a.netsearch.performClick();
		a.go2Web2.performClick();
		assertEquals(View.VISIBLE, a.webview2.getVisibility());
		assertTrue(shadowOf(a.webview2).getLastLoadedUrl().startsWith("http://fm.baidu.com/"));
		browse(a.webview2, "http://fm.baidu.com/2");
		// The back key is consumed by the page while it has history.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertFalse(a.webview2.canGoBack());
		a.bSet3.performClick();
		assertTrue(a.webview2.canGoBack());
		a.back2.performClick();
		assertFalse(a.webview2.canGoBack());
	}

	@Test
	public void backOffTheWebPagesGoesToTheHomeScreen() throws Exception {
		OrangeMusicActivity a = player();
		a.chat.performClick();
		a.go2Web.performClick();
		browse(a.webview, "http://tieba.baidu.com/p/1");
		a.playing.performClick();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		// run() lets PhoneStub take the request; a home intent goes into others and is not opened.
		phone.run();
		assertTrue(phone.others.get(0).hasCategory(Intent.CATEGORY_HOME));
		// Leaving for home does not walk the page's history back.
		assertTrue(a.webview.canGoBack());
	}
}
