package cn.com.obrovel.bbs_android;

import android.os.Bundle;

/**
 * 消息: private messages and reminders (message tab).
 * Skeleton: its screen is written by its own issue.
 */
public class Notice extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
