package cn.com.obrovel.bbs_android;

import android.os.Bundle;

import cn.com.obrovel.bbs_android.entity.User;
import cn.com.obrovel.bbs_android.listener.OnLoginCompleteListener;

/**
 * 登录.
 * Skeleton: its screen is written by its own issue.
 */
public class Login extends BaseActivity {

	/** The logged-in user; null when logged out. */
	public static User user;
	/** Called after a successful login, once user is set. */
	public static OnLoginCompleteListener onLoginCompleteListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
