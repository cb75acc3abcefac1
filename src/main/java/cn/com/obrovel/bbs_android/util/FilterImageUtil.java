/*
 * Applies color-matrix filters, square crops and rotations to bitmaps, drawing the result into a
 * new bitmap and never onto the source. The static float arrays are ready-made 4x5 color matrices:
 * callers fetch them through the getters and pass them to getFilterBitmap(Bitmap, float[]). That
 * method wraps the array in a ColorMatrixColorFilter on the Paint used to redraw the source. Every
 * operation catches Exception and returns null instead of throwing, so callers must check the
 * result for null.
 */
package cn.com.obrovel.bbs_android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * 
* @ClassName: FilterImageUtil 
* @Description: 滤镜工具
 */
public class FilterImageUtil {

	/**
	 * Each array is a row-major 4x5 ColorMatrix. Row i gives output R, G, B or A as a weighted sum
	 * of input R, G, B and A, plus the fifth entry as an offset, and Android clamps each result to
	 * 0..255. Here the color rows are identity with offset -20, so a pixel (100, 150, 200, alpha
	 * 255) becomes (80, 130, 180, 255), and a channel at 10 clamps to 0.
	 */
	private static float[] lomo = new float[] { 1, 0, 0, 0, -20, 0, 1, 0, 0,
		       -20, 0, 0, 1, 0, -20, 0, 0, 0, 1, 0 };
	/**
	 * Like the other mixed matrices below, each color row blends all three input channels and adds
	 * its own offset, while the last row 0,0,0,1,0 keeps alpha unchanged in every array of this
	 * class.
	 */
	private static float[] fenhongjiaren = new float[] { 0.7639773f, 0.65601224f,
		       -0.62210745f, 0, 44.47187f, -0.03488636f, 1.4553924f,
		       -0.51673555f, 0, 22.87941f, 0.027329544f, 0.42145658f,
		       0.502376f, 0, 9.442284f, 0, 0, 0, 1, 0 };
	private static float[] danya = new float[] { 1.1513935f, 0.08291648f, -0.19416015f,
		       0, -11.048424f, 0.37036645f, 0.80703217f, -0.16949792f, 0,
		       -10.830566f, 0.22224873f, 0.47049007f, 0.31310365f, 0, -10.900932f,
		       0, 0, 0, 1, 0 };
	private static float[] hdr = new float[] { 0.823788f, 0.78399134f, -0.44360155f, 0,
		       -31.581741f, -0.13440305f, 1.3121773f, 0.04376837f, 0, -41.160618f,
		       -0.21386395f, 0.7225091f, 0.5722059f, 0, -21.690575f, 0, 0, 0, 1,
		       0 };
	private static float[] abaose = new float[] { 0.9492869f, -0.4340714f, 0.46895486f, 0,
		       7.6761913f, 0.014041447f, 0.97475374f, -0.0005715342f, 0,
		       4.9345965f, -0.33921677f, 1.4886928f, -0.15623267f, 0, 4.8142557f,
		       0, 0, 0, 1, 0 };
	private static float[] getefeng = new float[] { 1.1644026f, 0.8739491f, -0.7338333f, 0,
		       -72.88602f, -0.4357869f, 2.28226f, -0.75026023f, 0, -14.68177f,
		       0.20846567f, -1.0304519f, 2.4240305f, 0, -99.941315f, 0, 0, 0, 1, 0 };
	private static float[] fugu = new float[] { 1.236955f, -0.031540863f, -0.15927766f, 0,
		       -7.623558f, -0.007527433f, 1.4493241f, -0.52021986f, 0,
		       6.4063864f, -0.1468733f, 0.27413636f, 0.44115707f, 0, 50.689857f,
		       0, 0, 0, 1, 0 };
	/**
	 * Identity with offset +20 on R, G and B, the opposite shift to lomo; a channel above 235
	 * clamps to 255.
	 */
	private static float[] rouguang = new float[] { 1, 0, 0, 0, 20, 0, 1, 0, 0,
		       20, 0, 0, 1, 0, 20, 0, 0, 0, 1, 0 };
	/**
	 * All three color rows carry the same weights and zero offsets, so output R, G and B are
	 * always equal and the image turns gray while alpha is kept.
	 */
	private static float[] heibaise = new float[] {  0.3086F,0.6094F,0.082F,0,0,
			 0.3086F,0.6094F,0.082F,0,0,
			 0.3086F,0.6094F,0.082F,0,0,
			    0f,0f,0f,1f,0};
	/**
	 * Exact identity matrix; passing it to getFilterBitmap yields an ARGB_8888 copy with unchanged
	 * colors.
	 */
	private static float[] artwork = new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0,
		       0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };

	/**
	 * 
	 * @Title: getFilterBitmap 
	 * @Description: 获取滤镜照片
	 * @param bitmap
	 * @param matrix
	 * @return Bitmap
	 */
	public static Bitmap getFilterBitmap(Bitmap bitmap,float[] matrix){
		Bitmap newb=null;
		try{
			// The color filter set on this Paint is what recolors each source pixel as it is drawn
			// onto the new bitmap.
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			ColorMatrix cm = new ColorMatrix();
			cm.set(matrix);//调用接口中表示图像的float[]数组   
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
			paint.setColorFilter(filter);//最重要的一步，          

			// The output is ARGB_8888 whatever the source config, so every pixel takes four bytes;
			// a 1000x800 source needs 3,200,000 bytes here.
			newb = Bitmap.createBitmap(bitmap.getWidth(),
			bitmap.getHeight(), Bitmap.Config.ARGB_8888); // 创建一个新的和SRC长度宽度一样的位图       

			Canvas cv = new Canvas(newb);        

			// Drawing at 0,0 onto a canvas of identical size maps every source pixel to the same
			// position in the output.
			cv.drawBitmap(bitmap, 0, 0, paint);   
		}catch(Exception e){
			// Any failure, including a null bitmap failing at getWidth, ends in a null return
			// rather than a partly drawn bitmap.
			newb = null;
		}
		return newb;
	}


	/**
	 * 
	 * @Title: getFilterBitmap 
	 * @Description: 截取照片
	 * @param bitmap
	 * @param keepLengthPixels
	 * @param keepX
	 * @param keepY
	 * @return Bitmap
	 */
	public static Bitmap getFilterBitmap(Bitmap bitmap,int keepLengthPixels,int keepX,int keepY){
		// Despite sharing the filter method's name, this overload applies no color filter; it
		// crops a keepLengthPixels square whose top-left corner is (keepX, keepY) in the source.
		Bitmap newb=null;
		try{
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);      

			// A zero or negative side length makes createBitmap throw, and the catch turns that
			// into a null result.
			newb = Bitmap.createBitmap(keepLengthPixels,keepLengthPixels, Bitmap.Config.ARGB_8888); // 创建一个边长为keepLengthPixels的正方形位图       

			Canvas cv = new Canvas(newb);        

			// Shifting the source by (-keepX, -keepY) puts source pixel (keepX, keepY) at the
			// output origin. With side 100, keepX 30 and keepY 50, the output shows source columns
			// 30..129 and rows 50..149, and any part of that square past the source edge is not
			// drawn.
			cv.drawBitmap(bitmap, 0-keepX, 0-keepY, paint);  
		}catch(Exception e){
			newb = null;
		}
		return newb;
	}

	/**
	 * 
	 * @Title: clockwise90 
	 * @Description: 顺时针旋转90度
	 * @param bitmap
	 * @return Bitmap
	 */
	public static Bitmap clockwise90(Bitmap bitmap) { 
		Bitmap resizedBitmap= null;
		try{
			// Rotating by 90 degrees swaps width and height, so a 100x50 source becomes 50x100;
			// the true argument to createBitmap turns on filtering while the matrix is applied.
			Matrix matrix = new Matrix(); 
			matrix.postRotate(90);  
			resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); 
		}catch(Exception e){

		}
		// The empty catch leaves resizedBitmap null, so a null source or a failed allocation gives
		// null.
		return resizedBitmap; 		
	}
	
	/**
	 * 
	 * @Title: counterclockwise90 
	 * @Description: 逆时针旋转90度
	 * @param bitmap
	 * @return Bitmap
	 */
	public static Bitmap counterclockwise90(Bitmap bitmap) { 
		Bitmap resizedBitmap= null;
		try{
			Matrix matrix = new Matrix(); 
			// 270 degrees clockwise equals 90 degrees counterclockwise, with the same width and
			// height swap as clockwise90.
			matrix.postRotate(270);  
			resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); 
		}catch(Exception e){

		}
		return resizedBitmap; 		
	}
	
	/**
	 * 
	 * @Title: clockwise 
	 * @Description: 顺时针旋转指定角度
	 * @param bitmap
	 * @param angle
	 * @return Bitmap
	 */
	public static Bitmap clockwise(Bitmap bitmap,int angle) { 
		Bitmap resizedBitmap= null;
		try{
			Matrix matrix = new Matrix(); 
			// For angles that are not multiples of 90, the output grows to the bounding box of the
			// rotated image. For example, a 100x50 source at 45 degrees needs about 106x106 (70.7
			// + 35.4 each way); negative angles turn the other way.
			matrix.postRotate(angle);  
			resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); 
		}catch(Exception e){

		}
		return resizedBitmap; 		
	}

	/**
	 * Each getter hands out the live static array, so writing into it changes that filter for
	 * every later getFilterBitmap call.
	 */
	public static float[] getLomo() {
		return lomo;
	}

	/**
	 * Each setter replaces the shared array for the whole process; a replacement must keep the
	 * same 20-value 4x5 layout to act as a color matrix.
	 */
	public static void setLomo(float[] lomo) {
		FilterImageUtil.lomo = lomo;
	}

	public static float[] getFenhongjiaren() {
		return fenhongjiaren;
	}

	public static void setFenhongjiaren(float[] fenhongjiaren) {
		FilterImageUtil.fenhongjiaren = fenhongjiaren;
	}

	public static float[] getDanya() {
		return danya;
	}

	public static void setDanya(float[] danya) {
		FilterImageUtil.danya = danya;
	}

	public static float[] getHdr() {
		return hdr;
	}

	public static void setHdr(float[] hdr) {
		FilterImageUtil.hdr = hdr;
	}

	public static float[] getAbaose() {
		return abaose;
	}

	public static void setAbaose(float[] abaose) {
		FilterImageUtil.abaose = abaose;
	}

	public static float[] getGetefeng() {
		return getefeng;
	}

	public static void setGetefeng(float[] getefeng) {
		FilterImageUtil.getefeng = getefeng;
	}

	public static float[] getFugu() {
		return fugu;
	}

	public static void setFugu(float[] fugu) {
		FilterImageUtil.fugu = fugu;
	}

	public static float[] getRouguang() {
		return rouguang;
	}

	public static void setRouguang(float[] rouguang) {
		FilterImageUtil.rouguang = rouguang;
	}

	public static float[] getHeibaise() {
		return heibaise;
	}

	public static void setHeibaise(float[] heibaise) {
		FilterImageUtil.heibaise = heibaise;
	}

	public static float[] getArtwork() {
		return artwork;
	}

	public static void setArtwork(float[] artwork) {
		FilterImageUtil.artwork = artwork;
	}
	
}
