/*
 * Polls a server endpoint on a background thread for two counters, pmnew and noticenew, and keeps
 * them in the public static message and notice fields. It broadcasts Constant.NOTICE_CHANGE when
 * either counter changes. Polling begins only when start is called, and at most one loop runs per
 * process. setMessage and setNotice adjust the counters locally and always broadcast.
 */
package cn.com.obrovel.bbs_android.util;

import android.app.Activity;
import android.content.Intent;

import cn.com.obrovel.bbs_android.BaseActivity;
import cn.obrovel.android.constant.utils.HttpUtil;

import org.json.JSONObject;

/**
 * 
* @ClassName: RoundNotice 
* @Description: 提醒
 */
public class RoundNotice {

	public static int message = 0;
	public static int notice = 0;
	/**
	 * Used as the sender only when BaseActivity.currentActivity is null; it holds the Activity
	 * from the first start call.
	 */
	private static Activity activity;
	
	private static boolean isStart;

	private RoundNotice() {
		
	}
	
	/**
	 * 程序刚启动的时候运行，5分钟查询一次
	 */
	public static synchronized void start(Activity activity) {
		// Because of the synchronized isStart check, later calls start no second thread and keep
		// the first Activity.
		if (!isStart) {
			isStart = true;
			RoundNotice.activity = activity;

			new Thread() {
				public void run() {
					while (true) {
						try {
							String content = HttpUtil.get("http://bbs.forum.example/mobile_home.php?do=new", null, null);
							JSONObject jsonObject = new JSONObject(content);
							// Missing keys count as 0; a body that is not JSON throws and falls
							// into the catch, which waits before retrying.
							int message = jsonObject.optInt("pmnew", 0);
							int notice = jsonObject.optInt("noticenew", 0);

							boolean isChange = false;
							if (message != RoundNotice.message) {
								isChange = true;
							}
							
							if (notice != RoundNotice.notice) {
								isChange = true;
							}
							
							RoundNotice.message = message;
							RoundNotice.notice = notice;
							
							if (isChange) {
								sendBroadcast();
							}

							// 1000 * 60 * 5 is 300000 ms, five minutes between polls.
							Thread.sleep(1000 * 60 * 5);
						} catch (Exception e) {
							// 出错后同样等待5分钟再查询
							try {
								Thread.sleep(1000 * 60 * 5);
							} catch (InterruptedException ie) {
							}
						}
					}
				}
			}.start();
		}
	}

	public static void setMessage(int message) {
		RoundNotice.message = message;
		// Negative values clamp to 0, so moving from 0 to -1 stores 0; the broadcast is sent even
		// when nothing changed.
		if (RoundNotice.message < 0) {
			RoundNotice.message = 0;
		}

		sendBroadcast();
	}
	
	public static void setNotice(int notice) {
		RoundNotice.notice = notice;
		if (RoundNotice.notice < 0) {
			RoundNotice.notice = 0;
		}

		sendBroadcast();
	}

	private static void sendBroadcast() {
		Intent intent = new Intent();
		intent.setAction(Constant.NOTICE_CHANGE);
		if (BaseActivity.currentActivity != null)
			BaseActivity.currentActivity.sendBroadcast(intent);
		else {
			if (activity != null) {
				activity.sendBroadcast(intent);
			}
		}
	}
}
