/*
 * Robolectric tests for the hot post list (HotPostsList) and the board screens (ColumnList)
 * against the forum server. Expected rows are not hardcoded: serverTids asks the server directly
 * with the same query the screen should send, and showsServer polls until the list shows exactly
 * those tids in the same order. Each test starts logged out with no cookies, so login-dependent
 * steps begin from a known state. Other tests check the rules for building rows (data saving,
 * cover counts, flag icons), paging limits, the board menu's targets and the drop-down board
 * panel.
 */
package cn.com.obrovel.bbs_android;

import static cn.com.obrovel.bbs_android.ForumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import cn.com.obrovel.bbs_android.entity.HotEntity;
import cn.com.obrovel.bbs_android.util.StatusUtil;
import cn.com.obrovel.bbs_android.view.NoWiFi_Block;
import cn.com.obrovel.bbs_android.view.PostsBlock01;
import cn.com.obrovel.bbs_android.view.PostsBlock02;
import cn.obrovel.android.constant.utils.HttpUtil;
import cn.obrovel.android.constant.view.ListDataView;

/** Hot lists, board menu and board list, against the forum replacement. */
@RunWith(RobolectricTestRunner.class)
public class PostListsTest {
	/**
	 * The address the forum server answers, used both for direct queries and for clearing cookies.
	 */
	private static final String FORUM = "http://bbs.forum.example/mobile_forum.php";

	@Before
	public void setUp() {
		ForumTestSupport.reset();
		// Login.user is static and HttpUtil keeps cookies per URL, so both are cleared so no
		// session from an earlier test carries over.
		Login.user = null;
		HttpUtil.cleanCookie(FORUM);
	}

	/**
	 * Builds a map from alternating keys and values; for example params("mod", "guide", "view",
	 * "hot") gives {mod=guide, view=hot}. An odd count throws ArrayIndexOutOfBoundsException, and
	 * a repeated key keeps its last value.
	 */
	private static Map<String, String> params(String... kv) {
		Map<String, String> p = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return p;
	}

	/** The tids of the page the server answers for the query. */
	private static List<String> serverTids(String... kv) throws Exception {
		// Keeps the server's order of the posts array, since callers compare lists with equals and
		// the order must match.
		JSONArray posts = new JSONObject(HttpUtil.get(FORUM, params(kv), null)).getJSONArray("posts");
		List<String> tids = new ArrayList<String>();
		for (int i = 0; i < posts.length(); i++) {
			tids.add(posts.getJSONObject(i).getString("tid"));
		}
		return tids;
	}

