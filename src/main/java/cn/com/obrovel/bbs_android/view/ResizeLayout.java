/*
 * A LinearLayout that forwards each size change to one listener after its own handling. Only the
 * constructor used for XML inflation is provided. Setting a listener replaces the previous one,
 * and null stops the calls.
 */
package cn.com.obrovel.bbs_android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that reports its size changes, so that Post can tell when the soft keyboard
 * opens (the height shrinks) or closes.
 */
public class ResizeLayout extends LinearLayout {

	private OnResizeListener mListener;

	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener l) {
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			// The arguments keep onSizeChanged's order, new width and height first and then the
			// old ones; the first layout reports old sizes of 0.
			mListener.OnResize(w, h, oldw, oldh);
		}
	}
}
