/*
 * Replaces the transition of the activity change just made with the given enter and exit animation
 * resources.
 */
package cn.obrovel.android.constant.utils;

import android.app.Activity;

public class JumpAnimation {
    /**
     * Sets the animations of the activity change just started.
     */
    public static void animation02(Activity activity, int enterAnim, int exitAnim) {
        activity.overridePendingTransition(enterAnim, exitAnim);
    }
}
