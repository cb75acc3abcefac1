package cn.com.obrovel.bbs_android;

import android.os.Bundle;

/**
 * 私信对话: the conversation with one user (extra param_name_id).
 * Skeleton: its screen is written by its own issue.
 */
public class NoticeDetail extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
