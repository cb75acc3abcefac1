/*
 * Signs the user in to Tencent Weibo inside a WebView with the OAuth 2 token flow. onCreate loads
 * the authorize page with ThirdWeb.REDIRECT_URL as the redirect, and both WebViewClient hooks pass
 * every URL to signedIn. When the redirect appears, signedIn parses its fragment, caches the raw
 * fragment and the current time through StatusUtil, stores the result in the static oAuth field
 * and calls the static listener. The listener is read at that moment, so it has to be set before
 * the redirect arrives.
 */
package cn.com.obrovel.bbs_android;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2Client;

import cn.com.obrovel.bbs_android.listener.OnLoginCompleteListener;
import cn.com.obrovel.bbs_android.util.StatusUtil;

import java.net.URLEncoder;

/**
 * 腾讯微博授权 (OAuth 2): loads the sign-in page and reads the answer from its redirect to
 * ThirdWeb.REDIRECT_URL; caches it (cacheQQWeibo, and the time in milliseconds), sets oAuth and
 * calls onLoginCompleteListener.
 */
public class QqWeb extends BaseActivity {

	/**
	 * response_type=token makes the answer arrive in the redirect's fragment, which signedIn
	 * reads; redirect_uri is appended in onCreate.
	 */
	private static final String AUTHORIZE = "http://open.t.qq.com/cgi-bin/oauth2/authorize?response_type=token&client_id=bbs_android";

	/** The Tencent Weibo authorisation; null when not signed in. */
	public static OAuthV2 oAuth;
	/** Called after a successful sign-in, once oAuth is set. */
	public static OnLoginCompleteListener onLoginCompleteListener;

	public static OAuthV2 getOAuthV2() {
		return new OAuthV2();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qq_web);
		findViewById(R.id.qw_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.third_title)).setText("腾讯微博授权");
		WebView webView = (WebView) findViewById(R.id.qw_wv);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from loading the redirect page itself, while
				// every other URL loads normally.
				return signedIn(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// This catches the redirect when its load starts without passing through
				// shouldOverrideUrlLoading, and then stops that load.
				if (signedIn(url)) {
					view.stopLoading();
				}
			}
		});
		webView.loadUrl(AUTHORIZE + "&redirect_uri=" + URLEncoder.encode(ThirdWeb.REDIRECT_URL));
	}

	/** Reads the sign-in answer when url is the redirect; false for any other page. */
	private boolean signedIn(String url) {
		if (!url.startsWith(ThirdWeb.REDIRECT_URL)) {
			return false;
		}
		// Everything after the first '#' is the answer, e.g. access_token=..&expires_in=..; with
		// no '#', indexOf gives -1, so substring(0) hands the whole url to the parser.
		String responseData = url.substring(url.indexOf('#') + 1);
		// Parsing goes into a fresh object, so oAuth is replaced only when the parse succeeds.
		OAuthV2 oa = getOAuthV2();
		if (OAuthV2Client.parseAccessTokenAndOpenId(responseData, oa)) {
			// The raw fragment is cached rather than the parsed object, together with the sign-in
			// time in milliseconds.
			StatusUtil.cacheQQWeibo(responseData);
			StatusUtil.cacheQQWeiboTime(String.valueOf(System.currentTimeMillis()));
			oAuth = oa;
			if (onLoginCompleteListener != null) {
				onLoginCompleteListener.onComplete();
			}
		} else {
			Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
		}
		// The screen closes on success and on failure alike, and true tells the hook that the URL
		// was handled.
		finish();
		return true;
	}
}
