/*
 * Covers the three sharing services: binding Sina Weibo, QQ and Tencent Weibo from Setting through
 * their sign-in screens, sharing a thread from DetailPostsShouzuo, and syncing a new thread from
 * Post. Sign-in is simulated by handing the redirect URL with its token fragment to the screen's
 * WebViewClient, while cacheTokens skips sign-in by writing tokens straight into StatusUtil. The
 * server keeps every request the services receive in shares, which sent() searches by path. setUp
 * clears tokens, cookies and the static fields of Login, QqWeb and ThirdWeb, since these outlive a
 * single test.
 */
package cn.com.obrovel.bbs_android;

import static cn.com.obrovel.bbs_android.ForumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.obrovel.bbs_android.util.Constant;
import cn.com.obrovel.bbs_android.util.StatusUtil;
import cn.obrovel.android.constant.utils.HttpUtil;
import forum.ForumServer;

/** Binding accounts, sharing a thread, syncing a new thread. */
@RunWith(RobolectricTestRunner.class)
public class ShareSyncTest {

	private ForumServer server;

	@Before
	public void setUp() {
		server = ForumTestSupport.reset();
		new File(Constant.APP_DIR).mkdirs();
		// Deleted so that the wait in the share test sees a file written during this test.
		new File(Constant.shareingFile).delete();
		StatusUtil.delWeibo();
		StatusUtil.delQQ();
		StatusUtil.delQQWeibo();
		HttpUtil.cleanCookie("http://bbs.forum.example");
		Login.user = null;
		QqWeb.oAuth = null;
		QqWeb.onLoginCompleteListener = null;
		ThirdWeb.QQ_NICKNAME = "";
	}

	/** The sign-in page's redirect, as the WebView of screen hands it to the screen's client. */
	private static void redirect(Activity screen, int webViewId, String answer) {
		WebView webView = (WebView) screen.findViewById(webViewId);
		// The answer is passed as the fragment after REDIRECT_URL, and the test then waits for the
		// sign-in screen to close itself.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, ThirdWeb.REDIRECT_URL + "#" + answer);
		waitFor(screen::isFinishing);
	}

	/** Valid tokens for the three services, as ThirdWeb and QqWeb cache them, bound secondsAgo. */
	private static void cacheTokens(long secondsAgo) {
		long now = System.currentTimeMillis();
		// Sina and QQ keep binging_time in seconds, Tencent Weibo keeps its time in milliseconds;
		// with secondsAgo 7200 and expires_in 3600 every token ran out an hour ago, and with 0 all
		// are fresh.
		String bound = "\"expires_in\":\"3600\",\"binging_time\":\"" + (now / 1000 - secondsAgo) + "\"";
		StatusUtil.cacheWeibo("{\"access_token\":\"sina-token\"," + bound + "}");
		StatusUtil.cacheQQ("{\"access_token\":\"qq-token\",\"qq_openid\":\"qq-open\",\"qq_nickname\":\"lily\"," + bound + "}");
		StatusUtil.cacheQQWeibo("access_token=t-token&expires_in=3600&openid=t-open&nick=lily");
		StatusUtil.cacheQQWeiboTime(String.valueOf(now - secondsAgo * 1000));
	}

	private ForumServer.Record sent(String path) {
		for (ForumServer.Record r : server.shares) {
			if (r.path.equals(path)) {
				return r;
			}
		}
		// Only the first record with the path is returned; if none has it, the test fails.
		throw new AssertionError("nothing sent to " + path);
	}

	private DetailPostsShouzuo openThread(String tid) {
		DetailPostsShouzuo thread = Robolectric.buildActivity(DetailPostsShouzuo.class,
				new Intent().putExtra("detail_posts_id", tid)).setup().get();
		ViewGroup steps = (ViewGroup) thread.findViewById(R.id.shouzuo_content);
		// Waits until the thread's step views exist, so the thread has loaded before share is
		// tapped.
		waitFor(() -> steps.getChildCount() > 0);
		return thread;
	}

	/** Taps share on the thread and picks the service (0 Sina Weibo, 1 QQ Zone, 2 Tencent Weibo). */
	private static Intent shareVia(DetailPostsShouzuo thread, int service) {
		thread.findViewById(R.id.shouzuo_share_butt).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(service);
		// With a valid token this is Share; with an expired one it is the service's sign-in
		// screen, as expiredTokenAsksForSignInAgain checks.
		return shadowOf(thread).getNextStartedActivity();
	}

