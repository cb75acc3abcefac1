package cn.com.obrovel.bbs_android.listener;

/**
 * 登录成功监听
 * 
 *
 */
public interface OnLoginCompleteListener 
{
	/**
	 * 登录成功回调
	 */
	public void onComplete();
}
