package cn.com.obrovel.bbs_android;

import android.os.Bundle;

/**
 * 首页: the home tab and the app's launcher.
 * Skeleton: its screen is written by its own issue.
 */
public class Index extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
