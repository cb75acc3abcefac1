package cn.com.obrovel.bbs_android;

import android.os.Bundle;

/**
 * 帮助: the guide pages.
 * Skeleton: its screen is written by its own issue.
 */
public class Help extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
