/*
 * Robolectric tests for Post, the new-thread screen, together with ImageSelect and the picture
 * editor, against the forum server. The camera and gallery are simulated: shoot writes a JPEG to
 * the file Post asked the camera for and returns RESULT_OK, gallery inserts JPEGs into MediaStore,
 * and pick runs ImageSelect with the intent Post started and hands its result back. Native
 * graphics mode gives bitmaps real pixels, so center and near can compare colours after JPEG
 * encoding and filtering. Post keeps its picture paths, photo count, draft and repeat clock in
 * static fields, so clearPost runs before and after every test.
 */
package cn.com.obrovel.bbs_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.obrovel.bbs_android.util.Constant;
import cn.com.obrovel.bbs_android.util.ImageManager;
import cn.obrovel.android.constant.utils.HttpUtil;
import forum.ForumServer;

/**
 * New thread, picking pictures, editing a picture; then Post's rules.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostTest {

	/**
	 * The server returned by reset; tests inspect its topics and sessions directly.
	 */
	private ForumServer server;

	@Before
	public void setUp() throws Exception {
		server = ForumTestSupport.reset();
		ForumTestSupport.login("lily", "lily123");
		// Cleared after the login as well, so a test also starts clean when an earlier one failed
		// before its @After ran.
		clearPost();
	}

	/** Post's draft, pictures and repeat clock are static: no test leaves them to the next. */
	@After
	public void clearPost() throws Exception {
		// Passing null as the target in f.set works only because timeLimit, title and content are
		// static; timeLimit gets a boxed Long, which reflection unboxes for the field, and the
		// draft fields get null.
		Post.paths.clear();
		Post.photoCount = 0;
		for (String name : new String[] { "timeLimit", "title", "content" }) {
			Field f = Post.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, name.equals("timeLimit") ? (Object) 0L : null);
		}
	}

	@Test
	public void threadWithCameraAndGalleryPicturesIsStoredInChosenBoard() throws Exception {
		// The gallery picture must exist before Post opens ImageSelect, so it is listed.
		gallery(Color.BLUE);
		Post post = open();
		takePicture(post, Color.RED);
		post.findViewById(R.id.imageview_2).performClick();
		pick(post, 2);
		// The board picker: open it, pick the food group, choose its second entry and confirm,
		// which the label reports as 美食-专题 and which is stored as fid 179, typeid 161.
		post.findViewById(R.id.check_module).performClick();
		post.findViewById(R.id.bankuai).performClick();
		post.findViewById(R.id.food_layout).performClick();
		((LinearLayout) post.findViewById(R.id.food_layout1)).getChildAt(1).performClick();
		post.findViewById(R.id.bankuai_queding).performClick();
		assertEquals("发布到: 美食-专题", ((TextView) post.findViewById(R.id.post_show)).getText().toString());
		int before = server.topics.size();
		write(post, "周末烘焙", "两张图");
		post.findViewById(R.id.post_button).performClick();
		// Sending is asynchronous; Post finishes only after the topic is stored.
		ForumTestSupport.waitFor(() -> server.topics.size() > before && post.isFinishing());

		ForumServer.Topic t = server.topics.get(server.topics.size() - 1);
		// lily is authorid "1", and the first floor holds the message and both pictures.
		assertEquals(Arrays.asList("179", "161", "周末烘焙", "1", "两张图"),
				Arrays.asList(t.fid, t.typeid, t.subject, t.authorid, t.floors.get(0).message));
		assertEquals(2, t.floors.get(0).pictures.size());
		// The new topic must be first in its board listing and carry two cover pictures.
		JSONObject row = new JSONObject(HttpUtil.get(
				"http://bbs.forum.example/mobile_forum.php?mod=forumdisplay&fid=179&typeid=161", null, null))
				.getJSONArray("posts").getJSONObject(0);
		assertEquals(t.tid, row.getString("tid"));
		assertEquals(2, row.getJSONArray("coverpic").length());
	}

	@Test
	public void refusedPostKeepsItsPicturesForTheNextTry() throws Exception {
		Post post = open();
		takePicture(post, Color.RED);
		write(post, "重发", "带图");
		// Dropping every server session makes the first send fail with the login toast; after
		// logging in again, the same screen sends the picture it still holds.
		server.sessions.clear();
		post.findViewById(R.id.post_button).performClick();
		ForumTestSupport.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		ForumTestSupport.login("lily", "lily123");
		int before = server.topics.size();
		post.findViewById(R.id.post_button).performClick();
		ForumTestSupport.waitFor(() -> server.topics.size() > before && post.isFinishing());
		// server.topics.get(before) is the one topic added by the second send.
		assertEquals(1, server.topics.get(before).floors.get(0).pictures.size());
	}

	@Test
	public void emptyTitleIsRefusedAndNothingSent() {
		Post post = open();
		int before = server.topics.size();
		// A title of one space counts as empty: the send is refused with a toast, nothing reaches
		// the server and the screen stays open.
		write(post, " ", "只有内容");
		post.findViewById(R.id.post_button).performClick();
		ForumTestSupport.waitFor(() -> true);
		assertEquals("标题或内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(before, server.topics.size());
		assertFalse(post.isFinishing());
	}

	@Test
	public void imageSelectListsGalleryAndHandsChoiceBack() throws Exception {
		List<String> gallery = gallery(Color.BLUE, Color.GREEN);
		Post post = open();
		post.findViewById(R.id.add_photo1).performClick();
		// The grid has one more cell than the two gallery pictures, so cells 1 and 2 are the
		// pictures, green then blue, which is the reverse of getAllImagePaths order; Post.paths
		// keeps the order in which they were tapped.
		ImageSelect select = pick(post, 1, 2);
		GridView grid = (GridView) select.findViewById(R.id.image_select_gridview);
		assertEquals(3, grid.getAdapter().getCount());
		ImageView green = (ImageView) grid.getChildAt(1).findViewById(R.id.list_item_image);
		ImageView blue = (ImageView) grid.getChildAt(2).findViewById(R.id.list_item_image);
		// Grid thumbnails load asynchronously, so the test polls until both show their colours.
		ForumTestSupport.waitFor(() -> near(Color.GREEN, center(green)) && near(Color.BLUE, center(blue)));
		assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.list_item_image_selected).getVisibility());
		assertEquals(Arrays.asList(gallery.get(1), gallery.get(0)), Post.paths);
		// The counter shows 2 and slot 1 shows the first picture picked, the green one.
		assertEquals("2", ((TextView) post.findViewById(R.id.pic_count)).getText().toString());
		assertTrue(near(Color.GREEN, center(((ImageView) post.findViewById(R.id.imageview_1)))));
	}

	@Test
	public void filterChangesPictureAndConfirmFillsSlot() throws Exception {
		Post post = open();
		post.findViewById(R.id.post_carema).performClick();
		shoot(post, Color.RED);
		ImageView photo = (ImageView) post.findViewById(R.id.edit_photo);
		assertTrue(near(Color.RED, center(photo)));
		// The heibaise filter turns the picture grey: the centre pixel ends up with equal red,
		// green and blue.
		post.findViewById(R.id.edit_button_heibaise).performClick();
		int grey = center(photo);
		assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
		// Confirming closes the editor and puts the filtered picture, not the original, into slot
		// 1.
		post.findViewById(R.id.used).performClick();
		assertEquals(View.GONE, post.findViewById(R.id.edit).getVisibility());
		assertTrue(near(grey, center((ImageView) post.findViewById(R.id.imageview_1))));
		assertEquals(1, Post.photoCount);
	}

	@Test
	public void editorCancelDropsCaptureAndDeleteShiftsLaterSlots() throws Exception {
		Post post = open();
		post.findViewById(R.id.post_carema).performClick();
		shoot(post, Color.RED);
		// Retaking drops the capture before it is kept, so no path is recorded.
		post.findViewById(R.id.rephotograph).performClick();
		assertTrue(Post.paths.isEmpty());
		for (int color : new int[] { Color.RED, Color.BLUE }) {
			takePicture(post, color);
		}
		// Tapping slot 1 reopens the editor on the red picture; deleting it after the confirm
		// dialog leaves the blue one.
		post.findViewById(R.id.imageview_1).performClick();
		post.findViewById(R.id.edit_del).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ForumTestSupport.waitFor(() -> post.findViewById(R.id.edit).getVisibility() == View.GONE);
		// The blue picture keeps its file name 1.jpg: deleting moves later pictures forward in the
		// slots but does not rename their files.
		assertEquals(Arrays.asList(Constant.post_photographFile + "1.jpg"), Post.paths);
		assertTrue(near(Color.BLUE, center((ImageView) post.findViewById(R.id.imageview_1))));
		assertEquals(View.GONE, post.findViewById(R.id.add_photo3).getVisibility());
	}

	@Test
	public void ninthPictureIsRefusedByCameraAndGallery() {
		// Eight paths reach the limit, so the camera is refused with a toast and no capture intent
		// is started.
		for (int i = 0; i < 8; i++) {
			Post.paths.add("/sdcard/p" + i + ".jpg");
		}
		Post.photoCount = 1;
		Post post = open();
		post.findViewById(R.id.post_carema).performClick();
		assertEquals("一次最多只能上传八张哦，亲~", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(post).getNextStartedActivityForResult());
		// An empty gallery still lists the camera's pictures.
		ImageSelect select = Robolectric.buildActivity(ImageSelect.class).setup().visible().get();
		((GridView) select.findViewById(R.id.image_select_gridview)).getChildAt(1).performClick();
		// ImageSelect refuses a ninth picture too, leaving the eight paths unchanged.
		assertEquals("最多只能选八张奥，亲！", ShadowToast.getTextOfLatestToast());
		assertEquals(8, Post.paths.size());
	}

	@Test
	public void secondPostWithinFifteenSecondsIsRefused() {
		int before = server.topics.size();
		Post post = open();
		// Picks the fourth entry of the second food row, which is stored as typeid 273.
		post.findViewById(R.id.food_layout).performClick();
		((LinearLayout) post.findViewById(R.id.food_layout2)).getChildAt(3).performClick();
		write(post, "零食", "第一帖");
		post.findViewById(R.id.post_button).performClick();
		// clearPost reset timeLimit to 0, so this first send is not refused by an earlier test's
		// post.
		ForumTestSupport.waitFor(post::isFinishing);
		assertEquals("273", server.topics.get(before).typeid);
		Post again = open();
		write(again, "零食", "第二帖");
		// The second send follows right away; it is refused with the wait toast and the server
		// still has only one new topic.
		again.findViewById(R.id.post_button).performClick();
		ForumTestSupport.waitFor(() -> true);
		assertEquals("请稍后再发布..", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, server.topics.size());
	}

	@Test
	public void savedDraftIsRestoredAndADiscardedOneTakesItsPictures() throws Exception {
		Post post = open();
		takePicture(post, Color.RED);
		write(post, "草稿标题", "草稿内容");
		// Cancel followed by the positive button saves the draft: the screen closes and Post.paths
		// is emptied.
		post.findViewById(R.id.cancle).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ForumTestSupport.waitFor(post::isFinishing);
		assertTrue(Post.paths.isEmpty());

		// A new Post restores the saved title, content, picture path 0.jpg and photo count.
		Post back = open();
		assertEquals("草稿标题", ((EditText) back.findViewById(R.id.post_title)).getText().toString());
		assertEquals("草稿内容", ((EditText) back.findViewById(R.id.post_content)).getText().toString());
		assertEquals(Arrays.asList(Constant.post_photographFile + "0.jpg"), Post.paths);
		assertEquals(1, Post.photoCount);
		assertTrue(near(Color.RED, center((ImageView) back.findViewById(R.id.imageview_1))));

		// Back followed by the negative button discards the draft, and with it the restored
		// picture and count.
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ForumTestSupport.waitFor(back::isFinishing);
		assertTrue(Post.paths.isEmpty());
		assertEquals(0, Post.photoCount);
	}

	// ---------------------------------------------------------------- helpers

	private Post open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Post.class);
		// "1" is lily's uid, the account logged in by setUp.
		intent.putExtra("param_name_uid", "1");
		return Robolectric.buildActivity(Post.class, intent).setup().get();
	}

	private static void write(Post post, String title, String content) {
		((EditText) post.findViewById(R.id.post_title)).setText(title);
		((EditText) post.findViewById(R.id.post_content)).setText(content);
	}

	/** Taps the camera button, shoots a picture of the colour and keeps it in the editor. */
	private static void takePicture(Post post, int color) throws Exception {
		post.findViewById(R.id.post_carema).performClick();
		shoot(post, color);
		post.findViewById(R.id.used).performClick();
	}

	/** The camera app: writes a picture to the requested file and returns. */
	private static void shoot(Post post, int color) throws Exception {
		// Takes the pending capture request; RESULT_OK comes back with no data, so Post must read
		// the picture from the EXTRA_OUTPUT file it asked for.
		Intent camera = shadowOf(post).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		OutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		jpeg(color).compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		shadowOf(post).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Runs ImageSelect as Post started it, taps the given grid cells and "used", and hands the result back. */
	private static ImageSelect pick(Post post, int... cells) {
		// Builds ImageSelect from the exact intent Post started, so it sees Post's extras, and
		// delivers its result code and intent back to Post.
		Intent intent = shadowOf(post).getNextStartedActivityForResult().intent;
		ImageSelect select = Robolectric.buildActivity(ImageSelect.class, intent).setup().visible().get();
		GridView grid = (GridView) select.findViewById(R.id.image_select_gridview);
		for (int cell : cells) {
			grid.getChildAt(cell).performClick();
		}
		select.findViewById(R.id.used).performClick();
		// Waits for ImageSelect to finish, so its result is set before it is handed back.
		ForumTestSupport.waitFor(select::isFinishing);
		shadowOf(post).receiveResult(intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		return select;
	}

	/** Adds pictures to the gallery (MediaStore) and returns their paths. */
	private static List<String> gallery(int... colors) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		for (int color : colors) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, "g.jpg");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			OutputStream out = resolver.openOutputStream(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
			jpeg(color).compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		}
		// getAllImagePaths is called only after an ImageManager has been built with the
		// application.
		new ImageManager(RuntimeEnvironment.getApplication());
		return ImageManager.getAllImagePaths();
	}

	/** A 320x240 picture, its left half one colour and its right half noise (so its JPEG is over 10 KB). */
	private static Bitmap jpeg(int color) {
		Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		// The noise uses a fixed seed, so every run produces the same bytes; OR-ing 0xFF000000
		// keeps each pixel opaque.
		Random r = new Random(1);
		for (int x = 160; x < 320; x++) {
			for (int y = 0; y < 240; y++) {
				b.setPixel(x, y, 0xFF000000 | r.nextInt());
			}
		}
		return b;
	}

	/** The colour in the middle of the left half of the picture an ImageView shows. */
	private static int center(ImageView view) {
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Width / 4 lands in the middle of the solid left half; a 320x240 picture is sampled at
		// (80, 120). It reads the bitmap's own size, so scaled thumbnails are sampled at the same
		// relative spot.
		return b.getPixel(b.getWidth() / 4, b.getHeight() / 2);
	}

	/**
	 * Each channel may differ by up to 40, which allows for JPEG loss and scaling; the alpha
	 * channel is not compared.
	 */
	private static boolean near(int expected, int actual) {
		return Math.abs(Color.red(expected) - Color.red(actual)) <= 40
				&& Math.abs(Color.green(expected) - Color.green(actual)) <= 40
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) <= 40;
	}
}
