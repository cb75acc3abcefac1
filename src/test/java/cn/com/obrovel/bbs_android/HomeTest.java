/*
 * Robolectric tests for the Home profile screen. They cover where its header data comes from and
 * the background editor: pick a picture from the camera or gallery, frame it, then upload the
 * cropped image. edit feeds one known three-colour picture through either source, so the uploaded
 * crop and the editor frame can be checked by pixel and by layout. Touch helpers send raw
 * MotionEvents to the frame view to drag and pinch it.
 */
package cn.com.obrovel.bbs_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import forum.ForumServer;

/**
 * Native graphics give real pixels, which the PNG and JPEG round trips and the pixel checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
	private ForumServer server;

	@Before
	public void setUp() {
		server = ForumTestSupport.reset();
		Login.user = null;
	}

	private Home open(String uid) {
		return Robolectric.buildActivity(Home.class, new Intent().putExtra("param_name_uid", uid)).setup().get();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsAnotherUsersProfileFromTheServerAndOnesOwnFromLoginUser() throws Exception {
		final Home other = open("2");
		// Another user's profile is loaded from the server, so the test waits for the name to
		// show.
		ForumTestSupport.waitFor(() -> text(other, R.id.home_username).equals("momo"));
		assertEquals("【手作达人】", text(other, R.id.home_extgroupids));
		assertEquals("她的帖子", text(other, R.id.home_post_text));

		ForumTestSupport.login("lily", "lily123");
		// Renaming lily on the server after login does not show up: one's own profile is filled
		// from Login.user.
		server.users.get("1").username = "changed";
		Home own = open("1");
		assertEquals("lily", text(own, R.id.home_username));
		assertEquals("级别：中级会员", text(own, R.id.home_lastactivity));
		assertEquals("我的帖子", text(own, R.id.home_post_text));
	}

	/**
	 * Takes a 640x200 picture (red, green, blue parts 160, 320, 160 wide) from the camera's thumbnail
	 * (item 0) or the gallery (item 1).
	 */
	private Home edit(int item) throws Exception {
		ForumTestSupport.login("lily", "lily123");
		final Home home = open("1");
		Bitmap pic = Bitmap.createBitmap(640, 200, Bitmap.Config.ARGB_8888);
		pic.eraseColor(Color.GREEN);
		for (int x = 0; x < 640; x++) {
			for (int y = 0; y < 200; y++) {
				// Red for x < 160, blue for x ≥ 480, green between: the middle 320 columns are
				// pure green.
				if (x < 160 || x >= 480) {
					pic.setPixel(x, y, x < 160 ? Color.RED : Color.BLUE);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		pic.compress(Bitmap.CompressFormat.PNG, 100, out);
		final byte[] png = out.toByteArray();
		Uri uri = Uri.parse("content://media/pic/1");
		// The gallery result points at this URI, which serves the PNG bytes.
		shadowOf(home.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png));

		home.findViewById(R.id.home_top_bg).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		// The camera path returns the bitmap in the "data" extra; the gallery path returns only
		// the URI.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, item == 0 ? new Intent().putExtra("data", pic) : new Intent().setData(uri));
		final ImageView image = (ImageView) home.findViewById(R.id.home_edit_image);
		// The picture is decoded in the background, so the test waits for the editor image to
		// show.
		ForumTestSupport.waitFor(() -> image.getDrawable() != null);
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_image_edit).getVisibility());
		return home;
	}

	@Test
	public void uploadsTheCroppedBackgroundAndTheHeaderShowsIt() throws Exception {
		final Home home = edit(1);
		home.findViewById(R.id.home_deit_submit).performClick();
		// The background is empty until the upload is stored on the server.
		ForumTestSupport.waitFor(() -> !"".equals(server.users.get("1").background));
		String url = server.users.get("1").background;
		ForumTestSupport.waitFor(() -> url.equals(Login.user.getBackground()));
		// The uploaded bytes are read back from the server's file store.
		byte[] jpeg = server.files.get(url).data;
		Bitmap stored = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(320, stored.getWidth());
		// The frame keeps a 320:200 ratio; at the full 200 px height of the picture that makes the
		// crop 320 wide.
		assertEquals(200, stored.getHeight());
		for (int x : new int[] { 4, 315 }) {
			// A centred 320-wide crop of the 640-wide picture runs from 160 to 480, all green; the
			// tolerance of 30 allows for JPEG compression.
			assertEquals(255, Color.green(stored.getPixel(x, 100)), 30);
			assertEquals(0, Color.red(stored.getPixel(x, 100)), 30);
		}
		Bitmap header = ((BitmapDrawable) ((ImageView) home.findViewById(R.id.home_top_image)).getDrawable()).getBitmap();
		assertEquals(320, header.getWidth());
		assertEquals(Color.GREEN, header.getPixel(160, 100));
	}

	private void drag(View view, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		// Down, one move and up share a timestamp; the frame only needs the positions.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50 + dx, 50 + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50 + dx, 50 + dy, 0));
	}

	/** Two fingers go down d1 apart and move to d2 apart. */
	private void pinch(View view, float d1, float d2) {
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (float d : new float[] { d1, d2 }) {
			MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			at[0].x = at[0].y = 100;
			at[1].x = at[1].y = 100 + d;
			// The first event adds pointer 1 with its index encoded into the action; the second
			// moves it.
			int action = d == d1 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}

	@Test
	public void cameraThumbnailOpensTheEditorWhoseFrameStaysInsideThePictureWhenDraggedOrPinched() throws Exception {
		Home home = edit(0);
		View select = home.findViewById(R.id.home_select);
		RelativeLayout.LayoutParams image = (RelativeLayout.LayoutParams) home.findViewById(R.id.home_edit_image).getLayoutParams();
		// A drag far past the corner clamps the frame to the image's top-left.
		drag(select, -1000, -1000);
		RelativeLayout.LayoutParams frame = (RelativeLayout.LayoutParams) select.getLayoutParams();
		assertEquals(image.leftMargin, frame.leftMargin);
		assertEquals(image.topMargin, frame.topMargin);
		// The frame keeps the 320:200 upload ratio, checked with cross-multiplication to avoid
		// rounding.
		assertEquals(frame.width * 200, frame.height * 320);
		// A drag far the other way clamps it to the bottom-right edge.
		drag(select, 1000, 1000);
		frame = (RelativeLayout.LayoutParams) select.getLayoutParams();
		assertEquals(image.leftMargin + image.width, frame.leftMargin + frame.width);
		assertEquals(image.topMargin + image.height, frame.topMargin + frame.height);
		// The picture's 640:200 ratio is wider than 320:200, so at full height the frame is
		// narrower than the image.
		assertTrue(frame.width < image.width);
		pinch(select, 300, 0);
		frame = (RelativeLayout.LayoutParams) select.getLayoutParams();
		// Pinching from 300 apart to 0 shrinks the frame, but it keeps a positive size.
		assertTrue(frame.height > 0 && frame.width > 0);
	}
}
