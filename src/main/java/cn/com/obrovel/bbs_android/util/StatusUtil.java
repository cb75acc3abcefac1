/*
 * Keeps small app settings and cached text in plain files, one value per file, read back with a
 * single readLine. The first-run flags return their stored value and then overwrite it with
 * "false", so each one reports "true" once. The flowRate, postReplay and adminPoerate settings
 * load lazily into static fields, and their setters update the field and the file together. The
 * cache methods write, read and delete raw strings. getWeibo2 hands a request to
 * JsonDataAsyncTask, and its callback stores the reply in content2.
 */
package cn.com.obrovel.bbs_android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.obrovel.bbs_android.Login;
import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.UUID;

/**
 * 
 * @ClassName: StatusUtil
 * @Description: 状态工具
 */
public class StatusUtil {

	/**
	 * These three flags use absolute paths under the app's data directory, while the settings and
	 * caches below live under Constant.APP_DIR.
	 */
	private static final String IS_FIRST_HOME_FLAG = "/data/data/cn.com.obrovel.bbs_android/is_first_home_flag";
	private static final String IS_FIRST_LIST_FLAG = "/data/data/cn.com.obrovel.bbs_android/is_first_list_flag";
	private static final String IS_FIRST_DETAIL_FLAG = "/data/data/cn.com.obrovel.bbs_android/is_first_detail_flag";

	/**
	 * Despite the DIR suffix, this and QQ_CACHE_DIR are used as plain file paths, written and read
	 * directly.
	 */
	private static final String WEIBO_CACHE_DIR = Constant.APP_DIR + "/weibo";
	private static final String QQ_CACHE_DIR = Constant.APP_DIR + "/qq";

	private static final String QQWEIBO_CACHE = Constant.APP_DIR + "/qq_weibo";
	private static final String QQWEIBO_TIME_CACHE = Constant.APP_DIR + "/qq_weibo_time";

	/**
	 * Cached flowRate setting; null means not loaded yet, and both getFlowRate overloads fill it
	 * from FLOW_RATE_FLAG on first use.
	 */
	private static String flowRate;

	private static final String FLOW_RATE_FLAG = Constant.APP_DIR + "/flow_rate_flag";
	private static final String POST_REPLAY_FLAG = Constant.APP_DIR + "/post_replay_flag";
	private static final String ADMIN_POERATE_FLAG = Constant.APP_DIR + "/admin_poerate_flag";

	/**
	 * Flags are stored in the files and returned as these exact strings, so callers compare text
	 * rather than booleans.
	 */
	public static final String falseStr = "false";
	public static final String trueStr = "true";
	
	public static String isFirstHome() {
		// Starts at "true", so a missing or unreadable flag file counts as the first visit.
		String flag = trueStr;
		try {
			File f = new File(IS_FIRST_HOME_FLAG);
			Reader fr = new FileReader(f);
			BufferedReader br = new BufferedReader(fr);
			flag = br.readLine();

			// An empty file makes readLine return null, which also maps back to "true".
			if (flag == null || "".equals(flag)) {
				flag = trueStr;
			}
			br.close();
			fr.close();
		} catch (Exception e) {

		}

		// The write runs whether or not the read worked. So the first call returns "true" and
		// later calls return "false", as long as the file can be written; if it can never be
		// written or read, every call returns "true".
		try {
			File f = new File(IS_FIRST_HOME_FLAG);
			Writer fw = new FileWriter(f);
			fw.write(falseStr);
			fw.close();
		} catch (Exception e) {

		}

		return flag;
	}

	public static String isFirstList() {
		// Same read-then-mark sequence as isFirstHome, on its own flag file.
		String flag = trueStr;
		try {
			File f = new File(IS_FIRST_LIST_FLAG);
			Reader fr = new FileReader(f);
			BufferedReader br = new BufferedReader(fr);
			flag = br.readLine();

			if (flag == null || "".equals(flag)) {
				flag = trueStr;
			}
			br.close();
			fr.close();
		} catch (Exception e) {
		}

		try {
			File f = new File(IS_FIRST_LIST_FLAG);
			Writer fw = new FileWriter(f);
			fw.write(falseStr);
			fw.close();
		} catch (Exception e) {

		}

		return flag;
	}

	public static String isFirstDetail() {
		// Same read-then-mark sequence as isFirstHome, on the detail flag file.
		String flag = trueStr;
		try {
			File f = new File(IS_FIRST_DETAIL_FLAG);
			Reader fr = new FileReader(f);
			BufferedReader br = new BufferedReader(fr);
			flag = br.readLine();

			if (flag == null || "".equals(flag)) {
				flag = trueStr;
			}
			br.close();
			fr.close();
		} catch (Exception e) {

		}

		try {
			File f = new File(IS_FIRST_DETAIL_FLAG);
			Writer fw = new FileWriter(f);
			fw.write(falseStr);
			fw.close();
		} catch (Exception e) {

		}

		return flag;
	}

