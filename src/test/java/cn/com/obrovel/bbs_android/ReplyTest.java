package cn.com.obrovel.bbs_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;
import cn.obrovel.android.constant.utils.HttpUtil;
import forum.ForumServer;

@RunWith(RobolectricTestRunner.class)
public class ReplyTest {
	private ForumServer server;
	private ForumServer.Topic bear;

	@Before
	public void setUp() throws Exception {
		server = ForumTestSupport.reset();
		HttpUtil.cleanCookie("http://bbs.forum.example");
		ForumTestSupport.login("momo", "momo123");
		bear = server.topics.get(1);
	}

	/** Opens Reply as the thread views do (reppid carries repquote's value there) and publishes text. */
	private Reply send(String flag, String repquote, String text) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Reply.class);
		intent.putExtra("flag", flag);
		intent.putExtra("tid", bear.tid);
		intent.putExtra("repquote", repquote);
		intent.putExtra("reppid", repquote);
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
		ForumTestSupport.waitFor(send("2", null, "楼主好厉害")::isFinishing);
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		assertEquals("楼主好厉害", last().message);
		assertEquals("", last().repquote);

		ForumServer.Floor quoted = bear.floors.get(1);
		ForumTestSupport.waitFor(send("1", quoted.pid, "同意")::isFinishing);
		assertEquals("同意", last().message);
		assertEquals(quoted.pid, last().repquote);
		assertEquals("2", last().authorid);

		String page = HttpUtil.get("http://bbs.forum.example/mobile_forum.php?mod=viewthread&tid=" + bear.tid, null, null);
		assertTrue(page.contains("<p>楼主好厉害</p>"));
		assertTrue(page.contains("<blockquote>lily: " + quoted.message + "</blockquote><p>同意</p>"));
	}

	@Test
	public void emptyReplyIsRefused() {
		int floors = bear.floors.size();
		Reply reply = send("2", null, "  ");
		assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(reply.isFinishing());
		assertEquals(floors, bear.floors.size());
	}
}
