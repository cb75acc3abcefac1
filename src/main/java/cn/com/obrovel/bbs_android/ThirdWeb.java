/*
 * Signs the user in to Sina Weibo or QQ in a WebView, chosen by the static loginFlag that the
 * caller sets before starting the screen (2 for Sina Weibo, any other value for QQ). onCreate
 * picks the title and the authorize URL from loginFlag, and both WebViewClient hooks pass each URL
 * to signedIn. signedIn splits the redirect into key/value pairs, builds one JSON record with the
 * token, the expiry and the sign-in time in seconds, and caches it. The QQ path closes at once
 * with RESULT_OK; the Sina Weibo path first sends a bind request and closes in that request's
 * callback.
 */
package cn.com.obrovel.bbs_android;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.obrovel.bbs_android.util.StatusUtil;
import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.obrovel.android.constant.utils.QqUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方授权 (Sina Weibo / QQ) in a WebView: loads the provider's sign-in page and reads the
 * token from its redirect to REDIRECT_URL. Sina Weibo is cached (cacheWeibo) and bound on the
 * forum (Setting.checkBind then shows the name), QQ is cached (cacheQQ) and its nickname kept in
 * QQ_NICKNAME; then the screen closes with RESULT_OK.
 */
public class ThirdWeb extends BaseActivity {

	/** Where the sign-in pages send the answer: #access_token=..&expires_in=..&openid=..&nick=.. */
	public static final String REDIRECT_URL = "http://bbs.forum.example/oauth_callback";
	/**
	 * response_type=token puts the answer in the redirect's fragment; redirect_uri is appended in
	 * onCreate for both providers.
	 */
	private static final String WEIBO_AUTHORIZE = "http://api.weibo.com/oauth2/authorize?display=mobile&response_type=token&client_id=bbs_android";
	private static final String QQ_AUTHORIZE = "http://graph.qq.com/oauth2.0/authorize?display=mobile&response_type=token&scope=add_one_blog&client_id=" + QqUtil.APP_ID;
	/**
	 * This is sent as a GET, with name and access_token added to its query.
	 */
	private static final String BIND = "http://bbs.forum.example/mobile_member.php?mod=xwbbind&action=bind";

	/** What the sign-in is for: 2 Sina Weibo (bind or share), 4 QQ bind, 8 QQ share. */
	public static int loginFlag;
	/** The bound Sina Weibo name. */
	public static String WEIBO_USERNAME = "";
	/** The bound QQ nickname; "" when none. */
	public static String QQ_NICKNAME = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.third_web);
		findViewById(R.id.third_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.third_title)).setText(loginFlag == 2 ? "新浪微博授权" : "QQ授权");
		WebView webView = (WebView) findViewById(R.id.third_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return signedIn(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (signedIn(url)) {
					view.stopLoading();
				}
			}
		});
		webView.loadUrl((loginFlag == 2 ? WEIBO_AUTHORIZE : QQ_AUTHORIZE) + "&redirect_uri="
				+ URLEncoder.encode(REDIRECT_URL));
	}

	/** Reads the sign-in answer when url is the redirect; false for any other page. */
	private boolean signedIn(String url) {
		if (!url.startsWith(REDIRECT_URL)) {
			return false;
		}
		Map<String, String> answer = new HashMap<String, String>();
		// Cutting off REDIRECT_URL and splitting on '#', '?' and '&' reads both query and fragment
		// pairs. For example, "#access_token=abc&expires_in=7200" gives access_token=abc and
		// expires_in=7200. The leading empty piece and any pair without '=' are skipped, and a key
		// seen twice keeps its last value.
		for (String pair : url.substring(REDIRECT_URL.length()).split("[#?&]")) {
			// The limit of 2 keeps any later '=' in the value, so "a=b=c" maps a to "b=c".
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				answer.put(kv[0], URLDecoder.decode(kv[1]));
			}
		}
		String token = answer.get("access_token");
		// Without access_token the sign-in failed or was refused, and the screen closes without
		// setting a result.
		if (token == null) {
			Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
			finish();
			return true;
		}
		// nick may be absent; in that case "" is stored in the record and sent to the bind
		// request.
		String nick = answer.containsKey("nick") ? answer.get("nick") : "";
		JSONObject json = new JSONObject();
		try {
			json.put("access_token", token);
			// A null value, such as a missing expires_in, makes put remove the key instead of
			// throwing, so the record then lacks that field.
			json.put("expires_in", answer.get("expires_in"));
			// binging_time is in seconds, unlike the millisecond time that QqWeb caches.
			json.put("binging_time", String.valueOf(System.currentTimeMillis() / 1000));
			// Only QQ records carry the openid and the nickname.
			if (loginFlag != 2) {
				json.put("qq_openid", answer.get("openid"));
				json.put("qq_nickname", nick);
			}
		} catch (JSONException e) {
		}
		// QQ needs no server call, so its result is returned straight away.
		if (loginFlag != 2) {
			StatusUtil.cacheQQ(json.toString());
			QQ_NICKNAME = nick;
			setResult(RESULT_OK);
			finish();
			return true;
		}
		StatusUtil.cacheWeibo(json.toString());
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", nick);
		params.put("access_token", token);
		// The answer is not read: the screen closes with RESULT_OK as soon as the request ends,
		// whatever its outcome.
		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
			public void jsonDataAsyncTaskFinish(String content, String key) {
				setResult(RESULT_OK);
				finish();
			}
		}, BIND, params, UUID.randomUUID().toString());
		// true is returned at once, while the screen stays open until the bind request ends.
		return true;
	}
}
