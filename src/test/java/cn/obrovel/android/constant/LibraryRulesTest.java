package cn.obrovel.android.constant;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.obrovel.android.constant.utils.BitmapUtil;
import cn.obrovel.android.constant.utils.EncryptUtil;
import cn.obrovel.android.constant.utils.UnitUtil;

/**
 * The helper library's own rules: md5 text, dp conversion, bitmap cut and width limit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryRulesTest {

    @Test
    public void md5IsLowerCaseHexOfUtf8() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptUtil.md5("abc"));
        assertEquals("a5f625b2284f927b236721f79159a833", EncryptUtil.md5("论坛"));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void dpToPxMultipliesByDensityAndRounds() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(177, UnitUtil.dpToPx(context, 118));
        assertEquals(2, UnitUtil.dpToPx(context, 1));
    }

    @Test
    public void cutBitmapTakesSizeThenOrigin() {
        Bitmap src = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.WHITE);
        src.setPixel(2, 3, Color.RED);
        Bitmap cut = BitmapUtil.cutBitmap(src, 2, 1, 2, 3);
        assertEquals(2, cut.getWidth());
        assertEquals(1, cut.getHeight());
        assertEquals(Color.RED, cut.getPixel(0, 0));
        assertEquals(Color.WHITE, cut.getPixel(1, 0));
    }

    @Test
    public void localBitmapsAreLimitedInWidthKeepingAspect() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        assertSize(150, 75, BitmapUtil.getLocalBitmapLimitWidth(file, 150));
        assertSize(400, 200, BitmapUtil.getLocalBitmapLimitWidth(file, 500));
        assertSize(150, 75, BitmapUtil.getLocalBitmapLimitWidth(new FileInputStream(file), new FileInputStream(file), 150));
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
    }
}
