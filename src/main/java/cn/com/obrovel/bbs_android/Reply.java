/*
 * Posts a reply to a forum thread. onCreate reads flag, tid and repquote from the launching
 * Intent, and the send button builds the mod=post&action=reply form and posts it through
 * JsonDataAsyncTask. The loading indicator is shown before the request and hidden in its callback.
 * The server's message is always shown, and the screen closes only when status is "0".
 */
package cn.com.obrovel.bbs_android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 回复 (extras flag "2" the thread / "1" quote the floor repquote, tid, repquote, reppid).
 */
public class Reply extends BaseActivity {
	private static final String REPLY_URL = "http://bbs.forum.example/mobile_forum.php";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply);
		Intent intent = getIntent();
		final String flag = intent.getStringExtra("flag");
		final String tid = intent.getStringExtra("tid");
		final String repquote = intent.getStringExtra("repquote");
		final EditText text = (EditText) findViewById(R.id.huifu_content);

		findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.fabu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = text.getText().toString().trim();
				// The text is trimmed first, so a message of only spaces is refused without
				// sending a request.
				if (TextUtils.isEmpty(message)) {
					Toast.makeText(Reply.this, "回复内容不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("mod", "post");
				map.put("action", "reply");
				map.put("tid", tid);
				// "1" quotes a floor; "2" replies to the thread itself.
				map.put("repquote", "1".equals(flag) ? repquote : "");
				map.put("mobile", "1");
				map.put("message", message);
				loadShow("正在回复...");
				// The key is a fresh random UUID because the callback never reads it; the callback
				// runs on the UI thread.
				JsonDataAsyncTask.getInstance().post(new JsonDataAsyncTaskCallback() {
					@Override
					public void jsonDataAsyncTaskFinish(String content, String key) {
						loadHide();
						try {
							// A failed request hands back "", which JSONObject rejects, so a
							// network failure ends in the catch and shows the network error toast
							// while the screen stays open.
							JSONObject json = new JSONObject(content);
							Toast.makeText(Reply.this, json.optString("message"), Toast.LENGTH_SHORT).show();
							if ("0".equals(json.optString("status"))) {
								finish();
							}
						} catch (Exception e) {
							Toast.makeText(Reply.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					}
				}, REPLY_URL, map, UUID.randomUUID().toString());
			}
		});
	}
}
