/*
 * Static helpers for storage paths, short toasts and screen size.
 */
package cn.com.obrovel.bbs_android.util;

import android.content.Context;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

public class CommonUtil
{
	/**
	 * 判断SD卡是否存在
	 */
	public static boolean hasSDCard()
	{
		String status = Environment.getExternalStorageState();
		// Only the fully mounted state counts, so read-only or absent media return false.
		return status.equals(Environment.MEDIA_MOUNTED);
	}
	
	public static String getRootFilePath()
	{
		// Returned paths end with "/" so file names can be appended directly; without a card the
		// path is the data directory plus "/data/".
		if(hasSDCard())
		{
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		}
		else
		{
			return Environment.getDataDirectory().getAbsolutePath() + "/data/";
		}
	}
	
	public static void showToask(Context context, String tip)
	{
		Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
	}
	
	public static int getScreenWidth(Context context)
	{
		// Reads the default display's size in pixels through the window service.
		WindowManager wm = (WindowManager) context .getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth(); // 屏幕宽度
	}
	
	public static int getScreenHeight(Context context)
	{
		WindowManager wm = (WindowManager) context .getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getHeight();// 屏幕高度
	}
}
