/*
 * Every screen extends this class, so its lifecycle hooks keep app-wide static state. onCreate and
 * onDestroy maintain the list of open screens that exit() finishes, and onResume records the
 * screen in front. onStart and onStop count started screens to tell HersAgent when the app leaves
 * for the background and when it returns. MobclickAgent hears each resume and pause, and each
 * screen builds its own loading dialog when it first needs it.
 */
package cn.com.obrovel.bbs_android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

import cn.obrovel.android.constant.utils.HersAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: the loading dialog, exit(), the screen in front (currentActivity) and the
 * app's lifecycle reports. The app counts as gone to the background when none of its screens is
 * started any more without being finished; HersAgent hears onBack then, and onFront when a screen
 * of the app starts again.
 */
public class BaseActivity extends Activity {

	/** The screen in front; RoundNotice sends its broadcast through it. */
	public static Activity currentActivity;

	private static final String HERS_TYPE = "1";
	private static List<BaseActivity> openActivities = new ArrayList<BaseActivity>();
	/**
	 * Started minus stopped screens over all instances. When screen A opens B, B starts before A
	 * stops, so the count goes 1, 2, 1 and does not reach 0 between two screens.
	 */
	private static int startedCount = 0;
	/**
	 * Set only when onStop reports onBack, so onFront is sent once per return and never on the
	 * first start.
	 */
	private static boolean inBackground = false;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		openActivities.add(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		startedCount++;
		if (inBackground) {
			inBackground = false;
			HersAgent.onFront(this, HERS_TYPE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		currentActivity = this;
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		startedCount--;
		// A finishing screen, or one rebuilt for a configuration change such as rotation, can
		// bring the count to 0 without the app leaving, so neither reports onBack.
		if (startedCount == 0 && !isFinishing() && !isChangingConfigurations()) {
			inBackground = true;
			HersAgent.onBack(this, HERS_TYPE);
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed here so the dialog does not outlive the window it belongs to.
		loadHide();
		openActivities.remove(this);
		// Clears the field only if no other screen has resumed since; otherwise that newer screen
		// stays in front.
		if (currentActivity == this) {
			currentActivity = null;
		}
		super.onDestroy();
	}

	public void loadShow() {
		loadShow("正在加载...");
	}

	public void loadShow(String text) {
		// One dialog per screen, reused; a second call while it shows only changes the message.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(text);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void loadHide() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Ends every open screen of the app and reports the stop.
	 */
	public void exit() {
		HersAgent.onStop(this, HERS_TYPE);
		// Iterates a copy so the loop is unaffected when screens leave openActivities through
		// onDestroy.
		for (BaseActivity activity : new ArrayList<BaseActivity>(openActivities)) {
			activity.finish();
		}
	}
}
