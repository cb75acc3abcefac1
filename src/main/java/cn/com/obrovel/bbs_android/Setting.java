/*
 * Settings screen activity that shows and changes three on/off switches stored as "true"/"false"
 * strings through StatusUtil, handles forum login and logout, and manages three account bindings:
 * weibo, QQ and qqweibo. The weibo row is first drawn from a cached JSON string and then redrawn
 * from checkBind's asynchronous server reply, which runs again when a bind or login screen
 * returns. The QQ row comes from a cached JSON string and from ThirdWeb.QQ_NICKNAME. The qqweibo
 * row is rebuilt in every onResume from a stored token response and its saved time. Static fields
 * on Login, ThirdWeb and QqWeb act as shared state that this screen both reads and writes.
 */
package cn.com.obrovel.bbs_android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.obrovel.bbs_android.util.StatusUtil;
import cn.com.obrovel.bbs_android.view.IndexBottom;
import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.CheckVersionFinishCallback;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.obrovel.android.constant.utils.BitmapUtil;
import cn.obrovel.android.constant.utils.CheckVersion;
import cn.obrovel.android.constant.utils.HttpUtil;
import cn.obrovel.android.constant.utils.UnitUtil;

import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2Client;
import com.umeng.fb.UMFeedbackService;

import java.net.URLDecoder;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting extends BaseActivity {
	/**
	 * checkBind reads "status" and "binded" from this reply, and reads "sid" and "name" only if
	 * present. The weibo unbind request to BIND reads only "status", where "0" means success.
	 */
	public static final String CHECK_BIND="http://bbs.forum.example/mobile_member.php?mod=weibo";
	public static final String BIND = "http://bbs.forum.example/mobile_member.php?mod=xwbbind&action=del";
	/**
	 * These are request codes for startActivityForResult. onActivityResult runs checkBind again
	 * only for WEIBO_BINGING and WEIBO_LOGIN, and it runs its QQ branch whatever the code.
	 */
	public static final int WEIBO_BINGING = 1;
	public static final int QQ_BINGING = 2;
	public static final int WEIBO_LOGIN = 3;
	private ImageView setting_weibo_next, setting_weibo_relieve, setting_qq_next,
			setting_qq_relieve;
	private LinearLayout qqweiboLayout;
	private ImageView qqweiboNext;
	private TextView qqweiboName;
	private ImageView qqweiboRelieve;
	
	/**
	 * Each of these four fields is overwritten by every checkBind reply that parses. status "0"
	 * means the request succeeded, and binded "1" means bound.
	 */
	private String status = ""; //请求状态
	private String binded = ""; //是否绑定 1：已经绑定 0：未绑定
	private String sid = "";
	private String name = "";//新浪微博昵称
	private TextView weibo_name,qq_name;
	/**
	 * This is set to true only in onResume, when a stored token has not expired. It decides
	 * whether a tap on the qqweibo row unbinds or opens QqWeb.
	 */
	private boolean qqweiboIsBound=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		IndexBottom indexBottom = new IndexBottom(this);
		((LinearLayout) findViewById(R.id.setting_buttom)).addView(indexBottom);

		// The scroll area's width is 20 less than UnitUtil.getScreenWidth returns, and its weight
		// is 1.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				UnitUtil.getScreenWidth(this) - 20,
				LinearLayout.LayoutParams.FILL_PARENT);
		params.weight = 1;
		((LinearLayout) findViewById(R.id.scroll_layout))
				.setLayoutParams(params);
				
		//验证绑定
		checkBind();

		final Button login = (Button) findViewById(R.id.setting_login);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-null Login.user means someone is logged in. Logout only counts as done
				// when HttpUtil.cleanCookie returns true. After that the weibo row and
				// ThirdWeb.WEIBO_USERNAME are cleared along with the user. The button image is
				// also set again in onResume, after the Login screen returns.
				if (Login.user != null) {
					boolean flag = HttpUtil.cleanCookie("http://bbs.forum.example");
					if (flag) {
						Login.user = null;
						login.setBackgroundResource(R.drawable.setting_login);
						Toast.makeText(Setting.this, "注销登录成功...",
								Toast.LENGTH_SHORT).show();
						weibo_name.setText("");
						ThirdWeb.WEIBO_USERNAME = "";
						weibo_name.setVisibility(View.INVISIBLE);
						setting_weibo_next.setVisibility(View.VISIBLE);
						setting_weibo_relieve.setVisibility(View.INVISIBLE);
					} else {
						Toast.makeText(Setting.this, "注销登录失败...",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Intent intent = new Intent(Setting.this, Login.class);
					startActivity(intent);
				}

			}
		});

		final ImageView setting_flow_rate = (ImageView) findViewById(R.id.setting_flow_rate);
		final ImageView setting_post_replay = (ImageView) findViewById(R.id.setting_post_replay);
		final ImageView setting_admin_poerate = (ImageView) findViewById(R.id.setting_admin_poerate);

		// Only the exact value "false" shows the off image. Any other value, including "", keeps
		// the layout's image, and the click handlers treat it as on.
		if ("false".equals(StatusUtil.getFlowRate())) {
			setting_flow_rate.setImageResource(R.drawable.setting_off); // 关
		}

		if ("false".equals(StatusUtil.getPostReplay())) {
			setting_post_replay.setImageResource(R.drawable.setting_off); // 关
		}

		if ("false".equals(StatusUtil.getAdminPoerate())) {
			setting_admin_poerate.setImageResource(R.drawable.setting_off); // 关
		}

		setting_flow_rate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// A stored "false" becomes "true" with the on image. Any other value becomes
				// "false" with the off image. The two switches below follow the same rule.
				if ("false".equals(StatusUtil.getFlowRate())) {
					// 没打开流量模式
					StatusUtil.setFlowRate("true");
					setting_flow_rate.setImageResource(R.drawable.setting_on); // 开
				} else {
					// 关闭打开流量模式
					StatusUtil.setFlowRate("false");
					setting_flow_rate.setImageResource(R.drawable.setting_off); // 关
				}
			}
		});
		setting_post_replay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ("false".equals(StatusUtil.getPostReplay())) {
					StatusUtil.setPostReplay("true");
					setting_post_replay.setImageResource(R.drawable.setting_on); // 开
				} else {
					StatusUtil.setPostReplay("false");
					setting_post_replay.setImageResource(R.drawable.setting_off); // 关
				}

			}
		});

		setting_admin_poerate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ("false".equals(StatusUtil.getAdminPoerate())) {
					StatusUtil.setAdminPoerate("true");
					setting_admin_poerate.setImageResource(R.drawable.setting_on); // 开
				} else {
					StatusUtil.setAdminPoerate("false");
					setting_admin_poerate.setImageResource(R.drawable.setting_off); // 关
				}
			}
		});
		// 绑定QQ微博说明：登录后和未登录状态下都可以绑定
		qqweiboLayout=(LinearLayout) findViewById(R.id.qqweibo_layout);
		qqweiboName=(TextView) findViewById(R.id.qqweibo_name);
		qqweiboNext=(ImageView) findViewById(R.id.setting_qqweibo_next);
		qqweiboRelieve=(ImageView) findViewById(R.id.setting_qqweibo_relieve);
				
		qqweiboLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		//点击按钮处理
		qqweiboLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unbinding qqweibo is local only. It deletes the stored token, clears QqWeb.oAuth
				// and resets the flag, with no server call. Binding clears
				// QqWeb.onLoginCompleteListener before opening QqWeb, and the result is picked up
				// by onResume on return.
				if(qqweiboIsBound){
					StatusUtil.delQQWeibo();
					qqweiboNext.setVisibility(View.VISIBLE);
					qqweiboRelieve.setVisibility(View.GONE);
					qqweiboName.setText("");
					QqWeb.oAuth=null;
					qqweiboIsBound=false;
					Toast.makeText(Setting.this, "解绑成功", Toast.LENGTH_SHORT).show();
				}else{
					QqWeb.onLoginCompleteListener=null;
					Intent intentqq = new Intent(Setting.this, QqWeb.class);
					startActivity(intentqq);
				}
			}
		});

		setting_weibo_next = (ImageView) findViewById(R.id.setting_weibo_next);
		setting_weibo_relieve = (ImageView) findViewById(R.id.setting_weibo_relieve);
		setting_qq_next = (ImageView) findViewById(R.id.setting_qq_next);
		setting_qq_relieve = (ImageView) findViewById(R.id.setting_qq_relieve);
		weibo_name = (TextView) findViewById(R.id.weibo_name);
		qq_name = (TextView) findViewById(R.id.qq_name);

		// The cached reply draws the bound state at once, using the same keys as checkBind. Only
		// status "0" together with binded "1" changes the views. Bad JSON or a missing key throws
		// JSONException and leaves the layout defaults.
		String weibo_cache2=StatusUtil.getWeibo2();//读取用户信息
		if (!weibo_cache2.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(weibo_cache2);
				if ("0".equals(jsonObject.getString("status"))) {// 判断操作是否成功状态信息返回的是0
					if ("1".equals(jsonObject.getString("binded"))) {// 判断是否绑定
						weibo_name.setText(jsonObject.getString("name"));
						weibo_name.setVisibility(View.VISIBLE);
						setting_weibo_next.setVisibility(View.GONE);
						setting_weibo_relieve.setVisibility(View.VISIBLE);

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// 第三方登录已绑定时设置用户名，隐藏下一步按钮，显示解除按钮
		String qq_cache = StatusUtil.getQQ();
		// Any cached JSON that parses and has "qq_nickname" counts as bound. No status field is
		// checked here.
		if (!qq_cache.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(qq_cache);
				qq_name.setText(jsonObject.getString("qq_nickname"));
				qq_name.setVisibility(View.VISIBLE);
				setting_qq_next.setVisibility(View.GONE);
				setting_qq_relieve.setVisibility(View.VISIBLE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		setting_weibo_relieve.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The local weibo cache is deleted before the request is sent. On a "0" reply it
				// is deleted again and StatusUtil.content2 is cleared. Any other status only shows
				// a toast and leaves the views as bound.
				StatusUtil.delWeibo();
				UnBind();
			}

			private void UnBind() {
				JsonDataAsyncTask jdat = JsonDataAsyncTask.getInstance();
				// Each request passes a fresh random UUID string as its key argument.
				jdat.get(new JsonDataAsyncTaskCallback() {

					@Override
					public void jsonDataAsyncTaskFinish(String content, String key) {
						try {
							JSONObject obj = new JSONObject(content);
							String flag = obj.getString("status");
							if (flag.equals("0")) {
								Toast.makeText(Setting.this, "解绑成功", Toast.LENGTH_SHORT).show();
								ThirdWeb.WEIBO_USERNAME="";
								setting_weibo_relieve.setVisibility(View.GONE);
								setting_weibo_next.setVisibility(View.VISIBLE);
								weibo_name.setText("");
								StatusUtil.delWeibo();
								StatusUtil.content2 = "";
							} else
								Toast.makeText(Setting.this, "解绑失败了，请稍后再试试吧！", Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, BIND, null, UUID.randomUUID().toString());
			}
		});

		findViewById(R.id.weibo_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The handler acts only while no weibo name is shown. Logged out, it
						// clears Login.onLoginCompleteListener and opens Login. Logged in, it
						// opens ThirdWeb with loginFlag 2. Both use WEIBO_BINGING, so
						// onActivityResult calls checkBind afterwards.
						if(TextUtils.isEmpty(weibo_name.getText().toString())) {
							// 请先登录论坛
							if (Login.user == null) {
								Login.onLoginCompleteListener = null;
								Toast.makeText(Setting.this, "请您先登录", Toast.LENGTH_SHORT)
										.show();
								Intent intent = new Intent(Setting.this,
										Login.class);
								startActivityForResult(intent, Setting.WEIBO_BINGING);
							} else {
								Intent intent = new Intent(Setting.this,
										ThirdWeb.class);
								ThirdWeb.loginFlag = 2;
								startActivityForResult(intent, Setting.WEIBO_BINGING);
							}
						}
					}
				});

		setting_qq_relieve.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unbinding QQ is local only. Clearing ThirdWeb.QQ_NICKNAME stops onActivityResult
				// from redrawing the row as bound.
				StatusUtil.delQQ();
				ThirdWeb.QQ_NICKNAME = "";
				Toast.makeText(Setting.this, "解绑成功", Toast.LENGTH_SHORT).show();
				setting_qq_next.setVisibility(View.VISIBLE);
				setting_qq_relieve.setVisibility(View.GONE);
				qq_name.setText("");
			}
		});

		
		findViewById(R.id.qq_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//当前用户没有绑定才可以绑定
						if(qq_name.getText().equals("")){
							Intent intent = new Intent(Setting.this,ThirdWeb.class);
							// ThirdWeb.loginFlag is a static field set before the start, to 4 here
							// and to 2 for weibo.
							ThirdWeb.loginFlag = 4;
							startActivityForResult(intent, Setting.QQ_BINGING);
						}
					}
				});

		LinearLayout checkUpdate = (LinearLayout) findViewById(R.id.setting_check_version);
		checkUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The package name and the version URL go to CheckVersion.checkLoad. The notUpdate
				// callback shows an "up to date" dialog, and finish does nothing here.
				CheckVersion.checkLoad(Setting.this,
						"cn.com.obrovel.bbs_android",
						"http://bbs.forum.example/android_version.php",
						new CheckVersionFinishCallback() {
							@Override
							public void finish() {

							}

							@Override
							public void notUpdate() {
								new AlertDialog.Builder(Setting.this)
										.setTitle("爱物论坛").setMessage("当前已是最新版本！")
										.setNegativeButton("确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												}).show();
							}
						});
			}
		});

		// 设置版本号
		TextView version = (TextView) findViewById(R.id.setting_version);
		try {
			PackageManager packManager = getPackageManager();

			PackageInfo packInfo = packManager.getPackageInfo(getPackageName(),
					0);

			// For example, a versionName of 1.2 shows "V1.2". If the package is not found, the
			// exception is ignored and the layout's text stays.
			version.setText("V" + packInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {

		}

		// 设置反馈
		LinearLayout fankui = (LinearLayout) findViewById(R.id.setting_fankui);
		fankui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The feedback screen is opened first, then setGoBackButtonVisible is called.
				UMFeedbackService.openUmengFeedbackSDK(Setting.this);
				UMFeedbackService.setGoBackButtonVisible();
			}
		});

		LinearLayout setting_clean = (LinearLayout) findViewById(R.id.setting_clean);
		setting_clean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BitmapUtil.cleanCache(Setting.this);
			}
		});

		// 帮助
		findViewById(R.id.setting_help).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Setting.this, Help.class);
						startActivity(intent);
					}
				});

		// 应用推荐
		findViewById(R.id.apps_tuijian).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Browser reads the page address and the title from the "param_name_url"
						// and "param_name_title" extras.
						Intent intent = new Intent(Setting.this, Browser.class);
						intent.putExtra(
								"param_name_url",
								"http://push.forum.example/record/recommends?app=android&type=1");
						intent.putExtra("param_name_title", "精彩推荐");
						startActivity(intent);
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode and data are not checked, so a cancelled bind or login still triggers
		// checkBind.
		if(requestCode == WEIBO_BINGING || requestCode == WEIBO_LOGIN ){//新浪微博绑定或者登录返回
			checkBind();
		}
		// This branch runs for every request code, and it only ever shows the QQ row as bound and
		// never clears it.
		if(!ThirdWeb.QQ_NICKNAME.equals("")) {//QQ绑定
			qq_name.setVisibility(View.VISIBLE);
			qq_name.setText(ThirdWeb.QQ_NICKNAME);
			setting_qq_next.setVisibility(View.GONE);
			setting_qq_relieve.setVisibility(View.VISIBLE);
		}
	}	

	@Override
	protected  void onResume() {
		super.onResume();
		// onResume runs after onCreate and after every return from another screen. So the login
		// button image and the qqweibo row are brought up to date each time.
		final Button login = (Button) findViewById(R.id.setting_login);
		if(Login.user!=null){
			login.setBackgroundResource(R.drawable.setting_logout);
		}else{
			login.setBackgroundResource(R.drawable.setting_login);
		}
		
		// 处理QQ微博
		boolean isSetQqName = false;
		String responseData = StatusUtil.getQQWeibo();
		if (!"".equals(responseData)) {
			// The stored response is parsed into the OAuthV2 object returned by QqWeb.getOAuthV2.
			// A false return leaves the row unbound.
			OAuthV2 oa = QqWeb.getOAuthV2();
			boolean b = OAuthV2Client.parseAccessTokenAndOpenId(responseData,
					oa);
			if (b) {
				String eis = oa.getExpiresIn();
				try {
					long eii = Long.parseLong(eis);
					String lt = StatusUtil.getQQWeiboTime();
					if (lt != null && !"".equals(lt)) {
						long ltl = Long.parseLong(lt);
						// The expiry value is in seconds and the saved time in milliseconds. For
						// example, with expires 604800 the limit is 604800000 ms, and a token
						// saved 86400000 ms ago is still valid. A missing saved time, or any parse
						// exception, which is swallowed, leaves the row unbound.
						if (1000 * eii > (System.currentTimeMillis() - ltl)) {
							qqweiboNext.setVisibility(View.GONE);
							qqweiboRelieve.setVisibility(View.VISIBLE);
							// After the response is URL-decoded and split on "&", a part such as
							// "nick=abc" gives "abc", because substring(5) drops the five
							// characters of "nick=".
							String[] responseDatas = URLDecoder.decode(
									responseData).split("&");
							for (String nick : responseDatas) {
								if (nick.startsWith("nick=")) {
									isSetQqName = true;
									qqweiboName.setText(nick.substring(5));
								}
							}
							qqweiboIsBound = true;
						}
					}
				} catch (Exception e) {
				}
			}
		}
		// The name is cleared whenever no nick was found, including when there is no token or it
		// has expired.
		if (!isSetQqName) {
			qqweiboName.setText("");
		}
	}
	
	/**
	 * 验证绑定
	 */
	public void checkBind() {
		// This sends a request through the shared JsonDataAsyncTask instance and returns at once.
		// The callback fills status, binded, sid and name. With status "0" it follows binded, with
		// status "1" it shows a toast, and any other status changes nothing. If "status" or
		// "binded" is missing, getString throws and the views stay as they were.
		JsonDataAsyncTask jdat = JsonDataAsyncTask.getInstance();
		jdat.get(new JsonDataAsyncTaskCallback() {

			public void jsonDataAsyncTaskFinish(String content, String key) {
				try {
					JSONObject obj = new JSONObject(content);
					status = obj.getString("status");
					binded = obj.getString("binded");

					sid = obj.optString("sid","");
					name = obj.optString("name", "");
					
					if("0".equals(status)) {
						if ("1".equals(binded)) {
							ThirdWeb.WEIBO_USERNAME=name;
							weibo_name.setText(name);
							weibo_name.setVisibility(View.VISIBLE);
							setting_weibo_next.setVisibility(View.GONE);
							setting_weibo_relieve.setVisibility(View.VISIBLE);

						} else {
							// Not bound on the server: a name shown from the cache is cleared.
							ThirdWeb.WEIBO_USERNAME = "";
							weibo_name.setText("");
							setting_weibo_next.setVisibility(View.VISIBLE);
							setting_weibo_relieve.setVisibility(View.GONE);
						}
					}else if(status.equals("1")) 
						Toast.makeText(Setting.this, "获取信息失败", Toast.LENGTH_LONG).show();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		},CHECK_BIND, null, UUID.randomUUID().toString());
	}
}
