/*
 * Robolectric tests for reading a thread in DetailPosts, moving through its steps in
 * DetailPostsShouzuo, and adding or removing favourites, all run against the local ForumServer.
 * setUp reseeds the server and clears the static login state and cookies before each test. open
 * builds the screen from the same two intent extras the app passes between these screens. The
 * helpers then read back what the screen did: loaded gives the WebView's last URL, started takes
 * the next started intent, and icon gives the star's drawable. Network loads finish in the
 * background, so checks that depend on them go through waitFor.
 */
package cn.com.obrovel.bbs_android;

import static cn.com.obrovel.bbs_android.ForumTestSupport.login;
import static cn.com.obrovel.bbs_android.ForumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import cn.obrovel.android.constant.utils.HttpUtil;
import forum.ForumServer;

/** Reading a thread (DetailPosts), the step view (DetailPostsShouzuo), favourites. */
@RunWith(RobolectricTestRunner.class)
public class DetailPostsTest {

	/**
	 * Handle from reset; tests change its topics, favorites and sessions directly to set up each
	 * case.
	 */
	private ForumServer server;

	@Before
	public void setUp() {
		server = ForumTestSupport.reset();
		// Login.user and the listener are static, so a login from an earlier test would otherwise
		// carry over and skip the login prompts these tests expect.
		Login.user = null;
		Login.onLoginCompleteListener = null;
		// Drops stored cookies so no session cookie from an earlier test is sent with the first
		// page load.
		HttpUtil.cleanCookie(null);
	}

