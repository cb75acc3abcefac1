/*
 * Drives the reply flow against the forum replacement: each test logs in as momo, opens topic 1 in
 * DetailPosts, reaches Reply from the thread's reply button or by following the page's quote link,
 * and publishes text. send() does not wait, so callers block on isFinishing before reading the
 * server's floors. The stored floor and the served thread page are then checked for message, quote
 * id and author.
 */
package cn.com.obrovel.bbs_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import cn.obrovel.android.constant.utils.HttpUtil;
import forum.ForumServer;

@RunWith(RobolectricTestRunner.class)
public class ReplyTest {
	private ForumServer server;
	private ForumServer.Topic bear;

	@Before
	public void setUp() throws Exception {
		// Resetting the server and dropping its cookie first means each test starts logged out
		// with fresh topics, so momo's login is the only session used.
		server = ForumTestSupport.reset();
		HttpUtil.cleanCookie("http://bbs.forum.example");
		ForumTestSupport.login("momo", "momo123");
		bear = server.topics.get(1);
	}

	/**
	 * Opens the thread, then Reply as the thread sends it: from its reply button (quote null) or from
	 * the page's reply link of the quoted floor; then publishes text.
	 */
	private Reply send(String quote, String text) {
		Intent open = new Intent().putExtra("detail_posts_id", bear.tid);
		DetailPosts thread = Robolectric.buildActivity(DetailPosts.class, open).setup().get();
		if (quote == null) {
			thread.findViewById(R.id.answer_louzhu).performClick();
		} else {
			WebView web = thread.findViewById(R.id.detailposts_webview);
			// Fetches the page the WebView last loaded and takes the href that ends in repquote=
			// followed by the floor's pid; if there is no such link the test fails here.
			Matcher link = Pattern.compile("href=\"([^\"]*repquote=" + quote + ")\"")
					.matcher(HttpUtil.get(shadowOf(web).getLastLoadedUrl(), null, null));
			assertTrue(link.find());
			// The href is HTML-escaped, so &amp; is turned back into & before the link goes to the
			// client as if tapped.
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1).replace("&amp;", "&"));
		}
		Intent intent = shadowOf(thread).getNextStartedActivity();
		assertEquals(Reply.class.getName(), intent.getComponent().getClassName());
		Reply reply = Robolectric.buildActivity(Reply.class, intent).setup().get();
		((EditText) reply.findViewById(R.id.huifu_content)).setText(text);
		reply.findViewById(R.id.fabu).performClick();
		return reply;
	}

	private ForumServer.Floor last() {
		return bear.floors.get(bear.floors.size() - 1);
	}

	@Test
	public void replyAndQuoteAreStoredAndShownInTheThread() {
		ForumTestSupport.waitFor(send(null, "楼主好厉害")::isFinishing);
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		assertEquals("楼主好厉害", last().message);
		// A reply that quotes nothing stores an empty repquote, not null.
		assertEquals("", last().repquote);

		ForumServer.Floor quoted = bear.floors.get(1);
		ForumTestSupport.waitFor(send(quoted.pid, "同意")::isFinishing);
		assertEquals("同意", last().message);
		assertEquals(quoted.pid, last().repquote);
		// Authorid 2 is momo, the account logged in by setUp.
		assertEquals("2", last().authorid);

		String page = HttpUtil.get("http://bbs.forum.example/mobile_forum.php?mod=viewthread&tid=" + bear.tid, null, null);
		assertTrue(page.contains("<p>楼主好厉害</p>"));
		assertTrue(page.contains("<blockquote>lily: " + quoted.message + "</blockquote><p>同意</p>"));
	}

	@Test
	public void emptyReplyIsRefused() {
		int floors = bear.floors.size();
		// Whitespace-only text counts as empty: Reply stays open and no floor is added.
		Reply reply = send(null, "  ");
		assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(reply.isFinishing());
		assertEquals(floors, bear.floors.size());
	}
}
