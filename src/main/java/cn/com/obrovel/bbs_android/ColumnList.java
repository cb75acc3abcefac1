/*
 * Shows one forum column's post list and lets the user re-sort it, open a post, start a new post
 * and pull down a forum list panel. onCreate reads the fid, typeid and title extras and wires the
 * ListDataView to a request URL, base parameters and a JSON handler that turns each entry of
 * "posts" into a HotEntity row. init then wires the sort popup and the drag handles of the
 * pull-down panel. The two touch listeners, the menu, the back key and the DropChange and UpChange
 * runnables all read and write the shared fields startY, topMargin and isDownShow, which together
 * track the panel's offset and whether it counts as open.
 */
package cn.com.obrovel.bbs_android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * 标题: [应用] 栏目列表<br>
 */
public class ColumnList extends BaseActivity {
	/**
	 * Number of posts requested per page; every data handler also compares the count it parsed
	 * against it to choose its return value.
	 */
	private static final int pageSize = 20;
	/**
	 * Generated once when the class is loaded, so every instance in the process sees the same
	 * string.
	 */
	public static String key = UUID.randomUUID().toString();

	private ListDataView list;
	private String url = "http://bbs.forum.example/mobile_forum.php";
	private IndexBottom bottom;
	private LinearLayout index_bottom_layout;
	private Intent intent;
	private String title;
	private String fid;
	private String typeid;
	private TextView title_text;
	private LinearLayout spinner_bg;
	/**
	 * True while the sort popup (spinner_bg) is visible; the spinner arrow image is switched to
	 * match it.
	 */
	private boolean isSpinnerShow;
	private LinearLayout list_down_content;
	private int screenHeight;
	private ImageView list_down;
	private LinearLayout list_down_layout;
	/**
	 * -1 means no drag start point is recorded; both touch listeners set it on ACTION_DOWN, or on
	 * the first ACTION_MOVE if it is still -1, and reset it to -1 when a gesture ends.
	 */
	private float startY = -1;
	/**
	 * Current top margin in pixels of list_down_content_layout. Zero is fully open and negative
	 * values push it up off screen; the drag listeners, DropChange and UpChange all update it.
	 */
	private int topMargin = 0;
	/**
	 * Whether the pull-down panel counts as open. It is set when a gesture ends, from the menu, or
	 * by the back key, not while a drag is still in progress.
	 */
	private boolean isDownShow = false;
	private LinearLayout list_down_content_layout;
	/**
	 * Picks the row layout: when it equals "true", every row is a NoWiFi_Block; otherwise a
	 * cover-picture block is used.
	 */
	public String trueStr = "true";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_column_list);

		// Read once here, so a later change in StatusUtil's value only takes effect when the
		// activity is created again.
		trueStr = StatusUtil.getFlowRate(this);

		int screenWidth = UnitUtil.getScreenWidth(this);
		screenHeight = UnitUtil.getScreenHeight(this);
		// -2 is WRAP_CONTENT; the list width is the screen width less 30 pixels.
		LinearLayout.LayoutParams listview_params = new LinearLayout.LayoutParams(screenWidth - 30, -2);

		bottom = new IndexBottom(this);
		index_bottom_layout = (LinearLayout) this
				.findViewById(R.id.index_bottom);
		index_bottom_layout.addView(bottom);
		intent = this.getIntent();
		title = intent.getStringExtra("title");
		fid = intent.getStringExtra("fid");
		typeid = intent.getStringExtra("typeid");
		Log.e("[ColumnList]-----fid===" + fid, "------------typeid===" + typeid);

		title_text = (TextView) this.findViewById(R.id.title);
		title_text.setText(title);

		list_down_content = (LinearLayout) this
				.findViewById(R.id.list_down_content);
		list = (ListDataView) this.findViewById(R.id.posts_list_view);
		list.setLayoutParams(listview_params);
		// Builds one row view per data object; a non-HotEntity object, or a HotEntity with a null
		// coverpic outside the "true" case, yields null.
		list.setOnCreateViewListener(new OnCreateViewListener() {
			@Override
			public View onCreate(Object object) {
				LinearLayout view = null;
				if (object instanceof HotEntity) {

					HotEntity ne = (HotEntity) object;

					if (trueStr.equals("true")) {

						view = new NoWiFi_Block(ColumnList.this, ne, 2);

					} else {

						JSONArray coverpics = ne.getCoverpic();
						if (coverpics != null) {
							// Two or more cover pictures choose PostsBlock02; an array of length 0
							// or 1 chooses PostsBlock01.
							if (coverpics.length() > 1) {
								view = new PostsBlock02(ColumnList.this, ne, 2);
							} else {
								view = new PostsBlock01(ColumnList.this, ne, 2);
							}
						}

					}

				}
				return view;
			}

		});

		// Base query: no orderby key, so the server's default order applies. The sort entries in
		// init rebuild the same map with an orderby added.
		Map<String, String> params = new HashMap<String, String>();
		params.put("mod", "forumdisplay");
		params.put("fid", fid);
		params.put("typeid", typeid);
		params.put("pagesize", pageSize + "");

		// Registers the URL, the query and the parser with the list. The same parser body is
		// repeated in every sort entry and in refresh, so a change to the response format has to
		// be made in all of them.
		list.setOnDataHandlerListener(url, params, "page",
				new OnDataHandlerListener() {
					@Override
					public boolean onDataHandler(List<Object> list, String txt) {
						// Any parse error, including a missing "posts" key (getJSONArray throws),
						// is caught and printed, and the method falls through to return false.
						try {
							JSONObject jsonObject = new JSONObject(txt);
							JSONArray jsonArray = jsonObject.getJSONArray("posts");
							if (jsonArray != null && jsonArray.length() > 0) {
								jsonObject = null;
								int j = 0;
								// optJSONObject returns null for an entry that is not an object;
								// that null is passed straight to the HotEntity constructor.
								for (int i = 0; i < jsonArray.length(); i++) {
									jsonObject = jsonArray.optJSONObject(i);
									HotEntity entity = new HotEntity(jsonObject);
									list.add(entity);
									j++;
								} // for END
								// Returns true only when a full page arrived. For example, 20
								// posts returns true, while 7 posts or an empty array returns
								// false.
								if (j < pageSize) {
									return j >= pageSize;
								} else {
									return true;
								}
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						return false;
					}
				}); // END setOnDataHandlerListener

		// Starts the post editor with the user's uid; if no one is logged in, it opens Login
		// first.
		this.findViewById(R.id.go_post).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Login.user != null) {
							Intent intent = new Intent(ColumnList.this,
									Post.class);
							intent.putExtra("param_name_uid",
									Login.user.getUid());
							startActivity(intent);
						} else {
							// The callback is stored in Login's static field before Login is
							// started, so it is already in place when login completes. It reads
							// Login.user again at that moment, not the null value seen here.
							Login.onLoginCompleteListener = new OnLoginCompleteListener() {

								@Override
								public void onComplete() {
									Intent intent = new Intent(
											ColumnList.this, Post.class);
									intent.putExtra("param_name_uid",
											Login.user.getUid());
									startActivity(intent);
								}

							};
							Intent intent = new Intent(ColumnList.this,
									Login.class);
							startActivity(intent);
						}

					}
				});

		// Each row type carries its HotEntity; its tid becomes detail_posts_id and its ppt becomes
		// detail_posts_is_shouzuo for DetailPosts.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = null;

				if (view instanceof NoWiFi_Block) {
					NoWiFi_Block NB = (NoWiFi_Block) view;
					intent = new Intent(ColumnList.this, DetailPosts.class);
					intent.putExtra("detail_posts_id", NB.getEntity().getTid());
					// 是否有 只做看帖 功能
					intent.putExtra("detail_posts_is_shouzuo", NB.getEntity()
							.getPpt());
				}
				if (view instanceof PostsBlock01) {
					PostsBlock01 PB1 = (PostsBlock01) view;
					intent = new Intent(ColumnList.this, DetailPosts.class);
					intent.putExtra("detail_posts_id", PB1.getEntity().getTid());
					// 是否有 只做看帖 功能
					intent.putExtra("detail_posts_is_shouzuo", PB1.getEntity()
							.getPpt());
				}
				if (view instanceof PostsBlock02) {
					PostsBlock02 PB2 = (PostsBlock02) view;
					intent = new Intent(ColumnList.this, DetailPosts.class);
					intent.putExtra("detail_posts_id", PB2.getEntity().getTid());
					// 是否有 只做看帖 功能
					intent.putExtra("detail_posts_is_shouzuo", PB2.getEntity()
							.getPpt());
				}
				// intent stays null when the clicked view is none of the three row types checked
				// above.
				startActivity(intent);
			}
		});

		// Called last because the sort entries it wires use list, url, fid and typeid, which are
		// set above.
		this.init();

	}// END onCreate

	/**
	 * Wires the sort popup, the four sort entries and the two drag handles of the pull-down panel,
	 * and places a ListDown view inside list_down_content.
	 */
	public void init() {

		// spinner_bg is only looked up below, which works because it is read inside click
		// callbacks that run after init returns.
		final ImageView spinner = (ImageView) this.findViewById(R.id.spinner);
		spinner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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

		// Tapping the dimmed popup background closes it the same way a second tap on the arrow
		// does.
		spinner_bg = (LinearLayout) this.findViewById(R.id.spinner_bg);
		spinner_bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				spinner.setImageResource(R.drawable.spinner);
				isSpinnerShow = false;
				spinner_bg.setVisibility(View.GONE);
			}
		});

		// The four sort entries work the same way: each closes the popup, builds the base query
		// with a different orderby, calls initData on the list, and then registers the new query.
		this.findViewById(R.id.rmen).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				spinner.setImageResource(R.drawable.spinner);
				isSpinnerShow = false;
				spinner_bg.setVisibility(View.GONE);

				Map<String, String> params = new HashMap<String, String>();
				// Sorts by view count.
				params.put("orderby", "views");
				params.put("mod", "forumdisplay");
				params.put("fid", fid);
				params.put("typeid", typeid);
				params.put("pagesize", pageSize + "");

				// Called before the new query is registered, so the list's initData runs with the
				// previous registration still in place.
				list.initData();

				list.setOnDataHandlerListener(url, params, "page",
						new OnDataHandlerListener() {

							@Override
							public boolean onDataHandler(List<Object> list,
									String txt) {
								try {
									JSONObject jsonObject = new JSONObject(txt);
									JSONArray jsonArray = jsonObject
											.getJSONArray("posts");
									if (jsonArray != null
											&& jsonArray.length() > 0) {
										jsonObject = null;
										int j = 0;
										for (int i = 0; i < jsonArray.length(); i++) {
											jsonObject = jsonArray
													.optJSONObject(i);
											HotEntity entity = new HotEntity(
													jsonObject);
											list.add(entity);
											j++;
										} // for END
										if (j < pageSize) {
											return j >= pageSize;
										} else {
											return true;
										}
									}
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								return false;
							}
						}); // END setOnDataHandlerListener
			}
		});

		// Sorts by reply count.
		this.findViewById(R.id.chakan_huifu).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						spinner.setImageResource(R.drawable.spinner);
						isSpinnerShow = false;
						spinner_bg.setVisibility(View.GONE);

						Map<String, String> map = new HashMap<String, String>();
						map.put("mod", "forumdisplay");
						map.put("fid", fid);
						map.put("typeid", typeid);
						map.put("orderby", "replies");
						map.put("pagesize", pageSize + "");

						list.initData();

						list.setOnDataHandlerListener(url, map, "page",
								new OnDataHandlerListener() {

									@Override
									public boolean onDataHandler(
											List<Object> list, String txt) {
										try {
											JSONObject jsonObject = new JSONObject(
													txt);
											JSONArray jsonArray = jsonObject
													.getJSONArray("posts");
											if (jsonArray != null
													&& jsonArray.length() > 0) {
												jsonObject = null;
												int j = 0;
												for (int i = 0; i < jsonArray
														.length(); i++) {
													jsonObject = jsonArray
															.optJSONObject(i);
													HotEntity entity = new HotEntity(
															jsonObject);
													list.add(entity);
													j++;
												} // for END
												if (j < pageSize) {
													return j >= pageSize;
												} else {
													return true;
												}
											}
										} catch (Exception e1) {
											e1.printStackTrace();
										}
										return false;
									}
								});
					}
				});

		// Sends an empty orderby string rather than leaving the key out, as refresh and onCreate
		// do.
		this.findViewById(R.id.lastpost).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						spinner.setImageResource(R.drawable.spinner);
						isSpinnerShow = false;
						spinner_bg.setVisibility(View.GONE);

						Map<String, String> map = new HashMap<String, String>();
						map.put("mod", "forumdisplay");
						map.put("fid", fid);
						map.put("typeid", typeid);
						map.put("orderby", "");
						map.put("pagesize", pageSize + "");

						list.initData();

						list.setOnDataHandlerListener(url, map, "page",
								new OnDataHandlerListener() {

									@Override
									public boolean onDataHandler(
											List<Object> list, String txt) {

										try {
											JSONObject jsonObject = new JSONObject(
													txt);
											JSONArray jsonArray = jsonObject
													.getJSONArray("posts");
											if (jsonArray != null
													&& jsonArray.length() > 0) {
												jsonObject = null;
												int j = 0;
												for (int i = 0; i < jsonArray
														.length(); i++) {
													jsonObject = jsonArray
															.optJSONObject(i);
													HotEntity entity = new HotEntity(
															jsonObject);
													list.add(entity);
													j++;
												} // for END
												if (j < pageSize) {
													return j >= pageSize;
												} else {
													return true;
												}
											}
										} catch (Exception e1) {
											e1.printStackTrace();
										}
										return false;
									}
								});
					}
				});

		// Sorts by post date ("dateline").
		this.findViewById(R.id.posttime).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						spinner.setImageResource(R.drawable.spinner);
						isSpinnerShow = false;
						spinner_bg.setVisibility(View.GONE);
						Map<String, String> map = new HashMap<String, String>();
						map.put("mod", "forumdisplay");
						map.put("fid", fid);
						map.put("typeid", typeid);
						map.put("orderby", "dateline");
						map.put("pagesize", pageSize + "");

						list.initData();

						list.setOnDataHandlerListener(url, map, "page",
								new OnDataHandlerListener() {

									@Override
									public boolean onDataHandler(
											List<Object> list, String txt) {
										try {
											JSONObject jsonObject = new JSONObject(
													txt);
											JSONArray jsonArray = jsonObject
													.getJSONArray("posts");
											if (jsonArray != null
													&& jsonArray.length() > 0) {
												jsonObject = null;
												int j = 0;
												for (int i = 0; i < jsonArray
														.length(); i++) {
													jsonObject = jsonArray
															.optJSONObject(i);
													HotEntity entity = new HotEntity(
															jsonObject);
													list.add(entity);
													j++;
												} // for END
												if (j < pageSize) {
													return j >= pageSize;
												} else {
													return true;
												}
											}
										} catch (Exception e1) {
											e1.printStackTrace();
										}
										return false;
									}
								});
					}
				});

		// The panel content is sized to the screen height less 120 dp and filled with a ListDown
		// view.
		ListDown listDown = new ListDown(this);
		list_down_content = (LinearLayout) this
				.findViewById(R.id.list_down_content);
		LinearLayout.LayoutParams list_down_content_param = new LinearLayout.LayoutParams(-1,
				screenHeight - UnitUtil.dpToPx(this, 120));
		list_down_content.setLayoutParams(list_down_content_param);
		list_down_content.addView(listDown);

		list_down_content_layout = (LinearLayout) this
				.findViewById(R.id.list_down_content_layout);
		list_down = (ImageView) this.findViewById(R.id.list_down);
		list_down_layout = (LinearLayout) this
				.findViewById(R.id.list_down_layout);

		LinearLayout list_down_button = (LinearLayout) this
				.findViewById(R.id.list_down_button);
		// A click listener makes the view clickable, so v.onTouchEvent returns true on ACTION_DOWN
		// and the view keeps receiving the MOVE and UP events of the same gesture.
		list_down_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// Starting offset with the panel hidden: with a 1280-pixel screen and 236 pixels for 118
		// dp, this gives -1044.
		topMargin = UnitUtil.dpToPx(this, 118) - screenHeight;
		// 拖动下拉按钮以展开或收起论坛列表
		list_down_button.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Raw screen Y is used so the distance is not affected by the handle moving during
				// the drag.
				float endY = event.getRawY();

				// On press, the handle shows its pressed image, and the image pair depends on
				// whether the panel is open.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startY = event.getRawY();

					if (!isDownShow) {
						list_down.setImageResource(R.drawable.list_down_02);
					} else {
						list_down.setImageResource(R.drawable.list_down2_02);
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (!isDownShow) {
						list_down.setImageResource(R.drawable.list_down);
					} else {
						list_down.setImageResource(R.drawable.list_down2);
					}
					// The first MOVE of a gesture whose DOWN was missed only records the start
					// point.
					if (startY == -1) {
						startY = event.getRawY();
					} else {
						// This handle drags the panel only while it is closed. The offset is the
						// drag distance minus the hidden height: a 300-pixel drag with a
						// 1044-pixel hidden height gives -744, and the value is clamped so it
						// never goes above 0.
						if (!isDownShow) {
							list_down_content_layout.setVisibility(View.VISIBLE);
							RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
									-1, -1);
							topMargin = (int) (endY - startY)
									- (screenHeight - UnitUtil.dpToPx(
											ColumnList.this, 118));
							if (topMargin > 0) {
								topMargin = 0;
							}
							layout_params.topMargin = topMargin;
							list_down_content_layout
									.setLayoutParams(layout_params);
						}
					}
				} else {
					// Any action other than DOWN or MOVE, such as UP or CANCEL, ends the gesture
					// and toggles the panel. A plain tap with no drag toggles it too.
					if (!isDownShow) {
						list_down.setImageResource(R.drawable.list_down);
					} else {
						list_down.setImageResource(R.drawable.list_down2);
					}
					if (!isDownShow) {
						RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
								-1, -1);
						contentParams.topMargin = topMargin;
						list_down_content_layout.setVisibility(View.VISIBLE);

						RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
								-1, -1);
						// Opening: the handle moves to 31 dp from the top and DropChange continues
						// from the current topMargin in 50 ms steps.
						layout_params.topMargin = UnitUtil
								.dpToPx(ColumnList.this, 31);
						list_down_layout.setLayoutParams(layout_params);
						list_down.setImageResource(R.drawable.list_down2);
						handler.postDelayed(new DropChange(), 50);
						isDownShow = true;
					} else {
						RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
								-1, -1);
						list_down.setImageResource(R.drawable.list_down);

						// Closing from this handle animates with ViewHideShow from 0 to 120 dp
						// minus the screen height, then puts the handle back at 44 dp.
						ViewHideShow.hideUpDown(ColumnList.this,
								list_down_content_layout, 0,
								UnitUtil.dpToPx(ColumnList.this, 120)
										- screenHeight);
						layout_params.topMargin = UnitUtil
								.dpToPx(ColumnList.this, 44);
						list_down_layout.setLayoutParams(layout_params);
						isDownShow = false;
					}
					startY = -1;
				}
				// Passing the event to the view keeps its normal pressed and click handling.
				return v.onTouchEvent(event);
			}
		});

		LinearLayout list_down_bottom = (LinearLayout) this
				.findViewById(R.id.list_down_bottom);
		list_down_bottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// The bottom handle of the open panel: dragging it up moves the panel up, and releasing it
		// closes the panel with UpChange.
		list_down_bottom.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float endY = event.getRawY();

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startY = event.getRawY();
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (startY == -1) {
						startY = event.getRawY();
					} else {
						// Only upward drags move the panel: topMargin is the drag distance, so a
						// 200-pixel upward drag gives -200 and any downward drag is clamped to 0.
						if (isDownShow) {
							list_down_content_layout.setVisibility(View.VISIBLE);
							RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
									-1, -1);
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
					// Releasing this handle while the panel is closed opens it the same way the
					// top handle does.
					if (!isDownShow) {
						RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
								-1, -1);
						contentParams.topMargin = topMargin;
						list_down_content_layout.setVisibility(View.VISIBLE);

						RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
								-1, -1);
						layout_params.topMargin = UnitUtil
								.dpToPx(ColumnList.this, 31);
						list_down_layout.setLayoutParams(layout_params);
						list_down.setImageResource(R.drawable.list_down2);
						handler.postDelayed(new DropChange(), 50);
						isDownShow = true;
					} else {
						RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
								-1, -1);
						list_down.setImageResource(R.drawable.list_down);
						layout_params.topMargin = UnitUtil
								.dpToPx(ColumnList.this, 44);
						list_down_layout.setLayoutParams(layout_params);
						// UpChange starts from the topMargin left by the drag, so the part already
						// dragged up is not animated again.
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
	 * Runs the 50 ms animation steps on the thread that creates the activity; its initialiser runs
	 * during construction, before onCreate.
	 */
	private Handler handler = new Handler();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The item ids 1 to 5 are the cases handled in onOptionsItemSelected.
		menu.add(0, 1, 1, "刷新").setIcon(R.drawable.menu_f5);
		menu.add(0, 2, 2, "论坛列表").setIcon(R.drawable.menu_list);
		menu.add(0, 3, 3, "清理缓存").setIcon(R.drawable.menu_delete);
		menu.add(0, 4, 4, "设置").setIcon(R.drawable.menu_setting);
		menu.add(0, 5, 5, "退出").setIcon(R.drawable.menu_exit);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 菜单的单项目点击事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			refresh();
			break;
		case 2:
			// -2 is WRAP_CONTENT, unlike the MATCH_PARENT (-1) height used by the touch handlers.
			RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
					-1, -2);
			list_down.setImageResource(R.drawable.list_down2);
			// Opens the panel through ViewHideShow from 75 dp minus the screen height to 0, rather
			// than with DropChange, and marks it open.
			ViewHideShow.showUpDown(ColumnList.this,
					list_down_content_layout,
					UnitUtil.dpToPx(ColumnList.this, 75) - screenHeight, 0);
			layout_params.topMargin = UnitUtil.dpToPx(ColumnList.this, 31);
			list_down_layout.setLayoutParams(layout_params);
			isDownShow = true;
			break;
		case 3:
			BitmapUtil.cleanCache(ColumnList.this);
			break;
		case 4:
			
			Intent intent = new Intent(ColumnList.this, Setting.class);
			startActivity(intent);

			break;
		case 5:
			exit();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Registers the default-order query again with the same parser as onCreate.
	 */
	private void refresh() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mod", "forumdisplay");
		params.put("fid", fid);
		params.put("typeid", typeid);
 
		params.put("pagesize", pageSize + "");

		list.setOnDataHandlerListener(url, params, "page",
				new OnDataHandlerListener() {
					@Override
					public boolean onDataHandler(List<Object> list, String txt) {
						try {
							JSONObject jsonObject = new JSONObject(txt);
							JSONArray jsonArray = jsonObject
									.getJSONArray("posts");
							if (jsonArray != null && jsonArray.length() > 0) {
								jsonObject = null;
								int j = 0;
								for (int i = 0; i < jsonArray.length(); i++) {
									jsonObject = jsonArray.optJSONObject(i);
									HotEntity entity = new HotEntity(jsonObject);
									list.add(entity);
									j++;
								} // for END
								if (j < pageSize) {
									return j >= pageSize;
								} else {
									return true;
								}
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						return false;
					}
				}); // END setOnDataHandlerListener
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first Back press, not auto-repeats, and only while the panel is visible is
		// handled here; every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				&& list_down_content_layout.getVisibility() == View.VISIBLE) {
			RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
					-1, -2);
			list_down.setImageResource(R.drawable.list_down);
			ViewHideShow.hideUpDown(ColumnList.this,
					list_down_content_layout, 0,
					UnitUtil.dpToPx(ColumnList.this, 120) - screenHeight);
			layout_params.topMargin = UnitUtil.dpToPx(ColumnList.this, 44);
			list_down_layout.setLayoutParams(layout_params);
			isDownShow = false;
			// The default Back handling is skipped, so this press only closes the panel and does
			// not leave the activity.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * One animation step that opens the panel; it posts itself every 50 ms until the panel reaches
	 * 0.
	 */
	private class DropChange implements Runnable {

		@Override
		public void run() {
			RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
					-1, -1);
			RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
					-1, -1);
			layout_params.topMargin = UnitUtil.dpToPx(ColumnList.this, 31);
			list_down_layout.setLayoutParams(layout_params);
			list_down.setImageResource(R.drawable.list_down2);
			// One sixth of the hidden height. With 1044 pixels the step is 174, so from -1044 the
			// margins are -870, -696, -522, -348, -174, 0, and one more tick clamps 174 back to 0
			// and stops.
			int step = (screenHeight - UnitUtil.dpToPx(ColumnList.this, 118)) / 6;
			// A topMargin further up than fully hidden is first raised to the fully hidden offset,
			// so the animation never starts above it.
			if (topMargin < UnitUtil.dpToPx(ColumnList.this, 118)
					- screenHeight) {
				topMargin = UnitUtil.dpToPx(ColumnList.this, 118)
						- screenHeight;
			}
			topMargin += step;
			// Reaching or passing 0 stops the chain; exactly 0 still posts one more step, which
			// then clamps.
			if (topMargin > 0) {
				topMargin = 0;
				contentParams.topMargin = topMargin;
				list_down_content_layout.setLayoutParams(contentParams);
			} else {
				contentParams.topMargin = topMargin;
				list_down_content_layout.setLayoutParams(contentParams);
				handler.postDelayed(this, 50);
			}

		}
	}

	/**
	 * One animation step that closes the panel; it posts itself every 50 ms until the panel has
	 * passed the fully hidden offset.
	 */
	private class UpChange implements Runnable {

		@Override
		public void run() {
			RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
					-1, -1);
			list_down.setImageResource(R.drawable.list_down);
			int step = (screenHeight - UnitUtil.dpToPx(ColumnList.this, 118)) / 6;
			// Uses the same step as DropChange: from 0 with a 174 step it passes -174 … -1044, and
			// the next step, -1218, ends the animation.
			topMargin -= step;
			if (topMargin < UnitUtil.dpToPx(ColumnList.this, 118)
					- screenHeight) {
				list_down_content_layout.setVisibility(View.GONE);
				// After the panel is hidden, topMargin is reset to 0, so the next DropChange sees
				// a value above the hidden offset and starts from there.
				topMargin = 0;
				contentParams.topMargin = topMargin;
				list_down_content_layout.setLayoutParams(contentParams);
			} else {
				contentParams.topMargin = topMargin;
				list_down_content_layout.setLayoutParams(contentParams);
				handler.postDelayed(this, 50);
			}

		}
	}

}
