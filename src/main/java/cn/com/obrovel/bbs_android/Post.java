/*
 * Composes a new forum thread from a title, a body, up to eight pictures, an optional forum,
 * category and thread, and optional sharing to QQ, Tencent Weibo and Sina Weibo. Pictures come
 * from the camera or from ImageSelect and are tracked in the static paths list. A captured photo
 * is downscaled into a numbered slot file under APP_DOWNLOAD_DIR and then opened in the
 * ImageEditor view, whose imageEditor* callbacks confirm, cancel or delete it. Thumbnails are
 * always redrawn from those slot files. The static fields and the "postPre" preferences carry a
 * draft between launches. The post button uploads the slot files with the form fields, and only a
 * status of "0" triggers the shares and closes the screen.
 */
package cn.com.obrovel.bbs_android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.obrovel.bbs_android.listener.ImageEditorCallback;
import cn.com.obrovel.bbs_android.listener.OnLoginCompleteListener;
import cn.com.obrovel.bbs_android.listener.ViewComponent;
import cn.com.obrovel.bbs_android.util.Constant;
import cn.com.obrovel.bbs_android.util.StatusUtil;
import cn.com.obrovel.bbs_android.view.ImageEditor;
import cn.com.obrovel.bbs_android.view.ResizeLayout;
import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.obrovel.android.constant.entity.UploadBean;
import cn.obrovel.android.constant.utils.BitmapUtil;
import cn.obrovel.android.constant.utils.QqUtil;
import cn.obrovel.android.constant.utils.UnitUtil;
import cn.obrovel.android.constant.utils.WeiboUtil;

import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2Client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发帖
 */
