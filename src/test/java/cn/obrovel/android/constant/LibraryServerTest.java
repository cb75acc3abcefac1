package cn.obrovel.android.constant;

import static cn.com.obrovel.bbs_android.ForumTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import cn.com.obrovel.bbs_android.ForumTestSupport;
import cn.obrovel.android.constant.async.ImageAsyncTask;
import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.ImageAsyncTaskCallback;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.obrovel.android.constant.entity.UploadBean;
import cn.obrovel.android.constant.listener.OnDataHandlerListener;
import cn.obrovel.android.constant.utils.BitmapUtil;
import cn.obrovel.android.constant.utils.HttpUtil;
import cn.obrovel.android.constant.view.ListDataView;
import forum.ForumServer;

/** The library's network parts against the forum replacement. */
@RunWith(RobolectricTestRunner.class)
public class LibraryServerTest {
	private static final String FORUM = "http://bbs.forum.example/";
	private ForumServer server;
	private final Map<String, Object> answers = new HashMap<String, Object>();
	private final JsonDataAsyncTaskCallback keep = new JsonDataAsyncTaskCallback() {
		@Override
		public void jsonDataAsyncTaskFinish(String content, String key) {
			answers.put(key, content);
		}
	};

	@Before
	public void setUp() {
		server = ForumTestSupport.reset();
		HttpUtil.cleanCookie(FORUM);
		BitmapUtil.cleanCache(RuntimeEnvironment.getApplication());
	}

	private static Map<String, String> params(String... kv) {
		Map<String, String> p = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return p;
	}

	private Object answer(final String key) {
		waitFor(() -> answers.containsKey(key));
		return answers.get(key);
	}

	private JSONObject json(String key) throws Exception {
		return new JSONObject((String) answer(key));
	}

	@Test
	public void jsonTaskGetsPostsAndUploadsWithTheSessionAndGivesEmptyOnFailure() throws Exception {
		JsonDataAsyncTask task = JsonDataAsyncTask.getInstance();
		task.get(keep, FORUM + "mobile_forum.php?mod=guide", params("view", "digest", "pagesize", "3"), "get");
		JSONArray posts = json("get").getJSONArray("posts");
		assertEquals(3, posts.length());
		for (int i = 0; i < 3; i++) {
			assertEquals("1", posts.getJSONObject(i).getString("digest"));
		}
		task.post(keep, FORUM + "mobile_member.php",
				params("mod", "logging", "action", "login", "username", "lily", "password", "lily123"), "post");
		assertEquals("lily", json("post").getString("username"));

		File file = File.createTempFile("upload", ".png");
		byte[] data = server.files.get(ForumServer.IMAGE + "pic/logo.png").data;
		Files.write(file.toPath(), data);
		task.upload(keep, FORUM + "mobile_forum.php", Arrays.asList(new UploadBean(file.getPath(), "pic1", "a.png",
				"image/png")), params("mod", "post", "action", "newthread", "fid", "10", "subject", "手工小记",
				"message", "正文"), "upload");
		ForumServer.Topic topic = server.topic(json("upload").getString("tid"));
		assertEquals("手工小记", topic.subject);
		assertEquals("1", topic.authorid);
		assertArrayEquals(data, server.files.get(topic.floors.get(0).pictures.get(0)).data);

		task.get(keep, FORUM + "missing.php", null, "get failed");
		assertEquals("", answer("get failed"));
	}

	@Test
	public void sessionGoesToEveryForumHostUntilCleaned() throws Exception {
		HttpUtil.post(FORUM + "mobile_member.php",
				params("mod", "logging", "action", "login", "username", "momo", "password", "momo123"));
		for (String host : new String[] { "bbs.forum.example", "bbs.board.example", "bbs.example" }) {
			assertEquals("0", new JSONObject(HttpUtil.get("http://" + host + "/mobile_home.php?do=new", null, null))
					.getString("status"));
		}
		assertEquals(true, HttpUtil.cleanCookie(FORUM));
		assertEquals("-1", new JSONObject(HttpUtil.get("http://bbs.example/mobile_home.php?do=new", null, null))
				.getString("status"));
	}

	private Bitmap image(String url) {
		String key = "image" + answers.size();
		ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {
			@Override
			public void imageAsyncTaskFinish(String key, Bitmap bitmap) {
				answers.put(key, bitmap);
			}
		}, url, key);
		return (Bitmap) answer(key);
	}

	@Test
	public void imagesAreCachedByUrlUntilCleaned() {
		String url = ForumServer.IMAGE + "avatar/1.png";
		assertNotNull(image(url));
		server.files.remove(url);
		assertNotNull(image(url));
		BitmapUtil.cleanCache(url);
		assertNull(image(url));

		server.reset();
		assertNotNull(image(url));
		server.files.remove(url);
		BitmapUtil.cleanCache(RuntimeEnvironment.getApplication());
		assertNull(image(url));
	}

	@Test
	public void listDataViewLoadsPagesUntilAShortPage() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
		final ListDataView list = new ListDataView(activity, null);
		activity.setContentView(list);
		final int count = server.topics.size(), size = count / 2 + 1;
		final List<Integer> pages = new ArrayList<Integer>();
		list.setOnDataHandlerListener(FORUM + "mobile_forum.php", params("mod", "guide", "pagesize", "" + size),
				"page", new OnDataHandlerListener() {
					@Override
					public boolean onDataHandler(List<Object> items, String txt) {
						try {
							JSONArray posts = new JSONObject(txt).getJSONArray("posts");
							for (int i = 0; i < posts.length(); i++) {
								items.add(posts.get(i));
							}
							pages.add(posts.length());
							return posts.length() == size;
						} catch (JSONException e) {
							return false;
						}
					}
				});
		waitFor(() -> list.getCount() == count);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(size, count - size), pages);
	}
}
