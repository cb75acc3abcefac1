/*
 * Two-tab inbox fed by ListDataView from mobile_home.php. showTab resets edit state and installs a
 * data handler for do=pm or do=notice, and the view factory turns the parsed entries into
 * selectable rows indexed by their place in items. Every page loaded calls readCounts, which
 * stores fresh counts in RoundNotice; its NOTICE_CHANGE broadcast reaches receiver, which redraws
 * the badges. Deleting posts the selected ids to spacecp and, on success, reloads the current tab.
 * NoticeDetail also uses status, readCounts and URL.
 */
package cn.com.obrovel.bbs_android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.obrovel.bbs_android.entity.NoticeEntity;
import cn.com.obrovel.bbs_android.entity.Remind;
import cn.com.obrovel.bbs_android.util.Constant;
import cn.com.obrovel.bbs_android.util.RoundNotice;
import cn.com.obrovel.bbs_android.view.IndexBottom;
import cn.com.obrovel.bbs_android.view.NoticeItem01;
import cn.com.obrovel.bbs_android.view.NoticeItem02;
import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.obrovel.android.constant.inter.HavaSelect;
import cn.obrovel.android.constant.listener.OnCreateViewListener;
import cn.obrovel.android.constant.listener.OnDataHandlerListener;
import cn.obrovel.android.constant.listener.OnSelectListener;
import cn.obrovel.android.constant.view.ListDataView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 消息: private messages (NoticeItem01) and reminders (NoticeItem02) in two tabs with their unread
 * counts. Listing marks them read on the server, so the counts are then read again (do=new) and
 * handed to RoundNotice, whose broadcast updates the badges. Edit mode selects rows to delete.
 */
public class Notice extends BaseActivity {

	/**
	 * Shared with NoticeDetail, which lists and posts conversations at the same address.
	 */
	static final String URL = "http://bbs.forum.example/mobile_home.php";

