/*
 * Shows one forum thread in one of two modes that share the bottom bar, page list and share
 * dialog: a row of full-screen step views slid sideways (shouZuoFlag 1), or paged HTML in a
 * WebView (any other value). In step mode onCreate fetches the thread's JSON, adds one ShouzuoView
 * per post with non-empty contents to shouzuoContent and counts them in imageCount. The buttons
 * and pickers then post message 3, COMMENT or 4 to handler, which updates currentCount and
 * currentMargin and starts a changeTask thread; that thread posts ten margin values to handler1 to
 * animate the row. isChange blocks a new slide until the running one has ended. In web mode the
 * same buttons change currentpage and reload webUrl with a page parameter, and the WebViewClient
 * sends every clicked link to another activity.
 */
package cn.com.obrovel.bbs_android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.obrovel.bbs_android.listener.OnLoginCompleteListener;
import cn.com.obrovel.bbs_android.util.Constant;
import cn.com.obrovel.bbs_android.util.StatusUtil;
import cn.com.obrovel.bbs_android.view.ShouzuoView;
import cn.com.obrovel.bbs_android.view.ShouzuoView1;
import cn.obrovel.android.constant.async.ImageAsyncTask;
import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.ImageAsyncTaskCallback;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.obrovel.android.constant.utils.HttpUtil;
import cn.obrovel.android.constant.utils.JumpAnimation;
import cn.obrovel.android.constant.utils.UnitUtil;
import cn.obrovel.android.constant.utils.ViewHideShow;
import cn.obrovel.android.constant.utils.WeiboUtil;

