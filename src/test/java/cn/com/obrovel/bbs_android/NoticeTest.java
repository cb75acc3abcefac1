/*
 * Robolectric tests that drive the Notice and NoticeDetail activities against a forum server that
 * is reset before each test, with lily logged in. They cover the conversation and reminder tabs,
 * deleting a selected conversation, and sending and clearing messages in a conversation. They also
 * check how the standalone reminder and notice rows build their text and which screen a tap opens.
 * The row and text helpers inflate rows straight from the list adapter, so assertions do not
 * depend on what is laid out on screen.
 */
package cn.com.obrovel.bbs_android;

import static cn.com.obrovel.bbs_android.ForumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.obrovel.bbs_android.entity.NoticeEntity;
import cn.com.obrovel.bbs_android.entity.Remind;
import cn.com.obrovel.bbs_android.util.RoundNotice;
import cn.com.obrovel.bbs_android.view.NoticeDetailItem01;
import cn.com.obrovel.bbs_android.view.NoticeDetailItem02;
import cn.com.obrovel.bbs_android.view.NoticeItem01;
import cn.com.obrovel.bbs_android.view.NoticeItem02;
import forum.ForumServer;

/**
 * Notice and NoticeDetail against the forum replacement (lily has three conversations and
 * six reminders, two of them unread), then the rules of the notice rows.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	/**
	 * The server returned by reset, kept so tests can read its pms list directly instead of going
	 * through the app.
	 */
	private ForumServer server;

	@Before
	public void setUp() throws Exception {
		server = ForumTestSupport.reset();
		// Both counters are static and outlive an activity, so they are zeroed here; otherwise the
		// waits on RoundNotice.notice and the check on RoundNotice.message would see values left
		// by an earlier test.
		RoundNotice.message = RoundNotice.notice = 0;
		// Logging in must follow the reset, because the reset server starts without the session.
		ForumTestSupport.login("lily", "lily123");
	}

	@Test
	public void noticeListsReadsAndDeletesSelected() {
		Activity notice = Robolectric.buildActivity(Notice.class).setup().get();
		ListView list = notice.findViewById(R.id.notice_list);
		TextView noticeCount = notice.findViewById(R.id.notice_notice_new_count);
		// Both the conversation list and the reminder count arrive asynchronously, so the test
		// polls until there are 3 conversations and the count reads 2.
		waitFor(() -> list.getAdapter().getCount() == 3 && "2".equals(noticeCount.getText().toString()));
		// With no unread messages, the message tab's count badge stays invisible, matching
		// RoundNotice.message still being 0.
		assertEquals(View.INVISIBLE, notice.findViewById(R.id.notice_message_new_count_layout).getVisibility());
		assertEquals("momo", text(row(list, 2), R.id.ni01_username));
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.ni01_point).getVisibility());
		assertEquals(0, RoundNotice.message);

		// Opening the reminder tab loads all six reminders and marks them read, which drops
		// RoundNotice.notice to 0 and hides both the tab badge and the bottom bar badge.
		notice.findViewById(R.id.notice_notice_layout).performClick();
		waitFor(() -> list.getAdapter().getCount() == 6 && RoundNotice.notice == 0);
		assertTrue(row(list, 0) instanceof NoticeItem02);
		assertEquals(View.INVISIBLE, notice.findViewById(R.id.notice_notice_new_count_layout).getVisibility());
		assertEquals(View.INVISIBLE, notice.findViewById(R.id.bottom_messasge_count_layout).getVisibility());

		notice.findViewById(R.id.notice_message_layout).performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);
		// Edit mode shows a delete area on every row; the tap on row 2 selects momo's
		// conversation, and delete_select removes only the selected rows.
		notice.findViewById(R.id.notice_edit).performClick();
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.ni01_delete_layout).getVisibility());
		row(list, 2).performClick();
		notice.findViewById(R.id.notice_delete_select).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The messages stay in server.pms; lily's uid "1" is added to deletedBy exactly for the
		// messages between uid 1 and uid 2, in either direction, and for no others.
		for (ForumServer.Pm m : server.pms) {
			boolean withMomo = m.fromuid.equals("2") && m.touid.equals("1") || m.fromuid.equals("1") && m.touid.equals("2");
			assertEquals(withMomo, m.deletedBy.contains("1"));
		}
	}

	@Test
	public void conversationShowsSendsAndClears() throws Exception {
		// Opens lily's conversation with uid "2", who is momo.
		NoticeDetail detail = conversation("2");
		ListView list = detail.findViewById(R.id.nd_list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("momo", text(detail, R.id.nd_title));
		// Momo's message is drawn by the row with ndi01 ids and lily's reply by the row with ndi02
		// ids; the last assertions show the same message switching row type when seen from momo's
		// side.
		assertEquals("你好，钱包教程很棒！", text(row(list, 0), R.id.ndi01_message));
		assertEquals("谢谢～", text(row(list, 1), R.id.ndi02_message));

		// Counting first proves the empty send below adds nothing and the real send adds exactly
		// one message.
		int before = server.pms.size();
		detail.findViewById(R.id.notice_send).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		EditText text = detail.findViewById(R.id.notice_edit);
		text.setText("周末一起逛街");
		detail.findViewById(R.id.notice_send).performClick();
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals(before + 1, server.pms.size());
		assertTrue(row(list, 3) instanceof NoticeDetailItem02);
		// After a successful send, the input box is emptied.
		assertEquals("", text.getText().toString());

		// Clearing hides every message for lily only; the message just sent gets "1" in deletedBy
		// but stays on the server.
		detail.findViewById(R.id.nd_clean).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertTrue(server.pms.get(server.pms.size() - 1).deletedBy.contains("1"));

		// As momo, the cleared conversation still has all 4 messages, and lily's new message now
		// appears as the other party's row.
		ForumTestSupport.login("momo", "momo123");
		ListView other = conversation("1").findViewById(R.id.nd_list);
		waitFor(() -> other.getAdapter().getCount() == 4);
		assertTrue(row(other, 3) instanceof NoticeDetailItem01);
		assertEquals("周末一起逛街", text(row(other, 3), R.id.ndi01_message));
	}

	@Test
	public void reminderTextFollowsItsIdtype() throws Exception {
		// A bare Activity is enough as the Context and starter for rows built outside any list.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Each pair is an idtype and the exact message text NoticeItem02 must build from the same
		// author, actor, subject and toname fields.
		String[][] cases = { { "reply", "momo 回复了您的帖子 钱包" }, { "move", "您的主题 钱包 被 admin 移到了 秀场" },
				{ "digest", "您的主题 钱包 被 admin 加入精华" }, { "recommend", "您的主题 钱包 被 admin 加入推荐贴" },
				{ "highlight", "您的主题 钱包 被 admin 加入高亮" }, { "delete", "您的主题钱包 已被管理员admin 删除" } };
		for (String[] c : cases) {
			NoticeItem02 item = new NoticeItem02(activity);
			item.setContent(new Remind(new JSONObject().put("idtype", c[0]).put("author", "momo").put("actor", "admin")
					.put("subject", "钱包").put("toname", "秀场").put("tid", "5")));
			assertEquals(c[1], text(item, R.id.ni02_message));
			item.performClick();
			// getNextStartedActivity removes the intent it returns, so each case sees only its own
			// click; null means the click started nothing.
			Intent started = shadowOf(activity).getNextStartedActivity();
			// A deleted topic opens nothing; the others open the thread.
			assertEquals(c[0].equals("delete") ? null : "5", started == null ? null : started.getStringExtra("detail_posts_id"));
		}
	}

	@Test
	public void publicNoticeOpensNothingAndPrivateOpensConversation() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NoticeItem01 item = new NoticeItem01(activity);
		// A public notice from authorid "0": taps before, during and after the select mode all
		// start nothing, and the author name gets the fixed colour asserted below.
		item.setContent(new NoticeEntity(new JSONObject("{\"ispublic\":true,\"authorid\":\"0\",\"author\":\"系统消息\",\"message\":\"欢迎\"}")));
		item.performClick();
		item.showSelect();
		item.hideSelect();
		item.performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(0xFFE60012, ((TextView) item.findViewById(R.id.ni01_username)).getCurrentTextColor());

		item = new NoticeItem01(activity);
		// A private notice opens the conversation with its authorid passed as param_name_id.
		item.setContent(new NoticeEntity(new JSONObject("{\"ispublic\":false,\"authorid\":\"2\",\"author\":\"momo\",\"message\":\"hi\"}")));
		item.performClick();
		assertEquals("2", shadowOf(activity).getNextStartedActivity().getStringExtra("param_name_id"));
	}

	/**
	 * NoticeDetail takes the other party's uid from the param_name_id extra.
	 */
	private static NoticeDetail conversation(String uid) {
		Intent intent = new Intent().putExtra("param_name_id", uid);
		return Robolectric.buildActivity(NoticeDetail.class, intent).setup().get();
	}

	/**
	 * A null convertView makes the adapter inflate a fresh row, so any position can be checked
	 * even if it was never laid out.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Activity and View share no type that declares findViewById, hence the branch; any other
	 * parent type fails the cast, as does an id that is not a TextView.
	 */
	private static String text(Object parent, int id) {
		View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}
}