	public static String getFlowRate() {
		// The file is read only while the field is null, so after the first load or any
		// setFlowRate the in-memory value wins even if the file changes later.
		if (flowRate == null) {
			flowRate = trueStr;

			try {
				File f = new File(FLOW_RATE_FLAG);
				Reader fr = new FileReader(f);
				BufferedReader br = new BufferedReader(fr);
				flowRate = br.readLine();

				if (flowRate == null || "".equals(flowRate)) {
					flowRate = trueStr;
				}

				br.close();
				fr.close();
			} catch (Exception e) {

			}
		}

		return flowRate;
	}

	public static String getFlowRate(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A connected Wi-Fi network returns "false" at once, without reading or changing the
		// cached setting; otherwise this behaves like getFlowRate().
		if (wifi != null && wifi.isConnected()) {
			return falseStr;
		}

		if (flowRate == null) {
			flowRate = trueStr;

			try {
				File f = new File(FLOW_RATE_FLAG);
				Reader fr = new FileReader(f);
				BufferedReader br = new BufferedReader(fr);
				flowRate = br.readLine();

				if (flowRate == null || "".equals(flowRate)) {
					flowRate = trueStr;
				}

				br.close();
				fr.close();
			} catch (Exception e) {

			}
		}

		return flowRate;
	}

	public static void setFlowRate(String flowRate) {
		// Memory is set before the file is written, so a failed write still changes the value for
		// this process. setFlowRate(null) stores null, and new FileWriter has already emptied the
		// file before write throws. The next get therefore reloads and returns "true".
		StatusUtil.flowRate = flowRate;
		try {
			File f = new File(FLOW_RATE_FLAG);
			Writer fw = new FileWriter(f);
			fw.write(flowRate);
			fw.close();
		} catch (Exception e) {
		}
	}

	private static String postReplay;

	public static String getPostReplay() {
		// Lazy load with the same defaults as getFlowRate: a missing, unreadable or empty file
		// gives "true".
		if (postReplay == null) {
			postReplay = trueStr;

			try {
				File f = new File(POST_REPLAY_FLAG);
				Reader fr = new FileReader(f);
				BufferedReader br = new BufferedReader(fr);
				postReplay = br.readLine();

				if (postReplay == null || "".equals(postReplay)) {
					postReplay = trueStr;
				}
				br.close();
				fr.close();
			} catch (Exception e) {

			}
		}

		return postReplay;
	}

	public static void setPostReplay(String postReplay) {
		// Same memory-first write as setFlowRate, so the getter reflects the new value even if the
		// file write fails.
		StatusUtil.postReplay = postReplay;
		try {
			File f = new File(POST_REPLAY_FLAG);
			Writer fw = new FileWriter(f);
			fw.write(postReplay);
			fw.close();
		} catch (Exception e) {
		}
	}

	private static String adminPoerate;

	public static String getAdminPoerate() {
		// Lazy load with the same defaults and caching as getPostReplay.
		if (adminPoerate == null) {
			adminPoerate = trueStr;

			try {
				File f = new File(ADMIN_POERATE_FLAG);
				Reader fr = new FileReader(f);
				BufferedReader br = new BufferedReader(fr);
				adminPoerate = br.readLine();

				if (adminPoerate == null || "".equals(adminPoerate)) {
					adminPoerate = trueStr;
				}
				br.close();
				fr.close();
			} catch (Exception e) {

			}
		}

		return adminPoerate;
	}

	public static void setAdminPoerate(String adminPoerate) {
		// Same memory-first write as setFlowRate.
		StatusUtil.adminPoerate = adminPoerate;
		try {
			File f = new File(ADMIN_POERATE_FLAG);
			Writer fw = new FileWriter(f);
			fw.write(adminPoerate);
			fw.close();
		} catch (Exception e) {
		}
	}

