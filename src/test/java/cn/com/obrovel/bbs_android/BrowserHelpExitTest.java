/*
 * Robolectric tests for the in-app browser, the help pages, and the menu's cache clean and exit.
 * They run against a ForumServer that ForumTestSupport resets before each test. Each test builds
 * its activities itself and checks views, started intents, WebView state and the requests the
 * server recorded.
 */
package cn.com.obrovel.bbs_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;
import cn.obrovel.android.constant.utils.BitmapUtil;
import cn.obrovel.android.constant.utils.HttpUtil;
import forum.ForumServer;

/** In-app browser, help, exit and cache. */
@RunWith(RobolectricTestRunner.class)
public class BrowserHelpExitTest {

	private ForumServer server;

	@Before
	public void setUp() {
		// A fresh server and no logged-in user, so no test sees another test's session or files.
		server = ForumTestSupport.reset();
		Login.user = null;
	}

	@Test
	public void browserShowsTheTitleLoadsTheUrlWithTheSessionAndBackCloses() throws Exception {
		// Logs in first, so the session cookie exists for the WebView cookie check below.
		ForumTestSupport.login("lily", "lily123");
		String url = ForumServer.FORUM + "mobile_forum.php?mod=viewthread&tid=1";
		Intent intent = new Intent().putExtra("param_name_url", url).putExtra("param_name_title", "精彩推荐");
		Browser browser = Robolectric.buildActivity(Browser.class, intent).setup().get();
		WebView webView = (WebView) browser.findViewById(R.id.browser_webview);
		assertEquals("精彩推荐", ((TextView) browser.findViewById(R.id.browser_title)).getText().toString());
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		assertEquals(HttpUtil.userAgent, webView.getSettings().getUserAgentString());
		// The WebView's CookieManager must hold the session cookie, named ForumServer.COOKIE, for
		// the thread url.
		assertTrue(CookieManager.getInstance().getCookie(url).contains(ForumServer.COOKIE + "="));
		browser.findViewById(R.id.browser_back).performClick();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void settingsHelpRowShowsTheFivePagesInOrderAndClosesAfterTheLast() {
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		setting.findViewById(R.id.setting_help).performClick();
		Intent intent = shadowOf(setting).getNextStartedActivity();
		assertEquals(Help.class.getName(), intent.getComponent().getClassName());
		Help help = Robolectric.buildActivity(Help.class, intent).setup().get();
		int[] pages = { R.id.help_yindao_01, R.id.help_yindao_02, R.id.help_yindao_03, R.id.help_yindao_04,
				R.id.help_yindao_05 };
		// For each page i, exactly page i is visible and Help is still running. A tap on the page
		// moves on, and the tap on the fifth page finishes Help.
		for (int i = 0; i < pages.length; i++) {
			for (int j = 0; j < pages.length; j++) {
				assertEquals(i == j, help.findViewById(pages[j]).getVisibility() == View.VISIBLE);
			}
			assertTrue(!help.isFinishing());
			help.findViewById(pages[i]).performClick();
		}
		assertTrue(help.isFinishing());
	}

	@Test
	public void menuCleansTheImageCacheAndExitEndsEveryScreen() {
		Index index = Robolectric.buildActivity(Index.class).setup().get();
		HotPostsList list = Robolectric.buildActivity(HotPostsList.class).setup().get();
		String url = ForumServer.IMAGE + "pic/logo.png";
		// The first fetch fills the cache. After the server drops the file, the second fetch can
		// only succeed from the cache.
		assertNotNull(BitmapUtil.getBitMapLimitWidth(url, 0));
		server.files.remove(url);
		assertNotNull(BitmapUtil.getBitMapLimitWidth(url, 0));
		// Menu.FIRST + 2 cleans the cache, so the next fetch finds neither a cached copy nor the
		// file and gives null.
		shadowOf(list).clickMenuItem(Menu.FIRST + 2);
		assertNull(BitmapUtil.getBitMapLimitWidth(url, 0));

		// Menu.FIRST + 4 exits: both activities must finish, including Index, which was not the
		// one clicked.
		shadowOf(list).clickMenuItem(Menu.FIRST + 4);
		assertTrue(list.isFinishing() && index.isFinishing());
		// waitFor waits until the server has recorded a request to /record/stop, which the exit
		// must send.
		ForumTestSupport.waitFor(() -> server.records.stream().anyMatch(r -> r.path.equals("/record/stop")));
	}
}