import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2Client;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailPostsShouzuo extends BaseActivity {
	
	private String webUrl;
	static final int pageSize = 20;
	TextView page_input;
	private ListView page_list;
	ImageView shoucang;
	
	String favorite;
	String favid;
	
	private BaseAdapter adapter;
	private LinearLayout shouzuoContent;
	
	/**
	 * Screen width in pixels, read once in onCreate; each slide moves the row by exactly this many
	 * pixels per step.
	 */
	private int width;
	/**
	 * Left margin of shouzuoContent, kept as -(currentCount - 1) * width, so step 3 on a 720 px
	 * screen sits at -1440.
	 */
	private int currentMargin = 0;
	
	/**
	 * Number of steps that have a view, counted while parsing; it is the upper bound for
	 * currentCount and toCount.
	 */
	private int imageCount = 0;
	/**
	 * 1-based index of the step now on screen.
	 */
	private int currentCount = 1;
	/**
	 * 1-based target for message 4, written by the grid picker and the page list before they send
	 * that message.
	 */
	private int toCount = 1;
	/**
	 * True while a changeTask runs; it is set on the main thread before the thread starts and
	 * cleared by that thread, so taps during a slide are dropped.
	 */
	private boolean isChange = false;
	
	private final static int BUZHOU = 1;
	private final static int COMMENT = 2;
	
	private LinearLayout loading;
	private WebView mWebview;
	
	/*** 分享 **/
	String share_pic_url;
	String share_title;
	
	int totalpage;
	/**
	 * Receives navigation messages: 3 moves one step forward, COMMENT moves one step back and 4
	 * jumps to toCount. Each case does nothing while a slide is running or when the target lies
	 * outside 1..imageCount.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 3) {
				if (!isChange && currentCount + 1 <= imageCount) {
					isChange = true;
					currentCount++;
					new changeTask(currentMargin, currentMargin - width).start();
					currentMargin -= width;
					page_input.setText(currentCount + "/" + imageCount);
				}
			} else if (msg.what == COMMENT) {
				if (!isChange && currentCount - 1 >= 1) {
					isChange = true;
					currentCount--;
					new changeTask(currentMargin, currentMargin + width).start();
					currentMargin += width;
					page_input.setText(currentCount + "/" + imageCount);
				}
			} else if (msg.what == 4) {
				// Jump case: from currentCount 5 to toCount 2 on a 720 px screen the margin moves
				// by 720 * (5 - 2) = 2160, from -2880 to -720, the margin of step 2.
				if (!isChange && toCount >=1 && toCount <= imageCount) {
					isChange = true;
					new changeTask(currentMargin, currentMargin + width * (currentCount - toCount)).start();
					currentMargin += width * (currentCount - toCount);
					currentCount = toCount;
					page_input.setText(currentCount + "/" + imageCount);
				}
			}
		}
	};
	
	/**
	 * Runs on the main thread and applies the margin that changeTask sends as msg.what; negative
	 * values shift the row to the left.
	 */
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			// The margin travels in Message.what, so it must fit in an int; layout params are
			// rebuilt for every frame.
			layoutParams.leftMargin = msg.what;
			shouzuoContent.setLayoutParams(layoutParams);
		}
	};
	
	String tid;
	/**
	 * Contents array of each shown step, in the same order as the views, so the grid picker can
	 * build thumbnails that match the step numbers.
	 */
	private List<JSONArray> shouzuoJSONArrayList = new ArrayList<JSONArray>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The web mode (DetailPosts, shouZuoFlag 0) builds its own screen on this class's handlers.
		if (shouZuoFlag != 1) {return;}
		setContentView(R.layout.post_detail_shouzuo);
		tid = getIntent().getStringExtra("detail_posts_id");
	
		page_input = (TextView) findViewById(R.id.shouzuo_page_input);
		shoucang = (ImageView) findViewById(R.id.shouzuo_shoucang);
		shouzuoContent = (LinearLayout) findViewById(R.id.shouzuo_content);
		width = UnitUtil.getScreenWidth(this);
		
		loadShow();
		// The JSON request runs asynchronously, so the bottom bar and WebView are wired below
		// before any step view exists; a random UUID is the key of the request.
		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
			@Override
			public void jsonDataAsyncTaskFinish(String content, String key) {
				try {
					JSONObject josnObject = new JSONObject(content);
					try {
						// A missing or zero totalpage is raised to 1 so page labels never show 0
						// as the last page.
						totalpage = josnObject.optInt("totalpage");
						// The header fields sit in their own try block, so a failure there still
						// lets the posts below be parsed.
						if (totalpage < 1) {totalpage = 1;}
						share_title = josnObject.optString("share");
						share_pic_url = josnObject.optString("pic1");
						// optString gives "" for a missing key; that value matches neither branch,
						// leaves the icon unchanged, and a later click treats it as an add.
						favorite = josnObject.optString("favorite");
						if (favorite.equals("0")) {
							shoucang.setImageResource(R.drawable.noshoucang);
						} else if (favorite.equals("1")) {
							shoucang.setImageResource(R.drawable.shoucang);
							favid = josnObject.optString("favid");
						}
						shoucang();
					} catch (Exception e) {}
					
					// Posts whose contents array is missing or empty are skipped without taking a
					// number, so step numbers stay contiguous; an exception in one post drops only
					// that post.
					JSONArray jsonArray = josnObject.optJSONArray("posts");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							try {
								JSONObject jsondata = jsonArray.optJSONObject(i);
								JSONArray ja = jsondata.optJSONArray("contents");
								if (ja != null && ja.length() > 0) {
									// imageCount + 1 is the 1-based number of this step, passed
									// before the counter is incremented.
									ShouzuoView sv = new ShouzuoView(DetailPostsShouzuo.this, ja , handler, imageCount + 1);
									shouzuoJSONArrayList.add(ja);
									shouzuoContent.addView(sv);
									imageCount++;
								}
							} catch (Exception e2) {}
						}
						
						// Only runs when posts is non-empty; with no posts the label and the step
						// list stay empty.
						page_input.setText(currentCount + "/" + imageCount);
						for (int i = 0; i < imageCount; i++) {
							mListItems.add("第"+(i+1)+"步");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached after success and after any parse error, so the loading view is always
				// hidden once the response arrives.
				loadHide();
			}
		}, "http://bbs.forum.example/mobile_forum.php?mod=viewppt&tid=" +
				tid +
				"&pagesize=&authorid=&type=data", null ,UUID.randomUUID().toString());
		
		topSet();
		bottomSet(R.id.shouzuo_answer_louzhu, R.id.shouzuo_pre_page, R.id.shouzuo_next_page, R.id.shouzuo_share_butt,
				R.id.shouzuo_page_listview, R.id.shouzuo_page_ipnut_view, R.id.shouzuo_page_cancle);
		webViewSet(R.id.shouzuo_loading, R.id.shouzuo_webview);
		page();
	}

	/**
	 * Wires the favorite toggle on the shoucang icon; favorite is flipped before the request is
	 * sent and flipped back when the server refuses or the reply is not JSON.
	 */
	void shoucang() {
		shoucang.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With no logged-in user the login screen opens with no completion listener, and no
			// request is sent.
			if(Login.user == null){
				Login.onLoginCompleteListener = null;
				Intent intent = new Intent(DetailPostsShouzuo.this,Login.class);
				startActivity(intent);
			}else {
				String newUrl = "http://bbs.forum.example/mobile_home.php";
				Map<String,String> map = new HashMap<String, String>();
				// A delete request needs favid from the thread data or from an earlier add; an add
				// sends the thread id instead.
				if(favorite.equals("1")){
					map.put("mod", "spacecp");
					map.put("ac", "cpfavorite");
					map.put("op", "delete");
					map.put("favid", favid);
					favorite = "0";
				} else {
					map.put("mod", "spacecp");
					map.put("ac", "cpfavorite");
					map.put("type", "thread");
					map.put("id", tid);
					favorite = "1";
				}
				JsonDataAsyncTask.getInstance().post(new JsonDataAsyncTaskCallback() {
					
					@Override
					public void jsonDataAsyncTaskFinish(String content, String key) {
						try {
							JSONObject jsonObject = new JSONObject(content);
							// The callback reads the already flipped favorite to choose its
							// message, and status "0" counts as success; favid is then taken from
							// the reply so a later delete can use it.
							if (jsonObject.optString("status").equals("0")){
								favid = jsonObject.optString("favid");
								if (favorite.equals("1")) {
									Toast.makeText(DetailPostsShouzuo.this, "收藏成功", Toast.LENGTH_SHORT).show();
									shoucang.setImageResource(R.drawable.shoucang);
								} else {
									Toast.makeText(DetailPostsShouzuo.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
									shoucang.setImageResource(R.drawable.noshoucang);
								}
							} else {
								if (favorite.equals("1")) {
									Toast.makeText(DetailPostsShouzuo.this, "收藏失败", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(DetailPostsShouzuo.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
								}
								// A refused request leaves the favourite as it was.
								favorite = favorite.equals("1") ? "0" : "1";
							}
						} catch (JSONException e) {
							Log.e("--JSONException--",""+e);
							e.printStackTrace();
							// A reply that cannot be parsed undoes the optimistic flip in the same
							// way as a refused request.
							favorite = favorite.equals("1") ? "0" : "1";
						}
					}
				},newUrl,map,UUID.randomUUID().toString());
			}
		}
		});
	}
	
	/**
	 * Wires the title bar: back closes the screen, the mode button reopens the thread in
	 * DetailPosts, and the page button builds the step grid.
	 */
	private void topSet() {
		findViewById(R.id.shouzuo_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		findViewById(R.id.shouzuo_shouzuo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The thread id and the extra "1" are handed to DetailPosts, and this screen
				// finishes so the two views are not stacked.
				Intent intent = new Intent(DetailPostsShouzuo.this,DetailPosts.class);
				intent.putExtra("detail_posts_id", tid);
				intent.putExtra("detail_posts_is_shouzuo", "1");
				startActivity(intent);
				// overridePendingTransition exists only from API level 5.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
					overridePendingTransition(R.anim.push_left_in02,R.anim.push_left_out02);
				}
				finish();
			}
		});
		
		findViewById(R.id.shouzuo_page_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The grid is rebuilt from shouzuoJSONArrayList on every open, so it always
				// matches the steps parsed so far.
				LinearLayout page_count = (LinearLayout)findViewById(R.id.shouzuo_page_content);
				page_count.removeAllViews();
				LinearLayout line = null;
				int margin = UnitUtil.dpToPx(DetailPostsShouzuo.this, 15);
				for (int i = 0; i < shouzuoJSONArrayList.size(); i++) {
					// A new horizontal row starts every third step, so 7 steps give rows of 3, 3
					// and 1.
					if (i%3 == 0) {
						line = new LinearLayout(DetailPostsShouzuo.this);
                        line.setOrientation(LinearLayout.HORIZONTAL);
                        page_count.addView(line);
					}
					ShouzuoView1 sv = new ShouzuoView1(DetailPostsShouzuo.this, shouzuoJSONArrayList.get(i), handler, i+1);
					final int index = i + 1;
					sv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							toCount = index;
							handler.sendEmptyMessage(4);
							isPageLayout = false;
							ViewHideShow.hideSlide(DetailPostsShouzuo.this, findViewById(R.id.shouzuo_page_layout));
						}
					});
					line.addView(sv);
				}
				// Only the last row gets the bottom margin; line is null when there are no steps,
				// and the grid opens empty.
				if (line != null) {
					LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lineParams.bottomMargin = margin;
					line.setLayoutParams(lineParams);
				}
				isPageLayout = true;
				ViewHideShow.showSlide(DetailPostsShouzuo.this, findViewById(R.id.shouzuo_page_layout));
			}
		});
	}
	
	/** Wires the bottom bar and the page list; the ids are those of the calling screen's layout. */
	void bottomSet(int answer, int pre, int next, int share, int list, int ipnutView, int cancle) {
		// Reply button: it logs an analytics event, then asks for login or opens Reply with flag
		// "2" and the thread id.
		findViewById(answer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(DetailPostsShouzuo.this, "reply");
				if (Login.user == null) {
					Login.onLoginCompleteListener = null;
					Intent intent = new Intent(DetailPostsShouzuo.this,Login.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(DetailPostsShouzuo.this,Reply.class);
					intent.putExtra("flag", "2");
					intent.putExtra("tid", tid);
					startActivity(intent);
				}
			}
		});
		
		findViewById(pre).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (shouZuoFlag == 1) {
					handler.sendEmptyMessage(COMMENT);
				} else {
					// Web mode stops at page 1 with a toast; otherwise it steps back, updates the
					// label, shows the loading view and loads that page.
					if (currentpage == 1) {
						Toast.makeText(DetailPostsShouzuo.this, "已经是第一页了", Toast.LENGTH_SHORT).show();
						currentpage = 1;
					} else {
						currentpage = currentpage - 1;
						final String url = webUrl + "&page=" + currentpage;
						page_input.setText(currentpage + "/" + totalpage);
						loading.setVisibility(View.VISIBLE);
						mWebview.loadUrl(url);
					}
				}
			}
		});
		
		findViewById(next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (shouZuoFlag == 1) {
					handler.sendEmptyMessage(3);
				} else {
					// Web mode moves forward only while currentpage is below totalpage, and at the
					// end it clamps the page and shows a toast.
					if (currentpage < totalpage) {
						currentpage = currentpage + 1;
						final String url = webUrl + "&page=" + currentpage;
						page_input.setText(currentpage + "/" + totalpage);
						loading.setVisibility(View.VISIBLE);
						mWebview.loadUrl(url);
					} else {
						Toast.makeText(DetailPostsShouzuo.this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
						currentpage = totalpage;
					}
				}
			}
		});
		
		findViewById(share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(DetailPostsShouzuo.this, "share");
				// The share picture is downloaded and saved to Constant.shareingFile
				// asynchronously while the dialog is open, so the file is written whenever the
				// download finishes, whatever option is picked.
				ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {
					@Override
					public void imageAsyncTaskFinish(String key, Bitmap bitmap) {
						if (bitmap != null) {
							savePicToLocal(bitmap, Constant.shareingFile);
						}
					}
				}, share_pic_url, UUID.randomUUID().toString());
				
				AlertDialog.Builder builder = new AlertDialog.Builder(DetailPostsShouzuo.this);
	            builder.setTitle("分享").setItems(new String[] { "分享到新浪微博", "分享到QQ空间","分享到腾讯微博" },
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int whitch) {
	                        	JSONObject jsonObject;
	                        	switch (whitch) {
	                			case 0:
	                				// The cached login is JSON with expires_in and binging_time in
	                				// seconds; when it is missing, expired or lacks a key, the
	                				// user is sent to ThirdWeb with loginFlag 2 and request code
	                				// 7.
	                				String weibo_cache = StatusUtil.getWeibo();
	        						if (!weibo_cache.equals("")) {
	        							try {
											jsonObject = new JSONObject(weibo_cache);
											String expires_in = jsonObject.getString("expires_in");
		        							String accessToken = jsonObject.getString("access_token");
		        							String binging_time = jsonObject.getString("binging_time");
		        							// The token is stored globally before the expiry
		        							// check, so an expired token is also written there.
		        							WeiboUtil.OAUTH_TOKEN = accessToken;

	        								// Valid while expires_in + binging_time is later than
	        								// now in seconds: bound at 1000 with expires_in 86400,
	        								// it holds until 87400.
	        								if (Long.parseLong(expires_in) + Long.parseLong(binging_time) > System.currentTimeMillis() / 1000) {
	        									Intent intent = new Intent(DetailPostsShouzuo.this,Share.class);
	        									intent.putExtra("shareTo", "0");
	        									intent.putExtra("share_title", share_title);
	        									intent.putExtra("share_pic_url", share_pic_url);
	        									startActivity(intent);
	        								} else {
	        									ThirdWeb.loginFlag = 2;
	        				            		Intent intent = new Intent(DetailPostsShouzuo.this,ThirdWeb.class);
	        				            		startActivityForResult(intent,7);
	        								}
										} catch (JSONException e) {
											e.printStackTrace();
										}
	        						} else {
	        							ThirdWeb.loginFlag = 2;
		        		            	Intent intent = new Intent(DetailPostsShouzuo.this,ThirdWeb.class);
		        		            	startActivityForResult(intent,7);
	        						} 
	                				break;
	                			case 1:
	                				// Same expiry rule as the first option, but the cache must
	                				// also hold qq_openid, and a new login uses loginFlag 8 and
	                				// request code 8.
	                				String qq_cache = StatusUtil.getQQ();
	        						if (!qq_cache.equals("")) {
	        							try {
											jsonObject = new JSONObject(qq_cache);
											String expires_in = jsonObject.getString("expires_in");
		        							String binging_time = jsonObject.getString("binging_time");
		        							String QQ_ACCESS_TOKEN = jsonObject.getString("access_token");
		        							String QQ_OPEN_ID = jsonObject.getString("qq_openid");
		        							
		        							if (Long.parseLong(expires_in) + Long.parseLong(binging_time) > System.currentTimeMillis() / 1000) {
	        									Intent intent = new Intent(DetailPostsShouzuo.this,Share.class);
	        									intent.putExtra("shareTo", "1");
	        									intent.putExtra("share_title", share_title);
	        									intent.putExtra("share_pic_url", share_pic_url);
	        									intent.putExtra("QQ_ACCESS_TOKEN", QQ_ACCESS_TOKEN);
	        									intent.putExtra("QQ_OPEN_ID", QQ_OPEN_ID);
	        									startActivity(intent);
	        								} else {
	        									ThirdWeb.loginFlag = 8;
	        				            		Intent intent = new Intent(DetailPostsShouzuo.this,ThirdWeb.class);
	        				            		startActivityForResult(intent,8);
	        								}
										} catch (JSONException e) {
											e.printStackTrace();
										}
	        						} else {
	        							ThirdWeb.loginFlag = 8;
		        				        Intent intent = new Intent(DetailPostsShouzuo.this,ThirdWeb.class);
		        				        startActivityForResult(intent,8);
	        						} 
	                				break;
	                			case 2:
	                				// QqWeb.oAuth is static; when it is null, a stored response is
	                				// parsed into a fresh OAuthV2 and adopted only if it has not
	                				// expired.
	                				if (QqWeb.oAuth == null) {//未登录鉴权过程
	                    				
	                    				OAuthV2 oa = QqWeb.getOAuthV2();
	                    				
	                    				String responseData = StatusUtil.getQQWeibo();
	                    				if (!"".equals(responseData)) {
	                    					if(OAuthV2Client.parseAccessTokenAndOpenId(responseData, oa)){
	                        					String expiresIn = oa.getExpiresIn();
	                        					try {
													long eii = Long.parseLong(expiresIn);
													String lt = StatusUtil.getQQWeiboTime();
													if(lt != null && !"".equals(lt)){
						                        		long ltl = Long.parseLong(lt);
														// Here expiresIn is in seconds and the stored time
														// in milliseconds: a 3600-second token stays valid
														// for 3,600,000 ms after it was stored.
														if((eii*1000) > (System.currentTimeMillis()-ltl)){
															//未过期 取得内存里的的ACCESS_TOKEN.
							                    			QqWeb.oAuth = oa;
						        						}
													}
													
												} catch (Exception e) {
												} 
	                        				}
	                    					
	                    				}
	                    			}
	                				
	                				// A valid token shares at once; otherwise the same share is
	                				// queued as QqWeb's completion listener and runs after that
	                				// login.
	                				if (QqWeb.oAuth != null) {
	                					Intent intent3 = new Intent(DetailPostsShouzuo.this,Share.class);
	    								intent3.putExtra("shareTo", "3");
	    								intent3.putExtra("share_title", share_title);
	    								intent3.putExtra("share_pic_url", share_pic_url);
	    								startActivity(intent3);
	                				}else{
	                					QqWeb.onLoginCompleteListener = new OnLoginCompleteListener() {
	    									@Override
	    									public void onComplete() {
	    										Intent intent3 = new Intent(DetailPostsShouzuo.this,Share.class);
	    	    								intent3.putExtra("shareTo", "3");
	    	    								intent3.putExtra("share_title", share_title);
	    	    								intent3.putExtra("share_pic_url", share_pic_url);
	    	    								startActivity(intent3);
	    									}
	    								};
	                					Intent intentqq = new Intent(DetailPostsShouzuo.this,QqWeb.class);
	                					startActivity(intentqq);
	                				}
	                				break;
	                		 	}
	                        }
	            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
	            }).show();
			}
		});
		
		// Lists mListItems as page or step labels and highlights the row that matches currentCount
		// (step mode) or currentpage (web mode).
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mListItems.size();
			}

			@Override
			public Object getItem(int position) {
				return mListItems.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int index, View arg1, ViewGroup arg2) {
				// A new row is inflated on every call and the recycled view is ignored, so the
				// highlight never carries over to another row.
				View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.page_item, null);
				TextView page_index = (TextView)view.findViewById(R.id.page_index);
				page_index.setText(mListItems.get(index));
				if (shouZuoFlag == 1) {
					if (index+1 == currentCount) {
						view.setBackgroundResource(R.drawable.page_item_bg);
					}
				} else {
					if (index+1 == currentpage) {
						view.setBackgroundResource(R.drawable.page_item_bg);
					}
				}
				
				return view;
			}
		};
		
		page_list = (ListView) findViewById(list);
		page_list.setAdapter(adapter);
		final LinearLayout page_ipnut_view = (LinearLayout)findViewById(ipnutView);
		page_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				// In step mode, picking the current step only closes the list; in web mode the
				// page always reloads, even the same one.
				arg1.setBackgroundResource(R.drawable.page_item_bg);
				page_ipnut_view.setVisibility(View.INVISIBLE);
				if (shouZuoFlag == 1) {
					if (currentCount != position + 1) {
						toCount = position + 1; 
						handler.sendEmptyMessage(4);
					}
				} else {
					loading.setVisibility(View.VISIBLE);
					currentpage = position + 1;
					page_input.setText(currentpage + "/" + totalpage);
					String url = webUrl + "&page=" + currentpage;
					mWebview.loadUrl(url);
					// getChildAt counts only the rows now on screen, so only visible rows other
					// than the tapped one lose their highlight.
					for (int i = 0; i < arg0.getCount(); i++) {
						View currentView = arg0.getChildAt(i);
						if (currentView != null && currentView != arg1) {
							currentView.setBackgroundColor(Color.TRANSPARENT);
						}
					}
				}
			}
		});
		
		// notifyDataSetChanged redraws the rows so the highlight follows the current step or page
		// before the list is shown.
		page_input.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.notifyDataSetChanged();
				page_ipnut_view.setVisibility(View.VISIBLE);
			}
		});
		
		findViewById(cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page_ipnut_view.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Finds the loading view and WebView by the caller's ids, builds webUrl with a page size of 20
	 * and an image type from the flow-rate setting, and installs clients that hand links off to
	 * activities.
	 */
	void webViewSet(int loadingId, int webviewId) {
		loading = (LinearLayout)findViewById(loadingId);
		// The setting string "true" selects "small" images; any other value selects "big".
		if (StatusUtil.getFlowRate(this).equals("true"))
   			type = "small";  
		else 
			type = "big";
		webUrl = "http://bbs.forum.example/" +  
				 "mobile_forum.php?mod=viewthread&tid=" +
				 tid +
				 "&pagesize=" + pageSize +
				 "&type=" + type;
		
		mWebview = (WebView) findViewById(webviewId);
  		// Cookies are set for the first URL here and again for every link in
  		// shouldOverrideUrlLoading, so each page is requested with the session.
  		HttpUtil.setCookie(this, webUrl);
  		mWebview.getSettings().setUserAgentString(HttpUtil.userAgent);
  		mWebview.getSettings().setJavaScriptEnabled(true);
  		mWebview.setWebChromeClient(new WebChromeClient(){
  			@Override
  			public void onReceivedTitle(WebView view, String title) {
  				super.onReceivedTitle(view, title);  
  			}
  			@Override
  			public void onProgressChanged(WebView view, int newProgress) {
  				super.onProgressChanged(view, newProgress);
  			}
  			@Override
  			public void onRequestFocus(WebView view) {
  				super.onRequestFocus(view);
  			}
  		});
  		
  		// shouldOverrideUrlLoading always returns true, so the WebView itself never follows a
  		// clicked link; each link opens an activity or is dropped.
  		mWebview.setWebViewClient(new WebViewClient(){
  			@Override
  			public boolean shouldOverrideUrlLoading(WebView view, String url) {
  				HttpUtil.setCookie(DetailPostsShouzuo.this, url);
  				Log.e("shouldOverrideUrlLoading", url+"");
  				Uri uri = Uri.parse(url);  
  				
  				// A forum-display link opens ColumnList with its fid, fname and typeid (a missing
  				// typeid becomes ""); such a link also matches the broader prefix below and goes
  				// through that branch as well.
  				if (url.startsWith("http://bbs.forum.example/" + "mobile_forum.php?mod=forumdisplay")) {
  					String fid = uri.getQueryParameter("fid");
  					String fname = uri.getQueryParameter("fname");
  					String typeid = uri.getQueryParameter("typeid");
  					if (typeid == null) {typeid = "";}
  					Intent intent = new Intent(DetailPostsShouzuo.this,ColumnList.class);
  					intent.putExtra("title", fname);
  					intent.putExtra("fid", fid);
  					intent.putExtra("typeid", typeid);
  					startActivity(intent);
  					try {
  						JumpAnimation.animation02(DetailPostsShouzuo.this,R.anim.push_left_in02,R.anim.push_left_out02);
  					} catch (Exception e1) {}
  				}
  				
  				// A home link with a non-empty uid opens Home and returns at once; a home link
  				// without uid falls through to the Browser branch.
  				if (url.startsWith("http://bbs.forum.example/" + "mobile_home.php")) {
  					String uid = uri.getQueryParameter("uid");
  					if (uid != null && !uid.equals("") && uid != null) {
  						Intent intent = new Intent(DetailPostsShouzuo.this,Home.class);
  						Log.e("--------uid----",""+uid);
  						intent.putExtra("param_name_uid", uid);
  						startActivity(intent);
  						view.stopLoading();
						return true;
  					}
  				}
  				// Any other forum link is handled as a reply: with a tid and a logged-in user
  				// Reply opens with flag "1"; without a user the login screen opens.
  				if(url.startsWith("http://bbs.forum.example/" + "mobile_forum.php")){
  					MobclickAgent.onEvent(DetailPostsShouzuo.this, "reply");
  					String tid = uri.getQueryParameter("tid");
  					if (tid != null) {
  						Log.e("[---------tid----------]", tid);
  						if (Login.user != null) {
  							if (!tid.equals("") &&  tid != null) {
  								Intent intent = new Intent(DetailPostsShouzuo.this,Reply.class);
  								intent.putExtra("flag", "1");
  								intent.putExtra("tid", tid);
  								intent.putExtra("repquote", uri.getQueryParameter("repquote"));
  								intent.putExtra("reppid", uri.getQueryParameter("repquote"));
  								startActivity(intent);
  							}
  						} else {
  							Login.onLoginCompleteListener = null;
  							Intent intent = new Intent(DetailPostsShouzuo.this,Login.class);
  							startActivity(intent);
  						}
  					}
  					view.stopLoading();
  				} 
  				
  				else {
  					// Every link outside the forum pages above opens in the in-app Browser
  					// activity.
  					Intent intent = new Intent(DetailPostsShouzuo.this,Browser.class);
					intent.putExtra("param_name_title", "爱物论坛");
					intent.putExtra("param_name_url", url);
	  				startActivity(intent);
	  				view.stopLoading();
  				}
  				return true;
  			}
  			
  			@Override
  			public void onPageStarted(WebView view, String url, Bitmap favicon) {
  				super.onPageStarted(view, url, favicon);
  				url.startsWith("http://image.bbs.forum.example/");
  				loading.setVisibility(View.VISIBLE);
  				// The loading view is hidden one second after any page starts, even if the page is
  				// still loading.
  				new Handler().postDelayed(new Runnable() {
  					@Override
  					public void run() {
  						loading.setVisibility(View.GONE);
  					}
  				}, 1000);
  				Log.e("onPageStarted", url+"");
  			}
  			
  			@Override
  			public void onPageFinished(WebView view, String url) {
  				super.onPageFinished(view, url);
  				// Pages on the image host do not hide the loading view; every other finished page
  				// does.
  				if (!url.startsWith("http://image.bbs.forum.example/")) {
  					loading.setVisibility(View.GONE);
  				}
  				Log.e("onPageFinished", url+"");
  			}
  		});
		// The web mode shows its first page at once; the step mode never loads the WebView.
		if (shouZuoFlag != 1) {mWebview.loadUrl(webUrl + "&page=" + currentpage);}
	}

	/**
	 * Makes the step grid overlay absorb taps on its background and lets its back button slide it
	 * out.
	 */
	private void page() {
		// An empty listener still makes the overlay clickable, so taps do not reach the views
		// under it.
		findViewById(R.id.shouzuo_page_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		
		findViewById(R.id.shouzuo_page_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isPageLayout = false;
				ViewHideShow.hideSlide(DetailPostsShouzuo.this, findViewById(R.id.shouzuo_page_layout));
			}
		});
	}
	
	/*** 分享图片保存到本地 */
	public boolean savePicToLocal(Bitmap bitmap, String path) {
		boolean result = false;
		try {
			File bitmapFile = new File(path);
			// createNewFile does nothing when the file already exists; the stream below then
			// overwrites it, so each share replaces the previous picture.
			bitmapFile.createNewFile();

			FileOutputStream bitmapWriter;

			bitmapWriter = new FileOutputStream(bitmapFile);
			// Saved as JPEG at quality 100; the method returns true only when creating, writing
			// and closing raise no IOException.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bitmapWriter);
			bitmapWriter.close();

			result = true;
		} catch (IOException e) {
			Log.e("----------", "" + e.toString());
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * 1 selects step mode; onCreate, the buttons, the adapter and webViewSet all branch on this
	 * value.
	 */
	int shouZuoFlag = 1;
	/**
	 * 1-based WebView page in web mode, kept within 1..totalpage by the previous and next buttons.
	 */
	private int currentpage = 1;
	
	/** 页码输入框 */
	LinkedList<String> mListItems = new LinkedList<String>();
	
	/**
	 * Animates one slide on a background thread, sending ten margins to handler1 at 50 ms
	 * intervals (about half a second).
	 */
	private class changeTask extends Thread {
		private int startMargin;
		private int endMargin;

		private changeTask(int startMargin, int endMargin) {
			this.startMargin = startMargin;
			this.endMargin = endMargin;
		}

		@Override
		public void run() {
			// Integer division truncates, so the last frame sends endMargin itself: from 0 to -725
			// the step is -72, frames run -72 ... -648, then -725.
			int steep = (endMargin - startMargin) / 10;
			for (int i = 1; i <= 10; i++) {
				if (i == 10) {
					handler1.sendEmptyMessage(endMargin);
				} else {
					handler1.sendEmptyMessage(startMargin + steep * i);
				}
				try {
					sleep(50);
				} catch (Exception e) {}
			}
			// Cleared only after the last sleep, so the next slide can start only once this one
			// has fully played.
			isChange = false;
		}
	}	

	private String type = "small";
	/**
	 * While the step grid overlay is open, any key press closes it and is consumed; otherwise the
	 * key goes to the normal handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (isPageLayout) {
			isPageLayout = false;
			ViewHideShow.hideSlide(DetailPostsShouzuo.this, findViewById(R.id.shouzuo_page_layout));
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * True while the step grid overlay is shown; the grid's picks, its back button and onKeyDown
	 * set it back to false.
	 */
	private boolean isPageLayout = false;
}
