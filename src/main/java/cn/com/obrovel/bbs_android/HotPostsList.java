/*
 * Shows a paged list of forum posts loaded from a server, with a spinner of four listing choices,
 * a drag-down panel that holds a ListDown view, and an options menu. onCreate wires everything
 * together: it reads the intent extras, picks a block view for each HotEntity, and gives the
 * ListDataView a handler that turns each JSON "posts" array into HotEntity items. It also attaches
 * the click and touch listeners. The fields startY, topMargin and isDownShow are shared by both
 * drag handles, the back key, the menu, and the DropChange and UpChange runnables. Those runnables
 * move the panel's top margin one step every 50 ms on the activity's Handler.
 */
package cn.com.obrovel.bbs_android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.obrovel.bbs_android.entity.HotEntity;
import cn.com.obrovel.bbs_android.listener.OnLoginCompleteListener;
import cn.com.obrovel.bbs_android.util.StatusUtil;
import cn.com.obrovel.bbs_android.view.IndexBottom;
import cn.com.obrovel.bbs_android.view.NoWiFi_Block;
import cn.com.obrovel.bbs_android.view.PostsBlock01;
import cn.com.obrovel.bbs_android.view.PostsBlock02;
import cn.obrovel.android.constant.listener.OnCreateViewListener;
import cn.obrovel.android.constant.listener.OnDataHandlerListener;
import cn.obrovel.android.constant.utils.BitmapUtil;
import cn.obrovel.android.constant.utils.UnitUtil;
import cn.obrovel.android.constant.utils.ViewHideShow;
import cn.obrovel.android.constant.view.ListDataView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotPostsList extends BaseActivity {
	private String url = "http://bbs.forum.example/mobile_forum.php";

	/**
	 * Overwritten in onCreate by StatusUtil.getFlowRate; when it equals "true", every post is
	 * drawn as a NoWiFi_Block instead of a picture block.
	 */
	public String trueStr = "true";
	/**
	 * Sent as "pagesize" in every request and also used to judge whether a response filled a whole
	 * page.
	 */
	private static final int pageSize = 20;
	/**
	 * The initial listing sent as the "view" parameter; onCreate replaces it with the intent extra
	 * and falls back to "hot" when the extra is absent.
	 */
	private String view = "hot";
	private String title = "";
	/**
	 * Set from the "isShow" intent extra; "1" opens the drag-down panel as soon as the activity
	 * starts.
	 */
	public String isShow = "0";
	/**
	 * Raw Y where the current drag began; -1 means no start has been recorded, and both touch
	 * handlers reset it to -1 when a gesture ends.
	 */
	private float startY = -1;
	/**
	 * Current top margin in pixels of list_down_content_layout, written by both drag handlers and
	 * stepped by DropChange and UpChange; 0 is fully open and more negative values push the panel
	 * further above the screen.
	 */
	private int topMargin = 0;
	/**
	 * True while the drag-down panel counts as open; every open and close path flips it together
	 * with the arrow image and list_down_layout's margin.
	 */
	private boolean isDownShow = false;
	/**
	 * Generated once when the class loads, so every instance in the process sees the same value.
	 */
	public static String key = UUID.randomUUID().toString();
	/**
	 * Created on the thread running onCreate, so the posted DropChange and UpChange steps run on
	 * the UI thread and may touch views.
	 */
	private Handler handler = new Handler();
	private ImageView spinner;
	private LinearLayout spinner_bg;
	private LinearLayout index_bottom_layout;
	private IndexBottom indexBottom;
	private LinearLayout list_down_layout;
	private ImageView list_down;
	private LinearLayout list_down_content_layout;
	private LinearLayout list_down_content;
	/**
	 * Tracks whether spinner_bg is visible; each path that shows or hides spinner_bg also sets
	 * this flag and the spinner icon.
	 */
	private boolean isSpinnerShow;
	private int screenWidth;
	private int screenHeight;
	private int lastItem;
	private ListDataView list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// If the "isFirstList" status is the string "true", the list_yindao overlay is shown and
		// hides itself on its first tap.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_list);
		list_down_content_layout = (LinearLayout) this
				.findViewById(R.id.list_down_content_layout);
		list_down = (ImageView) this.findViewById(R.id.list_down);
		list_down_layout = (LinearLayout) this
				.findViewById(R.id.list_down_layout);

		index_bottom_layout = (LinearLayout) this
				.findViewById(R.id.index_bottom);
		indexBottom = new IndexBottom(this);
		index_bottom_layout.addView(indexBottom);
		// Read once here, so a change in this status after the activity starts does not affect
		// which block type new rows use.
		trueStr = StatusUtil.getFlowRate(this);
		TextView list_title = (TextView) this.findViewById(R.id.list_title);
		Intent intent = this.getIntent();
		if ("true".equals(StatusUtil.isFirstList())) {
			final LinearLayout list_yindao = (LinearLayout) this
					.findViewById(R.id.list_yindao);
			list_yindao.setVisibility(View.VISIBLE);
			list_yindao.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					list_yindao.setVisibility(View.GONE);
				}
			});
		}
		this.isShow = intent.getStringExtra("isShow");
		// Opens the panel without animation: it is made visible, the arrow switches to its open
		// image, and the arrow bar moves to 31 dp from the top, which matches the open position
		// set by the other open paths.
		if (isShow != null && isShow.equals("1")) {
			RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			list_down_content_layout.setVisibility(View.VISIBLE);
			list_down.setImageResource(R.drawable.list_down2);
			layout_params.topMargin = UnitUtil.dpToPx(this, 31);
			list_down_layout.setLayoutParams(layout_params);
			isDownShow = true;
		}
		this.title = intent.getStringExtra("title");
		if (title != null) {
			list_title.setText(title);
		}
		this.view = intent.getStringExtra("view");
		if (view == null) {
			view = "hot";
		}
		list = (ListDataView) this.findViewById(R.id.posts_list_view);
		screenWidth = UnitUtil.getScreenWidth(this);
		screenHeight = UnitUtil.getScreenHeight(this);
		// Makes the list 30 pixels narrower than the screen.
		LayoutParams layout_params = new LayoutParams(screenWidth - 30,
				LayoutParams.WRAP_CONTENT);
		list.setLayoutParams(layout_params);
		// Builds the row view for each item. Without images enabled, a post with two or more cover
		// pictures gets PostsBlock02 and a post with one gets PostsBlock01. The method returns
		// null when the object is not a HotEntity, or when images are enabled and getCoverpic()
		// returns null.
		list.setOnCreateViewListener(new OnCreateViewListener() {

			public View onCreate(Object obj) {
				LinearLayout view = null;
				if (obj instanceof HotEntity) {
					HotEntity ne = (HotEntity) obj;
					if (trueStr.equals("true")) {
						view = new NoWiFi_Block(HotPostsList.this, ne);
					} else {
						JSONArray coverpics = ne.getCoverpic();
						if (coverpics != null) {
							if (coverpics.length() > 1) {
								view = new PostsBlock02(HotPostsList.this, ne);
							} else {
								view = new PostsBlock01(HotPostsList.this, ne);
							}
						}
					}
				}
				return view;
			}

		});
		// Request parameters for the first load; "page" is the name the list uses for the
		// page-number parameter.
		Map<String, String> params = new HashMap<String, String>();
		params.put("mod", "guide");
		params.put("view", view);
		params.put("pagesize", "" + pageSize);
		list.setOnDataHandlerListener(url, params, "page",
				new OnDataHandlerListener() {

					// Appends one HotEntity per element of "posts". It returns true only when at
					// least pageSize items arrived: 20 returns true, 19 returns false. An empty
					// array, a missing key or malformed JSON also returns false, and for a parse
					// error the exception is printed.
					public boolean onDataHandler(List<Object> list, String data) {
						try {
							JSONObject ret = new JSONObject(data);
							JSONArray jsonArray = ret.getJSONArray("posts");
							if (jsonArray != null && jsonArray.length() > 0) {
								int count = 0;
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject posts = jsonArray.optJSONObject(i);
									HotEntity entity = new HotEntity(posts);
									list.add(entity);
									count++;
								}
								return (count >= pageSize);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return false;
					}

				});

		// Opens the compose screen with the user's uid. With nobody logged in, a static completion
		// listener is stored on Login first and the Login screen opens; that listener reads
		// Login.user only when it is invoked, so it relies on Login having set user by then.
		findViewById(R.id.go_post).setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				if (Login.user != null) {
					Intent intent = new Intent(HotPostsList.this, Post.class);
					intent.putExtra("param_name_uid", Login.user.getUid());
					startActivity(intent);
				} else {
					Login.onLoginCompleteListener = new OnLoginCompleteListener() {

						public void onComplete() {
							Intent intent = new Intent(HotPostsList.this,
									Post.class);
							intent.putExtra("param_name_uid", Login.user.getUid());
							startActivity(intent);
						}
					};
					Intent intent = new Intent(HotPostsList.this, Login.class);
					startActivity(intent);
				}
			}
		});
		// All three block types carry a HotEntity; the tapped post's tid and ppt go to DetailPosts
		// as "detail_posts_id" and "detail_posts_is_shouzuo". A tap on any other view does
		// nothing.
		list.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg1 instanceof NoWiFi_Block) {
					NoWiFi_Block NB = (NoWiFi_Block) arg1;
					Intent intent = new Intent(HotPostsList.this,
							DetailPosts.class);
					intent.putExtra("detail_posts_id", NB.getEntity()
							.getTid());
					intent.putExtra("detail_posts_is_shouzuo", NB
							.getEntity().getPpt());
					startActivity(intent);
				}
				if (arg1 instanceof PostsBlock01) {
					PostsBlock01 NB = (PostsBlock01) arg1;
					Intent intent = new Intent(HotPostsList.this,
							DetailPosts.class);
					intent.putExtra("detail_posts_id", NB.getEntity()
							.getTid());
					intent.putExtra("detail_posts_is_shouzuo", NB
							.getEntity().getPpt());
					startActivity(intent);
				}
				if (arg1 instanceof PostsBlock02) {
					PostsBlock02 NB = (PostsBlock02) arg1;
					Intent intent = new Intent(HotPostsList.this,
							DetailPosts.class);
					intent.putExtra("detail_posts_id", NB.getEntity()
							.getTid());
					intent.putExtra("detail_posts_is_shouzuo", NB
							.getEntity().getPpt());
					startActivity(intent);
				}
			}

		});

		// 定义下拉菜单
		final TextView zxt = (TextView) this.findViewById(R.id.zxt);
		// The four spinner choices share one pattern: highlight the tapped item, clear the other
		// three, close the spinner, clear the list, then attach a new handler. Only the "view"
		// value differs: zxt sends "new", zem "hot", zxjh "digest" and zxhf "replay".
		final TextView zem = (TextView) this.findViewById(R.id.zem);
		final TextView zxjh = (TextView) this.findViewById(R.id.zxjh);
		final TextView zxhf = (TextView) this.findViewById(R.id.zxhf);
		zxt.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				zxt.setBackgroundResource(R.drawable.spinner_item_bg);
				zem.setBackgroundDrawable(null);
				zxjh.setBackgroundDrawable(null);
				zxhf.setBackgroundDrawable(null);
				// Resetting the icon, hiding spinner_bg and clearing isSpinnerShow together keeps
				// the spinner toggle in step with what is visible.
				spinner.setImageResource(R.drawable.spinner);
				spinner_bg.setVisibility(View.GONE);
				isSpinnerShow = false;
				Map<String, String> map = new HashMap<String, String>();
				map.put("mod", "guide");
				map.put("view", "new");
				map.put("pagesize", "" + pageSize);
				// The list is cleared through initData before the new parameters and handler are
				// attached, so rows from the old listing are not kept next to the new one.
				list.initData();
				list.setOnDataHandlerListener(url, map, "page",
						new OnDataHandlerListener() {
							public boolean onDataHandler(List<Object> list,
									String data) {
								try {
									JSONObject ret = new JSONObject(data);
									JSONArray jsonArray = ret
											.getJSONArray("posts");
									if (jsonArray != null
											&& jsonArray.length() > 0) {
										int count = 0;
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject posts = jsonArray
													.optJSONObject(i);
											HotEntity entity = new HotEntity(
													posts);
											list.add(entity);
											count++;
										}
										return (count >= pageSize);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								return false;
							}

						});
			}

		});
		// Same steps as zxt, but requests the "hot" listing.
		zem.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				zem.setBackgroundResource(R.drawable.spinner_item_bg);
				zxt.setBackgroundDrawable(null);
				zxjh.setBackgroundDrawable(null);
				zxhf.setBackgroundDrawable(null);
				spinner.setImageResource(R.drawable.spinner);
				spinner_bg.setVisibility(View.GONE);
				isSpinnerShow = false;
				Map<String, String> map = new HashMap<String, String>();
				map.put("mod", "guide");
				map.put("view", "hot");
				map.put("pagesize", "" + pageSize);
				list.initData();
				list.setOnDataHandlerListener(url, map, "page",
						new OnDataHandlerListener() {
							public boolean onDataHandler(List<Object> list,
									String data) {
								try {
									JSONObject ret = new JSONObject(data);
									JSONArray jsonArray = ret
											.getJSONArray("posts");
									if (jsonArray != null
											&& jsonArray.length() > 0) {
										int count = 0;
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject posts = jsonArray
													.optJSONObject(i);
											HotEntity entity = new HotEntity(
													posts);
											list.add(entity);
											count++;
										}
										return (count >= pageSize);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								return false;
							}

						});
			}

		});
		// Same steps as zxt, but requests the "digest" listing.
		zxjh.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				zxjh.setBackgroundResource(R.drawable.spinner_item_bg);
				zem.setBackgroundDrawable(null);
				zxt.setBackgroundDrawable(null);
				zxhf.setBackgroundDrawable(null);
				spinner.setImageResource(R.drawable.spinner);
				spinner_bg.setVisibility(View.GONE);
				isSpinnerShow = false;
				Map<String, String> map = new HashMap<String, String>();
				map.put("mod", "guide");
				map.put("view", "digest");
				map.put("pagesize", "" + pageSize);
				list.initData();
				list.setOnDataHandlerListener(url, map, "page",
						new OnDataHandlerListener() {
							public boolean onDataHandler(List<Object> list,
									String data) {
								try {
									JSONObject ret = new JSONObject(data);
									JSONArray jsonArray = ret
											.getJSONArray("posts");
									if (jsonArray != null
											&& jsonArray.length() > 0) {
										int count = 0;
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject posts = jsonArray
													.optJSONObject(i);
											HotEntity entity = new HotEntity(
													posts);
											list.add(entity);
											count++;
										}
										return (count >= pageSize);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								return false;
							}

						});
			}

		});
		// Same steps as zxt, but requests the "replay" listing.
		zxhf.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				zxhf.setBackgroundResource(R.drawable.spinner_item_bg);
				zxjh.setBackgroundDrawable(null);
				zem.setBackgroundDrawable(null);
				zxt.setBackgroundDrawable(null);
				spinner.setImageResource(R.drawable.spinner);
				spinner_bg.setVisibility(View.GONE);
				isSpinnerShow = false;
				Map<String, String> map = new HashMap<String, String>();
				map.put("mod", "guide");
				map.put("view", "replay");
				map.put("pagesize", "" + pageSize);
				list.initData();
				list.setOnDataHandlerListener(url, map, "page",
						new OnDataHandlerListener() {
							public boolean onDataHandler(List<Object> list,
									String data) {
								try {
									JSONObject ret = new JSONObject(data);
									JSONArray jsonArray = ret
											.getJSONArray("posts");
									if (jsonArray != null
											&& jsonArray.length() > 0) {
										int count = 0;
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject posts = jsonArray
													.optJSONObject(i);
											HotEntity entity = new HotEntity(
													posts);
											list.add(entity);
											count++;
										}
										return (count >= pageSize);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								return false;
							}

						});
			}
		});

		// The spinner and spinner_bg fields are assigned here, after the choice listeners above
		// that use them; those listeners only run on a tap, which comes after onCreate has
		// finished.
		spinner = (ImageView) this.findViewById(R.id.spinner);
		// Toggles the choice overlay, keeping the icon, spinner_bg visibility and isSpinnerShow in
		// step.
		spinner.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				if (isSpinnerShow) {
					spinner.setImageResource(R.drawable.spinner);
					isSpinnerShow = false;
					spinner_bg.setVisibility(View.GONE);
				} else {
					spinner.setImageResource(R.drawable.spinner2);
					isSpinnerShow = true;
					spinner_bg.setVisibility(View.VISIBLE);
				}
			}

		});
		spinner_bg = (LinearLayout) this.findViewById(R.id.spinner_bg);
		// Tapping the dimmed background closes the choices without changing the listing.
		spinner_bg.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				spinner.setImageResource(R.drawable.spinner);
				isSpinnerShow = false;
				spinner_bg.setVisibility(View.GONE);
			}

		});

		ListDown listDown = new ListDown(this);

		list_down_content = (LinearLayout) this
				.findViewById(R.id.list_down_content);
		// The panel content is 120 dp shorter than the screen.
		LayoutParams list_down_content_param = new LayoutParams(
				LayoutParams.MATCH_PARENT, screenHeight
						- UnitUtil.dpToPx(this, 120));
		list_down_content.setLayoutParams(list_down_content_param);

		list_down_content.addView(listDown);
		LinearLayout list_down_button = (LinearLayout) this
				.findViewById(R.id.list_down_button);
		// An empty click listener still makes the view clickable. v.onTouchEvent then returns true
		// for ACTION_DOWN, so the later MOVE and UP events of the gesture keep reaching the touch
		// listener below.
		list_down_button.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				return;
			}

		});
		LinearLayout list_down_bottom = (LinearLayout) this
				.findViewById(R.id.list_down_bottom);
		// Starting margin for a closed panel: its bottom sits 118 dp below the top of the screen.
		topMargin = UnitUtil.dpToPx(this, 118) - screenHeight;
		// Drag handle used to open the panel. ACTION_DOWN records the start and shows the pressed
		// arrow. While closed, MOVE sets topMargin to the drag distance minus (screenHeight - 118
		// dp), capped at 0. For example, with a 1920 px screen and 118 dp equal to 354 px, a 500
		// px drag gives 500 - 1566 = -1066. Any other action ends the gesture and toggles the
		// panel.
		list_down_button.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				float endY = event.getRawY();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startY = event.getRawY();
					if (!isDownShow){
						list_down.setImageResource(R.drawable.list_down_02);
					} else {
						list_down.setImageResource(R.drawable.list_down2_02);
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (!isDownShow){
						list_down.setImageResource(R.drawable.list_down);
					} else {
						list_down.setImageResource(R.drawable.list_down2);
					}
					// A MOVE that arrives with no recorded start only records it, so the first
					// movement step never jumps the panel.
					if (startY == -1) {
						startY = event.getRawY();
					} else {
						if (!isDownShow) {
							list_down_content_layout.setVisibility(View.VISIBLE);
							RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT,
									RelativeLayout.LayoutParams.MATCH_PARENT);
							topMargin = (int) (endY - startY)
									- (screenHeight - UnitUtil.dpToPx(
											HotPostsList.this, 118));
							if (topMargin > 0) {
								topMargin = 0;
							}
							layout_params.topMargin = topMargin;
							list_down_content_layout
									.setLayoutParams(layout_params);
						}
					}
				} else {
					if (!isDownShow){
						list_down.setImageResource(R.drawable.list_down);
					} else {
						list_down.setImageResource(R.drawable.list_down2);
					}
					// Closed case: the arrow bar moves to 31 dp, and DropChange then slides the
					// panel down from wherever the drag left topMargin. isDownShow is set at once,
					// before the animation finishes.
					if (!isDownShow) {
						RelativeLayout.LayoutParams layout_params1 = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.MATCH_PARENT);
						layout_params1.topMargin = topMargin;
						list_down_content_layout.setVisibility(View.VISIBLE);
						RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.MATCH_PARENT);
						layout_params.topMargin = UnitUtil.dpToPx(
								HotPostsList.this, 31);
						list_down_layout.setLayoutParams(layout_params);
						list_down.setImageResource(R.drawable.list_down2);
						handler.postDelayed(new DropChange(), 50);
						isDownShow = true;
					} else {
						// Open case: the panel is animated from 0 up to 120 dp minus the screen
						// height, and the arrow bar returns to 44 dp.
						RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.MATCH_PARENT);
						list_down.setImageResource(R.drawable.list_down);
						ViewHideShow.hideUpDown(HotPostsList.this,
								list_down_content_layout, 0, UnitUtil.dpToPx(
										HotPostsList.this, 120)
										- screenHeight);
						layout_params.topMargin = UnitUtil.dpToPx(
								HotPostsList.this, 44);
						list_down_layout.setLayoutParams(layout_params);
						isDownShow = false;
					}
					// Clears the start so the next gesture begins fresh.
					startY = -1;
				}
				return v.onTouchEvent(event);
			}
		});
		// Empty click listener that keeps this view clickable, for the same event-delivery reason
		// as on list_down_button.
		list_down_bottom.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				return;
			}
		});
		// Drag handle at the bottom of the open panel. While open, MOVE sets topMargin to endY -
		// startY capped at 0, so only an upward drag moves the panel, and it follows the finger.
		// Release toggles the panel.
		list_down_bottom.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				float endY = event.getRawY();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startY = event.getRawY();
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (startY == -1) {
						startY = event.getRawY();
					} else {
						if (isDownShow) {
							list_down_content_layout.setVisibility(View.VISIBLE);
							RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT,
									RelativeLayout.LayoutParams.MATCH_PARENT);
							topMargin = (int) (endY - startY);
							if (topMargin > 0) {
								topMargin = 0;
							}
							layout_params.topMargin = topMargin;
							list_down_content_layout
									.setLayoutParams(layout_params);
						}
					}
				} else {
					if (!isDownShow) {
						RelativeLayout.LayoutParams layout_params1 = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.MATCH_PARENT);
						layout_params1.topMargin = topMargin;
						list_down_content_layout.setVisibility(View.VISIBLE);
						RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.MATCH_PARENT);
						layout_params.topMargin = UnitUtil.dpToPx(
								HotPostsList.this, 31);
						list_down_layout.setLayoutParams(layout_params);
						list_down.setImageResource(R.drawable.list_down2);
						handler.postDelayed(new DropChange(), 50);
						isDownShow = true;
					} else {
						RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.MATCH_PARENT);
						list_down.setImageResource(R.drawable.list_down);
						layout_params.topMargin = UnitUtil.dpToPx(
								HotPostsList.this, 44);
						list_down_layout.setLayoutParams(layout_params);
						handler.postDelayed(new UpChange(), 50);
						isDownShow = false;
					}
					startY = -1;
				}
				return v.onTouchEvent(event);
			}
		});
	}

	/**
	 * Adds five items with ids Menu.FIRST through Menu.FIRST + 4 and orders 1 through 5;
	 * onOptionsItemSelected switches on the same ids.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, Menu.FIRST + 0, 1, "刷新").setIcon(
				R.drawable.menu_f5);
		menu.add(Menu.NONE, Menu.FIRST + 1, 2, "论坛列表").setIcon(
				R.drawable.menu_list);
		menu.add(Menu.NONE, Menu.FIRST + 2, 3, "清理缓存").setIcon(
				R.drawable.menu_delete);
		menu.add(Menu.NONE, Menu.FIRST + 3, 4, "设置").setIcon(
				R.drawable.menu_setting);
		menu.add(Menu.NONE, Menu.FIRST + 4, 5, "退出").setIcon(
				R.drawable.menu_exit);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST + 0:
			refresh();
			break;
		// Opens the panel with an animation from 75 dp minus the screen height down to 0, and
		// moves the arrow bar to its 31 dp open position.
		case Menu.FIRST + 1:
			RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			list_down.setImageResource(R.drawable.list_down2);
			ViewHideShow.showUpDown(this, list_down_content_layout,
					UnitUtil.dpToPx(this, 75) - screenHeight, 0);
			layout_params.topMargin = UnitUtil.dpToPx(this, 31);
			list_down_layout.setLayoutParams(layout_params);
			isDownShow = true;
			break;
		case Menu.FIRST + 2:
			BitmapUtil.cleanCache(this);
			break;
		case Menu.FIRST + 3:
			Intent intent = new Intent(this, Setting.class);
			startActivity(intent);
			break;
		case Menu.FIRST + 4:
			exit();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Closes the panel and the spinner, then reloads the "hot" listing whatever listing was shown
	 * before. The list is cleared through initData before the new handler is attached.
	 */
	private void refresh() {
		list_down_content_layout.setVisibility(View.GONE);
		isDownShow = false;
		spinner.setImageResource(R.drawable.spinner);
		spinner_bg.setVisibility(View.GONE);
		isSpinnerShow = false;
		Map<String, String> map = new HashMap<String, String>();
		map.put("mod", "guide");
		map.put("view", "hot");
		map.put("pagesize", "" + pageSize);
		list.initData();
		list.setOnDataHandlerListener(url, map, "page",
				new OnDataHandlerListener() {

					// Same parsing as the first load: one HotEntity per element, and true only
					// when pageSize or more items arrived.
					public boolean onDataHandler(List<Object> list, String data) {
						try {
							JSONObject ret = new JSONObject(data);
							JSONArray jsonArray = ret.getJSONArray("posts");
							if (jsonArray != null && jsonArray.length() > 0) {
								int count = 0;
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject posts = jsonArray
											.optJSONObject(i);
									HotEntity entity = new HotEntity(posts);
									list.add(entity);
									count++;
								}
								return (count >= pageSize);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return false;
					}

				});
	}

	/**
	 * On the first back press, with no key repeat, an open panel is animated closed and the arrow
	 * bar reset to 44 dp. False is returned without calling super.onKeyDown, so the press is spent
	 * on the panel. Any other key, or back with the panel hidden, goes to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (list_down_content_layout.getVisibility() == View.VISIBLE) {
				RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				list_down.setImageResource(R.drawable.list_down);
				ViewHideShow.hideUpDown(this, list_down_content_layout, 0,
						UnitUtil.dpToPx(this, 120) - screenHeight);
				layout_params.topMargin = UnitUtil.dpToPx(this, 44);
				list_down_layout.setLayoutParams(layout_params);
				isDownShow = false;
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One step of the open animation, rerun every 50 ms until the panel reaches 0. Each step adds
	 * a sixth of (screenHeight - 118 dp), after first raising topMargin to at least 118 dp -
	 * screenHeight. For example, with a step of 261 px starting from -1566: -1305, -1044, -783,
	 * -522, -261, 0. A 0 is not above 0, so one more step runs, overshoots to 261, is capped at 0,
	 * and stops.
	 */
	private class DropChange implements Runnable {
		public void run() {
			RelativeLayout.LayoutParams layout_params1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			layout_params.topMargin = UnitUtil.dpToPx(HotPostsList.this, 31);
			list_down_layout.setLayoutParams(layout_params);
			list_down.setImageResource(R.drawable.list_down2);
			int s = (screenHeight - UnitUtil.dpToPx(HotPostsList.this, 118)) / 6;
			if (topMargin < UnitUtil.dpToPx(HotPostsList.this, 118)
					- screenHeight)
				topMargin = UnitUtil.dpToPx(HotPostsList.this, 118)
						- screenHeight;
			topMargin += s;
			if (topMargin > 0) {
				topMargin = 0;
				layout_params1.topMargin = topMargin;
				list_down_content_layout.setLayoutParams(layout_params1);
			} else {
				layout_params1.topMargin = topMargin;
				list_down_content_layout.setLayoutParams(layout_params1);
				handler.postDelayed(this, 50);
			}
		}
	}

	/**
	 * One step of the close animation, rerun every 50 ms. Each step subtracts the same sixth of
	 * (screenHeight - 118 dp). Once topMargin drops below 118 dp - screenHeight, the panel is
	 * hidden and topMargin is reset to 0 for the next use. For example, with a step of 261 px, 0
	 * reaches -1566 after six steps, which is not below the limit, so a seventh step at -1827
	 * hides the panel.
	 */
	private class UpChange implements Runnable {
		public void run() {
			RelativeLayout.LayoutParams layout_params1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			list_down.setImageResource(R.drawable.list_down);
			int s = (screenHeight - UnitUtil.dpToPx(HotPostsList.this, 118)) / 6;
			topMargin -= s;
			if (topMargin < UnitUtil.dpToPx(HotPostsList.this, 118)
					- screenHeight) {
				list_down_content_layout.setVisibility(View.GONE);
				topMargin = 0;
				layout_params1.topMargin = topMargin;
				list_down_content_layout.setLayoutParams(layout_params1);
			} else {
				layout_params1.topMargin = topMargin;
				list_down_content_layout.setLayoutParams(layout_params1);
				handler.postDelayed(this, 50);
			}
		}
	}
}