	/**
	 * 
	 * @Title: cacheWeibo
	 * @Description: 缓存微薄
	 * @param content
	 */
	public static void cacheWeibo(String content) {
		File cachefile = new File(WEIBO_CACHE_DIR);
		try {
			// FileWriter replaces earlier content, but getWeibo reads back only the first line, so
			// text containing a newline is cut there.
			Writer fw = new FileWriter(cachefile);
			fw.write(content);
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @Title: getWeibo
	 * @Description: 获取缓存的微博
	 * @return String
	 */
	public static String getWeibo() {
		// Returns "" when the file is absent, but null when it exists and is empty, because
		// readLine returns null there.
		String content = "";
		File jrdpFile = new File(WEIBO_CACHE_DIR);
		if (jrdpFile.exists()) {
			try {
				Reader fr = new FileReader(jrdpFile);
				BufferedReader br = new BufferedReader(fr);
				content = br.readLine();
				br.close();
				fr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return content;
	}
	
	/**
	 * Written by the getWeibo2 callback and read on every getWeibo2 call; it starts as "".
	 */
	public static String content2 = "";
	
	/**
	 * 
	 * @Title: getWeibo2 
	 * @Description: 获取用微薄信息
	 * @return String
	 */
	public static String getWeibo2(){
		// Without a logged-in user, no request is made and "" is returned.
		if (Login.user == null) {
			return "";
		}
		// Whether content2 already holds this request's reply when the method returns depends on
		// when the callback runs. Until any callback has run, the return value is the initial "".
		JsonDataAsyncTask jdat = JsonDataAsyncTask.getInstance();
		jdat.get(new JsonDataAsyncTaskCallback() {
			
			@Override
			public void jsonDataAsyncTaskFinish(String content, String key) {
				content2 = content;
			}
		}, "http://bbs.forum.example/mobile_member.php?mod=weibo", null, UUID.randomUUID().toString());
		return content2;
	}

	public static String getQQ() {
		// Same read-back rules as getWeibo: "" for a missing file, null for an empty one,
		// otherwise the first line.
		String content = "";
		File jrdpFile = new File(QQ_CACHE_DIR);
		if (jrdpFile.exists()) {
			try {
				Reader fr = new FileReader(jrdpFile);
				BufferedReader br = new BufferedReader(fr);
				content = br.readLine();
				br.close();
				fr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return content;
	}
	
	/**
	 * 
	 * @Title: delWeibo
	 * @Description: 删除缓存的微博
	 */
	public static void delWeibo() {
		File cachefile = new File(WEIBO_CACHE_DIR);
		try {
			// File.delete reports failure by returning false rather than throwing, and the result
			// is ignored, so deleting an absent cache does nothing.
			cachefile.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void cacheQQ(String content) {
		File cachefile = new File(QQ_CACHE_DIR);
		try {
			// Null content throws inside write after FileWriter has already emptied the file,
			// leaving an empty cache that getQQ reads as null.
			Writer fw = new FileWriter(cachefile);
			fw.write(content);
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void delQQ() {
		File cachefile = new File(QQ_CACHE_DIR);
		try {
			cachefile.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @Title: getQQWeibo
	 * @Description: 获取缓存的QQ微博
	 * @return String
	 */
	public static String getQQWeibo() {
		// Same read-back rules as getWeibo, on the QQWEIBO_CACHE file.
		String content = "";
		File jrdpFile = new File(QQWEIBO_CACHE);
		if (jrdpFile.exists()) {
			try {
				Reader fr = new FileReader(jrdpFile);
				BufferedReader br = new BufferedReader(fr);
				content = br.readLine();
				br.close();
				fr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return content;
	}

	/**
	 * 
	 * @Title: cacheQQWeibo
	 * @Description: 缓存QQWeibo
	 * @param content
	 */
	public static void cacheQQWeibo(String content) {
		File cachefile = new File(QQWEIBO_CACHE);
		try {
			// Overwrites the whole file; only its first line comes back through getQQWeibo.
			Writer fw = new FileWriter(cachefile);
			fw.write(content);
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @Title: delQQWeibo
	 * @Description: 删除缓存的QQ微博
	 */
	public static void delQQWeibo() {
		File cachefile = new File(QQWEIBO_CACHE);
		// Same ignored delete result as delWeibo.
		try {
			cachefile.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @Title: getQQWeiboTime
	 * @Description: 获取QQWeiboTime
	 * @return String
	 */
	public static String getQQWeiboTime() {
		// Same read-back rules as getWeibo; the stored time string is returned as written, without
		// parsing.
		String content = "";
		File jrdpFile = new File(QQWEIBO_TIME_CACHE);
		if (jrdpFile.exists()) {
			try {
				Reader fr = new FileReader(jrdpFile);
				BufferedReader br = new BufferedReader(fr);
				content = br.readLine();
				br.close();
				fr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return content;
	}

	/**
	 * 
	 * @Title: cacheQQWeiboTime
	 * @Description: 缓存QQWeiboTime
	 * @param content
	 */
	public static void cacheQQWeiboTime(String content) {
		File cachefile = new File(QQWEIBO_TIME_CACHE);
		try {
			// Overwrites the previous time string with content exactly as given.
			Writer fw = new FileWriter(cachefile);
			fw.write(content);
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
