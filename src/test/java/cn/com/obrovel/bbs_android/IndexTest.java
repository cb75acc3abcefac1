/*
 * Robolectric tests for the Index start screen: its card strip, notice, bottom tabs, the unread
 * badge fed by RoundNotice, and the run records it sends. setUp reseeds the server, resets the
 * static state the screen shares across launches, and marks the RoundNotice poll as already
 * started. Only theUnreadPollReachesTheBadge lets the poll run. start waits until the cards have
 * loaded. Touches are sent as raw MotionEvents, so taps and drags go through the views' own touch
 * handling.
 */
package cn.com.obrovel.bbs_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.com.obrovel.bbs_android.util.RoundNotice;
import forum.ForumServer;

/** Start, tab bar, unread poll, and the card and badge rules. */
@RunWith(RobolectricTestRunner.class)
public class IndexTest {

	private ForumServer server;

	@Before
	public void setUp() throws Exception {
		server = ForumTestSupport.reset();
		Login.user = null;
		// Clears the static current-screen reference and the unread counters so badge values from
		// earlier tests don't show.
		BaseActivity.currentActivity = null;
		RoundNotice.message = RoundNotice.notice = 0;
		pollStarted(true);
	}

	/** RoundNotice polls once per process; a test that needs the poll lets it start again. */
	private static void pollStarted(boolean started) throws Exception {
		// isStart is private and static, so reflection sets it; true keeps the poll from starting.
		Field field = RoundNotice.class.getDeclaredField("isStart");
		field.setAccessible(true);
		field.set(null, started);
	}

	/**
	 * Starts Index and waits for its cards. Only the launcher test passes ACTION_MAIN: the run records
	 * it sends in the background would otherwise reach the next test's reseeded server.
	 */
	private Index start(String action) {
		Index index = Robolectric.buildActivity(Index.class, new Intent(action).addCategory(Intent.CATEGORY_LAUNCHER))
				.setup().visible().get();
		final LinearLayout images = (LinearLayout) index.findViewById(R.id.index_images);
		// Cards arrive from a background load.
		ForumTestSupport.waitFor(() -> images.getChildCount() > 0);
		return index;
	}

	private int records(String path) {
		int n = 0;
		for (ForumServer.Record r : server.records) {
			// Counts the requests the server logged under this path.
			n += r.path.equals(path) ? 1 : 0;
		}
		return n;
	}

