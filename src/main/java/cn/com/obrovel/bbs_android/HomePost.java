package cn.com.obrovel.bbs_android;

import android.os.Bundle;

/**
 * 我的帖子/回复/收藏 (extras param_name_flag, param_name_uid).
 * Skeleton: its screen is written by its own issue.
 */
public class HomePost extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
