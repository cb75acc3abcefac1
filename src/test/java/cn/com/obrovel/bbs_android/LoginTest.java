/*
 * Robolectric tests for logging in and out through the Login and Setting screens. Besides the
 * screen state, they check the session itself: a request that needs a login reports status "0"
 * with a valid session and "-1" without one. setUp reseeds the server and clears the static login
 * state and the forum cookies before each test.
 */
package cn.com.obrovel.bbs_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;
import cn.obrovel.android.constant.utils.HttpUtil;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		ForumTestSupport.reset();
		Login.user = null;
		Login.onLoginCompleteListener = null;
		// Clears the forum host's cookies so every test starts without a session.
		HttpUtil.cleanCookie("http://bbs.forum.example");
	}

	private static Login submit(Intent intent, String name, String password) {
		Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(name);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_submit).performClick();
		return login;
	}

	/** do=new needs a login: its status tells whether the session reaches the host. */
	private static String sessionStatus(String host) throws Exception {
		// Only the status field is read; the other tests expect "0" when logged in and "-1" when
		// not.
		return new JSONObject(HttpUtil.get("http://" + host + "/mobile_home.php?do=new", null, null)).optString("status");
	}

	@Test
	public void myTabLogsInThenOpensHomeWithSessionOnEveryHost() throws Exception {
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		setting.findViewById(R.id.my).performClick();
		Intent toLogin = shadowOf(setting).getNextStartedActivity();
		assertEquals(Login.class.getName(), toLogin.getComponent().getClassName());

		Login login = submit(toLogin, "lily", "lily123");
		// A successful login finishes Login in the background, so the test waits for it.
		ForumTestSupport.waitFor(login::isFinishing);
		assertEquals("1", Login.user.getUid());
		assertEquals("lily", Login.user.getUsername());
		// The listener is cleared once the login completes, and Setting then opens Home with uid
		// "1".
		assertNull(Login.onLoginCompleteListener);
		Intent home = shadowOf(setting).getNextStartedActivity();
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		assertEquals("1", home.getStringExtra("param_name_uid"));
		// The session also works on the second host, so the login cookie is shared across both
		// hosts.
		assertEquals("0", sessionStatus("bbs.board.example"));
	}

	@Test
	public void emptyFieldOrWrongPasswordIsRefused() {
		// Empty fields are refused with a toast before any request is sent.
		Login login = submit(null, "lily", "");
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.login_password)).setText("wrong");
		login.findViewById(R.id.login_submit).performClick();
		// A wrong password gets a toast, leaves Login.user null and keeps the screen open for
		// another try.
		ForumTestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(Login.user);
		assertFalse(login.isFinishing());
	}

	@Test
	public void settingLogoutEndsTheSession() throws Exception {
		ForumTestSupport.login("lily", "lily123");
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		// While logged in, this entry logs out: Login.user is cleared and the server no longer
		// knows the session.
		setting.findViewById(R.id.setting_login).performClick();
		assertNull(Login.user);
		assertEquals("注销登录成功...", ShadowToast.getTextOfLatestToast());
		assertEquals("-1", sessionStatus("bbs.forum.example"));
	}
}
