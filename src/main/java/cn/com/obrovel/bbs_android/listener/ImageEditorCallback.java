/*
 * Sets the contract between an image editor and its caller. The caller supplies files, a type and
 * bitmaps, and gets the result through imageEditorOk, imageEditorCancel or imageEditorDelete.
 */
package cn.com.obrovel.bbs_android.listener;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;

/**
 * 图片编辑回调
 * 
 */
public interface ImageEditorCallback
{
	public File imageEditorFile();


	public String imageEditorType();

	/**
	 * 选择图片后相应的动作
	 */
	public void imageEditorOk(String operate, Bitmap bitmap, Bitmap smallBitmap, ImageView imageView, int prefWidth, int prefHeight);
	public File imageEditorFileOrig();

	public Bitmap imageEditorSmallBitmap();
	public Bitmap imageEditorBitmap();
	public void imageEditorCancel();

	public void imageEditorDelete(String operate);
}