	@Test
	public void bindingFromSettingShowsTheNamesAndUnbindingKeepsThemCleared() throws Exception {
		ForumTestSupport.login("lily", "lily123");
		ActivityController<Setting> controller = Robolectric.buildActivity(Setting.class).setup();
		Setting setting = controller.get();
		TextView qqName = (TextView) setting.findViewById(R.id.qq_name);
		setting.findViewById(R.id.qq_layout).performClick();
		Intent signIn = shadowOf(setting).getNextStartedActivity();
		redirect(Robolectric.buildActivity(ThirdWeb.class, signIn).setup().get(), R.id.third_webview,
				"access_token=qq-token&expires_in=3600&openid=qq-open&nick=lily");
		// Robolectric does not hand a finished screen's result back to its caller, so the result
		// is delivered here by hand.
		shadowOf(setting).receiveResult(signIn, Activity.RESULT_OK, null);
		assertEquals("lily", qqName.getText().toString());
		assertEquals("qq-open", new JSONObject(StatusUtil.getQQ()).getString("qq_openid"));
		setting.findViewById(R.id.setting_qq_relieve).performClick();
		assertEquals("", StatusUtil.getQQ());

		setting.findViewById(R.id.weibo_layout).performClick();
		signIn = shadowOf(setting).getNextStartedActivity();
		ThirdWeb sina = Robolectric.buildActivity(ThirdWeb.class, signIn).setup().get();
		assertTrue(shadowOf((WebView) sina.findViewById(R.id.third_webview)).getLastLoadedUrl()
				.startsWith("http://api.weibo.com/oauth2/authorize?"));
		redirect(sina, R.id.third_webview, "access_token=sina-token&expires_in=3600&uid=7&nick="
				+ URLEncoder.encode("莉莉的微博", "UTF-8"));
		JSONObject weibo = new JSONObject(StatusUtil.getWeibo());
		assertEquals("sina-token", weibo.getString("access_token"));
		// The bind time is stored in seconds and must be within 5 of now.
		assertEquals(System.currentTimeMillis() / 1000, weibo.getLong("binging_time"), 5);
		shadowOf(setting).receiveResult(signIn, Activity.RESULT_OK, null);
		// QQ was unbound above, so its name stays empty after the Sina result.
		assertEquals("", qqName.getText().toString());
		// Reopened while bound, Setting keeps the server's answer (StatusUtil.content2) for the next opening.
		Setting reopened = Robolectric.buildActivity(Setting.class).setup().get();
		TextView weiboName = (TextView) reopened.findViewById(R.id.weibo_name);
		waitFor(() -> "莉莉的微博".equals(weiboName.getText().toString()) && StatusUtil.content2.contains("莉莉的微博"));
		// Another account, bound to nothing: the server's answer clears the name shown from the kept answer.
		ForumTestSupport.login("momo", "momo123");
		TextView momoRow = (TextView) Robolectric.buildActivity(Setting.class).setup().get().findViewById(R.id.weibo_name);
		waitFor(() -> momoRow.getText().length() == 0);
		ForumTestSupport.login("lily", "lily123");
		reopened.findViewById(R.id.setting_weibo_relieve).performClick();
		waitFor(() -> weiboName.getText().length() == 0);
		// User 1 is lily: unbinding also clears the binding kept on the server.
		assertEquals("", server.users.get("1").weibo);
		assertEquals("", StatusUtil.getWeibo());
		// A third opening shows no name, so the answer kept from lily's earlier opening is not
		// reused once unbound.
		Setting third = Robolectric.buildActivity(Setting.class).setup().get();
		assertEquals("", ((TextView) third.findViewById(R.id.weibo_name)).getText().toString());

		setting.findViewById(R.id.qqweibo_layout).performClick();
		redirect(Robolectric.buildActivity(QqWeb.class, shadowOf(setting).getNextStartedActivity()).setup().get(),
				R.id.qw_wv, "access_token=t-token&expires_in=3600&openid=t-open&nick=lily_t");
		// The Tencent Weibo name is checked only after the first Setting is paused and resumed.
		controller.pause().resume();
		assertEquals("lily_t", ((TextView) setting.findViewById(R.id.qqweibo_name)).getText().toString());
	}

