/*
 * Lists one user's posts, replies or favourites, chosen by param_name_flag; ListDataView fetches
 * them page by page from mobile_home.php with do=thread, reply or favorite. The data handler
 * parses each page into HomePostEntity entries, and the view factory builds a HomePostItem for
 * each, tagged with its index in posts. Ticks on those rows gather in selects. Edit mode appears
 * only for one's own favourites; delete joins the selected favids, posts them to cpfavorite and,
 * on status "0", leaves edit mode and reloads the list.
 */
package cn.com.obrovel.bbs_android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.obrovel.bbs_android.entity.HomePostEntity;
import cn.com.obrovel.bbs_android.view.HomePostItem;
import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.obrovel.android.constant.listener.OnCreateViewListener;
import cn.obrovel.android.constant.listener.OnDataHandlerListener;
import cn.obrovel.android.constant.listener.OnSelectListener;
import cn.obrovel.android.constant.view.ListDataView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的帖子/回复/收藏 (extras param_name_flag "1" posts, "2" replies, "3" favourites, and
 * param_name_uid). One's own favourites can be selected in edit mode and deleted.
 */
public class HomePost extends BaseActivity {
	private static final String URL = "http://bbs.forum.example/mobile_home.php";
	private static final String[] NAMES = { "帖子", "回复", "收藏" };
	private static final String[] DOS = { "thread", "reply", "favorite" };
	/**
	 * These three arrays share the index f: 0 is posts, 1 is replies, 2 is favourites.
	 */
	private static final int[] NODATA = { R.drawable.hp_nopost, R.drawable.hp_noreplay, R.drawable.hp_nofav };

	private ListDataView list;
	/**
	 * The data list of the ListDataView, taken over in each data handler call; the indexes in
	 * selects point into it.
	 */
	private List<Object> posts = new ArrayList<Object>();
	/**
	 * Every row built since the last reload, so setEdit can switch the checkboxes of rows already
	 * on screen.
	 */
	private List<HomePostItem> rows = new ArrayList<HomePostItem>();
	/**
	 * Sorted, so the favids are joined in list order.
	 */
	private TreeSet<Integer> selects = new TreeSet<Integer>();
	private boolean isEdit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_post);
		Intent intent = getIntent();
		String flag = intent.getStringExtra("param_name_flag");
		String uid = intent.getStringExtra("param_name_uid");
		// Any flag other than "2" or "3", null included, falls back to posts (f 0).
		final int f = "2".equals(flag) ? 1 : "3".equals(flag) ? 2 : 0;
		// With no logged-in user, the list is always labelled as someone else's.
		boolean isme = Login.user != null && Login.user.getUid().equals(uid);
		((TextView) findViewById(R.id.hp_title)).setText((isme ? "我的" : "她的") + NAMES[f]);
		((ImageView) findViewById(R.id.hp_nodata_image)).setImageResource(NODATA[f]);
		list = (ListDataView) findViewById(R.id.hp_list);

		findViewById(R.id.hp_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (f == 2 && isme) {
			findViewById(R.id.hp_edit).setVisibility(View.VISIBLE);
			findViewById(R.id.hp_edit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setEdit(!isEdit);
				}
			});
		}
		findViewById(R.id.hp_delete_select).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete(selects);
			}
		});
		findViewById(R.id.hp_delete_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every loaded index, for example 0 to 39 after two pages; entries not yet fetched
				// are not included.
				TreeSet<Integer> all = new TreeSet<Integer>();
				for (int i = 0; i < posts.size(); i++) {
					all.add(i);
				}
				delete(all);
			}
		});

		list.setOnCreateViewListener(new OnCreateViewListener() {
			@Override
			public View onCreate(Object object) {
				HomePostEntity e = (HomePostEntity) object;
				HomePostItem item = new HomePostItem(HomePost.this);
				item.setContent(e.getForumname(), e.getSubject(), f == 1, e.getTid());
				// The row reports this index back through onSelect and onCancel, tying a tick to
				// its entry in posts.
				item.setViewIndex(posts.indexOf(object));
				item.setOnSelectListener(new OnSelectListener() {
					@Override
					public void onSelect(int index) {
						selects.add(index);
					}

					@Override
					public void onCancel(int index) {
						selects.remove(index);
					}
				});
				// Rows built while already editing, for example when another page loads, show
				// their checkbox too.
				if (isEdit) {
					item.showSelect();
				}
				rows.add(item);
				return item;
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("do", DOS[f]);
		list.setOnDataHandlerListener(URL, params, "page", new OnDataHandlerListener() {
			@Override
			public boolean onDataHandler(List<Object> list, String txt) {
				// Keeps the list passed in, so delete and indexOf look at the same entries the
				// view shows.
				posts = list;
				int n = 0;
				// A malformed answer stops at the failing entry; n then counts only the entries
				// already added.
				try {
					JSONArray array = new JSONObject(txt).getJSONArray("posts");
					for (n = 0; n < array.length(); n++) {
						JSONObject o = array.getJSONObject(n);
						list.add(new HomePostEntity(o.optString("forumname"), o.optString("subject"), o.optString("favid"), o.optString("tid")));
					}
				} catch (Exception e) {
				}
				findViewById(R.id.hp_nodata).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
				// Returns true only when a full page of 20 arrived; a short or failed page returns
				// false.
				return n >= 20;
			}
		});
	}

	private void setEdit(boolean edit) {
		isEdit = edit;
		// Every switch, on or off, starts from an empty selection.
		selects.clear();
		((TextView) findViewById(R.id.hp_edit)).setText(edit ? "完成" : "编辑");
		findViewById(R.id.hp_bottom).setVisibility(edit ? View.VISIBLE : View.GONE);
		for (HomePostItem item : rows) {
			if (edit) {
				item.showSelect();
			} else {
				item.hideSelect();
			}
		}
	}

	/** Deletes the favourites at the given indexes through cpfavorite, then reloads the list. */
	private void delete(TreeSet<Integer> indexes) {
		String favid = "";
		for (int i : indexes) {
			// Builds a comma list with no leading comma: indexes {0, 2} whose favids are 11 and 15
			// give "11,15".
			favid += ("".equals(favid) ? "" : ",") + ((HomePostEntity) posts.get(i)).getFavid();
		}
		// With nothing selected, or only empty favids, favid stays empty and nothing is sent.
		if ("".equals(favid)) {
			Toast.makeText(this, "请选择要删除的收藏", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("mod", "spacecp");
		map.put("ac", "cpfavorite");
		map.put("op", "delete");
		map.put("favid", favid);
		loadShow("正在删除");
		JsonDataAsyncTask.getInstance().post(new JsonDataAsyncTaskCallback() {
			@Override
			public void jsonDataAsyncTaskFinish(String content, String key) {
				loadHide();
				if ("0".equals(Notice.status(content))) {
					Toast.makeText(HomePost.this, "删除成功", Toast.LENGTH_SHORT).show();
					setEdit(false);
					// Old rows are dropped before initData, so setEdit only reaches rows built
					// from the reloaded data.
					rows.clear();
					list.initData();
				} else {
					Toast.makeText(HomePost.this, "删除失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, URL, map, UUID.randomUUID().toString());
	}
}
