/*
 * Shows a forum user's profile header and lets the signed-in user replace its background image.
 * onCreate decides whether the profile belongs to the signed-in user by comparing the uid extra
 * with Login.user. For the user's own profile it fills the header from that cached user; for
 * anyone else it fetches the profile JSON through load(). For the user's own profile, tapping the
 * header picks a photo from the camera or gallery, which goes through onActivityResult to
 * editImage, where a 320:200 crop frame is dragged or pinched. Submitting runs uploadBg, which
 * crops the bitmap, writes a JPEG, posts it and updates the header from the response.
 */
package cn.com.obrovel.bbs_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.obrovel.bbs_android.entity.User;
import cn.com.obrovel.bbs_android.util.Constant;
import cn.com.obrovel.bbs_android.util.StatusUtil;
import cn.com.obrovel.bbs_android.view.IndexBottom;
import cn.obrovel.android.constant.async.ImageAsyncTask;
import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.ImageAsyncTaskCallback;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.obrovel.android.constant.entity.UploadBean;
import cn.obrovel.android.constant.utils.BitmapUtil;
import cn.obrovel.android.constant.utils.JumpAnimation;
import cn.obrovel.android.constant.utils.UnitUtil;
import cn.obrovel.android.constant.view.LoadingView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class Home extends BaseActivity {
	/**
	 * Intent extra key for the profile's uid, read in onCreate; the same literal is passed on to
	 * Post and HomePost.
	 */
	public static final String PARAM_NAME_UID = "param_name_uid";

	/**
	 * Uid of the profile on screen; null or empty means no section links are wired and nothing is
	 * loaded.
	 */
	private String uid = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids run from Menu.FIRST to Menu.FIRST + 4 and must match the cases in
		// onOptionsItemSelected.
		menu.add(Menu.NONE, Menu.FIRST + 0, 1, "刷新").setIcon(R.drawable.menu_f5);
		menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE + 2, "论坛列表").setIcon(R.drawable.menu_list);
		menu.add(Menu.NONE, Menu.FIRST + 2, Menu.NONE + 3, "清理缓存").setIcon(R.drawable.menu_delete);
		menu.add(Menu.NONE, Menu.FIRST + 3, Menu.NONE + 4, "设置").setIcon(R.drawable.menu_setting);
		menu.add(Menu.NONE, Menu.FIRST + 4, Menu.NONE + 5, "退出").setIcon(R.drawable.menu_exit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST:
			// Refresh always goes to the server, even for the user's own profile, which onCreate
			// otherwise fills from Login.user.
			load();
			break;
		case Menu.FIRST + 1:
			Intent intent1 = new Intent(Home.this, HotPostsList.class);
			intent1.putExtra("isShow", "1");
			startActivity(intent1);
			break;
		case Menu.FIRST + 2:
			BitmapUtil.cleanCache(Home.this);
			break;
		case Menu.FIRST + 3:
			Intent intent = new Intent(this, Setting.class);
			startActivity(intent);
			// Any exception from the transition animation is swallowed, so the Setting screen
			// still opens.
			try {
				if (this instanceof Activity) {
					JumpAnimation.animation02(this, R.anim.push_left_in02, R.anim.push_left_out02);
				}
			} catch (Exception e) {
			}
			break;
		case Menu.FIRST + 4:
			exit();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// Must follow setContentView, since setLayout looks up the header views to size them.
		setLayout();
		Intent intent = getIntent();
		uid = intent.getStringExtra(PARAM_NAME_UID);

		IndexBottom indexBottom = new IndexBottom(Home.this);
		// Kept as a field because uploadBg and editImage show and hide it directly.
		loading = (LoadingView) findViewById(R.id.home_loading);

		((LinearLayout) findViewById(R.id.home_buttom)).addView(indexBottom);

		final LinearLayout home_post = (LinearLayout) findViewById(R.id.home_post);
		final LinearLayout home_replay = (LinearLayout) findViewById(R.id.home_replay);
		final LinearLayout home_fav = (LinearLayout) findViewById(R.id.home_fav);

		final TextView home_post_text = (TextView) findViewById(R.id.home_post_text);
		final TextView home_replay_text = (TextView) findViewById(R.id.home_replay_text);
		final TextView home_fav_text = (TextView) findViewById(R.id.home_fav_text);

		topImage = (ImageView) findViewById(R.id.home_top_image);

		findViewById(R.id.go_post).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Home.this, Post.class);
				intent.putExtra("param_name_uid", uid);
				startActivity(intent);
			}
		});

		// Own-profile test: a signed-in user with a non-empty uid equal to the uid extra. The same
		// test recurs below to choose data source, default image and whether the header is
		// clickable.
		if (Login.user != null && Login.user.getUid() != null && !"".equals(Login.user.getUid()) && Login.user.getUid().equals(uid)) {
			// The guide overlay appears only while StatusUtil.isFirstHome() returns the string
			// "true"; a tap on it hides it for this screen.
			if ("true".equals(StatusUtil.isFirstHome())) {
				final LinearLayout home_yindao = (LinearLayout) findViewById(R.id.home_yindao);
				home_yindao.setVisibility(View.VISIBLE);
				home_yindao.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						home_yindao.setVisibility(View.GONE);
					}
				});
			}
			indexBottom.isMy();
			// Only set here, so isme() reports true only for the signed-in user's own profile.
			isme = true;
		} else {
			// On another user's profile the three section labels switch to third-person wording.
			home_post_text.setText("她的帖子");
			home_replay_text.setText("她的回复");
			home_fav_text.setText("她的收藏");
		}

		if (uid != null && !"".equals(uid)) {
			home_post.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Home.this, HomePost.class);
					// Flags 1, 2 and 3 tell HomePost which of the three sections was tapped; all
					// three pass the same uid.
					intent.putExtra("param_name_flag", "1");
					intent.putExtra("param_name_uid", uid);
					startActivity(intent);
				}
			});

			home_replay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Home.this, HomePost.class);
					intent.putExtra("param_name_flag", "2");
					intent.putExtra("param_name_uid", uid);
					startActivity(intent);
				}
			});

			home_fav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Home.this, HomePost.class);
					intent.putExtra("param_name_flag", "3");
					intent.putExtra("param_name_uid", uid);
					startActivity(intent);
				}
			});

			// The own profile is rendered from the cached Login.user without a request; any other
			// uid is fetched by load().
			if (Login.user != null && Login.user.getUid() != null && !"".equals(Login.user.getUid()) && Login.user.getUid().equals(uid)) {
				User u = Login.user;
				String username = u.getUsername();
				String level = u.getLevel();
				String oltime = u.getOltime();
				String lastactivity = u.getLastactivity();
				String background = u.getBackground();
				String extgroupids = u.getExtgroupids();

				final TextView usernameTv = (TextView) findViewById(R.id.home_username);
				final TextView extgroupidsTv = (TextView) findViewById(R.id.home_extgroupids);
				final TextView userInfo = (TextView) findViewById(R.id.home_user_info);
				final TextView lastactivityTv = (TextView) findViewById(R.id.home_lastactivity);

				usernameTv.setText(username);
				// The group tag is shown in brackets only when non-empty; otherwise the view keeps
				// its layout visibility.
				if (extgroupids != null && !"".equals(extgroupids)) {
					extgroupidsTv.setText("【" + extgroupids + "】");
					extgroupidsTv.setVisibility(View.VISIBLE);
				}
				lastactivityTv.setText("级别：" + level);
				userInfo.setText("最后登录：" + lastactivity + "   在线时间：" + oltime + "小时");
				if (background != null && !"".equals(background)) {
					// The loaded bitmap is also kept in the bitmap field so a failed upload can
					// restore it; a fresh random key is used for each request.
					ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {
						@Override
						public void imageAsyncTaskFinish(final String key, final Bitmap bitmap) {
							if (bitmap != null) {
								Home.this.bitmap = bitmap;
								topImage.setImageBitmap(bitmap);
							}
						}
					}, background, UUID.randomUUID().toString());
				} else {
					if (Login.user != null && Login.user.getUid() != null && !"".equals(Login.user.getUid()) && Login.user.getUid().equals(uid)) {
						topImage.setImageResource(R.drawable.default_avatar);
					}
				}
			} else {
				load();
			}
		}

		// Only the owner's header accepts taps to change the background.
		if (Login.user != null && Login.user.getUid() != null && !"".equals(Login.user.getUid()) && Login.user.getUid().equals(uid)) {
			RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.home_top_bg);
			topLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bgClick();
				}
			});
		}

		imageEditLayout = (LinearLayout) findViewById(R.id.home_image_edit);
		editImage = (ImageView) findViewById(R.id.home_edit_image);
		select = (RelativeLayout) findViewById(R.id.home_select);

		// This empty listener makes the overlay clickable, so taps on it are consumed instead of
		// reaching the views underneath.
		imageEditLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// Dragging moves the crop frame, pinching resizes it at a 320:200 ratio within the image bounds
		select.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Masking drops the pointer index bits, so a second finger's down and up events
				// match ACTION_POINTER_DOWN and ACTION_POINTER_UP.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// One finger starts a drag; its position becomes the baseline for the first
					// ACTION_MOVE.
					donwX1 = event.getX();
					donwY1 = event.getY();
					isMove = true;
					isZoom = false;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// A second finger switches to zoom and records both fingers as the baseline
					// distance.
					donwX1 = event.getX(0);
					donwY1 = event.getY(0);
					donwX2 = event.getX(1);
					donwY2 = event.getY(1);
					isZoom = true;
					isMove = false;
					break;
				case MotionEvent.ACTION_MOVE:
					float currentX1 = 0;
					float currentY1 = 0;
					int changeWidth = 0;
					int changeHeight = 0;
					if (isZoom) {
						isMove = false;
						currentX1 = event.getX(0);
						currentY1 = event.getY(0);
						float currentX2 = event.getX(1);
						float currentY2 = event.getY(1);
						// The change in finger distance is applied directly to the frame height in
						// pixels. Example: fingers 100 px apart move to 140 px, so changeHeight is
						// 40; a 200×320 frame becomes 240 high and 384 wide, and the margins move
						// by 32 and 20 so it grows about its centre.
						int l1 = (int) Math.hypot(donwX1 - donwX2, donwY1 - donwY2);
						int l2 = (int) Math.hypot(currentX1 - currentX2, currentY1 - currentY2);
						changeHeight = l2 - l1;
						// A pinch inward stops at a 20 px high frame, so the frame never vanishes.
						if (selectHeight + changeHeight < 20) {
							changeHeight = 20 - selectHeight;
						}
						selectHeight += changeHeight;
						int currentSelectWidth = selectHeight * 320 / 200;
						changeWidth = currentSelectWidth - selectWidth;
						selectWidth = currentSelectWidth;
						selectMarginLeft -= changeWidth / 2;
						selectMarginTop -= changeHeight / 2;
						// If the frame outgrows the image width it is cut back to that width, its
						// height recomputed at 320:200 and both margins moved by half the cut so
						// it stays centred; the height check below does the same the other way.
						if (selectWidth > imageWidth) {
							selectMarginLeft += (selectWidth - imageWidth) / 2;
							selectWidth = imageWidth;
							selectMarginTop += (selectHeight - (selectWidth * 200 / 320)) / 2;
							selectHeight = selectWidth * 200 / 320;
						}
						if (selectHeight > imageHeight) {
							selectMarginTop += (selectHeight - imageHeight) / 2;
							selectHeight = imageHeight;
							selectMarginLeft += (selectWidth - (selectHeight * 320 / 200)) / 2;
							selectWidth = selectHeight * 320 / 200;
						}

						// The second finger's baseline is updated here and the first one at the
						// end, so each move applies only the change since the last event.
						donwX2 = currentX2;
						donwY2 = currentY2;
					} else if (isMove) {
						isZoom = false;
						currentX1 = event.getX();
						currentY1 = event.getY();
						// The drag offset has 0.5 added before truncation to an int.
						selectMarginLeft += (int) (currentX1 - donwX1 + 0.5);
						selectMarginTop += (int) (currentY1 - donwY1 + 0.5);
					}

					// Keeps the frame inside the displayed image rectangle; the right and bottom
					// edges are tested first, then the left and top.
					if (selectMarginLeft + selectWidth > marginLeft + imageWidth) {
						selectMarginLeft = marginLeft + imageWidth - selectWidth;
					} else if (selectMarginLeft < marginLeft) {
						selectMarginLeft = marginLeft;
					}

					if (selectMarginTop + selectHeight > marginTop + imageHeight) {
						selectMarginTop = marginTop + imageHeight - selectHeight;
					} else if (selectMarginTop < marginTop) {
						selectMarginTop = marginTop;
					}

					// Fresh layout params are applied on every move, so the frame redraws at the
					// clamped size and position.
					RelativeLayout.LayoutParams selectParams = new RelativeLayout.LayoutParams(selectWidth, selectHeight);
					selectParams.topMargin = selectMarginTop;
					selectParams.leftMargin = selectMarginLeft;
					select.setLayoutParams(selectParams);

					// In zoom mode these hold pointer 0's coordinates.
					donwX1 = currentX1;
					donwY1 = currentY1;
					break;
				// Lifting one finger ends zoom; isMove stays false, so the frame does not follow
				// the remaining finger until a new ACTION_DOWN.
				case MotionEvent.ACTION_POINTER_UP:
					isZoom = false;
					break;
				}
				// Returning true claims the gesture so the view keeps receiving the later move and
				// up events.
				return true;
			}
		});

		// Back closes the editor without uploading; editBitmap keeps the last decoded image.
		findViewById(R.id.home_deit_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageEditLayout.setVisibility(View.GONE);
				isEditImage = false;
			}
		});

		findViewById(R.id.home_deit_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageEditLayout.setVisibility(View.GONE);
				isEditImage = false;
				// uploadBg crops using the frame position as left by the touch handler.
				uploadBg();
			}
		});
	}

	/**
	 * Fetches the profile JSON for uid and fills the header. Any parse or view exception is
	 * swallowed, and loadHide runs either way, so the indicator never stays up.
	 */
	private void load() {
		loadShow();
		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
			@Override
			public void jsonDataAsyncTaskFinish(final String content, final String key) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					User u = new User(jsonObject);
					String username = u.getUsername();
					String level = u.getLevel();
					String oltime = u.getOltime();
					String lastactivity = u.getLastactivity();
					String background = u.getBackground();
					String extgroupids = u.getExtgroupids();

					final TextView usernameTv = (TextView) findViewById(R.id.home_username);
					final TextView extgroupidsTv = (TextView) findViewById(R.id.home_extgroupids);
					final TextView userInfo = (TextView) findViewById(R.id.home_user_info);
					final TextView lastactivityTv = (TextView) findViewById(R.id.home_lastactivity);

					usernameTv.setText(username);
					if (extgroupids != null && !"".equals(extgroupids)) {
						extgroupidsTv.setText("【" + extgroupids + "】");
						extgroupidsTv.setVisibility(View.VISIBLE);
					}
					lastactivityTv.setText("级别：" + level);

					userInfo.setText("最后登录：" + lastactivity + "   在线时间：" + oltime + "小时");

					if (background != null && !"".equals(background)) {
						ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {
							@Override
							public void imageAsyncTaskFinish(final String key, final Bitmap bitmap) {
								if (bitmap != null) {
									Home.this.bitmap = bitmap;
									topImage.setImageBitmap(bitmap);
								}
							}
						}, background, UUID.randomUUID().toString());
					} else {
						// When the fetched profile has no background, the default image is used
						// only on the user's own profile; others keep what the layout shows.
						if (Login.user != null && Login.user.getUid() != null && !"".equals(Login.user.getUid()) && Login.user.getUid().equals(uid)) {
							topImage.setImageResource(R.drawable.default_avatar);
						}
					}
				} catch (Exception e) {
				}
				loadHide();
			}
		}, "http://bbs.board.example/mobile_home.php?uid=" + uid + "&do=profile", null, UUID.randomUUID().toString());
	}

	/**
	 * Sizes the header to the screen width at 320:205 and the image inside it at 320:200. Example:
	 * width 720 gives a 461 px header (720*205/320 = 461.25 truncated) and a 450 px image.
	 */
	private void setLayout() {
		int width = UnitUtil.getScreenWidth(this);
		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.home_top_bg);
		int tlh = width * 205 / 320;
		LinearLayout.LayoutParams tlparams = new LinearLayout.LayoutParams(width, tlh);
		topLayout.setLayoutParams(tlparams);

		ImageView topImage = (ImageView) findViewById(R.id.home_top_image);
		int tih = width * 200 / 320;
		RelativeLayout.LayoutParams tiparams = new RelativeLayout.LayoutParams(width, tih);
		topImage.setLayoutParams(tiparams);
	}

	private void bgClick() {
		// While an upload is running the dialog is refused and a toast shown instead.
		if (!isUploadBg) {
			new AlertDialog.Builder(this).setTitle("更换我的头像").setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						try {
							// The camera writes a full-size photo to PHOTOGRAPH_FILE; its folder
							// is created first, and a failure to start the camera shows a toast.
							Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							File file = new File(PHOTOGRAPH_FILE);
							if (!file.getParentFile().exists()) {
								file.getParentFile().mkdirs();
							}
							i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
							startActivityForResult(i, IAMGE_PHOTOGRAPH);
						} catch (Exception e) {
							Toast.makeText(Home.this, "无法启动照机...", Toast.LENGTH_SHORT).show();
						}
						break;
					case 1:
						// Gallery pick of any openable image; the result arrives under
						// IAMGE_SELECT.
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/*");
						startActivityForResult(intent, IAMGE_SELECT);
						break;
					default:
						break;
					}
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		} else {
			Toast.makeText(this, "正在上传头像...", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back while editing only closes the overlay; super is not called, so the activity stays
		// open.
		if (keyCode == KeyEvent.KEYCODE_BACK && isEditImage) {
			imageEditLayout.setVisibility(View.GONE);
			isEditImage = false;
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// resultCode is not checked; each branch relies on what it finds in the file or in data.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case IAMGE_PHOTOGRAPH:
			final File f = new File(PHOTOGRAPH_FILE);
			// With no file at PHOTOGRAPH_FILE, the bitmap in the result's "data" extra is used
			// instead.
			if (!f.exists()) {
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Object o = extras.get("data");
						if (o != null) {
							try {
								Bitmap b = (Bitmap) o;
								isEditImage = true;
								imageEditLayout.setVisibility(View.VISIBLE);
								editImage.setImageBitmap(null);
								editBitmap = b;
								editImage();
							} catch (Exception e) {
							}
						}
					}
				}
			} else {
				// The photo file is decoded off the UI thread with its width limited to 640 px,
				// then deleted so the exists() test above starts clean on the next capture.
				new AsyncTask<Void, Void, Void>() {
					private Bitmap bitmap;

					@Override
					protected Void doInBackground(Void... params) {
						bitmap = BitmapUtil.getLocalBitmapLimitWidth(f, 640);
						f.delete();
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Runs on the UI thread, so editImage can touch views; a null bitmap is
						// handled there.
						super.onPostExecute(result);
						editBitmap = bitmap;
						editImage();
					}

					@Override
					protected void onPreExecute() {
						// The overlay is shown empty with a loading message before decoding
						// starts, and isEditImage lets Back close it meanwhile.
						super.onPreExecute();
						loadShow("正在加载图片");
						editImage.setImageBitmap(null);
						imageEditLayout.setVisibility(View.VISIBLE);
						isEditImage = true;
					}
				}.execute();
			}
			break;
		case IAMGE_SELECT:
			if (data != null) {
				new AsyncTask<Void, Void, Void>() {
					private Bitmap bitmap;

					@Override
					protected Void doInBackground(Void... params) {
						// Two separate streams are opened on the same Uri and both closed by
						// try-with-resources; any failure leaves bitmap null, which editImage
						// reports.
						Uri bitmapUri = data.getData();
						try {
							try (InputStream is = getContentResolver().openInputStream(bitmapUri);
									InputStream is1 = getContentResolver().openInputStream(bitmapUri)) {
								bitmap = BitmapUtil.getLocalBitmapLimitWidth(is, is1, 640);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						editBitmap = bitmap;
						editImage();
					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						loadShow("正在加载图片");
						editImage.setImageBitmap(null);
						imageEditLayout.setVisibility(View.VISIBLE);
						isEditImage = true;
					}
				}.execute();
			}
			break;
		}
	}

	/**
	 * Maps the on-screen frame into bitmap pixels, crops, uploads as JPEG and updates the header.
	 * Example: a 640×400 bitmap shown at 720×450 with a 360×225 frame offset (180, 112) gives rw
	 * 320, rh 200, x 160 and y 99 (44800/450 truncated).
	 */
	private void uploadBg() {
		imageEditLayout.setVisibility(View.GONE);
		isEditImage = false;
		if (editBitmap == null) {
			Toast.makeText(Home.this, "上传头像失败...", Toast.LENGTH_SHORT).show();
			isUploadBg = false;
			loading.setVisibility(View.GONE);
			isEditImage = false;
		} else {
			loading.setLoadingText("正在上传头像");
			loading.setVisibility(View.VISIBLE);
			isUploadBg = true;
			int rw = selectWidth * editBitmap.getWidth() / imageWidth;
			int rh = selectHeight * editBitmap.getHeight() / imageHeight;
			int x = (selectMarginLeft - marginLeft) * editBitmap.getWidth() / imageWidth;
			int y = (selectMarginTop - marginTop) * editBitmap.getHeight() / imageHeight;
			// Offsets are clamped to zero and the size shortened to fit, so the crop never leaves
			// the bitmap.
			if (x < 0) {
				x = 0;
			}
			if (y < 0) {
				y = 0;
			}
			if ((x + rw) > editBitmap.getWidth()) {
				rw = editBitmap.getWidth() - x;
			}
			if ((y + rh) > editBitmap.getHeight()) {
				rh = editBitmap.getHeight() - y;
			}
			final Bitmap uploadBgBitmap = BitmapUtil.cutBitmap(editBitmap, rw, rh, x, y);
			// The crop is shown at once; a failed upload restores the earlier image below.
			topImage.setImageBitmap(uploadBgBitmap);
			List<UploadBean> uploadBeans = new ArrayList<UploadBean>();
			// The crop is saved as JPEG at quality 50 to a fixed file and sent as the multipart
			// part Filedata.
			final String fileName = Constant.APP_DIR + "/home_upload_image.jpg";
			File uploadFile = new File(fileName);
			if (!uploadFile.getParentFile().exists()) {
				uploadFile.getParentFile().mkdirs();
			}
			try {
				FileOutputStream out = new FileOutputStream(uploadFile);
				uploadBgBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			uploadBeans.add(new UploadBean(fileName, "Filedata", "Filedata.jpg", "image/jpeg"));
			JsonDataAsyncTask.getInstance().upload(new JsonDataAsyncTaskCallback() {
				@Override
				public void jsonDataAsyncTaskFinish(final String content, final String key) {
					try {
						// The temporary upload file is deleted whatever the response.
						File f = new File(fileName);
						f.delete();
					} catch (Exception e) {
					}
					String status = "";
					String bg = "";
					try {
						JSONObject jsonObject = new JSONObject(content);
						status = jsonObject.optString("status", "");
						bg = jsonObject.optString("background", "");
					} catch (Exception e) {
					}
					// A status of "0" counts as success: the cached image for the new background
					// URL is cleared and Login.user updated. Any other status or unparsable
					// content restores the previous bitmap or the default image.
					if ("0".equals(status)) {
						if (Login.user != null && bg != null && !"".equals(bg)) {
							BitmapUtil.cleanCache(bg);
							Login.user.setBackground(bg);
						}
						Toast.makeText(Home.this, "头像修改成功", Toast.LENGTH_LONG).show();
					} else {
						if(bitmap != null){
							topImage.setImageBitmap(bitmap);
						}else{
							topImage.setImageResource(R.drawable.default_avatar);
						}
						Toast.makeText(Home.this, "头像修改失败", Toast.LENGTH_LONG).show();
					}
					// Clearing the flag lets bgClick open the picker again.
					isUploadBg = false;
					loading.setVisibility(View.GONE);
				}
			}, "http://bbs.board.example/mobile_forum.php?mod=upload&operation=profile&simple=1&type=image", uploadBeans, null, UUID.randomUUID().toString());
		}
	}

	/**
	 * Fits editBitmap into the screen width by screen height minus 69 dp, centred, and places the
	 * largest centred 320:200 frame inside. Example: a 720×1280 screen with 69 dp = 138 px leaves
	 * 1142; a 640×400 bitmap gets 720×450 at marginTop 346, and the frame is the full 720×450.
	 */
	private void editImage() {
		loadHide();
		// With no bitmap decoded the editor closes and upload state is reset.
		if (editBitmap == null) {
			Toast.makeText(Home.this, "上传头像失败...", Toast.LENGTH_SHORT).show();
			isUploadBg = false;
			loading.setVisibility(View.GONE);
			imageEditLayout.setVisibility(View.GONE);
			isEditImage = false;
		} else {
			int width = UnitUtil.getScreenWidth(this);
			int height = UnitUtil.getScreenHeight(this) - UnitUtil.dpToPx(this, 69);
			imageWidth = width;
			imageHeight = height;
			marginTop = 0;
			marginLeft = 0;
			// Cross-multiplying compares aspect ratios in integers: a wider image fills the width
			// and is centred vertically, otherwise it fills the height and is centred
			// horizontally.
			if (editBitmap.getWidth() * height > editBitmap.getHeight() * width) {
				imageHeight = editBitmap.getHeight() * width / editBitmap.getWidth();
				marginTop = (height - imageHeight) / 2;
			} else {
				imageWidth = editBitmap.getWidth() * height / editBitmap.getHeight();
				marginLeft = (width - imageWidth) / 2;
			}
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
			imageParams.topMargin = marginTop;
			imageParams.leftMargin = marginLeft;
			editImage.setImageBitmap(editBitmap);
			editImage.setLayoutParams(imageParams);

			selectWidth = imageWidth;
			selectHeight = imageHeight;
			selectMarginTop = marginTop;
			selectMarginLeft = marginLeft;
			// The frame spans the full image in the limiting dimension and is centred in the
			// other.
			if (imageWidth * 200 > imageHeight * 320) {
				selectWidth = imageHeight * 320 / 200;
				selectMarginLeft = marginLeft + (imageWidth - selectWidth) / 2;
			} else {
				selectHeight = imageWidth * 200 / 320;
				selectMarginTop = marginTop + (imageHeight - selectHeight) / 2;
			}
			RelativeLayout.LayoutParams selectParams = new RelativeLayout.LayoutParams(selectWidth, selectHeight);
			selectParams.topMargin = selectMarginTop;
			selectParams.leftMargin = selectMarginLeft;
			select.setLayoutParams(selectParams);
		}
	}

	public boolean isme() {
		return isme;
	}

	/**
	 * Header image view; both the loaded background and the uploaded crop are drawn into it.
	 */
	private ImageView topImage;
	private LinearLayout imageEditLayout;
	private RelativeLayout select;
	private ImageView editImage;
	/**
	 * Image being cropped, in its own pixel size; uploadBg scales the frame into it.
	 */
	private Bitmap editBitmap;
	private boolean isEditImage = false;
	private LoadingView loading;
	/**
	 * True while an upload is pending; blocks bgClick and is cleared in the upload callback or
	 * when there is nothing to upload.
	 */
	private boolean isUploadBg = false;
	/**
	 * Request codes that onActivityResult uses to tell camera results from gallery picks.
	 */
	private static final int IAMGE_PHOTOGRAPH = 1;
	private static final int IAMGE_SELECT = 2;
	/**
	 * Camera output path; deleted after decoding so its presence means a fresh photo.
	 */
	private static final String PHOTOGRAPH_FILE = Constant.APP_DIR + "/home_photograph_file.jpg";
	private boolean isme = false;
	private boolean isZoom = false;
	private boolean isMove = false;
	/**
	 * Last recorded touch positions of the first and second finger, updated on each move.
	 */
	private float donwX1;
	private float donwY1;
	private float donwX2;
	private float donwY2;
	/**
	 * Last background loaded into the header, restored when an upload fails.
	 */
	private Bitmap bitmap;
	/**
	 * Displayed image size and offset inside the edit overlay, set by editImage.
	 */
	int imageWidth = 0;
	int imageHeight = 0;
	int marginTop = 0;
	int marginLeft = 0;
	/**
	 * Crop frame size and offset in the same coordinates as the displayed image, changed by the
	 * touch handler.
	 */
	int selectWidth = 0;
	int selectHeight = 0;
	int selectMarginTop = 0;
	int selectMarginLeft = 0;
}
