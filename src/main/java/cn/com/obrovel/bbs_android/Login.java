/*
 * Login form. It checks that both fields are filled and posts mod=logging and action=login to
 * mobile_member.php. On status "0" it builds the static user from the answer, runs the waiting
 * onLoginCompleteListener once and closes the screen. Any other status shows the server's message,
 * and an unreadable answer shows a network error, leaving the form open.
 */
package cn.com.obrovel.bbs_android;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.obrovel.bbs_android.entity.User;
import cn.com.obrovel.bbs_android.listener.OnLoginCompleteListener;
import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 登录. The answer's session cookie is kept by HttpUtil for all the forum's hosts.
 */
public class Login extends BaseActivity {
	private static final String LOGIN_URL = "http://bbs.forum.example/mobile_member.php";

	/** The logged-in user; null when logged out. */
	public static User user;
	/** Called after a successful login, once user is set. */
	public static OnLoginCompleteListener onLoginCompleteListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		final EditText username = (EditText) findViewById(R.id.login_username);
		final EditText password = (EditText) findViewById(R.id.login_password);

		findViewById(R.id.login_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the name is trimmed; spaces in the password are sent as typed.
				String name = username.getText().toString().trim();
				String pass = password.getText().toString();
				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pass)) {
					Toast.makeText(Login.this, "请输入用户名和密码", Toast.LENGTH_SHORT).show();
					return;
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("mod", "logging");
				map.put("action", "login");
				map.put("username", name);
				map.put("password", pass);
				loadShow("正在登录...");
				JsonDataAsyncTask.getInstance().post(new JsonDataAsyncTaskCallback() {
					@Override
					public void jsonDataAsyncTaskFinish(String content, String key) {
						loadHide();
						try {
							JSONObject json = new JSONObject(content);
							// A missing status reads as "" and counts as a failure.
							if (!"0".equals(json.optString("status"))) {
								Toast.makeText(Login.this, json.optString("message"), Toast.LENGTH_SHORT).show();
								return;
							}
							// user is replaced only after a successful answer parses; a failure
							// keeps the previous user.
							user = new User(json);
						} catch (Exception e) {
							Toast.makeText(Login.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
							return;
						}
						Toast.makeText(Login.this, "登录成功", Toast.LENGTH_SHORT).show();
						if (onLoginCompleteListener != null) {
							onLoginCompleteListener.onComplete();
							// Cleared after the call, so the listener fires only for this login.
							onLoginCompleteListener = null;
						}
						finish();
					}
				}, LOGIN_URL, map, UUID.randomUUID().toString());
			}
		});
	}
}
