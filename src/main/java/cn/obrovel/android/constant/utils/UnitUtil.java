/*
 * Converts dp to pixels and reads the screen size from the context's current DisplayMetrics.
 */
package cn.obrovel.android.constant.utils;

import android.content.Context;

public class UnitUtil {
    /**
     * @return dp in pixels at the screen's density, rounded
     */
    public static int dpToPx(Context context, int dp) {
        // Example: at density 1.5, 10 dp gives 15 px, and 3 dp gives 4.5, which rounds to 5 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** @return the screen width in pixels, in the current orientation */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** @return the screen height in pixels, in the current orientation */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
