package cn.com.obrovel.bbs_android;

import android.os.Bundle;

/**
 * 帖子详情: a thread (extras detail_posts_id, detail_posts_is_shouzuo).
 * Skeleton: its screen is written by its own issue.
 */
public class DetailPosts extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
