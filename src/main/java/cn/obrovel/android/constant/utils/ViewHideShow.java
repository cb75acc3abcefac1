/*
 * Each public method builds a TranslateAnimation and hands it to start, which sets the shared 300
 * ms duration and, for hides, a listener that sets the view GONE at the end. Shows set the view
 * VISIBLE first so the slide can be seen. The translation only moves the drawing: the view keeps
 * its layout place the whole time, and because fill-after is not set it is drawn there again once
 * the animation ends.
 */
package cn.obrovel.android.constant.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Shows and hides views with a slide.
 */
public class ViewHideShow {
    private static final long DURATION = 300;

    /** Makes the view visible and slides it vertically from fromY to toY pixels. */
    public static void showUpDown(Context context, View view, int fromY, int toY) {
        view.setVisibility(View.VISIBLE);
        // fromY and toY are pixel offsets from the view's layout position: 200 to 0 slides the
        // view up from 200 px below into its place.
        start(view, new TranslateAnimation(0, 0, fromY, toY), false);
    }

    /** Slides the view vertically from fromY to toY pixels, then hides it (GONE). */
    public static void hideUpDown(Context context, View view, int fromY, int toY) {
        start(view, new TranslateAnimation(0, 0, fromY, toY), true);
    }

    /** Makes the view visible and slides it in from the right. */
    public static void showSlide(Context context, View view) {
        view.setVisibility(View.VISIBLE);
        // With RELATIVE_TO_SELF, x starts one full view width to the right (1) and ends at the
        // view's own place (0).
        start(view, new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0), false);
    }

    /** Slides the view out to the right, then hides it (GONE). */
    public static void hideSlide(Context context, View view) {
        start(view, new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0), true);
    }

    private static void start(final View view, Animation animation, boolean hide) {
        // A hide still running must not hide the view after this new animation.
        Animation running = view.getAnimation();
        if (running != null) {
            running.setAnimationListener(null);
        }
        animation.setDuration(DURATION);
        if (hide) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        // startAnimation puts this animation in place of any one still set on the view.
        view.startAnimation(animation);
    }
}
