/*
 * Builds a spinner and a text line, centred in a horizontal row over a semi-transparent black
 * fill, and keeps it hidden until a caller makes it visible.
 */
package cn.obrovel.android.constant.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.obrovel.android.constant.utils.UnitUtil;

/**
 * A busy indicator with a message over a dimmed background. It starts hidden (GONE).
 */
public class LoadingView extends LinearLayout {
    private TextView loadingText;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // In this ARGB value, alpha 0x99 over black lets the screen show through, dimmed.
        setBackgroundColor(0x99000000);
        // Takes the taps meant for the views under it while it shows.
        setClickable(true);
        addView(new ProgressBar(context));
        loadingText = new TextView(context);
        loadingText.setTextColor(Color.WHITE);
        // 10 dp of left padding separates the text from the spinner.
        loadingText.setPadding(UnitUtil.dpToPx(context, 10), 0, 0, 0);
        addView(loadingText);
        setVisibility(GONE);
    }

    /**
     * Changes only the text; the caller shows and hides the view with setVisibility.
     */
    public void setLoadingText(String text) {
        loadingText.setText(text);
    }
}