	/**
	 * Reads the items the list holds through getItemAtPosition, not the rows it has drawn.
	 */
	private static List<String> shown(ListDataView list) {
		List<String> tids = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			tids.add(((HotEntity) list.getItemAtPosition(i)).getTid());
		}
		return tids;
	}

	private static ListDataView list(Activity activity) {
		return (ListDataView) activity.findViewById(R.id.posts_list_view);
	}

	private static void showsServer(final ListDataView list, String... kv) throws Exception {
		// The expected tids are fetched once before polling, so the wait ends only when the list
		// matches that exact response.
		final List<String> expected = serverTids(kv);
		waitFor(() -> shown(list).equals(expected));
	}

	@Test
	public void hotListPagesOnScrollFollowsItsMenusAndOpensThreads() throws Exception {
		HotPostsList activity = Robolectric.buildActivity(HotPostsList.class).setup().visible().get();
		final ListDataView list = list(activity);
		final List<String> pages = serverTids("mod", "guide", "view", "hot");
		// A full first page has 20 posts; paging below depends on this.
		assertEquals(20, pages.size());
		waitFor(() -> shown(list).equals(pages));
		// The expected list becomes page 1 followed by page 2; selecting position 19, the last row
		// of page 1, has to make the list fetch and append page 2.
		pages.addAll(serverTids("mod", "guide", "view", "hot", "page", "2"));
		list.setSelection(19);
		waitFor(() -> shown(list).equals(pages));

		// A tap on row 0 opens DetailPosts with the first tid and detail_posts_is_shouzuo "1".
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailPosts.class.getName(), detail.getComponent().getClassName());
		assertEquals(pages.get(0), detail.getStringExtra("detail_posts_id"));
		assertEquals("1", detail.getStringExtra("detail_posts_is_shouzuo"));

		// Each menu id is paired by index with the view value the list must then show; the options
		// menu item Menu.FIRST brings back the hot view.
		int[] menu = { R.id.zxt, R.id.zxjh, R.id.zxhf };
		String[] views = { "new", "digest", "replay" };
		for (int i = 0; i < menu.length; i++) {
			activity.findViewById(menu[i]).performClick();
			showsServer(list, "mod", "guide", "view", views[i]);
		}
		shadowOf(activity).clickMenuItem(Menu.FIRST);
		showsServer(list, "mod", "guide", "view", "hot");
	}

	@Test
	public void dataSavingModeGivesTextRowsElsePictureRowsByCoverCount() throws Exception {
		// Data saving is switched on; the loop shows that only a connected Wi-Fi network overrides
		// it.
		StatusUtil.setFlowRate("true");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (boolean wifi : new boolean[] { true, false }) {
			// Wi-Fi is switched on both times; only a connected one turns data saving off.
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
					wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
			// A new activity is built for each network state, so the state set just above is in
			// force when its rows are made.
			final ListDataView list = list(Robolectric.buildActivity(HotPostsList.class).setup().get());
			waitFor(() -> list.getCount() == 20);
			for (int i = 0; i < 20; i++) {
				int covers = ((HotEntity) list.getItemAtPosition(i)).getCoverpic().length();
				View row = list.getAdapter().getView(i, null, list);
				// Without Wi-Fi every row is NoWiFi_Block; with Wi-Fi, more than one cover picture
				// gives PostsBlock02, otherwise PostsBlock01. For example 2 covers give
				// PostsBlock02 with 2 images, and 5 covers give 3 images, since the count is
				// capped at 3.
				Class<?> expected = !wifi ? NoWiFi_Block.class : covers > 1 ? PostsBlock02.class : PostsBlock01.class;
				assertEquals(expected, row.getClass());
				if (row instanceof PostsBlock02) {
					assertEquals(Math.min(3, covers), ((ViewGroup) row.findViewById(R.id.row_images)).getChildCount());
				}
			}
		}
	}

	/**
	 * Takes the next started intent and checks its screen and extras; passing null for typeid
	 * asserts the extra is absent.
	 */
	private static void assertOpened(Activity host, Class<?> screen, String title, String key, String value,
			String typeid) {
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(title, intent.getStringExtra("title"));
		assertEquals(value, intent.getStringExtra(key));
		assertEquals(typeid, intent.getStringExtra("typeid"));
	}

	@Test
	public void boardMenuRowsAndSubForumsOpenTheirLists() {
		// ColumnList with fid "10" provides the board menu whose rows and sub-boards are tapped
		// below.
		ColumnList host = Robolectric.buildActivity(ColumnList.class, new Intent().putExtra("fid", "10")).setup().get();
		host.findViewById(R.id.digest).performClick();
		assertOpened(host, HotPostsList.class, "最新精华", "view", "digest", null);
		host.findViewById(R.id.aiwu_show).performClick();
		assertOpened(host, ColumnList.class, "爱物秀场", "fid", "10", "");
		// Each cell holds the row id, the label to tap, the expected title, fid and typeid; an
		// empty typeid means the whole sub-board.
		Object[][] cells = { { R.id.sn_layout1, "手作DIY", "森女-手作DIY", "637", "132" },
				{ R.id.xn_layout1, "西式婚礼", "新娘-西式婚礼", "647", "" },
				{ R.id.zytuan_layout1, "团购", "自由团-团购", "38", "17" },
				{ R.id.food_layout2, "其他", "美食-其他", "179", "273" } };
		for (Object[] cell : cells) {
			ViewGroup row = (ViewGroup) host.findViewById((Integer) cell[0]);
			// Finds the child whose text equals the label and taps it; every child must be a
			// TextView or the cast fails.
			for (int i = 0; i < row.getChildCount(); i++) {
				if (((TextView) row.getChildAt(i)).getText().toString().equals(cell[1])) {
					row.getChildAt(i).performClick();
				}
			}
			assertOpened(host, ColumnList.class, (String) cell[2], "fid", (String) cell[3], (String) cell[4]);
		}
	}

	@Test
	public void boardListSortOrdersShowTheServersOrderAndPostingLogsInFirst() throws Exception {
		// typeid is passed as an empty string here; the test at the end shows a missing typeid
		// also lists the whole board.
		Intent intent = new Intent().putExtra("title", "靓妆前沿").putExtra("fid", "4").putExtra("typeid", "");
		ColumnList activity = Robolectric.buildActivity(ColumnList.class, intent).setup().get();
		assertEquals("靓妆前沿", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		ListDataView list = list(activity);
		showsServer(list, "mod", "forumdisplay", "fid", "4", "typeid", "");
		int[] ids = { R.id.rmen, R.id.chakan_huifu, R.id.posttime, R.id.lastpost };
		// Each sort button is paired by index with its orderby value; lastpost sends an empty
		// orderby.
		String[] orders = { "views", "replies", "dateline", "" };
		for (int i = 0; i < ids.length; i++) {
			activity.findViewById(ids[i]).performClick();
			showsServer(list, "mod", "forumdisplay", "fid", "4", "typeid", "", "orderby", orders[i]);
		}
		// While logged out, the post button opens Login first; calling Login's static
		// onLoginCompleteListener as a finished login would then continues to Post with lily's uid
		// "1".
		activity.findViewById(R.id.go_post).performClick();
		assertEquals(Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		ForumTestSupport.login("lily", "lily123");
		Login.onLoginCompleteListener.onComplete();
		Intent post = shadowOf(activity).getNextStartedActivity();
		assertEquals(Post.class.getName(), post.getComponent().getClassName());
		assertEquals("1", post.getStringExtra("param_name_uid"));
	}

	@Test
	public void nullTypeidListsTheWholeBoardAndAShortPageStopsPaging() throws Exception {
		Intent intent = new Intent().putExtra("title", "靓妆前沿").putExtra("fid", "4");
		ListDataView list = list(Robolectric.buildActivity(ColumnList.class, intent).setup().visible().get());
		List<String> board = serverTids("mod", "forumdisplay", "fid", "4");
		// The board must be shorter than a 20-post page but not empty, so the list should treat
		// its first page as the last.
		assertTrue(board.size() > 2 && board.size() < 20);
		showsServer(list, "mod", "forumdisplay", "fid", "4");
		ForumTestSupport.login("lily", "lily123");
		// Posting 25 more threads means the server now has a second page; the list can only stay
		// as it was if it has stopped asking for more.
		for (int i = 0; i < 25; i++) {
			HttpUtil.post(FORUM, params("mod", "post", "action", "newthread", "fid", "4", "subject", "s" + i, "message", "m"));
		}
		// Scrolls to the last row, then gives any background request ten short chances to land on
		// the main looper before comparing with the original page.
		list.setSelection(list.getCount() - 1);
		for (int i = 0; i < 10; i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(board, shown(list));
	}

	@Test
	public void flagIconsFollowTheSetFlagsInOrder() throws Exception {
		// The activity is created but not set up; it only serves as the Context for building rows.
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		// The title ends with one digit per set flag, each covered by an ImageSpan; the digit
		// indexes this array. digest, top and activity give "135", which maps to post_digest,
		// post_top and post_activity.
		int[] icons = { 0, R.drawable.post_digest, R.drawable.post_recommend, R.drawable.post_top, R.drawable.post_hers,
				R.drawable.post_activity };
		// org.json accepts unquoted names and values, so S and F parse as strings.
		HotEntity flagged = new HotEntity(new JSONObject("{subject:S,fname:F,digest:1,top:1,activity:1}"));
		HotEntity plain = new HotEntity(new JSONObject("{subject:S,fname:F}"));
		View[] rows = { new NoWiFi_Block(activity, flagged), new PostsBlock01(activity, flagged, 2),
				new PostsBlock02(activity, flagged), new PostsBlock01(activity, plain) };
		for (View row : rows) {
			Spanned title = (Spanned) ((TextView) row.findViewById(R.id.titleValue)).getText();
			ImageSpan[] spans = title.getSpans(0, title.length(), ImageSpan.class);
			assertEquals(row == rows[3] ? 0 : 3, spans.length);
			assertTrue(title.toString().endsWith(row == rows[3] ? "S  " : "S  135"));
			for (ImageSpan span : spans) {
				String code = title.subSequence(title.getSpanStart(span), title.getSpanEnd(span)).toString();
				assertEquals(icons[Integer.parseInt(code)], shadowOf(span.getDrawable()).getCreatedFromResId());
			}
		}
		// The constructors without an entity leave the row with no children.
		for (View empty : new View[] { new NoWiFi_Block(activity), new PostsBlock01(activity), new PostsBlock02(activity) }) {
			assertEquals(0, ((ViewGroup) empty).getChildCount());
		}
	}

	@Test
	public void boardPanelOpensAgainAfterTheBackKeyClosedIt() {
		HotPostsList activity = Robolectric.buildActivity(HotPostsList.class).setup().visible().get();
		View handle = activity.findViewById(R.id.list_down_button);
		View panel = activity.findViewById(R.id.list_down_content_layout);
		ImageView icon = activity.findViewById(R.id.list_down);
		// Runs twice to prove the panel opens again after the back key has closed it.
		for (int i = 0; i < 2; i++) {
			long t = SystemClock.uptimeMillis();
			handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
			handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
			assertEquals(View.VISIBLE, panel.getVisibility());
			// The handle's icon switches to list_down2 while the panel is open.
			assertEquals(R.drawable.list_down2, shadowOf(icon.getDrawable()).getCreatedFromResId());
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			waitFor(() -> panel.getVisibility() == View.GONE);
		}
	}
}
