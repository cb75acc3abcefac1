/*
 * Fills the title from the extras and loads the url in a WebView. Before loading, it gives the
 * WebView the forum session cookie from HttpUtil and the app's user agent, so the page sees the
 * same login as the app's own requests. The back button closes the screen.
 */
package cn.com.obrovel.bbs_android;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.obrovel.android.constant.utils.HttpUtil;

/**
 * 内置浏览器 (extras param_name_url, param_name_title): shows the title and loads the url with the
 * forum session and user agent; links open in the same view.
 */
public class Browser extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser);
		String url = getIntent().getStringExtra("param_name_url");
		((TextView) findViewById(R.id.browser_title)).setText(getIntent().getStringExtra("param_name_title"));
		findViewById(R.id.browser_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.browser_webview);
		// Set before loadUrl so the first request already carries the cookie.
		HttpUtil.setCookie(this, url);
		webView.getSettings().setUserAgentString(HttpUtil.userAgent);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps clicked links inside this view instead of handing them to
		// another browser app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
}
