// Stand-in for the Umeng feedback SDK (an outside feedback service that cannot be had here):
// opening it shows a short notice; nothing is sent anywhere.
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

public class UMFeedbackService {

	public static void openUmengFeedbackSDK(Context context) {
		Toast.makeText(context, "意见反馈", Toast.LENGTH_SHORT).show();
	}

	public static void setGoBackButtonVisible() {
	}
}
