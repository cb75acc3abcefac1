// Stand-in for the Umeng analytics SDK (an outside analytics service that cannot be had here):
// only the calls the app makes; events are written to the log and sent nowhere.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	public static void onEvent(Context context, String event) {
		Log.i("MobclickAgent", event);
	}

	public static void onEvent(Context context, String event, String label) {
		Log.i("MobclickAgent", event + ":" + label);
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