	private static void touch(View view, int action, float x) {
		// Every event is at y 100, and each one is recycled after dispatch.
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 100, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void launcherShowsCardsNoticeAndBarAndReportsTheRun() {
		Index index = start(Intent.ACTION_MAIN);
		LinearLayout images = (LinearLayout) index.findViewById(R.id.index_images);
		// The seeded data gives five cards and one bottom entry; the notice text comes from the
		// server.
		assertEquals(5, images.getChildCount());
		assertEquals(server.notice, ((TextView) index.findViewById(R.id.index_notice_text)).getText().toString());
		assertEquals(1, ((LinearLayout) index.findViewById(R.id.index_buttom)).getChildCount());
		// The first launcher start reports both the initial record and a run.
		ForumTestSupport.waitFor(() -> records("/record/initial") == 1 && records("/record/run") == 1);

		touch(images.getChildAt(4), MotionEvent.ACTION_DOWN, 10);
		touch(images.getChildAt(4), MotionEvent.ACTION_UP, 10);
		// Card 4 is a web card and opens Browser with the server's recommendation URL.
		Intent browser = shadowOf(index).getNextStartedActivity();
		assertEquals(Browser.class.getName(), browser.getComponent().getClassName());
		assertEquals(ForumServer.RECOMMENDS, browser.getStringExtra("param_name_url"));

		start(Intent.ACTION_MAIN);
		start(null);
		ForumTestSupport.waitFor(() -> records("/record/run") == 2);
		// A second launcher start adds a run but no second initial record, and the start without
		// an action sends nothing.
		assertEquals(1, records("/record/initial"));
	}

	@Test
	public void aTapOpensTheCardADragMovesTheStripWithoutOpening() {
		Index index = start(null);
		LinearLayout images = (LinearLayout) index.findViewById(R.id.index_images);
		HorizontalScrollView strip = (HorizontalScrollView) images.getParent();
		View card = images.getChildAt(0);

		touch(strip, MotionEvent.ACTION_DOWN, 150);
		touch(strip, MotionEvent.ACTION_MOVE, 120);
		touch(strip, MotionEvent.ACTION_MOVE, 20);
		// A 130 px drag to the left scrolls the strip and opens nothing.
		touch(strip, MotionEvent.ACTION_UP, 20);
		assertTrue(strip.getScrollX() > 0);
		assertNull(shadowOf(index).getNextStartedActivity());

		touch(card, MotionEvent.ACTION_DOWN, 10);
		// A 2 px movement between down and up still counts as a tap and opens the first card's
		// thread.
		touch(card, MotionEvent.ACTION_UP, 12);
		Intent detail = shadowOf(index).getNextStartedActivity();
		assertEquals(DetailPosts.class.getName(), detail.getComponent().getClassName());
		assertEquals(server.topics.get(0).tid, detail.getStringExtra("detail_posts_id"));

		int x = strip.getScrollX();
		index.findViewById(R.id.index_left).performClick();
		// The left arrow scrolls the strip back.
		ForumTestSupport.waitFor(() -> strip.getScrollX() < x);
	}

	@Test
	public void aWebCardWithoutUrlAndACardWithoutPostDoNothing() {
		Index index = start(null);
		// Hand-made data under the "index" tag: an empty notice hides the notice bar, the first
		// card has no URL and the second has no post field.
		index.jsonDataAsyncTaskFinish("{\"notice\":\"\",\"images\":[{\"image\":null,\"id\":\"\",\"title\":\"t\",\"url\":null,"
				+ "\"post\":\"0\"},{\"image\":null,\"id\":\"5\",\"title\":\"t\"}]}", "index");
		LinearLayout images = (LinearLayout) index.findViewById(R.id.index_images);
		assertEquals(2, images.getChildCount());
		assertEquals(View.GONE, index.findViewById(R.id.index_notice).getVisibility());
		for (int i = 0; i < 2; i++) {
			touch(images.getChildAt(i), MotionEvent.ACTION_DOWN, 10);
			touch(images.getChildAt(i), MotionEvent.ACTION_UP, 10);
		}
		assertNull(shadowOf(index).getNextStartedActivity());
	}

	@Test
	public void tabsOpenTheirScreensAndMessagesLogInFirst() throws Exception {
		Index index = start(null);
		index.findViewById(R.id.bbs).performClick();
		assertEquals(HotPostsList.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
		index.findViewById(R.id.more).performClick();
		assertEquals(Setting.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
		index.findViewById(R.id.message).performClick();
		// While logged out, the message tab opens Login and leaves a completion listener.
		assertEquals(Login.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
		ForumTestSupport.login("lily", "lily123");
		// The test calls that listener itself after logging in, and it then opens Notice.
		Login.onLoginCompleteListener.onComplete();
		assertEquals(Notice.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theUnreadPollReachesTheBadge() throws Exception {
		ForumTestSupport.login("lily", "lily123");
		pollStarted(false);
		Index index = start(null);
		TextView count = (TextView) index.findViewById(R.id.bottom_messasge_count);
		// With a login and the poll allowed, the server's unread count reaches the badge.
		ForumTestSupport.waitFor(() -> "5".equals(count.getText().toString()));
		assertEquals(View.VISIBLE, index.findViewById(R.id.bottom_messasge_count_layout).getVisibility());
	}

	@Test
	public void theBadgeHidesAtZeroAndStopsAt99() {
		Index index = start(null);
		TextView count = (TextView) index.findViewById(R.id.bottom_messasge_count);
		View badge = index.findViewById(R.id.bottom_messasge_count_layout);
		RoundNotice.setNotice(150);
		// 150 is shown as 99, and the badge gets the count_bg_02 background.
		ForumTestSupport.waitFor(() -> "99".equals(count.getText().toString()));
		assertEquals(R.drawable.count_bg_02, shadowOf(badge.getBackground()).getCreatedFromResId());
		RoundNotice.setNotice(-1);
		// A negative count hides the badge as INVISIBLE and clears its text.
		ForumTestSupport.waitFor(() -> badge.getVisibility() == View.INVISIBLE);
		assertEquals("", count.getText().toString());
	}
}
