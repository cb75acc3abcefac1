package cn.com.obrovel.bbs_android;

import android.os.Bundle;

/**
 * 回复 (extras flag, tid, repquote, reppid).
 * Skeleton: its screen is written by its own issue.
 */
public class Reply extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
