package cn.com.obrovel.bbs_android;

import android.os.Bundle;

/**
 * 内置浏览器 (extras param_name_url, param_name_title).
 * Skeleton: its screen is written by its own issue.
 */
public class Browser extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
