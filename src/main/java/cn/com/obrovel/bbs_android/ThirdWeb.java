package cn.com.obrovel.bbs_android;

import android.os.Bundle;

/**
 * 第三方授权 (Sina Weibo / QQ) in a WebView.
 * Skeleton: its screen is written by its own issue.
 */
public class ThirdWeb extends BaseActivity {

	/** What the sign-in is for: 2 Sina Weibo (bind or share), 4 QQ bind, 8 QQ share. */
	public static int loginFlag;
	/** The bound Sina Weibo name. */
	public static String WEIBO_USERNAME = "";
	/** The bound QQ nickname; "" when none. */
	public static String QQ_NICKNAME = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
