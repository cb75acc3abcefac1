/*
 * Starts the app as the launcher would, against a reset forum replacement, and waits until every
 * card in index_images has been filled. It then prints every visible text and writes a picture of
 * the whole window to target/index.png. NATIVE graphics mode makes the draw produce real pixels.
 */
package cn.com.obrovel.bbs_android;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The start command (README, "Start"): starts the forum replacement, starts Index as the launcher
 * does, waits for its loads, prints the texts on screen and writes target/index.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ForumTestSupport.reset();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// visible() attaches the window, so the decor view has a size to draw.
		Index index = Robolectric.buildActivity(Index.class, intent).setup().visible().get();
		final LinearLayout images = (LinearLayout) index.findViewById(R.id.index_images);
		ForumTestSupport.waitFor(() -> {
			for (int i = 0; i < images.getChildCount(); i++) {
				// An empty child means a card is still loading, and no children at all also counts
				// as not loaded.
				if (((ViewGroup) images.getChildAt(i)).getChildCount() == 0) {
					return false;
				}
			}
			return images.getChildCount() > 0;
		});

		View screen = index.getWindow().getDecorView();
		print(screen);
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory the tests run in.
		File png = new File("target/index.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println(images.getChildCount() + " cards; screen written to " + png.getAbsolutePath());
	}

	/**
	 * Prints non-empty, shown TextViews depth first, in view order.
	 */
	private static void print(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