	/**
	 * Both extras are always put; a null shouzuo makes getStringExtra return null, which is the
	 * plain thread view without the step-view button. setup() takes the activity through create,
	 * start and resume.
	 */
	private static <T extends Activity> T open(Class<T> cls, String tid, String shouzuo) {
		Intent intent = new Intent().putExtra("detail_posts_id", tid).putExtra("detail_posts_is_shouzuo", shouzuo);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String loaded(Activity a) {
		// Paging is checked through the last URL passed to the WebView rather than its content.
		return shadowOf((WebView) a.findViewById(R.id.detailposts_webview)).getLastLoadedUrl();
	}

	private static Intent started(Activity a, Class<?> cls) {
		// Each call removes one intent from the queue, so calls must follow the order the screen
		// started them; if nothing was started, the null intent fails the test.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static int icon(ImageView v) {
		// Tells the filled and empty star apart by the resource the drawable was built from.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** On mobile data (Robolectric's network; its Wi-Fi is on but not connected), data saving asks for the small page. */
	private static String page(ForumServer.Topic t) {
		// The caller appends the page number, so page(t) + 1 is the first page.
		return ForumServer.FORUM + "mobile_forum.php?mod=viewthread&tid=" + t.tid + "&pagesize=20&type=small&page=";
	}

	@Test
	public void pagesThroughTheThreadWithinItsPages() throws Exception {
		login("lily", "lily123");
		ForumServer.Topic t = server.topics.get(2);
		// Adds floors until there are 41; with 20 per page that gives pages of 20, 20 and 1, hence
		// "1/3".
		while (t.floors.size() <= 40) {
			ForumServer.Floor f = new ForumServer.Floor();
			// Builds each pid from the current size, so every added floor has a distinct pid.
			f.pid = "f" + t.floors.size();
			f.authorid = "2";
			f.message = "顶";
			t.floors.add(f);
		}
		DetailPosts a = open(DetailPosts.class, t.tid, null);
		WebView web = a.findViewById(R.id.detailposts_webview);
		// The first page's URL is set during setup, before any background work finishes.
		assertEquals(page(t) + 1, loaded(a));
		assertEquals(HttpUtil.userAgent, web.getSettings().getUserAgentString());
		// The session from login must reach the WebView's cookie store, or the page would load as
		// a guest.
		assertTrue(CookieManager.getInstance().getCookie(loaded(a)).contains(ForumServer.COOKIE + "="));
		// Without the shouzuo extra, the button that opens the step view stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.detail_louzhu).getVisibility());
		// The page count is known only once the first page has loaded, so the label is waited for.
		waitFor(() -> text(a, R.id.page_input).equals("1/3"));

		a.findViewById(R.id.next_page).performClick();
		a.findViewById(R.id.next_page).performClick();
		// Two taps from page 1 reach page 3, the last one.
		assertEquals(page(t) + 3, loaded(a));
		a.findViewById(R.id.pre_page).performClick();
		assertEquals(page(t) + 2, loaded(a));
		assertEquals("2/3", text(a, R.id.page_input));

		// Tapping the page label opens a list with one entry per page; idling lets the list fill
		// before its count is read.
		a.findViewById(R.id.page_input).performClick();
		ListView pages = a.findViewById(R.id.page_listview);
		shadowOf(a.getMainLooper()).idle();
		assertEquals(3, pages.getAdapter().getCount());
		shadowOf(pages).performItemClick(0);
		assertEquals(page(t) + 1, loaded(a));
		assertEquals("1/3", text(a, R.id.page_input));
	}

	@Test
	public void pageLinksOpenLoginThenReplyTheBoardAndTheStepView() throws Exception {
		ForumServer.Topic t = server.topics.get(0);
		DetailPosts a = open(DetailPosts.class, t.tid, "1");
		WebView web = a.findViewById(R.id.detailposts_webview);
		String reply = null, board = null;
		// Fetches the same page the WebView loaded and scans its links, unescaping &amp; so each
		// URL matches what the WebView would hand over. The last reply link that carries repquote
		// and the last board link are kept.
		Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(HttpUtil.get(loaded(a), null, null));
		while (m.find()) {
			String url = m.group(1).replace("&amp;", "&");
			reply = url.contains("action=reply") && url.contains("repquote") ? url : reply;
			board = url.contains("mod=forumdisplay") ? url : board;
		}

		// True means the app handles the link itself. While logged out it opens Login and sets no
		// completion listener.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, reply));
		started(a, Login.class);
		assertNull(Login.onLoginCompleteListener);
		login("lily", "lily123");
		// After logging in, the same link opens Reply with flag "1", the thread id, and the
		// repquote value taken from the end of the link.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, reply);
		Intent intent = started(a, Reply.class);
		assertEquals("1", intent.getStringExtra("flag"));
		assertEquals(t.tid, intent.getStringExtra("tid"));
		assertTrue(reply.endsWith("repquote=" + intent.getStringExtra("repquote")));

		// A board link opens ColumnList with the thread's fid and typeid and the board's name as
		// the title.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, board));
		intent = started(a, ColumnList.class);
		assertEquals(t.fid, intent.getStringExtra("fid"));
		assertEquals(t.typeid, intent.getStringExtra("typeid"));
		assertEquals(server.boards.get(t.fid).name, intent.getStringExtra("title"));

		// Opening the step view from the thread also finishes the thread screen.
		a.findViewById(R.id.detail_louzhu).performClick();
		assertEquals(t.tid, started(a, DetailPostsShouzuo.class).getStringExtra("detail_posts_id"));
		assertTrue(a.isFinishing());
	}

	/** Taps v until the step view shows the step; a slide takes half a second and ignores taps. */
	private static void tapUntil(View v, String step) {
		// On each pass of waitFor it taps only while the label is not yet at the wanted step, so
		// taps ignored during a slide are retried until the label matches or 10 s run out.
		TextView shown = ((Activity) v.getContext()).findViewById(R.id.shouzuo_page_input);
		waitFor(() -> {
			if (!shown.getText().toString().equals(step)) {
				v.performClick();
			}
			return shown.getText().toString().equals(step);
		});
	}

	@Test
	public void stepViewShowsTheServersStepsAndMovesBetweenThem() {
		ForumServer.Topic t = server.topics.get(0);
		// Steps are the floors written by the thread's author; the label reads "current/steps".
		long steps = t.floors.stream().filter(f -> f.authorid.equals(t.authorid)).count();
		String last = "/" + steps;
		DetailPostsShouzuo a = open(DetailPostsShouzuo.class, t.tid, null);
		LinearLayout content = a.findViewById(R.id.shouzuo_content);
		waitFor(() -> text(a, R.id.shouzuo_page_input).equals("1" + last));
		// One child view is built per step.
		assertEquals(steps, content.getChildCount());

		tapUntil(a.findViewById(R.id.shouzuo_next_page), "2" + last);
		tapUntil(a.findViewById(R.id.shouzuo_pre_page), "1" + last);
		a.findViewById(R.id.shouzuo_page_button).performClick();
		ViewGroup grid = a.findViewById(R.id.shouzuo_page_content);
		// The second row's first cell is step 4, so the test expects three steps per row.
		tapUntil(((ViewGroup) grid.getChildAt(1)).getChildAt(0), "4" + last);
		int width = content.getChildAt(0).getLayoutParams().width;
		// The strip slides by a negative left margin of index × step width; step 4 is index 3, so
		// a width of 300 gives -900.
		waitFor(() -> ((LinearLayout.LayoutParams) content.getLayoutParams()).leftMargin == -3 * width);

		// The step view's own button goes back to the thread screen with shouzuo "1".
		a.findViewById(R.id.shouzuo_shouzuo).performClick();
		Intent intent = started(a, DetailPosts.class);
		assertEquals(t.tid, intent.getStringExtra("detail_posts_id"));
		assertEquals("1", intent.getStringExtra("detail_posts_is_shouzuo"));
	}

	@Test
	public void favouriteAsksForLoginThenIsStoredAndDeletedFromTheStepViewAndARefusalChangesNothing() throws Exception {
		ForumServer.Topic t = server.topics.get(0);
		DetailPosts a = open(DetailPosts.class, t.tid, "1");
		ImageView star = a.findViewById(R.id.shoucang);
		// Waits for the first page so the favourite state is known before the star is tapped.
		waitFor(() -> text(a, R.id.page_input).length() > 0);
		// While logged out, the star opens Login instead of sending a request.
		star.performClick();
		started(a, Login.class);
		assertNull(Login.onLoginCompleteListener);
		login("lily", "lily123");
		star.performClick();
		// Waits for both the server list and the star icon, since the icon changes only after the
		// server answers.
		waitFor(() -> server.favorites.size() == 1 && icon(star) == R.drawable.shoucang);
		assertEquals(t.tid, server.favorites.get(0).tid);
		// uid "1" is lily's id, so the favourite belongs to the logged-in user.
		assertEquals("1", server.favorites.get(0).uid);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

		// A new step view reads the favourite state from the server, so it starts with the filled
		// star.
		DetailPostsShouzuo s = open(DetailPostsShouzuo.class, t.tid, null);
		ImageView star2 = s.findViewById(R.id.shouzuo_shoucang);
		waitFor(() -> icon(star2) == R.drawable.shoucang);
		star2.performClick();
		waitFor(() -> server.favorites.isEmpty() && icon(star2) == R.drawable.noshoucang);
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());

		// A refused request leaves the state as it was, so the next tap adds again.
		server.sessions.clear();
		// With the sessions cleared, the server refuses the request; the failure toast shows and
		// the star stays empty.
		star2.performClick();
		waitFor(() -> "收藏失败".equals(ShadowToast.getTextOfLatestToast()));
		login("lily", "lily123");
		// After a fresh login, the same tap adds the favourite again because the refusal changed
		// nothing.
		star2.performClick();
		waitFor(() -> server.favorites.size() == 1 && icon(star2) == R.drawable.shoucang);
	}

	@Test
	public void refusesPagesBeforeTheFirstAndAfterTheLast() {
		// Topic 2 as seeded fits on one page.
		ForumServer.Topic t = server.topics.get(2);
		DetailPosts a = open(DetailPosts.class, t.tid, null);
		waitFor(() -> text(a, R.id.page_input).equals("1/1"));
		a.findViewById(R.id.pre_page).performClick();
		assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.next_page).performClick();
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
		// Neither refused move loads a page or changes the label.
		assertEquals(page(t) + 1, loaded(a));
		assertEquals("1/1", text(a, R.id.page_input));
	}

	@Test
	public void threadWithoutStepsHasNoStepToMoveTo() {
		// Topic 2 has no floors by its author, so the label ends in "/0".
		ForumServer.Topic t = server.topics.get(2);
		DetailPostsShouzuo a = open(DetailPostsShouzuo.class, t.tid, null);
		LinearLayout content = a.findViewById(R.id.shouzuo_content);
		waitFor(() -> text(a, R.id.shouzuo_page_input).endsWith("/0"));
		String shown = text(a, R.id.shouzuo_page_input);
		a.findViewById(R.id.shouzuo_next_page).performClick();
		a.findViewById(R.id.shouzuo_pre_page).performClick();
		a.findViewById(R.id.shouzuo_page_button).performClick();
		shadowOf(a.getMainLooper()).idle();
		// None of the three buttons moves anything: the label is unchanged and no step views or
		// grid cells are built.
		assertEquals(shown, text(a, R.id.shouzuo_page_input));
		assertEquals(0, content.getChildCount());
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.shouzuo_page_content)).getChildCount());
	}
}
