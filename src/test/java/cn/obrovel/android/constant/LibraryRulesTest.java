/*
 * Unit tests for the helper library that need no server: md5 text, dp to px, bitmap cutting and
 * width limiting, and the select box of three list row views. The row test drives each HavaSelect
 * through show, taps and hide. It records the listener's calls in one list and compares the whole
 * sequence at the end.
 */
package cn.obrovel.android.constant;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.view.View;
import cn.com.obrovel.bbs_android.R;
import cn.com.obrovel.bbs_android.entity.NoticeEntity;
import cn.com.obrovel.bbs_android.entity.Remind;
import cn.com.obrovel.bbs_android.view.HomePostItem;
import cn.com.obrovel.bbs_android.view.NoticeItem01;
import cn.com.obrovel.bbs_android.view.NoticeItem02;
import cn.obrovel.android.constant.inter.HavaSelect;
import cn.obrovel.android.constant.listener.OnSelectListener;
import cn.obrovel.android.constant.utils.BitmapUtil;
import cn.obrovel.android.constant.utils.EncryptUtil;
import cn.obrovel.android.constant.utils.UnitUtil;

/**
 * The helper library's own rules: md5 text, dp conversion, bitmap cut and width limit, selectable rows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryRulesTest {

    @Test
    public void md5IsLowerCaseHexOfUtf8() {
        // Output is lower-case hex, and the second case covers non-ASCII text.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptUtil.md5("abc"));
        assertEquals("a5f625b2284f927b236721f79159a833", EncryptUtil.md5("论坛"));
    }

    /**
     * hdpi has density 1.5: 118 dp gives 177 px, and 1 dp gives 1.5, rounded to 2.
     */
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
        // Arguments are width 2 and height 1, then x 2 and y 3, so the cut holds pixels (2,3) and
        // (3,3): red, then white.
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

        // The 400 by 200 file is scaled to 150 wide, with height 200 × 150 / 400 = 75; asked for
        // 500, which is wider than the image, it stays 400 by 200. The stream form is given the
        // file twice.
        assertSize(150, 75, BitmapUtil.getLocalBitmapLimitWidth(file, 150));
        assertSize(400, 200, BitmapUtil.getLocalBitmapLimitWidth(file, 500));
        assertSize(150, 75, BitmapUtil.getLocalBitmapLimitWidth(new FileInputStream(file), new FileInputStream(file), 150));
    }

    @Test
    public void selectableRowsReportSelectAndCancelWithTheirIndex() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> calls = new ArrayList<String>();
        HomePostItem post = new HomePostItem(context);
        post.setContent("", "text", false, "7");
        NoticeItem01 pm = new NoticeItem01(context);
        pm.setContent(new NoticeEntity(new JSONObject("{message:hi}")));
        NoticeItem02 remind = new NoticeItem02(context);
        remind.setContent(new Remind(new JSONObject("{idtype:reply}")));
        HavaSelect[] rows = { post, pm, remind };
        int[] boxes = { R.id.hpi_delete_layout, R.id.ni01_delete_layout, R.id.ni02_delete_layout };
        for (int i = 0; i < rows.length; i++) {
            rows[i].setOnSelectListener(new OnSelectListener() {
                public void onSelect(int index) {
                    calls.add("+" + index);
                }

                public void onCancel(int index) {
                    calls.add("-" + index);
                }
            });
            // setViewIndex sets the number the listener gets back.
            rows[i].setViewIndex(i);
            rows[i].showSelect();
            View box = ((View) rows[i]).findViewById(boxes[i]);
            assertEquals(View.VISIBLE, box.getVisibility());
            // The first tap selects (+i). The second tap cancels (-i): for the first two rows it
            // lands on the row itself, for the third on the box again. The third tap selects again
            // before hideSelect hides the box.
            box.performClick();
            (i < 2 ? (View) rows[i] : box).performClick();
            box.performClick();
            rows[i].hideSelect();
            assertEquals(View.GONE, box.getVisibility());
            // Shown again, a row left selected starts unselected: the next tap selects it.
            rows[i].showSelect();
            box.performClick();
        }
        // Each row adds +i, -i, +i, then +i after being shown again.
        assertEquals(Arrays.asList("+0", "-0", "+0", "+0", "+1", "-1", "+1", "+1", "+2", "-2", "+2", "+2"), calls);
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
    }
}
