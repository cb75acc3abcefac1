/*
 * Runs the library's JSON and image tasks against the forum replacement. Every callback stores its
 * result in answers under the key its call was given, and answer() blocks until that key appears,
 * so one map serves all calls in a test. setUp also clears the cookie and the bitmap cache,
 * because both are kept between calls and would carry one test's session or images into another.
 */
package cn.obrovel.android.constant;

import static cn.com.obrovel.bbs_android.ForumTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.graphics.Bitmap;
import cn.com.obrovel.bbs_android.ForumTestSupport;
import cn.obrovel.android.constant.async.ImageAsyncTask;
import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.ImageAsyncTaskCallback;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.obrovel.android.constant.entity.UploadBean;
import cn.obrovel.android.constant.utils.BitmapUtil;
import cn.obrovel.android.constant.utils.HttpUtil;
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

	/**
	 * Takes key, value pairs in turn; an odd count throws ArrayIndexOutOfBoundsException.
	 */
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
		// The digest view with pagesize 3 must give exactly three posts, all marked digest 1.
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
		// Sent after the login above, so the thread is posted by user 1 through the same session,
		// and the uploaded picture becomes its first floor's first picture.
		task.upload(keep, FORUM + "mobile_forum.php", Arrays.asList(new UploadBean(file.getPath(), "pic1", "a.png",
				"image/png")), params("mod", "post", "action", "newthread", "fid", "10", "subject", "手工小记",
				"message", "正文"), "upload");
		ForumServer.Topic topic = server.topic(json("upload").getString("tid"));
		assertEquals("手工小记", topic.subject);
		assertEquals("1", topic.authorid);
		assertArrayEquals(data, server.files.get(topic.floors.get(0).pictures.get(0)).data);

		// A page the server does not have gives the callback an empty string rather than no call.
		task.get(keep, FORUM + "missing.php", null, "get failed");
		assertEquals("", answer("get failed"));
	}

	private Bitmap image(String url) {
		// Each answer adds one entry, so the keys image0, image1 and image2 come in turn and stay
		// unique within the test.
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
		// The server file is gone, so this second load can only come from the cache kept by URL.
		assertNotNull(image(url));
		BitmapUtil.cleanCache(url);
		// Once the URL's cache entry is cleaned, the missing file gives a null bitmap.
		assertNull(image(url));
	}
}
