/*
 * Shared test setup for the forum. reset starts the ForumServer once per JVM, routes http through
 * it with the proxy properties and reseeds it. login posts the app's login form through HttpUtil,
 * so the session cookie lands where the app's own requests will send it. waitFor runs the main
 * looper until a condition holds. reset must run first in every test, because login and the app
 * reach the server only through the proxy it sets.
 */
package cn.com.obrovel.bbs_android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import android.os.Looper;
import cn.com.obrovel.bbs_android.entity.User;
import cn.obrovel.android.constant.utils.HttpUtil;
import forum.ForumServer;

/**
 * The forum replacement for the tests: started once on a free loopback port, reached through
 * the JVM's http proxy setting, reseeded by reset() before each test.
 */
public final class ForumTestSupport {

	/**
	 * Started once and reused; each later call only reseeds it.
	 */
	private static ForumServer server;

	private ForumTestSupport() {
	}

	/** Reseeds the forum and points the http proxy at it; call it before each test. */
	public static synchronized ForumServer reset() {
		if (server == null) {
			try {
				// A failure to start is turned into an unchecked exception, which fails the
				// calling test's setup.
				server = ForumServer.start();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.port());
		// Clearing the host exclusions makes every http host, including the forum's example hosts,
		// go through the proxy.
		System.clearProperty("http.nonProxyHosts");
		server.reset();
		return server;
	}

	/** Logs in on the forum as the Login screen does: the session is kept and Login.user set. */
	public static User login(String username, String password) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		form.put("mod", "logging");
		form.put("action", "login");
		form.put("username", username);
		form.put("password", password);
		// The reply's JSON becomes the static Login.user that the screens read; a refused login
		// makes the User constructor see whatever error JSON comes back.
		Login.user = new User(new JSONObject(HttpUtil.post("http://bbs.forum.example/mobile_member.php", form)));
		return Login.user;
	}

	/** Runs the main looper and waits until condition holds; fails the test after 10 seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idles the main looper before every check, so callbacks posted by background loads
			// run and can satisfy the condition.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met within 10 s");
			}
			try {
				// Polls every 20 ms; an interrupt is re-flagged and polling goes on until the
				// deadline.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