	@Test
	public void shareToEachServiceReachesItWithTheThreadTextAndPicture() {
		cacheTokens(0);
		ForumServer.Topic wallet = server.topics.get(0);
		DetailPostsShouzuo thread = openThread(wallet.tid);
		// Services are tried in order 0 Sina, 1 QQ Zone, 2 Tencent on one open thread; before each
		// Share opens, the thread must have written Constant.shareingFile.
		for (int service = 0; service < 3; service++) {
			Intent intent = shareVia(thread, service);
			waitFor(new File(Constant.shareingFile)::isFile);
			Share share = Robolectric.buildActivity(Share.class, intent).setup().get();
			share.findViewById(R.id.share).performClick();
			waitFor(share::isFinishing);
		}
		String pic1 = wallet.floors.get(0).pictures.get(0);
		ForumServer.Record sina = sent("/2/statuses/upload.json");
		// Sina gets the subject plus a fixed mention, with the picture as an uploaded file; QQ
		// gets an HTML body with the first floor's first picture; Tencent gets that picture's URL.
		assertEquals(wallet.subject + " @example_site", sina.params.get("status"));
		assertEquals("sina-token", sina.params.get("access_token"));
		assertTrue(sina.files.get("pic").data.length > 0);
		ForumServer.Record qq = sent("/blog/add_one_blog");
		assertEquals(wallet.subject + "<br/><img src='" + pic1 + "'/>", qq.params.get("content"));
		assertEquals("qq-open", qq.params.get("openid"));
		ForumServer.Record tencent = sent("/api/t/add_pic_url");
		assertEquals(wallet.subject + " @example_user", tencent.params.get("content"));
		assertEquals(pic1, tencent.params.get("pic_url"));
		assertEquals("t-token", tencent.params.get("access_token"));
	}

	@Test
	public void expiredTokenAsksForSignInAgain() {
		cacheTokens(7200);
		DetailPostsShouzuo thread = openThread(server.topics.get(0).tid);
		// Sina and QQ both sign in through ThirdWeb, Tencent Weibo through QqWeb.
		assertEquals(ThirdWeb.class.getName(), shareVia(thread, 0).getComponent().getClassName());
		assertEquals(ThirdWeb.class.getName(), shareVia(thread, 1).getComponent().getClassName());
		assertEquals(QqWeb.class.getName(), shareVia(thread, 2).getComponent().getClassName());
	}

	@Test
	public void newThreadWithSyncOnReachesEachChosenServiceAndAShortBodyFitsTheLink() throws Exception {
		ForumTestSupport.login("lily", "lily123");
		cacheTokens(0);
		Post post = Robolectric.buildActivity(Post.class).setup().get();
		((EditText) post.findViewById(R.id.post_title)).setText("周末做的小皮包");
		String body = "用了三天时间终于做好了这个小皮包，针脚还不够整齐，欢迎大家多多指点，下次继续努力！";
		((EditText) post.findViewById(R.id.post_content)).setText(body);
		for (int service : new int[] { R.id.weibo, R.id.qq, R.id.qqweibo }) {
			post.findViewById(service).performClick();
		}
		post.findViewById(R.id.post_button).performClick();
		// Each of the three toggled services sends one request, so the wait ends once all three
		// have reached the server.
		waitFor(() -> server.shares.size() == 3);
		// The new thread is the last topic, and its link is appended to every synced post.
		String url = ForumServer.FORUM + "mobile_forum.php?mod=viewthread&tid=" + server.topics.get(server.topics.size() - 1).tid;
		assertEquals("周末做的小皮包 " + url, sent("/2/statuses/update.json").params.get("status"));
		assertEquals("sina-token", sent("/2/statuses/update.json").params.get("access_token"));
		assertEquals("周末做的小皮包", sent("/blog/add_one_blog").params.get("title"));
		// The QQ body is cut so that its kept part plus the link take 97 characters: a
		// 60-character link keeps the first 37 characters of the body, then <br/> and the link.
		assertEquals(body.substring(0, 97 - url.length()) + "<br/>" + url, sent("/blog/add_one_blog").params.get("content"));
		assertEquals("周末做的小皮包 " + url, sent("/api/t/add").params.get("content"));
	}
}