	private ListDataView list;
	private LinearLayout messageLayout;
	private LinearLayout noticeLayout;
	private LinearLayout deleteBottom;
	private LinearLayout bottom;
	/**
	 * Which tab is shown; delete uses it to choose ac and the id field.
	 */
	private boolean isMessage;
	private boolean isEdit;
	/**
	 * The data list of the ListDataView, taken over on each page; the indexes in selected point
	 * into it.
	 */
	private List<Object> items = new ArrayList<Object>();
	/**
	 * Rows built since the last showTab, so entering edit mode can show their checkboxes.
	 */
	private List<HavaSelect> rows = new ArrayList<HavaSelect>();
	private Set<Integer> selected = new TreeSet<Integer>();

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives as long as the screen.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showCounts();
		}
	};

	private OnSelectListener onSelectListener = new OnSelectListener() {
		@Override
		public void onSelect(int index) {
			selected.add(index);
		}

		@Override
		public void onCancel(int index) {
			selected.remove(index);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);

		bottom = (LinearLayout) findViewById(R.id.notice_buttom);
		bottom.addView(new IndexBottom(this));
		messageLayout = (LinearLayout) findViewById(R.id.notice_message_layout);
		noticeLayout = (LinearLayout) findViewById(R.id.notice_notice_layout);
		deleteBottom = (LinearLayout) findViewById(R.id.notice_delete_bottom);
		list = (ListDataView) findViewById(R.id.notice_list);

		list.setOnCreateViewListener(new OnCreateViewListener() {
			public View onCreate(Object obj) {
				HavaSelect row;
				if (obj instanceof NoticeEntity) {
					NoticeItem01 item = new NoticeItem01(Notice.this);
					item.setContent((NoticeEntity) obj);
					row = item;
				} else {
					NoticeItem02 item = new NoticeItem02(Notice.this);
					item.setContent((Remind) obj);
					row = item;
				}
				// The index of obj in items, reported back through onSelectListener when the row
				// is ticked or unticked.
				row.setViewIndex(items.indexOf(obj));
				row.setOnSelectListener(onSelectListener);
				if (isEdit) {
					row.showSelect();
				}
				rows.add(row);
				return (View) row;
			}
		});

		messageLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showTab(true);
			}
		});
		noticeLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showTab(false);
			}
		});
		// The edit button enters edit mode; pressed again it leaves it, reloading fresh rows.
		findViewById(R.id.notice_edit).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Leaving edit mode reloads the tab through showTab, which also clears the rows
				// and the selection.
				if (isEdit) {
					showTab(isMessage);
					return;
				}
				// Entering edit mode changes only local state: rows already built get checkboxes
				// here, and later rows get them in the factory.
				isEdit = true;
				deleteBottom.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.GONE);
				for (HavaSelect row : rows) {
					row.showSelect();
				}
			}
		});
		findViewById(R.id.notice_delete_select).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				delete(selected);
			}
		});
		findViewById(R.id.notice_delete_all).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only loaded rows count: one page of 20 gives indexes 0 to 19.
				List<Integer> all = new ArrayList<Integer>();
				for (int i = 0; i < items.size(); i++) {
					all.add(i);
				}
				delete(all);
			}
		});

		// Registered before the first listing, so the broadcast caused by its readCounts is
		// received.
		registerReceiver(receiver, new IntentFilter(Constant.NOTICE_CHANGE));
		// Shows the counts RoundNotice already holds until fresh ones arrive.
		showCounts();
		showTab(true);
	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver in onCreate, so the receiver does not outlive the screen.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Lists the messages (do=pm) or the reminders (do=notice) from page 1, out of edit mode.
	 */
	private void showTab(final boolean message) {
		// Acts as a reset: it ends edit mode and drops the rows and ticks of the previous listing.
		isMessage = message;
		isEdit = false;
		rows.clear();
		selected.clear();
		deleteBottom.setVisibility(View.GONE);
		bottom.setVisibility(View.VISIBLE);
		messageLayout.setBackgroundResource(message ? R.drawable.notice_select : 0);
		noticeLayout.setBackgroundResource(message ? 0 : R.drawable.notice_select);

		Map<String, String> params = new HashMap<String, String>();
		params.put("do", message ? "pm" : "notice");
		list.setOnDataHandlerListener(URL, params, "page", new OnDataHandlerListener() {
			public boolean onDataHandler(List<Object> list, String txt) {
				items = list;
				int count = 0;
				try {
					// The array key follows the tab: "pms" for messages, "notices" for reminders.
					JSONArray array = new JSONObject(txt).getJSONArray(message ? "pms" : "notices");
					for (count = 0; count < array.length(); count++) {
						JSONObject json = array.getJSONObject(count);
						list.add(message ? new NoticeEntity(json) : new Remind(json));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after every page, because listing marks the entries read on the server.
				readCounts();
				// Returns true only for a full page of 20; a short or failed page returns false.
				return count >= 20;
			}
		});
	}

	/**
	 * Deletes the rows at these indexes on the server: whole conversations (touid) or reminders (id).
	 */
	private void delete(Collection<Integer> indexes) {
		// An empty selection sends nothing.
		if (indexes.isEmpty()) {
			Toast.makeText(this, "请选择要删除的消息", Toast.LENGTH_SHORT).show();
			return;
		}
		StringBuilder ids = new StringBuilder();
		for (int i : indexes) {
			Object obj = items.get(i);
			// Conversations are deleted by the other user's id (authorid, sent as touid),
			// reminders by their own id; indexes {1, 3} might give "204,318".
			ids.append(ids.length() > 0 ? "," : "").append(obj instanceof NoticeEntity
					? ((NoticeEntity) obj).getAuthorid() : ((Remind) obj).getId());
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("mod", "spacecp");
		params.put("ac", isMessage ? "pm" : "notice");
		params.put("op", "delete");
		params.put(isMessage ? "touid" : "id", ids.toString());
		loadShow("正在删除...");
		JsonDataAsyncTask.getInstance().post(new JsonDataAsyncTaskCallback() {
			public void jsonDataAsyncTaskFinish(String content, String key) {
				loadHide();
				// Success reloads the tab, which also leaves edit mode; a failure keeps the
				// selection for another try.
				if ("0".equals(status(content))) {
					showTab(isMessage);
				} else {
					Toast.makeText(Notice.this, "删除失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, URL, params, "delete");
	}

	/**
	 * Reads the unread counts (do=new) into RoundNotice, which tells the tab bars.
	 */
	static void readCounts() {
		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
			public void jsonDataAsyncTaskFinish(String content, String key) {
				try {
					JSONObject json = new JSONObject(content);
					// Counts change only on status "0"; any other answer leaves RoundNotice as it
					// was.
					if ("0".equals(json.optString("status"))) {
						// optInt returns the given 0 when a count is missing or not a number.
						RoundNotice.setMessage(json.optInt("pmnew", 0));
						RoundNotice.setNotice(json.optInt("noticenew", 0));
					}
				} catch (Exception e) {
				}
			}
		}, URL + "?do=new", null, "new");
	}

	/** The status of a JSON answer, "" when it is none. */
	static String status(String content) {
		try {
			// Content that is not JSON, such as an error page, gives "", so callers comparing with
			// "0" treat it as a failure.
			return new JSONObject(content).optString("status");
		} catch (Exception e) {
			return "";
		}
	}

	private void showCounts() {
		showCount(R.id.notice_message_new_count_layout, R.id.notice_message_new_count, RoundNotice.message);
		showCount(R.id.notice_notice_new_count_layout, R.id.notice_notice_new_count, RoundNotice.notice);
	}

	/** A badge as the tab bar's: hidden at 0, capped at 99, the wider background past 9. */
	private void showCount(int layoutId, int textId, int count) {
		LinearLayout layout = (LinearLayout) findViewById(layoutId);
		// INVISIBLE keeps the badge's space, so the tab layout does not shift when a count
		// appears.
		layout.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
		layout.setBackgroundResource(count > 9 ? R.drawable.count_bg_02 : R.drawable.count_bg_01);
		((TextView) findViewById(textId)).setText(count > 0 ? "" + Math.min(count, 99) : "");
	}
}
