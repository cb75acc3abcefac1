/*
 * Web-mode variant of DetailPostsShouzuo: it sets shouZuoFlag before the parent's onCreate,
 * installs its own layout and hands its view ids to the parent's bottomSet and webViewSet. It then
 * fetches the thread data (type=data) once to fill the shared fields the parent keeps: page count,
 * share text and picture, favourite state and the page list.
 */
package cn.com.obrovel.bbs_android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子详情: a thread page by page in a WebView (extras detail_posts_id, detail_posts_is_shouzuo).
 * It is DetailPostsShouzuo's web mode (shouZuoFlag 0) on layout detail_posts_web: the links, paging,
 * page list, reply, favourite and share are that class's. A step thread ("1") offers the step view.
 */
public class DetailPosts extends DetailPostsShouzuo {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 0 selects web mode; it is set before super.onCreate runs.
		shouZuoFlag = 0;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_posts_web);
		// tid goes into the data request below and into the step view's intent.
		tid = getIntent().getStringExtra("detail_posts_id");
		page_input = (TextView) findViewById(R.id.page_input);
		shoucang = (ImageView) findViewById(R.id.shoucang);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 做法教程: the step view, which switches back to this screen the same way.
		if ("1".equals(getIntent().getStringExtra("detail_posts_is_shouzuo"))) {
			View shouzuo = findViewById(R.id.detail_louzhu);
			shouzuo.setVisibility(View.VISIBLE);
			shouzuo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DetailPosts.this, DetailPostsShouzuo.class);
					intent.putExtra("detail_posts_id", tid);
					startActivity(intent);
					// Replaces this screen instead of stacking the step view on top of it.
					finish();
				}
			});
		}
		bottomSet(R.id.answer_louzhu, R.id.pre_page, R.id.next_page, R.id.share_butt, R.id.page_listview,
				R.id.page_ipnut_view, R.id.page_cancle);
		webViewSet(R.id.loading, R.id.detailposts_webview);

		loadShow();
		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
			@Override
			public void jsonDataAsyncTaskFinish(String content, String key) {
				loadHide();
				try {
					JSONObject data = new JSONObject(content);
					// A missing or zero totalpage still gives one page, so the page list and the
					// label never show 0 pages.
					totalpage = Math.max(1, data.optInt("totalpage"));
					share_title = data.optString("share");
					share_pic_url = data.optString("pic1");
					favorite = data.optString("favorite");
					favid = data.optString("favid");
					// favorite "1" shows the filled icon; any other value, the empty string
					// included, shows the empty one.
					shoucang.setImageResource(favorite.equals("1") ? R.drawable.shoucang : R.drawable.noshoucang);
					shoucang();
					// One list entry per page: totalpage 3 gives 第1页, 第2页, 第3页.
					for (int i = 1; i <= totalpage; i++) {
						mListItems.add("第" + i + "页");
					}
					page_input.setText("1/" + totalpage);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, "http://bbs.forum.example/mobile_forum.php?mod=viewthread&tid=" + tid + "&pagesize=" + pageSize + "&type=data",
				null, UUID.randomUUID().toString());
	}
}
