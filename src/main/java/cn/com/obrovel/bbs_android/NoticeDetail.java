/*
 * Conversation screen. The ListDataView loads do=pm with touid from Notice.URL, each entry becomes
 * a NoticeDetailEntity, and the view factory picks the row type by whether the author is the other
 * user. Sending and clearing share post(), which adds mod, ac and touid, posts the request and
 * passes the op as its key so the callback knows which action answered. On success the list
 * reloads through initData, and every load refreshes the unread counts through Notice.readCounts.
 */
package cn.com.obrovel.bbs_android;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.obrovel.bbs_android.entity.NoticeDetailEntity;
import cn.com.obrovel.bbs_android.view.NoticeDetailItem01;
import cn.com.obrovel.bbs_android.view.NoticeDetailItem02;
import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.obrovel.android.constant.listener.OnCreateViewListener;
import cn.obrovel.android.constant.listener.OnDataHandlerListener;
import cn.obrovel.android.constant.view.ListDataView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 私信对话: the conversation with one user (extra param_name_id), the other's messages as
 * NoticeDetailItem01 rows and one's own as NoticeDetailItem02 rows; send a message, clear the
 * conversation.
 */
public class NoticeDetail extends BaseActivity {

	/**
	 * The other user's uid, sent as touid and compared with each entry's authorid.
	 */
	private String id;
	private ListDataView list;
	private EditText text;
	private TextView title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_detail);

		id = getIntent().getStringExtra("param_name_id");
		title = (TextView) findViewById(R.id.nd_title);
		text = (EditText) findViewById(R.id.notice_edit);
		list = (ListDataView) findViewById(R.id.nd_list);

		findViewById(R.id.nd_back).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		list.setOnCreateViewListener(new OnCreateViewListener() {
			public View onCreate(Object obj) {
				NoticeDetailEntity nde = (NoticeDetailEntity) obj;
				// Entries written by the other user get NoticeDetailItem01; all others, one's own,
				// get NoticeDetailItem02.
				if (id.equals(nde.getAuthorid())) {
					NoticeDetailItem01 item = new NoticeDetailItem01(NoticeDetail.this);
					item.setContent(nde);
					return item;
				}
				NoticeDetailItem02 item = new NoticeDetailItem02(NoticeDetail.this);
				item.setContent(nde);
				return item;
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		params.put("do", "pm");
		params.put("touid", id);
		list.setOnDataHandlerListener(Notice.URL, params, "page", new OnDataHandlerListener() {
			public boolean onDataHandler(List<Object> list, String txt) {
				try {
					JSONArray array = new JSONObject(txt).getJSONArray("pms");
					for (int i = 0; i < array.length(); i++) {
						NoticeDetailEntity nde = new NoticeDetailEntity(array.getJSONObject(i));
						if (id.equals(nde.getAuthorid())) {
							// The title takes the other user's name from their messages; a
							// conversation holding only one's own messages keeps the layout's
							// title.
							title.setText(nde.getAuthor());
						}
						list.add(nde);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Listing marked the other's messages read.
				Notice.readCounts();
				// Always false, unlike Notice's lists, which return true for a full page of 20.
				return false;
			}
		});

		findViewById(R.id.notice_send).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String message = text.getText().toString().trim();
				// Input of only whitespace counts as empty and is not sent.
				if (message.length() == 0) {
					Toast.makeText(NoticeDetail.this, "请输入内容", Toast.LENGTH_SHORT).show();
					return;
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("op", "send");
				params.put("message", message);
				post(params);
			}
		});
		findViewById(R.id.nd_clean).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("op", "delete");
				// Clearing has no confirmation; it posts op=delete for the whole conversation at
				// once.
				post(params);
			}
		});
	}

	/**
	 * Sends or clears (op in params) on the server, then lists the conversation again.
	 */
	private void post(Map<String, String> params) {
		// Adds to the map built by the click handler, which makes a new map on every click.
		params.put("mod", "spacecp");
		params.put("ac", "pm");
		params.put("touid", id);
		loadShow();
		JsonDataAsyncTask.getInstance().post(new JsonDataAsyncTaskCallback() {
			public void jsonDataAsyncTaskFinish(String content, String key) {
				loadHide();
				// Any status but "0", including the "" that Notice.status returns for an
				// unreadable answer, counts as a failure.
				if (!"0".equals(Notice.status(content))) {
					Toast.makeText(NoticeDetail.this, "send".equals(key) ? "发送失败" : "清空失败",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// key is the op passed as the request key below: "send" or "delete".
				if ("send".equals(key)) {
					// The input is cleared only after a successful send, so a failed message stays
					// in the field to retry.
					text.setText("");
				}
				list.initData();
			}
		}, Notice.URL, params, params.get("op"));
	}
}
