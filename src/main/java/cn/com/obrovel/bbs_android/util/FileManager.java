/*
 * Builds the app's file-save path under CommonUtil's root. The SD-card branch ends with a slash;
 * the other branch does not.
 */
package cn.com.obrovel.bbs_android.util;

/**
 * 管理app路径信息
 * 
 * @ClassName FileManager
 * 
 */
public class FileManager {

	/**
	 * 保存文件的路径
	 */
	public static String getSaveFilePath() {
		return CommonUtil.hasSDCard() ? CommonUtil.getRootFilePath()
				+ "com.geniuseoe2012/files/"
				: CommonUtil.getRootFilePath() + "com.geniuseoe2012/files";
	}
}
