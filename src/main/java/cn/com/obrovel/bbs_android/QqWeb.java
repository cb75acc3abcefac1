package cn.com.obrovel.bbs_android;

import android.os.Bundle;

import com.tencent.weibo.oauthv2.OAuthV2;

import cn.com.obrovel.bbs_android.listener.OnLoginCompleteListener;

/**
 * 腾讯微博授权 (OAuth 2).
 * Skeleton: its screen is written by its own issue.
 */
public class QqWeb extends BaseActivity {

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
	}
}
