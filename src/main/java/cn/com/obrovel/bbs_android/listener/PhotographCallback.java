/*
 * Receives a camera result as a full image, a thumbnail and a type string, or a cancel notice.
 */
package cn.com.obrovel.bbs_android.listener;

import android.graphics.Bitmap;

/**
 * 拍照回调
 * 
 */
public interface PhotographCallback
{

	/**
	 * 处理拍照得到的图片
	 */
	public void photographPictureHandle(Bitmap image, Bitmap thumbnail, String type);
	
	public void photographCancel();
}