public class Post extends BaseActivity implements ImageEditorCallback,
		JsonDataAsyncTaskCallback {

	/**
	 * Request code for the camera intent; onActivityResult handles this branch whatever the
	 * resultCode is, because it judges success from the output file instead.
	 */
	public static final int IAMGE_PHOTOGRAPH = 1;

	/**
	 * Request code for ImageSelect; its result is only acted on when resultCode equals
	 * ImageSelect.IMAGESELECT_USED.
	 */
	public static final int IAMGE_SELECT = 2;
	/**
	 * Passed in Message.arg1 with MSG_RESIZE when the root layout did not get shorter, as when the
	 * soft keyboard closes.
	 */
	private static final int BIGGER = 1;
	/**
	 * Passed in Message.arg1 when the root layout got shorter, as when the soft keyboard opens.
	 */
	private static final int SMALLER = 2;
	/**
	 * The only message what-value InputHandler reacts to; other messages fall through to
	 * super.handleMessage.
	 */
	private static final int MSG_RESIZE = 1;
	public static final String JPG = ".jpg";
	/**
	 * Static random tag for the thread-list request; jsonDataAsyncTaskFinish compares the key it
	 * receives with this one and ignores any other response.
	 */
	public static String key = UUID.randomUUID().toString();
	/**
	 * Forum id sent as "fid"; the forum and category handlers set it, the forum cancel handler
	 * empties it, and the post button falls back to "10" when it is still empty.
	 */
	private String fid = "";
	/**
	 * Category id sent as "typeid"; it is looked up from a Constant map by the tapped label, so a
	 * label missing from the map leaves it null.
	 */
	private String typeid = "";
	/**
	 * Thread id sent as "tid"; it is set by tapping a row built in jsonDataAsyncTaskFinish and
	 * cleared by the thread cancel button.
	 */
	private String tid = "";
	/**
	 * Holds the parameters of the thread-list request sent in onCreate; the post button builds its
	 * own local map and does not touch this one.
	 */
	private  Map<String,String> map = new HashMap<String, String>();
	private LinearLayout yindao;
	private LinearLayout add_photo1, add_photo2, add_photo3, add_photo4,
			add_photo5, add_photo6, add_photo7, add_photo8;
	/**
	 * The eight slot image views in slot order, so index i shows the picture stored in slot file
	 * APP_DOWNLOAD_DIR/i.
	 */
	private List<ImageView> addPhotoImageViews;
	/**
	 * Containers of the eight slot image views, in the same order; hiding one hides that slot
	 * entirely.
	 */
	private List<View> addPhtotoLayouts;
	private EditText post_title;
	/**
	 * Static list of picture sources; its size is the picture count and its index i matches slot
	 * file i. Being static, it outlives this activity until a successful post, a discarded draft
	 * or a saved draft clears it.
	 */
	public static List<String> paths = new ArrayList<String>();
	/**
	 * Static snapshots of the title and body, refreshed before leaving for another screen;
	 * getPathsfromShare falls back to them when no draft text is stored.
	 */
	private static String title, content;
	private ImageView post_image;
	private LinearLayout module_content, share_content, add_pic_content;
	private ImageView check_module, weibo, qq;
	private LinearLayout bottom_content;
	/**
	 * Selection marks of the forums; each forum handler sets its own mark and resets every other
	 * mark in a single pass.
	 */
	private List<ImageView> iv_list_bankuai = new ArrayList<ImageView>();
	/**
	 * Category panels of the forums; opening one forum hides every panel but its own.
	 */
	private List<LinearLayout> sub_LinearLayout = new ArrayList<LinearLayout>();
	/**
	 * Selection marks of the thread rows, filled in jsonDataAsyncTaskFinish and reset by the
	 * thread cancel button.
	 */
	private List<ImageView> iv_list_zhuti = new ArrayList<ImageView>();
	private EditText post_content;
	private TextView tv;
	/**
	 * Static time in ms of the last successful post; while less than 15000 ms have passed, the
	 * post button refuses to send. 0 means nothing has been posted in this process.
	 */
	private static long timeLimit = 0;
	/**
	 * Share toggles set by the share icons; they are read only after the server reports success.
	 */
	private boolean share_weibo = false;
	private boolean share_qq = false;
	private boolean share_qqweibo = false;
	/**
	 * QQ credentials loaded from the StatusUtil cache once it passes the expiry check; they are
	 * passed to QqUtil.upload.
	 */
	private String QQ_ACCESS_TOKEN = "";
	private String QQ_OPEN_ID = "";
	private LinearLayout zhuti_layout;
	private LinearLayout post_show_content;
	/**
	 * Forum name shown in the "发布到" label; the forum confirm button uses it to decide whether a
	 * category is required.
	 */
	private String fName ="";
	private String typeName="";
	private String cityName="";
	/**
	 * Chosen thread subject, null when no thread is chosen; when set, it replaces the title in
	 * every share.
	 */
	private String tName=null;
	private TextView pic_count;
	private LinearLayout count_layout;
	/**
	 * Receives the resize messages posted from the ResizeLayout listener.
	 */
	private InputHandler mHandler = new InputHandler();
	/**
	 * The first BIGGER message only sets this flag; later BIGGER messages also make the bottom bar
	 * visible.
	 */
	private boolean firstTime = false;
	private LinearLayout edit;
	/**
	 * Editor view created with this activity as its callback; its actions arrive in imageEditorOk,
	 * imageEditorCancel and imageEditorDelete.
	 */
	private ViewComponent imageEditor;
	private String type = JPG;
	/**
	 * The full and small images currently open in the editor; photographPictureHandle sets them
	 * and each editor callback recycles and nulls them. The share tasks read bitmap to decide
	 * whether to attach an image.
	 */
	private Bitmap bitmap;
	private Bitmap smallBitmap;
	/**
	 * Numbers the camera output files as post_photographFile + photoCount + ".jpg"; it only
	 * advances when a captured photo is confirmed, so a cancelled capture reuses the same file
	 * name.
	 */
	public static int photoCount = 0;// 拍摄张数
	protected String share_pic_url;
	/**
	 * Name of the file under APP_DOWNLOAD_DIR into which the post button writes "false".
	 */
	public static final String draftImage = "/release_dress_image";
	public static Map<String, String> draftImageMap = new HashMap<String, String>();
	protected SharedPreferences sp;
	protected SharedPreferences.Editor speditor;
	private LinearLayout.LayoutParams addpic_params;
	/**
	 * User id from the "param_name_uid" intent extra, sent with the thread-list request.
	 */
	private String uid;

	/**
	 * Maps the keys "1" to "8" to the eight slot containers.
	 */
	private Map<String, LinearLayout> showImageMap = new HashMap<String, LinearLayout>();
	/**
	 * Slot index as text; imageEditorFile and imageEditorFileOrig build their paths from it. It is
	 * set when a photo is captured or a thumbnail is tapped.
	 */
	private String fileName;
	private ProgressDialog dialog;
	/**
	 * The eight slot file paths APP_DOWNLOAD_DIR/0 to /7, built in onCreate; showBitmap loads
	 * thumbnails from these, not from paths.
	 */
	List<String> newPaths = new ArrayList<String>();
	/**
	 * Set before launching the camera and cleared by a title tap; while it is set, the next
	 * SMALLER resize only clears it instead of hiding the bottom bar.
	 */
	public boolean isPhotoBack = false;// 点击图片
	/**
	 * Thumbnail per slot index, kept so that a thumbnail being replaced can be recycled.
	 */
	List<Bitmap> smallMaps = new ArrayList<Bitmap>();
	/**
	 * True from a camera launch until the captured photo is confirmed, cancelled or deleted; while
	 * true, that photo is the last entry of paths.
	 */
	private boolean isPhoto;//判断是否拍照

	/**
	 * Launches the camera only while fewer than 8 pictures are held. With photoCount 2, the output
	 * goes to post_photographFile + "2.jpg". It sets isPhoto and isPhotoBack so that the result
	 * and the following keyboard events are treated as a capture.
	 */
	public void gotoCamera() {
		if (paths.size() < 8) {
			Log.e("000000",paths.size()+"");
			isPhoto = true;
			isPhotoBack = true;
			// 点击摄像机按钮且paths里图片张数小于8张时先清除constant.post_photographFile文件
			String filepath = Constant.post_photographFile + photoCount
					+ JPG;
			// Removes a leftover file of the same number first, because onActivityResult accepts a
			// capture only if this file exists afterwards.
			File file = new File(filepath);
			if (file.exists()) {
				file.delete();
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 指定图片存放位置，指定后，在onActivityResult里得到的Data将为null
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(filepath)));
			// Because EXTRA_OUTPUT is given, the result intent carries no data, so
			// onActivityResult rebuilds the file path from photoCount; photoCount must not change
			// in between.
			startActivityForResult(intent, IAMGE_PHOTOGRAPH);

		} else
			Toast.makeText(this, "一次最多只能上传八张哦，亲~", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds the screen in this order: layout, output folder, optional immediate camera launch,
	 * slot paths, views, draft restore, listeners, then the thread-list request. Most handlers
	 * share state only through the fields.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post);
		// The camera output, the slot files and the draft flag are all written into this folder.
		new File(Constant.APP_DOWNLOAD_DIR).mkdirs();
		
		/*用来从拍照的activity返回，然后直接启动拍照*/
		Intent intent = getIntent();
		// A non-empty "isgotoCamera" extra opens the camera at once. This is safe this early
		// because gotoCamera uses only paths and files, never a view.
		String flag = intent.getStringExtra("isgotoCamera");
		if (flag!=null&&!flag.equals("")) {
			gotoCamera();
		}

		// Slot i always lives at APP_DOWNLOAD_DIR/i; the upload, the thumbnails and the delete
		// renaming all rely on this numbering.
		for (int i = 0; i < 8; i++) {
			String filepath = Constant.APP_DOWNLOAD_DIR + "/" + i;
			newPaths.add(filepath);
		}

		// The order must follow imageview_1 to imageview_8, so list index 0 is slot 0.
		addPhotoImageViews = new ArrayList<ImageView>();
		addPhotoImageViews.add((ImageView) findViewById(R.id.imageview_1));
		addPhotoImageViews.add((ImageView) findViewById(R.id.imageview_2));
		addPhotoImageViews.add((ImageView) findViewById(R.id.imageview_3));
		addPhotoImageViews.add((ImageView) findViewById(R.id.imageview_4));
		addPhotoImageViews.add((ImageView) findViewById(R.id.imageview_5));
		addPhotoImageViews.add((ImageView) findViewById(R.id.imageview_6));
		addPhotoImageViews.add((ImageView) findViewById(R.id.imageview_7));
		addPhotoImageViews.add((ImageView) findViewById(R.id.imageview_8));

		addPhtotoLayouts = new ArrayList<View>();
		addPhtotoLayouts.add(this.findViewById(R.id.add_photo1));
		addPhtotoLayouts.add(this.findViewById(R.id.add_photo2));
		addPhtotoLayouts.add(this.findViewById(R.id.add_photo3));
		addPhtotoLayouts.add(this.findViewById(R.id.add_photo4));
		addPhtotoLayouts.add(this.findViewById(R.id.add_photo5));
		addPhtotoLayouts.add(this.findViewById(R.id.add_photo6));
		addPhtotoLayouts.add(this.findViewById(R.id.add_photo7));
		addPhtotoLayouts.add(this.findViewById(R.id.add_photo8));

		post_title = (EditText) this.findViewById(R.id.post_title);
		post_title.isFocused();
		// Tapping the title clears isPhotoBack, so the next time the keyboard opens the bottom bar
		// is hidden again.
		post_title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				isPhotoBack = false;
			}
		});
		post_content = (EditText) this.findViewById(R.id.post_content);

		bottom_content = (LinearLayout) findViewById(R.id.bottom_content);

		// Hint overlay that hides itself when tapped.
		final LinearLayout show_message = (LinearLayout) findViewById(R.id.show_message);
		show_message.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				show_message.setVisibility(View.GONE);

			}
		});

		yindao = (LinearLayout) findViewById(R.id.yindao);
		add_pic_content = (LinearLayout) findViewById(R.id.add_pic_content);
		// Guide overlay; tapping it hides it and opens the keyboard on the title.
		yindao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				yindao.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(post_title, 0);
			}
		});

		// A missing "PostValue" marks the first launch: the guide and hint overlays are shown and
		// the keyboard starts hidden. Any later launch starts with the keyboard open.
		sp = getSharedPreferences("postPre", MODE_PRIVATE);
		if (sp.getString("PostValue", null) == null) {
			
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			yindao.setVisibility(View.VISIBLE);
			show_message.setVisibility(View.VISIBLE);
		} else {
			yindao.setVisibility(View.GONE);
			show_message.setVisibility(View.GONE);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}

		speditor = sp.edit();
		// Writing "0" right away means the guide appears on the first launch only.
		speditor.putString("PostValue", "0").commit();

		intent = this.getIntent();
		uid = intent.getStringExtra("param_name_uid");
		count_layout = (LinearLayout) this.findViewById(R.id.count_layout);
		pic_count = (TextView) this.findViewById(R.id.pic_count);
		// Must run after post_title, post_content, sp and speditor are assigned, because it fills
		// the two fields and edits the preferences.
		getPathsfromShare();
		// Restored pictures open the picture panel at 190 dp and show the count, every thumbnail
		// and the add tile.
		if (paths.size() > 0) {
			addpic_params = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT,
					UnitUtil.dpToPx(this, 190));
			add_pic_content.setVisibility(View.VISIBLE);
			add_pic_content.setLayoutParams(addpic_params);

			bottom_content.setVisibility(View.VISIBLE);
			add_pic_content.setVisibility(View.VISIBLE);
			if (!paths.isEmpty()) {
				count_layout.setVisibility(View.VISIBLE);
				pic_count.setText(paths.size() + "");
				// Thumbnails come from slot files 0 to size-1 left on disk by the earlier session,
				// not from the restored source paths.
				for (int i = 0; i < paths.size(); i++) {
					showBitmap(i);
				}
				// Called after the thumbnails so the add tile lands on slot paths.size(); with 3
				// pictures that is slot 3.
				bitmapSetOnclick();
			}
		}
		
		// 监听软键盘打开后和关闭后的高度，监听键盘的改变事件
		final ResizeLayout first_content = (ResizeLayout) findViewById(R.id.first_content);
		// Compares the new height with the old one to tell a keyboard opening (SMALLER) from a
		// closing (BIGGER). The handler then adjusts the bottom bar.
		first_content.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			public void OnResize(int w, int h, int oldw, int oldh) {
				int change = BIGGER;
				if (h < oldh) {
					change = SMALLER;
				}
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				mHandler.sendMessage(msg);
			}
		});
		
		tv = (TextView) findViewById(R.id.post_show);
		post_show_content = (LinearLayout) this.findViewById(R.id.post_show_content);

		// Validates, applies the 15 s limit, uploads the form with every slot file, and on success
		// resets the static state, starts the chosen shares and finishes.
		this.findViewById(R.id.post_button).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View arg0) {
						// Stores trimmed copies in the static fields; if either is empty, nothing
						// is sent.
						title = post_title.getText().toString().trim();
						content = post_content.getText().toString().trim();
						if (title.equals("") || content.equals("")) {
							Toast.makeText(Post.this, "标题或内容不能为空",
									Toast.LENGTH_SHORT).show();
						} else if (timeLimit == 0
								|| (System.currentTimeMillis() - timeLimit) >= 1000 * 15) {
							dialog = new ProgressDialog(Post.this);
							dialog.setTitle("请稍等");
							dialog.setMessage("正在发布..");
							dialog.show();
							String postUrl = "http://bbs.example/mobile_forum.php";
							// A post with no forum chosen goes to fid "10".
							if(fid==null||fid.equals("")){
								fid="10";
							}
							// A new local map, so the thread-list parameters in the field are left
							// untouched.
							Map<String,String> map = new HashMap<String, String>();
							map.put("mod", "post");
							map.put("action", "newthread");
							map.put("fid", fid);
							map.put("typeid", typeid);
							map.put("tid", tid);
							map.put("mobile", "1");
							map.put("subject", title);
							map.put("message", content);
							
							Toast.makeText(Post.this, fid+"--"+typeid+"-"+tid, Toast.LENGTH_SHORT).show();
								

							List<UploadBean> uploadBeans = new ArrayList<UploadBean>();
							
							//拍照、修改图片后上传时，此处防止修改图片的草稿箱的值为真。0号位代表拍照、修改图片
							draftImageMap.put("0", "false");
							// Overwrites the draft image file with "false"; a write failure is
							// only printed and the post still goes ahead.
							File file = new File(Constant.APP_DOWNLOAD_DIR + draftImage);
							Writer w;
							try {
								w = new FileWriter(file);
								w.write("false");
								w.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Files are taken from slot files 0 to n-1, not from paths. The first
							// field is "Filedata" with "pic.jpg", and later ones add the index:
							// with 3 pictures the fields are Filedata, Filedata1 and Filedata2.
							for (int i = 0; i < paths.size(); i++) {
								UploadBean uib;
								if (i == 0) {
									uib = new UploadBean(Constant.APP_DOWNLOAD_DIR + "/" + i, "Filedata",
											"pic" + JPG, "image/jpeg");
								} else {
									uib = new UploadBean(Constant.APP_DOWNLOAD_DIR + "/" + i, "Filedata" + i,
											"pic" + i + JPG, "image/jpeg");
								}
								uploadBeans.add(uib);
							}

							// Each upload uses a fresh random key, so jsonDataAsyncTaskFinish
							// never mistakes this response for the thread list.
							JsonDataAsyncTask.getInstance().upload(
									new JsonDataAsyncTaskCallback() {

										public void jsonDataAsyncTaskFinish(
												String content, String key) {
											// The dialog closes on any response. A null response
											// shows nothing and leaves the form as it was.
											Post.this.dialog.dismiss();
											if (content != null) {
												Log.e("-@@@@-", content.toString());
													try {
														final JSONObject jsonObject = new JSONObject(
																content);
														Log.e("-Post-jsonObject--",
																"" + jsonObject);
														String item = jsonObject
																.optString("status");
														// Status "0" means success; any other value shows
														// the server's "message" field and keeps everything
														// for another try.
														if (item.equals("0")) {
															Toast.makeText(Post.this,
																	"发帖成功",
																	Toast.LENGTH_SHORT).show();
															// Clears the static draft state so the next visit
															// starts empty.
															title = "";
															Post.content = "";
															photoCount = 0;
															// Kept until now, so a refused post can be sent again
															// with its pictures.
															paths.clear();
															// Starts the 15 s window checked before the next
															// post.
															timeLimit = System
																	.currentTimeMillis();
															// The QQ share runs in an AsyncTask whose
															// doInBackground does all the work; onPostExecute
															// does nothing.
															if (share_qq) {
																AsyncTask<Void, Void, Drawable> task = new AsyncTask<Void, Void, Drawable>() {

																	@Override
																	protected Drawable doInBackground(
																			Void... params) {
																		String title = post_title
																				.getText()
																				.toString();
																		// A chosen thread name replaces the typed title.
																		if(tName!=null){
																			title = tName;
																		}
																		// Titles longer than 60 characters are cut: a
																		// 70-character title keeps its first 59 characters.
																		if(title.length()>60){
																			title = title.substring(0,59);
																		}
																		String content = post_content
																				.getText()
																				.toString();
																		int urlLength = jsonObject
																				.optString("url")
																				.length();
																		int contentLength = post_content
																				.getText()
																				.toString()
																				.length();
																		// When body plus url exceeds 97 characters, the body
																		// is cut so that body and url fit in 97 before the
																		// link or image markup is appended.
																		if (contentLength
																				+ urlLength > 97) {
																			// Example: a 90-character body with a 20-character
																			// url gives 110 > 97, so the body is cut to 77
																			// characters. A url longer than 97 characters leaves
																			// an empty body, because of Math.max.
																			content = content
																					.substring(
																							0,
																							Math.max(0, 97 - urlLength));
																		}
																		// 图片存在则拼上图片url
																		if (bitmap != null) {
																			// With an image in bitmap, the url line is followed
																			// by an img tag using the response's "image" field;
																			// otherwise only the url line is added.
																			content += "<br/>"+jsonObject.optString("url")+"<br/><img src='"
																					+ jsonObject
																							.optString("image")
																					+ "'/>";
																		} else {
																			content += "<br/>"+jsonObject
																					.optString("url");
																		}
																		// The result is only logged. The "ret" lookup just
																		// tests that the result parses, and a parse failure
																		// is printed.
																		String result = QqUtil
																				.upload(title,
																						content,
																						QQ_ACCESS_TOKEN,
																						QQ_OPEN_ID);
																		Log.e("[-QQ空间同步-result--]",
																				result);
																		JSONObject json;
																		try {
																			json = new JSONObject(
																					result);
																			json.getString("ret");
																		} catch (JSONException e) {
																			e.printStackTrace();
																		}
																		return null;
																	}

																	protected void onPostExecute(
																			Drawable result) {
																	}

																	protected void onPreExecute() {
																		super.onPreExecute();
																	}
																};

																task.execute();
															}
															if (share_qqweibo) {
																// The Tencent Weibo share posts through TAPI with
																// QqWeb.oAuth. Its outcome text goes only to the log
																// in onPostExecute.
																AsyncTask<Void, Void, Drawable> task = new AsyncTask<Void, Void, Drawable>() {

																	private String message = "";

																	@Override
																	protected Drawable doInBackground(
																			Void... params) {

																		try {
																			TAPI tAPI = new TAPI(
																					"2.a");
																			int urlLength = jsonObject
																					.optString("url")
																					.length();
																			int contentLength = post_title
																					.getText()
																					.toString()
																					.length();
																			String content;
																			// 标题加url超过140字时截断标题
																			if (contentLength
																					+ urlLength > 140) {
																				// The title is cut to 140 - urlLength characters.
																				// Example: a 130-character title with a 30-character
																				// url becomes 110 characters, followed by a space
																				// and the url.
																				content = post_title
																						.getText()
																						.toString()
																						.substring(
																								0,
																								contentLength
																										- ((contentLength
																												+ urlLength - 140)));
																			} else {
																				content = post_title
																						.getText()
																						.toString();
																			}

																			content += " "
																					+ jsonObject
																							.optString("url");
																			// With a chosen thread, the text becomes that
																			// thread's name, a space and the url, dropping the
																			// title built above.
																			if(tName!=null){
																				content = tName + " " + jsonObject.optString("url");
																			}
																			String response = "";
																			// With an image in bitmap, addPic sends the file at
																			// Constant.post_photographFile; otherwise a
																			// text-only post is made.
																			if (bitmap != null) {
																				response = tAPI
																						.addPic(QqWeb.oAuth,
																								"json",
																								content,
																								"127.0.0.1",
																								Constant.post_photographFile);
																			} else {
																				response = tAPI
																						.add(QqWeb.oAuth,
																								"json",
																								content,
																								"127.0.0.1");
																			}

																			JSONObject jsonObject = new JSONObject(
																					response);
																			// An errcode of "0" gives "分享成功". Otherwise the
																			// response's msg is used, or "分享失败" when msg is
																			// empty. Any exception leaves message empty.
																			if ("0".equals(jsonObject
																					.optString("errcode"))) {
																				message = "分享成功";
																			} else {
																				message = jsonObject
																						.optString("msg");

																				if (message == null
																						|| "".equals(message)) {
																					message = "分享失败";
																				}
																			}
																		} catch (Exception e) {

																		}
																		return null;
																	}

																	protected void onPostExecute(
																			Drawable result) {
																		Log.e("---腾讯微博--同步--message",
																				message);
																	}

																	protected void onPreExecute() {
																		super.onPreExecute();
																	}
																};
																task.execute();
															}
															if (share_weibo) {
																// 同步到新浪微博: the title (or the chosen thread) and the link
																final String status = (tName != null ? tName : post_title.getText().toString())
																		+ " " + jsonObject.optString("url");
																// The status text is built on the main thread, so
																// the background thread reads no views. The empty
																// bean list makes it a text-only upload.
																new Thread(new Runnable() {
																	public void run() {
																		Log.e("[-新浪微博同步-result--]", WeiboUtil.upload(
																				new ArrayList<UploadBean>(), status, WeiboUtil.OAUTH_TOKEN));
																	}
																}).start();
															}
															// The activity closes at once; the share tasks
															// started above keep running without it.
															finish();
														} else {
															String message = jsonObject
																	.optString("message");
															Toast.makeText(Post.this,
																	message,
																	Toast.LENGTH_SHORT).show();
														}
														// The keyboard is hidden after both success and
														// failure.
														InputMethodManager imm = (InputMethodManager) Post.this.getSystemService(Context.INPUT_METHOD_SERVICE);
														imm.hideSoftInputFromWindow(post_content.getWindowToken(), 0);

													} catch (JSONException e) {
														Log.e("--JSONException--",
																"" + e);
														// Unparseable responses show the exception text in a
														// toast and leave the form intact.
														Toast.makeText(Post.this, "--JSONException--"+e.toString(), Toast.LENGTH_SHORT).show();
														e.printStackTrace();
													}
											}

										}
									}, postUrl, uploadBeans, map, UUID
											.randomUUID().toString());

						} else {
							// Refused by the 15 s limit: nothing is sent.
							Toast.makeText(Post.this, "请稍后再发布..",
									Toast.LENGTH_SHORT).show();
							InputMethodManager imm = (InputMethodManager) Post.this.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(post_content.getWindowToken(), 0);
						}
					}
				});

		// Same draft logic as the back key. An empty title, body and picture list just closes;
		// otherwise the user chooses between saving a draft and discarding.
		this.findViewById(R.id.cancle).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View arg0) {
						title = post_title.getText().toString().trim();
						content = post_content.getText().toString().trim();
						if (title.equals("") && content.equals("")
								&& paths.size() <= 0) {
							finish();
						} else {
							new AlertDialog.Builder(Post.this)
									.setTitle("是否保存草稿？")
									.setPositiveButton(
											"保存",
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int which) {
													// Saves the title, body, paths and photoCount to
													// preferences, then clears the static paths and
													// count.
													storePahtsToShare();
													finish();
												}
											})
									.setNegativeButton(
											"不保存",
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int which) {
													// Discarding clears the static state only; slot
													// files and camera files stay on disk.
													title = "";
													content = "";
													photoCount=0;
													paths.clear();
													dialog.dismiss();
													finish();
												}
											}).show();

						}
					}
				});

		add_photo1 = (LinearLayout) findViewById(R.id.add_photo1);
		add_photo2 = (LinearLayout) findViewById(R.id.add_photo2);
		add_photo3 = (LinearLayout) findViewById(R.id.add_photo3);
		add_photo4 = (LinearLayout) findViewById(R.id.add_photo4);
		add_photo5 = (LinearLayout) findViewById(R.id.add_photo5);
		add_photo6 = (LinearLayout) findViewById(R.id.add_photo6);
		add_photo7 = (LinearLayout) findViewById(R.id.add_photo7);
		add_photo8 = (LinearLayout) findViewById(R.id.add_photo8);
		// Keys "1" to "8" map to slots 0 to 7.
		showImageMap.put("1", add_photo1);
		showImageMap.put("2", add_photo2);
		showImageMap.put("3", add_photo3);
		showImageMap.put("4", add_photo4);
		showImageMap.put("5", add_photo5);
		showImageMap.put("6", add_photo6);
		showImageMap.put("7", add_photo7);
		showImageMap.put("8", add_photo8);

		// The same object is passed as the Context and as the ImageEditorCallback.
		imageEditor = new ImageEditor(this, this);

		edit = (LinearLayout) findViewById(R.id.edit);
		// Removes any click listener from the editor container.
		edit.setOnClickListener(null);

		// Same as gotoCamera, but also logs photoCount. It refuses at 8 pictures.
		this.findViewById(R.id.post_carema).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						if (paths.size() < 8) {
							isPhoto = true;
							isPhotoBack = true;
							Log.e("---------",photoCount+"");
							//按拍摄张数编号，覆盖存放
							String filepath = Constant.post_photographFile + photoCount + JPG;
							File file = new File(filepath);
							if (file.exists()) {
								file.delete();
							}
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filepath)));
							startActivityForResult(intent, IAMGE_PHOTOGRAPH);
						} else {
							Toast.makeText(Post.this, "一次最多只能上传八张哦，亲~",Toast.LENGTH_SHORT).show();
						}
					}
				});

		post_image = (ImageView) findViewById(R.id.post_image);
		addpic_params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				UnitUtil.dpToPx(this,
						190));
		// Opens the picture panel: the bottom bar and the picture panel become 190 dp high, the
		// share and forum panels are hidden, and the keyboard is closed.
		post_image.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				post_image.setImageResource(R.drawable.post_select_pic02);

				addpic_params = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						UnitUtil.dpToPx(Post.this,
								190));
				bottom_content.setLayoutParams(addpic_params);
				add_pic_content.setLayoutParams(addpic_params);

				add_pic_content.setVisibility(View.VISIBLE);
				share_content.setVisibility(View.GONE);
				module_content.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(post_content.getWindowToken(), 0);

			}
		});
		// Slot 1 opens ImageSelect only while no picture is held. Once pictures exist, taps land
		// on the slot image view's own listener instead. The fields are snapshotted first because
		// this screen may be rebuilt.
		add_photo1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (paths == null || paths.isEmpty() || paths.size() == 0) {
					title = post_title.getText().toString().trim();
					content = post_content.getText().toString().trim();
					Intent intent = new Intent(Post.this, ImageSelect.class);
					startActivityForResult(intent, IAMGE_SELECT);
				}

			}

		});
		module_content = (LinearLayout) findViewById(R.id.module_content);
		share_content = (LinearLayout) findViewById(R.id.share_content);
		check_module = (ImageView) findViewById(R.id.check_module);
		// Opens the forum panel, reusing the 190 dp addpic_params, and hides the other two panels.
		check_module.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(post_content.getWindowToken(), 0);
				post_image.setImageResource(R.drawable.post_select_pic);
				bottom_content.setVisibility(View.VISIBLE);
				bottom_content.setLayoutParams(addpic_params);
				check_module.setImageResource(R.drawable.post_check_module02);
				add_pic_content.setVisibility(View.GONE);
				share_content.setVisibility(View.GONE);
				module_content.setVisibility(View.VISIBLE);

			}
		});

		final LinearLayout choose_bankuai = (LinearLayout) findViewById(R.id.choose_bankuai);
		final LinearLayout choose_zhuti = (LinearLayout) findViewById(R.id.choose_zhuti);
		String url = "http://bbs.example/mobile_home.php";
		map = new HashMap<String, String>();
		// The reply arrives in jsonDataAsyncTaskFinish, tagged with the static key, and fills the
		// thread chooser.
		map.put("uid", uid);
		map.put("do", "thread");
		JsonDataAsyncTask.getInstance().get(this, url, map, key);
		
		// The thread chooser replaces the main content until one of its two buttons is pressed.
		this.findViewById(R.id.zhuti).setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				first_content.setVisibility(View.GONE);
				choose_zhuti.setVisibility(View.VISIBLE);

			}
		});
		
		// Cancelling clears the chosen thread, so tid is sent empty and the shares fall back to
		// the title.
		this.findViewById(R.id.zhuti_quxiao).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View arg0) {
						post_show_content.setVisibility(View.GONE);
						tName = null;
						tid = "";
						for(int i=0;i<iv_list_zhuti.size();i++){
							ImageView iv = iv_list_zhuti.get(i);
							iv.setImageResource(R.drawable.post_noselect);
						}
						first_content.setVisibility(View.VISIBLE);
						choose_zhuti.setVisibility(View.GONE);
					}
				});
		// Shows the label only when a thread was tapped; tid was already set by that tap.
		this.findViewById(R.id.zhuti_queding).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View arg0) {
						post_show_content.setVisibility(View.VISIBLE);
						if(tName!=null){
							tv.setText("发布到: " + tName);
						}
						first_content.setVisibility(View.VISIBLE);
						choose_zhuti.setVisibility(View.GONE);
					}
				});
		//版块
		LinearLayout.LayoutParams bankuai_params = new LinearLayout.LayoutParams(UnitUtil.getScreenWidth(this)-20, LayoutParams.WRAP_CONTENT);
		// Forum rows are the screen width minus 20 px wide, with a 5 px gap below.
		bankuai_params.bottomMargin = 5;
		
		zhuti_layout = (LinearLayout) findViewById(R.id.zhuti_list);
		zhuti_layout.setGravity(Gravity.CENTER);
		final LinearLayout sub_lzqy = (LinearLayout) findViewById(R.id.sub_lzqy);
		final LinearLayout sub_sn = (LinearLayout) findViewById(R.id.sub_sn);
		final LinearLayout sub_qg = (LinearLayout) findViewById(R.id.sub_qg);
		final LinearLayout sub_xn = (LinearLayout) findViewById(R.id.sub_xn);
		final LinearLayout city_list = (LinearLayout) findViewById(R.id.city_list);
		final LinearLayout sub_baby = (LinearLayout) findViewById(R.id.sub_baby);
		final LinearLayout sub_food = (LinearLayout) findViewById(R.id.sub_food);
		final LinearLayout sub_travel = (LinearLayout) findViewById(R.id.sub_travel);
		final LinearLayout sub_Digital = (LinearLayout) findViewById(R.id.sub_Digital);
		final LinearLayout sub_tbclb = (LinearLayout) findViewById(R.id.sub_tbclb);
		final LinearLayout sub_zytuan = (LinearLayout) findViewById(R.id.sub_zytuan);
		// Every forum handler walks this list and hides each panel except its own.
		sub_LinearLayout.add(sub_lzqy);
		sub_LinearLayout.add(sub_sn);
		sub_LinearLayout.add(sub_qg);
		sub_LinearLayout.add(sub_xn);
		sub_LinearLayout.add(city_list);
		sub_LinearLayout.add(sub_baby);
		sub_LinearLayout.add(sub_food);
		sub_LinearLayout.add(sub_travel);
		sub_LinearLayout.add(sub_Digital);
		sub_LinearLayout.add(sub_tbclb);
		sub_LinearLayout.add(sub_zytuan);
		
		
		LinearLayout aiwu_show = (LinearLayout) findViewById(R.id.aiwu_show);
		final ImageView aiwu_select = (ImageView) findViewById(R.id.aiwu_select);
		iv_list_bankuai.add(aiwu_select);
		aiwu_show.setLayoutParams(bankuai_params);
		// A forum without categories: its fid is fixed, typeid is cleared and every category panel
		// is hidden.
		aiwu_show.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				typeName = "";
				// One pass sets this forum's mark and resets every other mark.
				for (ImageView iv : iv_list_bankuai) {
					if (iv == aiwu_select) {
						for (LinearLayout sub_lay : sub_LinearLayout) {
							sub_lay.setVisibility(View.GONE);
						}
						aiwu_select.setImageResource(R.drawable.post_select);
						fid = "10";
						fName = "爱物秀场";
						typeid = "";
					} else {
						iv.setImageResource(R.drawable.post_noselect);
					}
				}

			}
		});
		LinearLayout woshitaobaoke = (LinearLayout) findViewById(R.id.woshitaobaoke);
		woshitaobaoke.setLayoutParams(bankuai_params);
		final ImageView wstbk_sel = (ImageView) findViewById(R.id.wstbk_sel);
		iv_list_bankuai.add(wstbk_sel);
		woshitaobaoke.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				typeName="";
				for (ImageView iv : iv_list_bankuai) {
					if (iv == wstbk_sel) {
						for (LinearLayout sub_lay : sub_LinearLayout) {
							sub_lay.setVisibility(View.GONE);
						}
						wstbk_sel.setImageResource(R.drawable.post_select);
						fid = "634";
						typeid = "";
						fName = "我是淘宝掌柜";
					} else {
						iv.setImageResource(R.drawable.post_noselect);
					}
				}
			}
		});
		
		LinearLayout aishanzhai = (LinearLayout) findViewById(R.id.aishanzhai);
		aishanzhai.setLayoutParams(bankuai_params);
		final ImageView aishanzhai_sel = (ImageView) findViewById(R.id.aishanzhai_sel);
		iv_list_bankuai.add(aishanzhai_sel);
		aishanzhai.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				typeName="";
				for(ImageView iv : iv_list_bankuai){
					if(iv==aishanzhai_sel){
						for(LinearLayout sub_lay : sub_LinearLayout){
							sub_lay.setVisibility(View.GONE);
						}
						aishanzhai_sel.setImageResource(R.drawable.post_select);
						fid = "635";
						fName = "爱山寨";
						typeid = "";
					}else{
						iv.setImageResource(R.drawable.post_noselect);
					}
					
				}
			}
		});
		
		LinearLayout shopping_voice = (LinearLayout) findViewById(R.id.shopping_voice);
		shopping_voice.setLayoutParams(bankuai_params);
		final ImageView shopping_voice_sel = (ImageView) findViewById(R.id.shopping_voice_sel);
		iv_list_bankuai.add(shopping_voice_sel);
		shopping_voice.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				typeName="";
				for(ImageView iv : iv_list_bankuai){
					if(iv==shopping_voice_sel){
						for(LinearLayout sub_lay : sub_LinearLayout){
							sub_lay.setVisibility(View.GONE);
						}
						shopping_voice_sel.setImageResource(R.drawable.post_select);
						fid = "15";
						fName = "shopping voice";
						typeid = "";
					}else{
						iv.setImageResource(R.drawable.post_noselect);
					}
				}
			}
		});
		
		LinearLayout lzqy_layout = (LinearLayout) findViewById(R.id.lzqy_layout);
		lzqy_layout.setLayoutParams(bankuai_params);
		final ImageView lzqy = (ImageView) findViewById(R.id.lzqy);
		iv_list_bankuai.add(lzqy);
		final List<TextView> lzqyText = new ArrayList<TextView>();
		// A forum with categories only sets fName and opens its panel. fid and typeid are set only
		// when a category is tapped, and the confirm button refuses while typeName is empty.
		lzqy_layout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				fName = "靓妆前沿";
				typeName = "";
				for (ImageView iv : iv_list_bankuai) {
					if (iv == lzqy) {
						lzqy.setImageResource(R.drawable.post_select);
						for (LinearLayout sub_lay : sub_LinearLayout) {
							if(sub_lay==sub_lzqy){
								sub_lzqy.setVisibility(View.VISIBLE);
							}else{
								sub_lay.setVisibility(View.GONE);
								// This forum's category highlights are reset whenever a different
								// panel is hidden.
								for(TextView tView:lzqyText){
									tView.setBackgroundColor(Color.WHITE);
								}
							}
						}
					}else{
						iv.setImageResource(R.drawable.post_noselect);
					}
				}

			}
		});
		LinearLayout lzqy1 = (LinearLayout) findViewById(R.id.lzqy_layout1);
		LinearLayout lzqy2 = (LinearLayout) findViewById(R.id.lzqy_layout2);
		LinearLayout lzqy3 = (LinearLayout) findViewById(R.id.lzqy_layout3);
		// One label per list entry, in rows of four: index 0–3 go to the first row, 4–7 to the
		// second and 8 onward to the third. Ten entries give rows of 4, 4 and 2. Weight 1 shares
		// each row's width evenly.
		for (int i = 0; i < Constant.lzqyList.size(); i++){
			final TextView textview = new TextView(this);
			lzqyText.add(textview);
			textview.setTextSize(14);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			textview.setTextColor(Color.BLACK);
			textview.setGravity(Gravity.CENTER);
			textview.setLayoutParams(params);
			textview.setText(Constant.lzqyList.get(i).toString());
			// Tapping a label highlights it in gray and unhighlights the rest, then sets the fixed
			// fid and the typeid found by the label's text.
			textview.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					for(TextView tView:lzqyText){
						if(textview==tView){
							textview.setBackgroundColor(Color.GRAY);
						}else{
							tView.setBackgroundColor(Color.WHITE);
						}
					}
					fid = "4";
					typeid = Constant.lzqyMap.get(textview.getText().toString());
					fName = "靓妆前沿";
					typeName = textview.getText().toString();
				}
			});
			if(i<4){
				lzqy1.addView(textview);
			}
			if(i>=4 && i<8){
				lzqy2.addView(textview);
			}
			if(i>=8){
				lzqy3.addView(textview);
			}
		}
		
		LinearLayout  sn_layout = (LinearLayout) findViewById(R.id.sn_layout);
		sn_layout.setLayoutParams(bankuai_params);
		final ImageView sn = (ImageView) findViewById(R.id.sn);
		iv_list_bankuai.add(sn);
		final List<TextView> snText = new ArrayList<TextView>();
		sn_layout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				fName = "森女";
				typeName = "";
				for (ImageView iv : iv_list_bankuai) {
					if (iv == sn) {
						sn.setImageResource(R.drawable.post_select);
						for (LinearLayout sub_lay : sub_LinearLayout) {
							if(sub_lay==sub_sn){
								sub_sn.setVisibility(View.VISIBLE);
							}else{
								sub_lay.setVisibility(View.GONE);
								for(TextView tView:snText){
									tView.setBackgroundColor(Color.WHITE);
								}
							}
						}
					}else{
						iv.setImageResource(R.drawable.post_noselect);
					}
				}

			}
		});
		LinearLayout  sn_layout1 = (LinearLayout) findViewById(R.id.sn_layout1);
		LinearLayout  sn_layout2 = (LinearLayout) findViewById(R.id.sn_layout2);
		// Only two rows exist here, so entries from index 8 onward are created but never added to
		// a row.
		for (int i = 0; i < Constant.snList.size(); i++){
			final TextView textview = new TextView(this);
			snText.add(textview);
			textview.setTextSize(14);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			textview.setTextColor(Color.BLACK);
			textview.setGravity(Gravity.CENTER);
			textview.setLayoutParams(params);
			textview.setText(Constant.snList.get(i).toString());
			textview.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					for(TextView tView:snText){
						if(textview==tView){
							textview.setBackgroundColor(Color.GRAY);
						}else{
							tView.setBackgroundColor(Color.WHITE);
						}
					}
					fid = "637";
					typeid = Constant.snMap.get(textview.getText().toString());
					fName = "森女";
					typeName = textview.getText().toString();
				}
			});
			if(i<4){
				sn_layout1.addView(textview);
			}
			if(i>=4 && i<8){
				sn_layout2.addView(textview);
			}
		}
		
		LinearLayout  qg_layout = (LinearLayout) findViewById(R.id.qg_layout);
		qg_layout.setLayoutParams(bankuai_params);
		final ImageView qg = (ImageView) findViewById(R.id.qg);
		iv_list_bankuai.add(qg);
		final List<TextView> qgText = new ArrayList<TextView>();
		qg_layout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				fName = "情感";
				typeName = "";
				for (ImageView iv : iv_list_bankuai) {
					if (iv == qg) {
						qg.setImageResource(R.drawable.post_select);
						for (LinearLayout sub_lay : sub_LinearLayout) {
							if(sub_lay==sub_qg){
								sub_qg.setVisibility(View.VISIBLE);
							}else{
								sub_lay.setVisibility(View.GONE);
								for(TextView tView:qgText){
									tView.setBackgroundColor(Color.WHITE);
								}
							}
						}
					}else{
						iv.setImageResource(R.drawable.post_noselect);
					}
				}

			}
		});
		LinearLayout  qg_layout1 = (LinearLayout) findViewById(R.id.qg_layout1);
		LinearLayout  qg_layout2 = (LinearLayout) findViewById(R.id.qg_layout2);
		// Laid out like the other category lists, in two rows of four.
		for (int i = 0; i < Constant.qgList.size(); i++){
			final TextView textview = new TextView(this);
			qgText.add(textview);
			textview.setTextSize(14);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			textview.setTextColor(Color.BLACK);
			textview.setGravity(Gravity.CENTER);
			textview.setLayoutParams(params);
			textview.setText(Constant.qgList.get(i).toString());
			textview.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					for(TextView tView:qgText){
						if(textview==tView){
							textview.setBackgroundColor(Color.GRAY);
						}else{
							tView.setBackgroundColor(Color.WHITE);
						}
					}
					fid = "630";
					typeid = Constant.qgMap.get(textview.getText().toString());
					fName = "情感";
					typeName = textview.getText().toString();
				}
			});
			if(i<4){
				qg_layout1.addView(textview);
			}
			if(i>=4 && i<8){
				qg_layout2.addView(textview);
			}
		}
		
		
		final List<TextView> xnText = new ArrayList<TextView>();
		final List<TextView> cityText = new ArrayList<TextView>();
		LinearLayout  xn_layout = (LinearLayout) findViewById(R.id.xn_layout);
		xn_layout.setLayoutParams(bankuai_params);
		final ImageView xn = (ImageView) findViewById(R.id.xn);
		iv_list_bankuai.add(xn);
		// Opens the city list instead of a category panel.
		xn_layout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				fName = "新娘";
				typeName = "";
				for (ImageView iv : iv_list_bankuai) {
					if (iv == xn) {
						xn.setImageResource(R.drawable.post_select);
						for (LinearLayout sub_lay : sub_LinearLayout) {
							
							if(sub_lay==city_list){
								city_list.setVisibility(View.VISIBLE);
							}else{
								sub_lay.setVisibility(View.GONE);
								for(TextView tView:xnText){
									tView.setBackgroundColor(Color.WHITE);
								}
							}
						}
					}else{
						iv.setImageResource(R.drawable.post_noselect);
					}
				}

			}
		});
		LinearLayout  city_layout1 = (LinearLayout) findViewById(R.id.city_layout1);
		LinearLayout  city_layout2 = (LinearLayout) findViewById(R.id.city_layout2);
		LinearLayout  city_layout3 = (LinearLayout) findViewById(R.id.city_layout3);
		// City labels use three rows of four. A tap sets typeid from cityMap and cityName, then
		// asks for the wedding category, which decides fid.
		for (int i = 0; i < Constant.cityList.size(); i++){
			final TextView textview = new TextView(this);
			cityText.add(textview);
			textview.setTextSize(14);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			textview.setTextColor(Color.BLACK);
			textview.setGravity(Gravity.CENTER);
			textview.setLayoutParams(params);
			textview.setText(Constant.cityList.get(i).toString());
			textview.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					for(TextView tView:cityText){
						if(textview==tView){
							textview.setBackgroundColor(Color.GRAY);
						}else{
							tView.setBackgroundColor(Color.WHITE);
						}
					}
					typeid = Constant.cityMap.get(textview.getText().toString());
					fName = "新娘";
					cityName = textview.getText().toString();
					new AlertDialog.Builder(Post.this)
					.setTitle("请选择:")
					.setItems(
							new String[] {"全部","西式婚礼", "中式婚礼",
											"户外婚礼","个性婚礼","影楼","工作室","婚礼服饰","婚礼用品","婚事攻略","求助&讨论"}, 
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog, int whitch) {
											// The item index picks the fid: for example, item 2
											// "中式婚礼" gives fid "648". typeName becomes the item
											// text, so the forum confirm check passes.
											switch(whitch){
											case 0: fid = "36"; 
													typeName= "全部";
													break;
											case 1: fid = "647"; 
													typeName= "西式婚礼";	
													break;
											case 2: fid = "648"; 
													typeName= "中式婚礼";
													break;
											case 3: fid = "649"; 
													typeName= "户外婚礼";
													break;
											case 4: fid = "650"; 
													typeName= "个性婚礼";
													break;
											case 5: fid = "645"; 
													typeName= "影楼";
													break;
											case 6: fid = "654"; 
													typeName= "工作室";
													break;
											case 7: fid = "653";
													typeName= "婚礼服饰";
													break;
											case 8: fid = "652"; 
													typeName= "婚礼用品";
													break;
											case 9: fid = "651"; 
													typeName= "婚事攻略";
													break;
											case 10: fid = "646"; 
													typeName= "求助&讨论";
													break;
											}
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
										
										// Cancelling clears fid, typeid and typeName, so the forum
										// confirm refuses until a city and a category are picked
										// again.
										public void onClick(DialogInterface dialog, int which) {
											fid="";
											typeid="";
											typeName="";
											dialog.dismiss();
										}
									}).show();

				}
			});
			if(i<4){
				city_layout1.addView(textview);
			}
			if(i>=4 && i<8){
				city_layout2.addView(textview);
			}
			if(i>=8){
				city_layout3.addView(textview);
			}
		}
		
		LinearLayout  baby_layout = (LinearLayout) findViewById(R.id.baby_layout);
		baby_layout.setLayoutParams(bankuai_params);
		final ImageView baby = (ImageView) findViewById(R.id.baby);
		iv_list_bankuai.add(baby);
		final List<TextView> babyText = new ArrayList<TextView>();
		baby_layout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				fName = "宝宝";
				typeName = "";
				for (ImageView iv : iv_list_bankuai) {
					if (iv == baby) {
						baby.setImageResource(R.drawable.post_select);
						for (LinearLayout sub_lay : sub_LinearLayout) {
							if(sub_lay==sub_baby){
								sub_baby.setVisibility(View.VISIBLE);
							}else{
								sub_lay.setVisibility(View.GONE);
								for(TextView tView:babyText){
									tView.setBackgroundColor(Color.WHITE);
								}
							}
						}
					}else{
						iv.setImageResource(R.drawable.post_noselect);
					}
				}

			}
		});
		LinearLayout  baby_layout1 = (LinearLayout) findViewById(R.id.baby_layout1);
		LinearLayout  baby_layout2 = (LinearLayout) findViewById(R.id.baby_layout2);
		LinearLayout  baby_layout3 = (LinearLayout) findViewById(R.id.baby_layout3);
		// Laid out in three rows of four, like the lzqy list.
		for (int i = 0; i < Constant.babyList.size(); i++){
			final TextView textview = new TextView(this);
			babyText.add(textview);
			textview.setTextSize(14);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			textview.setTextColor(Color.BLACK);
			textview.setGravity(Gravity.CENTER);
			textview.setLayoutParams(params);
			textview.setText(Constant.babyList.get(i).toString());
			textview.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					for(TextView tView:babyText){
						if(textview==tView){
							textview.setBackgroundColor(Color.GRAY);
						}else{
							tView.setBackgroundColor(Color.WHITE);
						}
					}
					fid = "629";
					typeid = Constant.babyMap.get(textview.getText().toString());
					fName = "宝宝";
					typeName = textview.getText().toString();
				}
			});
			if(i<4){
				baby_layout1.addView(textview);
			}
			if(i>=4 && i<8){
				baby_layout2.addView(textview);
			}
			if(i>=8){
				baby_layout3.addView(textview);
			}
		}
		
		LinearLayout  food_layout = (LinearLayout) findViewById(R.id.food_layout);
		food_layout.setLayoutParams(bankuai_params);
		final ImageView food = (ImageView) findViewById(R.id.food);
		iv_list_bankuai.add(food);
		final List<TextView> foodText = new ArrayList<TextView>();
		food_layout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				fName = "美食";
				typeName = "";
				for (ImageView iv : iv_list_bankuai) {
					if (iv == food) {
						food.setImageResource(R.drawable.post_select);
						for (LinearLayout sub_lay : sub_LinearLayout) {
							if(sub_lay==sub_food){
								sub_food.setVisibility(View.VISIBLE);
							}else{
								sub_lay.setVisibility(View.GONE);
								for(TextView tView:foodText){
									tView.setBackgroundColor(Color.WHITE);
								}
							}
						}
					}else{
						iv.setImageResource(R.drawable.post_noselect);
					}
				}

			}
		});
		LinearLayout  food_layout1 = (LinearLayout) findViewById(R.id.food_layout1);
		LinearLayout  food_layout2 = (LinearLayout) findViewById(R.id.food_layout2);
		// Two rows of four; index 8 onward is not added.
		for (int i = 0; i < Constant.foodList.size(); i++){
			final TextView textview = new TextView(this);
			foodText.add(textview);
			textview.setTextSize(14);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			textview.setTextColor(Color.BLACK);
			textview.setGravity(Gravity.CENTER);
			textview.setLayoutParams(params);
			textview.setText(Constant.foodList.get(i).toString());
			textview.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					for(TextView tView:foodText){
						if(textview==tView){
							textview.setBackgroundColor(Color.GRAY);
						}else{
							tView.setBackgroundColor(Color.WHITE);
						}
					}
					fid = "179";
					typeid = Constant.foodMap.get(textview.getText().toString());
					fName = "美食";
					typeName = textview.getText().toString();
				}
			});
			if(i<4){
				food_layout1.addView(textview);
			}
			if(i>=4 && i<8){
				food_layout2.addView(textview);
			}
		}
		
		LinearLayout  travel_layout = (LinearLayout) findViewById(R.id.travel_layout);
		travel_layout.setLayoutParams(bankuai_params);
		final ImageView travel = (ImageView) findViewById(R.id.travel);
		iv_list_bankuai.add(travel);
		final List<TextView> travelText = new ArrayList<TextView>();
		travel_layout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				fName = "旅行";
				typeName = "";
				for (ImageView iv : iv_list_bankuai) {
					if (iv == travel) {
						travel.setImageResource(R.drawable.post_select);
						for (LinearLayout sub_lay : sub_LinearLayout) {
							if(sub_lay==sub_travel){
								sub_travel.setVisibility(View.VISIBLE);
							}else{
								sub_lay.setVisibility(View.GONE);
								for(TextView tView:travelText){
									tView.setBackgroundColor(Color.WHITE);
								}
							}
						}
					}else{
						iv.setImageResource(R.drawable.post_noselect);
					}
				}

			}
		});
		LinearLayout  travel_layout1 = (LinearLayout) findViewById(R.id.travel_layout1);
		LinearLayout  travel_layout2 = (LinearLayout) findViewById(R.id.travel_layout2);
		// Two rows of four, same placement rule as the food list.
		for (int i = 0; i < Constant.travelList.size(); i++){
			final TextView textview = new TextView(this);
			travelText.add(textview);
			textview.setTextSize(14);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			textview.setTextColor(Color.BLACK);
			textview.setGravity(Gravity.CENTER);
			textview.setLayoutParams(params);
			textview.setText(Constant.travelList.get(i).toString());
			textview.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					for(TextView tView:travelText){
						if(textview==tView){
							textview.setBackgroundColor(Color.GRAY);
						}else{
							tView.setBackgroundColor(Color.WHITE);
						}
					}
					fid = "202";
					typeid = Constant.travelMap.get(textview.getText().toString());
					fName = "旅行";
					typeName = textview.getText().toString();
				}
			});
			if(i<4){
				travel_layout1.addView(textview);
			}
			if(i>=4 && i<8){
				travel_layout2.addView(textview);
			}
		}
		
		LinearLayout  Digital_layout = (LinearLayout) findViewById(R.id.Digital_layout);
		Digital_layout.setLayoutParams(bankuai_params);
		final ImageView Digital = (ImageView) findViewById(R.id.Digital);
		iv_list_bankuai.add(Digital);
		final List<TextView> DigitalText = new ArrayList<TextView>();
		Digital_layout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				fName = "数码";
				typeName = "";
				for (ImageView iv : iv_list_bankuai) {
					if (iv == Digital) {
						Digital.setImageResource(R.drawable.post_select);
						for (LinearLayout sub_lay : sub_LinearLayout) {
							if(sub_lay==sub_Digital){
								sub_Digital.setVisibility(View.VISIBLE);
							}else{
								sub_lay.setVisibility(View.GONE);
								for(TextView tView:DigitalText){
									tView.setBackgroundColor(Color.WHITE);
								}
							}
						}
					}else{
						iv.setImageResource(R.drawable.post_noselect);
					}
				}

			}
		});
		LinearLayout  Digital_layout1 = (LinearLayout) findViewById(R.id.Digital_layout1);
		LinearLayout  Digital_layout2 = (LinearLayout) findViewById(R.id.Digital_layout2);
		// Two rows of four, same placement rule as the food list.
		for (int i = 0; i < Constant.DigitalList.size(); i++){
			final TextView textview = new TextView(this);
			DigitalText.add(textview);
			textview.setTextSize(14);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			textview.setTextColor(Color.BLACK);
			textview.setGravity(Gravity.CENTER);
			textview.setLayoutParams(params);
			textview.setText(Constant.DigitalList.get(i).toString());
			textview.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					for(TextView tView:DigitalText){
						if(textview==tView){
							textview.setBackgroundColor(Color.GRAY);
						}else{
							tView.setBackgroundColor(Color.WHITE);
						}
					}
					fid = "162";
					typeid = Constant.DigitalMap.get(textview.getText().toString());
					fName = "数码";
					typeName = textview.getText().toString();
				}
			});
			if(i<4){
				Digital_layout1.addView(textview);
			}
			if(i>=4 && i<8){
				Digital_layout2.addView(textview);
			}
		}
		
		LinearLayout  tbclb_layout = (LinearLayout) findViewById(R.id.tbclb_layout);
		tbclb_layout.setLayoutParams(bankuai_params);
		final ImageView tbclb = (ImageView) findViewById(R.id.tbclb);
		iv_list_bankuai.add(tbclb);
		final List<TextView> tbclbText = new ArrayList<TextView>();
		tbclb_layout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				fName = "淘宝潮流榜";
				typeName = "";
				for (ImageView iv : iv_list_bankuai) {
					if (iv == tbclb) {
						tbclb.setImageResource(R.drawable.post_select);
						for (LinearLayout sub_lay : sub_LinearLayout) {
							if(sub_lay==sub_tbclb){
								sub_tbclb.setVisibility(View.VISIBLE);
							}else{
								sub_lay.setVisibility(View.GONE);
								for(TextView tView:tbclbText){
									tView.setBackgroundColor(Color.WHITE);
								}
							}
						}
					}else{
						iv.setImageResource(R.drawable.post_noselect);
					}
				}

			}
		});
		LinearLayout  tbclb_layout1 = (LinearLayout) findViewById(R.id.tbclb_layout1);
		// A single row: only the first four labels are added.
		for (int i = 0; i < Constant.tbclbList.size(); i++){
			final TextView textview = new TextView(this);
			tbclbText.add(textview);
			textview.setTextSize(14);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			textview.setTextColor(Color.BLACK);
			textview.setGravity(Gravity.CENTER);
			textview.setLayoutParams(params);
			textview.setText(Constant.tbclbList.get(i).toString());
			textview.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					for(TextView tView:tbclbText){
						if(textview==tView){
							textview.setBackgroundColor(Color.GRAY);
						}else{
							tView.setBackgroundColor(Color.WHITE);
						}
					}
					fid = "6";
					typeid = Constant.tbclbMap.get(textview.getText().toString());
					fName = "淘宝潮流榜";
					typeName = textview.getText().toString();
				}
			});
			if(i<4){
				tbclb_layout1.addView(textview);
			}
		}
		
		LinearLayout  zytuan_layout = (LinearLayout) findViewById(R.id.zytuan_layout);
		zytuan_layout.setLayoutParams(bankuai_params);
		final ImageView zytuan = (ImageView) findViewById(R.id.zytuan);
		iv_list_bankuai.add(zytuan);
		final List<TextView> zytuanText = new ArrayList<TextView>();
		zytuan_layout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				fName = "自由团";
				typeName = "";
				for (ImageView iv : iv_list_bankuai) {
					if (iv == zytuan) {
						zytuan.setImageResource(R.drawable.post_select);
						for (LinearLayout sub_lay : sub_LinearLayout) {
							if(sub_lay==sub_zytuan){
								sub_zytuan.setVisibility(View.VISIBLE);
							}else{
								for(TextView tView:zytuanText){
									tView.setBackgroundColor(Color.WHITE);
								}
								sub_lay.setVisibility(View.GONE);
							}
						}
					}else{
						iv.setImageResource(R.drawable.post_noselect);
					}
				}

			}
		});
		LinearLayout  zytuan_layout1 = (LinearLayout) findViewById(R.id.zytuan_layout1);
		LinearLayout  zytuan_layout2 = (LinearLayout) findViewById(R.id.zytuan_layout2);
		// Two rows of four, same placement rule as the food list.
		for (int i = 0; i < Constant.zytuanList.size(); i++){
			final TextView textview = new TextView(this);
			zytuanText.add(textview);
			textview.setTextSize(14);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			textview.setTextColor(Color.BLACK);
			textview.setGravity(Gravity.CENTER);
			textview.setLayoutParams(params);
			textview.setText(Constant.zytuanList.get(i).toString());
			textview.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					for(TextView tView:zytuanText){
						if(textview==tView){
							textview.setBackgroundColor(Color.GRAY);
						}else{
							tView.setBackgroundColor(Color.WHITE);
						}
					}
					fid = "38";
					typeid = Constant.zytuanMap.get(textview.getText().toString());
					fName = "自由团";
					typeName = textview.getText().toString();
				}
			});
			if(i<4){
				zytuan_layout1.addView(textview);
			}
			if(i>=4 && i<8){
				zytuan_layout2.addView(textview);
			}
		}
		
		// The forum chooser replaces the main content until it is cancelled or confirmed.
		this.findViewById(R.id.bankuai).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				first_content.setVisibility(View.GONE);
				choose_bankuai.setVisibility(View.VISIBLE);
			}
		});
		// Clears the whole forum selection. fName and typeName become null, so the post goes to
		// the default fid.
		this.findViewById(R.id.bankuai_quxiao).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				post_show_content.setVisibility(View.GONE);
				fName = null;
				typeName = null;
				fid = "";
				typeid = "";
				for (LinearLayout sub_lay : sub_LinearLayout) {
					sub_lay.setVisibility(View.GONE);
				}
				for(int i=0;i<iv_list_bankuai.size();i++){
					ImageView iv = iv_list_bankuai.get(i);
					iv.setImageResource(R.drawable.post_noselect);
				}
				first_content.setVisibility(View.VISIBLE);
				choose_bankuai.setVisibility(View.GONE);
			}
		});
		this.findViewById(R.id.bankuai_queding).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The four forums without categories are confirmed at once. Any other forum needs
				// a category, shown as forum-category, or forum-city-category for the bride forum.
				if("爱物秀场".equals(fName) || "我是淘宝掌柜".equals(fName) || "爱山寨".equals(fName) || "shopping voice".equals(fName)){
					post_show_content.setVisibility(View.VISIBLE);
					tv.setText("发布到: " + fName);
					first_content.setVisibility(View.VISIBLE);
					choose_bankuai.setVisibility(View.GONE);
					typeName = "";
				}else{
					if(typeName==null || typeName.equals("")){
						Toast.makeText(Post.this, "请选择版块下对应的分类", Toast.LENGTH_SHORT).show();
					}else{
						post_show_content.setVisibility(View.VISIBLE);
						if("新娘".equals(fName)){
							tv.setText("发布到: " + fName + "-" + cityName + "-" + typeName);
						}else{
							tv.setText("发布到: " + fName + "-" + typeName);
							// typeName is emptied after labeling, so confirming again without
							// tapping a new category is refused.
							typeName = "";
						}
						choose_bankuai.setVisibility(View.GONE);
						first_content.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// Opens the share panel, with the bottom bar 90 dp high.
		this.findViewById(R.id.post_share).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View arg0) {
						post_image.setImageResource(R.drawable.post_select_pic);
						LinearLayout.LayoutParams bott_params = new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								UnitUtil.dpToPx(Post.this,
										90));
						bottom_content.setVisibility(View.VISIBLE);
						bottom_content.setLayoutParams(bott_params);
						check_module
								.setImageResource(R.drawable.post_check_module);
						share_content.setVisibility(View.VISIBLE);
						module_content.setVisibility(View.GONE);
						add_pic_content.setVisibility(View.GONE);
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(post_content.getWindowToken(), 0);

					}
				});
		final ImageView qqweibo = (ImageView) findViewById(R.id.qqweibo);
		qqweibo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A second tap turns the Tencent Weibo share off.
				if (share_qqweibo) {
					Toast.makeText(Post.this, "取消本次同步", Toast.LENGTH_SHORT).show();
					share_qqweibo = false;
					qqweibo.setImageResource(R.drawable.post_qqweibo);
				} else {
					// 尝试从缓存恢复未过期的授权
					if (QqWeb.oAuth == null) {
						// Restores a cached token when it has not expired: expiresIn is in seconds
						// and the stored time in ms. With expiresIn 3600 and 1000000 ms elapsed,
						// 3600000 > 1000000, so it is reused. Any parse error leaves QqWeb.oAuth
						// null.
						OAuthV2 oa = QqWeb.getOAuthV2();
						String responseData = StatusUtil.getQQWeibo();
						if (!"".equals(responseData)) {
							boolean b = OAuthV2Client.parseAccessTokenAndOpenId(responseData, oa);
							if (b) {
								String eis = oa.getExpiresIn();
								try {
									long eii = Long.parseLong(eis);
									String lt = StatusUtil.getQQWeiboTime();
									if (lt != null && !"".equals(lt)) {
										long ltl = Long.parseLong(lt);
										if (eii * 1000 > System.currentTimeMillis() - ltl) {
											QqWeb.oAuth = oa;
										}
									}
								} catch (Exception e) {
								}
							}
						}
					}

					if (QqWeb.oAuth != null) {
						Toast.makeText(Post.this, "同步到腾讯微博", Toast.LENGTH_SHORT).show();
						share_qqweibo = true;
						qqweibo.setImageResource(R.drawable.post_qqweibo02);
					} else {
						// Without a token, a listener is registered before QqWeb opens, and it
						// switches the share on only if QqWeb.oAuth is set once login completes.
						QqWeb.onLoginCompleteListener = new OnLoginCompleteListener() {
							public void onComplete() {
								if (QqWeb.oAuth != null) {
									Toast.makeText(Post.this, "同步到腾讯微博", Toast.LENGTH_SHORT)
											.show();
									share_qqweibo = true;
									qqweibo.setImageResource(R.drawable.post_qqweibo02);
								}
							}
						};
						Intent intentqq = new Intent(Post.this, QqWeb.class);
						startActivity(intentqq);
					}

				}
			}
		});

		weibo = (ImageView) findViewById(R.id.weibo);
		weibo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				//判断缓存中是否有获取weibo的登录信息
				String weibo_cache = StatusUtil.getWeibo();
				// An empty cache means no login yet. With a cache, a tap toggles the share. The
				// share is switched on before the expiry check, so an expired token still shows as
				// on while ThirdWeb reopens.
				if (!weibo_cache.equals("")) {
					if (!share_weibo) {
						Toast.makeText(Post.this, "同步到新浪微博", Toast.LENGTH_SHORT).show();
						share_weibo = true;
						weibo.setImageResource(R.drawable.post_weibo02);
						try {
							// 判断expires_in+binding_time<当前系统时间/1000 判断授权是否过期
							JSONObject jsonObject = new JSONObject(weibo_cache);
							// Times are in seconds: with binging_time 1000, expires_in 7200 and a
							// current time of 5000, 8200 > 5000, so the cached access_token is
							// used.
							String expires_in = jsonObject.getString("expires_in");
							String binging_time = jsonObject.getString("binging_time");
							if (Long.parseLong(expires_in)
									+ Long.parseLong(binging_time) > System
										.currentTimeMillis() / 1000) {
								WeiboUtil.OAUTH_TOKEN = jsonObject .getString("access_token");
							} else {
								ThirdWeb.loginFlag = 2;
								Intent intent = new Intent(Post.this,ThirdWeb.class);
								startActivityForResult(intent, 7);
							}
 						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						if (share_weibo) {
							Toast.makeText(Post.this, "取消本次同步", Toast.LENGTH_SHORT).show();
							share_weibo = false;
							weibo.setImageResource(R.drawable.post_weibo);
						}
					}
				} else {
					// Login result handling is in onActivityResult under request code 7, which
					// reads the cache again.
					ThirdWeb.loginFlag = 2;
					Intent intent = new Intent(Post.this, ThirdWeb.class);
					startActivityForResult(intent, 7);
				}
			}
		});

		qq = (ImageView) findViewById(R.id.qq);
		qq.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String qq_cache = StatusUtil.getQQ();
				// Same flow as the Weibo icon, using the QQ cache, login flag 8 and request code
				// 8.
				if (!qq_cache.equals("")) {
					if (!share_qq) {
						Toast.makeText(Post.this, "同步到QQ", Toast.LENGTH_SHORT).show();
						share_qq = true;
						qq.setImageResource(R.drawable.post_qq02);
						try {
							JSONObject jsonObject = new JSONObject(qq_cache);
							String expires_in = jsonObject.getString("expires_in");
							String binging_time = jsonObject .getString("binging_time");
							// 判断expires_in+binding_time<当前系统时间/1000 判断授权是否过期
							if (Long.parseLong(expires_in)
									+ Long.parseLong(binging_time) > System
										.currentTimeMillis() / 1000) {
								// Both the access token and the open id are needed by
								// QqUtil.upload.
								QQ_ACCESS_TOKEN = jsonObject.getString("access_token");
								QQ_OPEN_ID = jsonObject.getString("qq_openid");
							} else {
								ThirdWeb.loginFlag = 8;
								Intent intent = new Intent(Post.this, ThirdWeb.class);
								startActivityForResult(intent, 8);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						if (share_qq) {
							Toast.makeText(Post.this, "取消本次同步", Toast.LENGTH_SHORT).show();
							share_qq = false;
							qq.setImageResource(R.drawable.post_qq);
						}
					}
				} else {
					ThirdWeb.loginFlag = 8;
					Intent intent = new Intent(Post.this, ThirdWeb.class);
					startActivityForResult(intent, 8);
				}
			}
		});

	}

	/**
	 * 从分享点击发布进入时，获取分享的数据
	 */
	private void getPathsfromShare() {
		// A stored draft title wins. Otherwise the static title is used as the getString default,
		// which applies once the key is absent.
		if (!sp.getString("post_title", "").equals("")) {
			post_title.setText(sp.getString("post_title", ""));
		} else if (title != null) {
			post_title.setText(sp.getString("post_title", title));
		}

		if (!sp.getString("post_content", "").equals("")) {
			post_content.setText(sp.getString("post_content", ""));
		} else if (content != null) {
			post_content.setText(sp.getString("post_content", content));
		}

        //值不大于0时，说明没读取到拍照的参数，所以不对photoCount赋值
        if((sp.getInt("photoCount", -1)>0))
        {
        	// Only a stored value above 0 replaces photoCount; the default -1 and a stored 0 are
        	// both ignored.
        	photoCount = sp.getInt("photoCount", -1);
        }
		// Reads keys path0 to path7 and skips blank ones. Entries are appended to whatever the
		// static paths already holds, and each key read is removed.
		for (int i = 0; i < 8; i++) {
			String path = sp.getString("path" + i, null);
			if (path != null && !"".equals(path)) {
				paths.add(path.trim());
				speditor.putString("path" + i, null);
			}
		}

		// Putting null removes these keys, so a draft is restored only once; photoCount is stored
		// as 0.
		speditor.putString("post_title", null);
		speditor.putString("post_content", null);
		speditor.putInt("photoCount", 0);
		speditor.commit();
	}

	/**
	 * 把当前标题、内容和图片路径存为草稿
	 */
	private void storePahtsToShare() {
		// Saves the title, body, each path as pathN and photoCount, then clears the static list
		// and count. The slot files stay on disk, so the thumbnails can be redrawn when the draft
		// is restored.
		speditor.putString("post_title", post_title.getText().toString().trim());
		speditor.putString("post_content", post_content.getText().toString()
				.trim());
		for (int i = 0; i < paths.size(); i++) {
			speditor.putString("path" + i, paths.get(i));
		}
		speditor.putInt("photoCount", photoCount);
		speditor.commit();
		photoCount = 0;
		paths.clear();
	}

	/**
	 * Handles five results: Weibo login (7), QQ login (8), camera capture and gallery selection.
	 * The login branches read the cache whatever the resultCode is.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 分享前先验证授权
        // case 7:新浪微博
		if (requestCode == 7) {
			// 判断weibo缓存中有没有数据
			String weibo_cache = StatusUtil.getWeibo();
			if (!weibo_cache.equals("")) {
				try {
					JSONObject jsonObject = new JSONObject(weibo_cache);
					String expires_in = jsonObject.getString("expires_in");
					String binging_time = jsonObject.getString("binging_time");
					// 判断expires_in+binding_time<当前系统时间/1000 判断授权是否过期
					if (Long.parseLong(expires_in)
							+ Long.parseLong(binging_time) > System
								.currentTimeMillis() / 1000) {
						// Switches the share on only when the cache holds a token that has not
						// expired; otherwise nothing changes.
						WeiboUtil.OAUTH_TOKEN = jsonObject.getString("access_token");
						share_weibo = true;
						weibo.setImageResource(R.drawable.post_weibo02);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
         //QQ
		if (requestCode == 8) {
			// 判断QQ缓存中是否有数据
			String qq_cache = StatusUtil.getQQ();
			if (!qq_cache.equals("")) {
				try {
					JSONObject jsonObject = new JSONObject(qq_cache);
					String expires_in = jsonObject.getString("expires_in");
					String binging_time = jsonObject.getString("binging_time");
					if (Long.parseLong(expires_in)
							+ Long.parseLong(binging_time) > System
								.currentTimeMillis() / 1000) {
						// Same check as the Weibo branch, for the QQ token and open id.
						QQ_ACCESS_TOKEN = jsonObject.getString("access_token");
						QQ_OPEN_ID = jsonObject.getString("qq_openid");
						share_qq = true;
						qq.setImageResource(R.drawable.post_qq02);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
        //拍照
		if (requestCode == IAMGE_PHOTOGRAPH) {
			
			// Opens the picture panel at 190 dp and closes the keyboard before judging the
			// capture.
			post_image.setImageResource(R.drawable.post_select_pic02);

			addpic_params = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT,
					UnitUtil.dpToPx(this,
							190));
			bottom_content.setLayoutParams(addpic_params);
			add_pic_content.setLayoutParams(addpic_params);

			add_pic_content.setVisibility(View.VISIBLE);
			share_content.setVisibility(View.GONE);
			module_content.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(post_content.getWindowToken(), 0);

			// 如果图片大于10kb保存到本地
			File file = new File(Constant.post_photographFile + photoCount + JPG);
			// A capture counts only when its file exists and exceeds 10240 bytes. Anything else is
			// treated as cancelled: the file is deleted and isPhoto is cleared.
			if (file.exists() && file.length() > 1024 * 10) {
				// Example: with 2 pictures held, this makes 3, the slot file becomes
				// APP_DOWNLOAD_DIR/2 and fileName becomes "2", so the editor works on slot 2.
				paths.add(Constant.post_photographFile + photoCount + JPG);
				if (paths.size() != 0) {
					pic_count.setText(paths.size() + "");
					count_layout.setVisibility(View.VISIBLE);
				} else {
					count_layout.setVisibility(View.GONE);
				}
				String filepath = Constant.APP_DOWNLOAD_DIR + "/"
						+ (paths.size() - 1);
				fileName = (paths.size() - 1) + "";
				File fileUp = new File(filepath);
				try {
					OutputStream os = new FileOutputStream(fileUp);
					// The slot file gets a copy 240 px wide at JPEG quality 100, and the editor
					// opens with that copy and a 60 px one. photoCount advances only in
					// imageEditorOk.
					Bitmap map = BitmapUtil.getLocalBitmapLimitWidth(new File(Constant.post_photographFile + photoCount + JPG), 240);
					map.compress(Bitmap.CompressFormat.JPEG, 100, os);
					os.close();

					photographPictureHandle(map, BitmapUtil
							.getLocalBitmapLimitWidth(new File(
									Constant.post_photographFile + photoCount
											+ JPG),
									60), JPG);
				} catch (Exception e) {
					// A failure here is only printed; the path has already been added to paths.
					e.printStackTrace();
				}

			} else {
				isPhoto=false;
				if(file.exists()){
					file.delete();
				}
			}

			if (paths.size() != 0) {
				pic_count.setText(paths.size() + "");
				count_layout.setVisibility(View.VISIBLE);
			} else {
				count_layout.setVisibility(View.GONE);
			}

		}

		// 选择相册中的照片
		if (requestCode == IAMGE_SELECT && resultCode == ImageSelect.IMAGESELECT_USED) {
			// This branch adds nothing to paths; it redraws whatever paths now holds.
			if (paths.size() != 0) {
				pic_count.setText(paths.size() + "");
				count_layout.setVisibility(View.VISIBLE);
			} else {
				count_layout.setVisibility(View.GONE);
			}

			// 判断照片的张数

			if (!paths.isEmpty()) {
				count_layout.setVisibility(View.VISIBLE);
				for (int i = 0; i < paths.size(); i++) {
					showBitmap(i);
				}
				// Hides the slots after the add tile. With 3 pictures, slots 0–2 show thumbnails,
				// slot 3 becomes the add tile and slots 4–7 are hidden.
				for (int j = paths.size() + 1; j < 8; j++) {
					addPhtotoLayouts.get(j).setVisibility(View.GONE);
					addPhotoImageViews.get(j).setOnClickListener(null);					
				}
				
				bitmapSetOnclick();

			}

		}
	}

	/**
	 * With n < 8 pictures, turns slot n into an add tile that opens ImageSelect. With 8 pictures
	 * it does nothing, so no add tile appears.
	 */
	private void bitmapSetOnclick() {
		
		if (paths.size() < 8) {
			int i = paths.size();
			addPhtotoLayouts.get(i).setVisibility(View.VISIBLE);

			addPhotoImageViews.get(i).setImageResource(R.drawable.add_photo);
			addPhotoImageViews.get(i).setOnClickListener(null);
			addPhotoImageViews.get(i).setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {

							// Snapshots the fields before leaving, since getPathsfromShare
							// restores from the static copies.
							title = post_title.getText().toString().trim();
							content = post_content.getText().toString().trim();

							if (paths.size() < 8) {
								Intent intent = new Intent(Post.this, ImageSelect.class);
								startActivityForResult(intent, IAMGE_SELECT);

							}
						}
					});
		}
	}

	/**
	 * Loads the thumbnail for slot i from its slot file and shows it with a tap listener for that
	 * slot. A cached thumbnail that has not been recycled is recycled and replaced; a new index is
	 * appended, which assumes slots are drawn in order from 0.
	 */
	private void showBitmap(int i) {

		Bitmap small = BitmapUtil.getLocalBitmapSmall(newPaths.get(i));

		if (smallMaps.size() > i) {
			Bitmap map = smallMaps.get(i);
			if (!map.isRecycled()) {
				smallMaps.get(i).recycle();
				smallMaps.set(i, small);
			}
			System.gc();

		} else {
			smallMaps.add(small);
		}

		addPhtotoLayouts.get(i).setVisibility(View.VISIBLE);
		addPhotoImageViews.get(i).setImageBitmap(small);
		addPhotoImageViews.get(i).setOnClickListener(new BitmapOnClickListener(i));

	}

	/**
	 * Opens the editor for a fixed slot index j when a thumbnail is tapped.
	 */
	public class BitmapOnClickListener implements View.OnClickListener {

		private int j;

		public BitmapOnClickListener(int i) {
			j = i;
		}

		/**
		 * Sets fileName to j, so the editor's files point at this slot, and does nothing while the
		 * editor is already open. The full image is decoded without scaling, beside a small copy.
		 */
		@SuppressWarnings("deprecation")
		public void onClick(View v) {
			title = post_title.getText().toString();
			content = post_content.getText().toString();
			fileName = j + "";
			if (edit.getVisibility() != View.VISIBLE) {
				String filepath = Constant.APP_DOWNLOAD_DIR + "/" + j;
				Bitmap bitmap1 = BitmapFactory.decodeFile(filepath);
				Bitmap bitmap2 = BitmapUtil.getLocalBitmapSmall(filepath);
				photographPictureHandle(bitmap1, bitmap2, JPG);
				
			}

		}

	}

	/**
	 * Keeps both bitmaps for the editor's getters, then puts the editor view, full size, in the
	 * edit container and shows it. The type argument is not used; type is always JPG.
	 */
	public void photographPictureHandle(Bitmap bitmap, Bitmap smallBitmap,
			String type) {

		this.bitmap = bitmap;
		this.smallBitmap = smallBitmap;
		this.type = JPG;
		edit.removeAllViews();
		View view = this.imageEditor.getView();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		view.setLayoutParams(params);
		edit.addView(view);
		edit.setVisibility(View.VISIBLE);

	}

	/**
	 * 根据软键盘弹出或收起调整底部布局
	 */
	class InputHandler extends Handler {
		/**
		 * On BIGGER, sizes the bottom bar to the open panel: share 90 dp, forum addpic_params,
		 * pictures 190 dp. The bar becomes visible from the second BIGGER onward. On SMALLER, the
		 * bar hides unless a camera return is pending.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESIZE:
				if (msg.arg1 == BIGGER) {
					if (share_content.getVisibility() == View.VISIBLE) {
						LinearLayout.LayoutParams bott_params = new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								UnitUtil.dpToPx(
										Post.this, 90));
						bottom_content.setLayoutParams(bott_params);
					}
					if (module_content.getVisibility() == View.VISIBLE) {
						bottom_content.setLayoutParams(addpic_params);
					}
					if (add_pic_content.getVisibility() == View.VISIBLE) {
						LinearLayout.LayoutParams bott_params = new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								UnitUtil.dpToPx(
										Post.this, 190));
						bottom_content.setLayoutParams(bott_params);
					}
					if (!firstTime) {
						firstTime = true;
					} else {
						bottom_content.setVisibility(View.VISIBLE);
					}
				} else if (msg.arg1 == SMALLER) {

					if (isPhotoBack) {

						// Consumes the flag once, so only the first keyboard opening after a
						// capture keeps the bar.
						isPhotoBack = false;

					} else {
						bottom_content.setVisibility(View.GONE);
					}

				}

				break;

			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Back runs the same draft prompt as the cancel button. It is not passed to super.onKeyDown,
	 * so the screen closes only through finish() in the branches below.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			title = post_title.getText().toString().trim();
			content = post_content.getText().toString().trim();
			if (title.equals("") && content.equals("") && paths.size() <= 0) {
				finish();
			} else {
				new AlertDialog.Builder(Post.this)
						.setTitle("是否保存草稿？")
						.setPositiveButton("保存",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										// Saves the draft before closing.
										storePahtsToShare();
										finish();
									}
								})
						.setNegativeButton("不保存",
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {
										// Drops the static draft state without touching the files
										// on disk.
										title = "";
										content = "";
										photoCount=0;
										paths.clear();
										dialog.dismiss();
										finish();
									}
								}).show();

			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds one selectable row per entry of the "posts" array, each with a mark and the subject.
	 * An empty array shows the no-thread view instead. Responses with another key are ignored and
	 * malformed JSON is only printed.
	 */
	@Override
	public void jsonDataAsyncTaskFinish(String content, String key) {
		//主题列表数据返回后生成可选的主题
		if(key.equals(this.key)){
			Log.e("---------content--------", content+"");
			if (content != null) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					final JSONArray jArray = jsonObject.getJSONArray("posts");
					if(jArray.length()==0){
						LinearLayout no_zhuti_layout = (LinearLayout) findViewById(R.id.no_zhuti_layout);
						no_zhuti_layout.setVisibility(View.VISIBLE);
						LinearLayout zhuti_list_layout = (LinearLayout) findViewById(R.id.zhuti_list_layout);
						zhuti_list_layout.setVisibility(View.GONE);
					}
					for (int i = 0; i < jArray.length(); i++) {
						final JSONObject subObject = (JSONObject) jArray.get(i);
						
						//主题选择
						LinearLayout zhuti = new LinearLayout(this);
						zhuti.setGravity(Gravity.CENTER);
						LinearLayout.LayoutParams zhuti_params = new LinearLayout.LayoutParams(UnitUtil.getScreenWidth(this)-20, LayoutParams.WRAP_CONTENT);
						zhuti_params.bottomMargin = 5;
						zhuti.setLayoutParams(zhuti_params);
						final ImageView iv = new ImageView(this);
						iv_list_zhuti.add(iv);
						iv.setImageResource(R.drawable.post_noselect);
						LinearLayout.LayoutParams iv_params = new LinearLayout.LayoutParams(UnitUtil.dpToPx(this,
										20), UnitUtil.dpToPx(this,
												20));
						iv.setLayoutParams(iv_params);
						zhuti.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								// optString yields "" for a missing field, so a row without "tid"
								// sends an empty tid.
								tName = subObject.optString("subject");
								tid = subObject.optString("tid");
								iv.setImageResource(R.drawable.post_select);
								// Keeps a single thread marked, like a radio group.
								for(int i=0;i<iv_list_zhuti.size();i++){
									ImageView IV = iv_list_zhuti.get(i);
									if(IV!=iv){
										IV.setImageResource(R.drawable.post_noselect);
									}
								}
								
							}
						});
						TextView tv = new TextView(this);
						tv.setText(subObject.optString("subject"));
						tv.setTextSize(15);
						tv.setTextColor(Color.BLACK);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,UnitUtil.dpToPx(this,33));
						params.leftMargin = 15;
						tv.setLayoutParams(params);
						tv.setGravity(Gravity.CENTER_VERTICAL);
						LinearLayout tv_layout = new LinearLayout(this);
						LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,UnitUtil.dpToPx(this,33));
						tv_layout.setLayoutParams(tv_params);
						tv_layout.setBackgroundResource(R.drawable.post_item_bg);
						tv_layout.addView(tv);
						
						zhuti.addView(iv);
						zhuti.addView(tv_layout);
						zhuti_layout.addView(zhuti);
								
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public Bitmap imageEditorBitmap() {
		return this.bitmap;
	}

	/**
	 * Closes the editor without saving. For a fresh capture, the last path added in
	 * onActivityResult is dropped and photoCount is kept, so the next capture reuses the same file
	 * name. Both bitmaps must be non-null here, since they are recycled.
	 */
	public void imageEditorCancel() {
		addpic_params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				UnitUtil.dpToPx(this,
						190));
		bottom_content.setVisibility(View.VISIBLE);
		add_pic_content.setVisibility(View.VISIBLE);
		add_pic_content.setLayoutParams(addpic_params);
		share_content.setVisibility(View.GONE);
		module_content.setVisibility(View.GONE);
		// Only a captured photo was appended before editing; editing an existing slot added
		// nothing, so nothing is removed.
		if (isPhoto) {
			paths.remove(paths.size() - 1);
			isPhoto=false;
		}

		if (paths.size() != 0) {
			pic_count.setText(paths.size() + "");
			count_layout.setVisibility(View.VISIBLE);
		} else {
			count_layout.setVisibility(View.GONE);
		}

		if (!this.bitmap.isRecycled()) {
			this.bitmap.recycle();
			this.bitmap = null;
		}
		if (!this.smallBitmap.isRecycled()) {
			this.smallBitmap.recycle();
			this.smallBitmap = null;
		}

		System.gc();
		edit.setVisibility(View.GONE);
	}

	/**
	 * The slot file the editor works on, chosen by fileName.
	 */
	public File imageEditorFile() {
		return new File(Constant.APP_DOWNLOAD_DIR + "/"
				+ fileName);
	}

	/**
	 * Companion file for the same slot, named with an "orig_" prefix.
	 */
	public File imageEditorFileOrig() {
		return new File(Constant.APP_DOWNLOAD_DIR + "/orig_"
				+ fileName);
	}

	/**
	 * Confirms an edit. A captured photo advances photoCount so the next capture gets a new file
	 * name. Every thumbnail is redrawn from the slot files, the add tile is placed, and both
	 * editor bitmaps are recycled.
	 */
	public void imageEditorOk(String fileName, Bitmap bitmap, Bitmap smallBitmap,
			ImageView imageView, int realWidth, int realHeight) {
		
		
		if (isPhoto) {
			photoCount++;
			isPhoto=false;
		}
		
		addpic_params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				UnitUtil.dpToPx(this,
						190));
		bottom_content.setVisibility(View.VISIBLE);
		add_pic_content.setVisibility(View.VISIBLE);
		add_pic_content.setLayoutParams(addpic_params);
		share_content.setVisibility(View.GONE);
		module_content.setVisibility(View.GONE);

		for (int i = 0; i < paths.size(); i++) {
			showBitmap(i);
		}
		bitmapSetOnclick();

		if (paths.size() != 0) {
			pic_count.setText(paths.size() + "");
			count_layout.setVisibility(View.VISIBLE);
		} else {
			count_layout.setVisibility(View.GONE);
		}
		if (!this.bitmap.isRecycled()) {
			this.bitmap.recycle();
			this.bitmap = null;
		}
		if (!this.smallBitmap.isRecycled()) {
			this.smallBitmap.recycle();
			this.smallBitmap = null;
		}
		
		System.gc();
		edit.setVisibility(View.GONE);

	}

	/**
	 * Deletes the picture being edited. For an existing slot, index is parsed as a number, so
	 * non-numeric text throws; a captured photo simply drops the last path.
	 */
	public void imageEditorDelete(String index) {
		addpic_params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				UnitUtil.dpToPx(this,
						190));
		bottom_content.setVisibility(View.VISIBLE);
		add_pic_content.setVisibility(View.VISIBLE);
		add_pic_content.setLayoutParams(addpic_params);
		share_content.setVisibility(View.GONE);
		module_content.setVisibility(View.GONE);
		
		if (!isPhoto) {
			int p = Integer.parseInt(index);
			paths.remove(p);
			int i;
			// 当删除的照片不是最后一张，将照片后的照片名进行修改（-1）。
			for (i = p; i < paths.size(); i++) {
				// Example: with 5 pictures, deleting p = 1 leaves 4. Slot files 2, 3 and 4 are
				// renamed to 1, 2 and 3 and redrawn, so slot numbers stay contiguous with paths.
				String filepath = Constant.APP_DOWNLOAD_DIR + "/" + (i + 1);
				File file = new File(filepath);
				file.renameTo(new File(Constant.APP_DOWNLOAD_DIR + "/"
						+ i));
				// 显示当前图
				showBitmap(i);
			}
			
			// The loop ends with i = paths.size(), so slot i becomes the add tile through
			// bitmapSetOnclick and slots i+1 to 7 are hidden.
			for (int j = i+1; j<8; j++) {
				addPhtotoLayouts.get(j).setVisibility(View.GONE);
				addPhotoImageViews.get(j).setOnClickListener(null);
			}
			
			
		} else {
			paths.remove(paths.size() - 1);
			isPhoto = false;
		}

		if (paths.size() != 0) {
			pic_count.setText(paths.size() + "");
			count_layout.setVisibility(View.VISIBLE);
		} else {
			count_layout.setVisibility(View.GONE);
		}
		bitmapSetOnclick();

		// Both editor bitmaps are released here, as in the other two editor callbacks; after this
		// the getters return null.
		if (!this.bitmap.isRecycled()) {
			this.bitmap.recycle();
			this.bitmap = null;
		}
		if (!this.smallBitmap.isRecycled()) {
			this.smallBitmap.recycle();
			this.smallBitmap = null;
		}
		System.gc();
		edit.setVisibility(View.GONE);
	}

	public Bitmap imageEditorSmallBitmap() {
		return smallBitmap;
	}

	/**
	 * Always reports ".jpg", matching the format every slot file is written in.
	 */
	public String imageEditorType() {
		return JPG;
	}

}
