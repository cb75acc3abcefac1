/*
 * Robolectric tests for HomePost, the list behind the posts, replies and favourites rows of lily's
 * profile. Each test logs in first, and open goes through Home so the flag reaches HomePost the
 * way the app passes it. Rows are built straight from the list adapter and clicked to check what
 * they open. Favourites are seeded directly into the server, and deletions are checked on the
 * server afterwards.
 */
package cn.com.obrovel.bbs_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import forum.ForumServer;

@RunWith(RobolectricTestRunner.class)
public class HomePostTest {
	private ForumServer server;

	@Before
	public void setUp() throws Exception {
		server = ForumTestSupport.reset();
		// The lists are the logged-in user's own, so every test starts as lily (uid 1).
		ForumTestSupport.login("lily", "lily123");
	}

	/** Opens lily's profile and taps its row of the flag (1 posts, 2 replies, 3 favourites). */
	private HomePost open(String flag) {
		Home home = Robolectric.buildActivity(Home.class, new Intent().putExtra("param_name_uid", "1")).setup().get();
		int[] rows = { R.id.home_post, R.id.home_replay, R.id.home_fav };
		// The flag picks its row by index flag − 1; for example "3" taps home_fav.
		home.findViewById(rows[Integer.parseInt(flag) - 1]).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(flag, intent.getStringExtra("param_name_flag"));
		HomePost activity = Robolectric.buildActivity(HomePost.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.hp_list);
		final View nodata = activity.findViewById(R.id.hp_nodata);
		// A list either gets rows or shows the empty image, so the wait ends on whichever comes
		// first.
		ForumTestSupport.waitFor(() -> list.getAdapter().getCount() > 0 || nodata.getVisibility() == View.VISIBLE);
		return activity;
	}

	private View row(HomePost activity, int i) {
		ListView list = (ListView) activity.findViewById(R.id.hp_list);
		// A fresh row from the adapter; clicks on it reach only the listeners the adapter sets on
		// the row.
		return list.getAdapter().getView(i, null, list);
	}

	/** Opens row 0 and returns the thread it opens. */
	private ForumServer.Topic opened(HomePost activity) {
		row(activity, 0).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailPosts.class.getName(), next.getComponent().getClassName());
		// Maps the opened thread id back to the seeded topic so its fields can be checked.
		return server.topic(next.getStringExtra("detail_posts_id"));
	}

	/**
	 * Adds a favourite for lily straight on the server; dateline sets its place in the list.
	 */
	private void favourite(String favid, int topic, long dateline) {
		ForumServer.Favorite f = new ForumServer.Favorite();
		f.favid = favid;
		f.uid = "1";
		f.tid = server.topics.get(topic).tid;
		f.dateline = dateline;
		server.favorites.add(f);
	}

	private String text(HomePost activity, int i) {
		return ((TextView) row(activity, i).findViewById(R.id.hpi_content)).getText().toString();
	}

	@Test
	public void listsThreadsRepliesAndFavouritesAndDeletesSelectedFavourites() {
		HomePost threads = open("1");
		ForumServer.Topic t = opened(threads);
		assertEquals("1", t.authorid);
		// A thread row reads "[board]subject".
		assertEquals("[" + server.boards.get(t.fid).name + "]" + t.subject, text(threads, 0));

		HomePost replies = open("2");
		// Reply rows hide the divider that thread rows show.
		assertEquals(View.GONE, row(replies, 0).findViewById(R.id.hpi_line).getVisibility());
		boolean replied = false;
		ForumServer.Topic r = opened(replies);
		// Floor 0 is the opening post, so only later floors count as replies by lily.
		for (ForumServer.Floor f : r.floors.subList(1, r.floors.size())) {
			replied |= f.authorid.equals("1");
		}
		assertTrue(replied);

		favourite("f1", 2, 30);
		favourite("f2", 3, 20);
		favourite("f3", 4, 10);
		final HomePost favs = open("3");
		assertEquals("我的收藏", ((TextView) favs.findViewById(R.id.hp_title)).getText().toString());
		// Datelines 30, 20 and 10 put topic 4 last, so the list is newest first.
		assertTrue(text(favs, 2).endsWith(server.topics.get(4).subject));
		favs.findViewById(R.id.hp_edit).performClick();
		row(favs, 0).performClick();
		row(favs, 2).performClick();
		// Rows 0 and 2 are f1 and f3; deleting them leaves only f2 on the server.
		favs.findViewById(R.id.hp_delete_select).performClick();
		ForumTestSupport.waitFor(() -> server.favorites.size() == 1);
		assertEquals("f2", server.favorites.get(0).favid);
		final ListAdapter adapter = ((ListView) favs.findViewById(R.id.hp_list)).getAdapter();
		ForumTestSupport.waitFor(() -> adapter.getCount() == 1);
		// Once the deletion is done, the bottom bar for editing is hidden.
		assertEquals(View.GONE, favs.findViewById(R.id.hp_bottom).getVisibility());
	}

	@Test
	public void emptyListShowsTheNoDataImageOfItsFlag() {
		HomePost favs = open("3");
		assertEquals(0, ((ListView) favs.findViewById(R.id.hp_list)).getAdapter().getCount());
		assertEquals(View.VISIBLE, favs.findViewById(R.id.hp_nodata).getVisibility());
		// Each flag has its own empty image; favourites use hp_nofav.
		assertEquals(R.drawable.hp_nofav, shadowOf(((ImageView) favs.findViewById(R.id.hp_nodata_image)).getDrawable()).getCreatedFromResId());
	}
}
