/*
 * Builds a share screen: the user edits a prefilled text and posts it, with a saved picture, to
 * the service picked by the "shareTo" intent extra. onCreate reads the extras, fills the editor
 * and shows the local picture in the preview. The share button starts a background task for the
 * chosen code, and each task follows the same pattern. It shows the progress dialog, sets
 * isSuccess off the UI thread, then dismisses the dialog, toasts the result and closes the screen
 * on success.
 */
package cn.com.obrovel.bbs_android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.obrovel.bbs_android.util.Constant;
import cn.obrovel.android.constant.entity.UploadBean;
import cn.obrovel.android.constant.utils.BitmapUtil;
import cn.obrovel.android.constant.utils.QqUtil;
import cn.obrovel.android.constant.utils.WeiboUtil;

import com.tencent.weibo.api.TAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 分享
 * 
 * 
 */
public class Share extends BaseActivity
{
	private EditText share_content;
	private ImageView share_pic_view;
	/**
	 * Local picture loaded from Constant.shareingFile for the preview; the "0" branch uploads that
	 * same path.
	 */
	private File file;
	private Bitmap bitmap;
	private Intent intent;
	/**
	 * Target code: "0" uses WeiboUtil, "1" uses QqUtil, "3" uses TAPI, and "2" has no action.
	 */
	private String shareTo;
	private String share_title;// 分享内容 : 来源  标题 
	/**
	 * Remote picture address used by the "1" and "3" branches, which send a URL instead of the
	 * local file.
	 */
	private String share_pic_url;// 分享图片Url
	private ProgressDialog dialog;
	/**
	 * Written in doInBackground and read in onPostExecute, so each task reports through this
	 * shared field.
	 */
	private boolean isSuccess=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		intent = getIntent();
		shareTo = intent.getStringExtra("shareTo");
		share_title = intent.getStringExtra("share_title");
		share_pic_url = intent.getStringExtra("share_pic_url");
		share_content = (EditText) findViewById(R.id.share_content);
		share_pic_view = (ImageView) findViewById(R.id.share_pic);

		//添加shareTo相应的内容
		if("0".equals(shareTo)){
			// Only codes "0" and "3" get a mention appended to the prefilled text.
			share_title+=" @example_site";
		}else if("3".equals(shareTo)){
			share_title+=" @example_user";
		}
		share_content.setText(share_title);
		share_content.setSelection(share_content.length());//光标住后移动 
		
		file = new File(Constant.shareingFile);
		bitmap = BitmapUtil.getLocalBitmap(file);
		share_pic_view.setImageBitmap(bitmap);// 图片

		findViewById(R.id.share).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				//分享到微博
				if(shareTo.equals("0")){
					// The dialog is kept in a field so the task's callbacks can show and dismiss
					// it.
					dialog = new ProgressDialog(Share.this);
					dialog.setTitle("请稍等");
					dialog.setMessage("正在分享...");
					new AsyncTask<Void, Void, Drawable>()
					{
						@Override
						protected void onPreExecute()
						{
							dialog.show();
							super.onPreExecute();
						}
						@Override
						protected Drawable doInBackground(Void... params)
						{
							List<UploadBean> uploadBeans = new ArrayList<UploadBean>();
							String picPath = Constant.shareingFile;
							// Wraps the preview's local file as the single upload part, declared
							// as a PNG.
							UploadBean uib = new UploadBean(picPath, "pic", "pic", "image/png");
							uploadBeans.add(uib);
							// Sends whatever text is in the editor when the task runs, together
							// with the WeiboUtil token.
							String result = WeiboUtil.upload(uploadBeans, share_content.getText().toString(), WeiboUtil.OAUTH_TOKEN);
							Log.e("[---result--]", result);
							// The response is not parsed; any non-empty result counts as success.
							if(!result.equals(""))
							{
								isSuccess=true;
							}
							return null;
						}
						@Override
						protected void onPostExecute(Drawable result)
						{
							// On failure the screen stays open so the user can press share again.
							dialog.dismiss();
							if(isSuccess)
							{
								Toast.makeText(Share.this, "分享成功", Toast.LENGTH_SHORT).show();
								Share.this.finish();
							}
							else
							{
								Toast.makeText(Share.this, "分享失败", Toast.LENGTH_SHORT).show();
							}

						}

					}.execute();
				}
				
				//分享到QQ
				if(shareTo.equals("1")){
					dialog = new ProgressDialog(Share.this);
					dialog.setTitle("请稍等");
					dialog.setMessage("正在分享...");
					new AsyncTask<Void, Void, Drawable>()
					{
						@Override
						protected void onPreExecute()
						{
							dialog.show();
							super.onPreExecute();
						}
						@Override
						protected Drawable doInBackground(Void... params)
						{
							//Content 支持HTML代码
							String content = share_content.getText().toString()+"<br/><img src='"+share_pic_url+"'/>";
							// The plain text is passed first and the HTML version second, for
							// example "hi" with URL u becomes "hi<br/><img src='u'/>". The token
							// and open id come from the launching intent.
							String result = QqUtil.upload(share_content.getText().toString(), content, intent.getStringExtra("QQ_ACCESS_TOKEN"), intent.getStringExtra("QQ_OPEN_ID"));
							Log.e("[-BBS-QQ_Share-result--]", result);
							try
							{
								// Success requires a JSON "ret" of "0". Malformed JSON or a
								// missing "ret" throws JSONException, which is caught and leaves
								// isSuccess unchanged.
								JSONObject json = new JSONObject(result);
								String ret = json.getString("ret");
								if(ret.equals("0"))
								{
									isSuccess = true;
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
							
							return null;
						}
						@Override
						protected void onPostExecute(Drawable result)
						{
							dialog.dismiss();
							if(isSuccess)
							{
								Toast.makeText(Share.this, "分享成功", Toast.LENGTH_SHORT).show();
								Share.this.finish();
							}
							else
							{
								Toast.makeText(Share.this, "分享失败", Toast.LENGTH_SHORT).show();
							}

						}
					}.execute();
				}
				
				// Code "2" does nothing, so the button has no effect for it.
				if(shareTo.equals("2")){
					
				}
				
				//分享到腾讯微博
				if(shareTo.equals("3")){
					dialog = new ProgressDialog(Share.this);
					dialog.setTitle("请稍等");
					dialog.setMessage("正在分享...");
					new AsyncTask<Void, Void, Drawable>()
					{
						// Holds the toast text, which comes from the server or a fallback.
						private String message = "";
						@Override
						protected void onPreExecute()
						{
							dialog.show();
							super.onPreExecute();
						}
						@Override
						protected Drawable doInBackground(Void... params)
						{
							try
							{
								TAPI tAPI = new TAPI("2.a");
								String shareContent = share_content.getText().toString();
								
								// Uses the static QqWeb.oAuth, asks for a JSON reply, sends a
								// fixed client IP and attaches the picture by URL.
								String response = tAPI.addPic(QqWeb.oAuth, "json", shareContent, "127.0.0.1", share_pic_url);
								
								
								JSONObject jsonObject = new JSONObject(response);
								// optString gives "" for a missing key, so only an explicit
								// errcode of "0" counts as success.
								String errorCode = jsonObject.optString("errcode");
								if("0".equals(errorCode))
								{
									isSuccess = true;
									message="分享成功";
								}else{
									// Shows the server's "msg" and falls back to a generic failure
									// text when it is empty.
									message = jsonObject.optString("msg");
									if(message==null||"".equals(message)){
										message="分享失败";
									}									
								}

							}
							catch (Exception e)
							{
								
							}
							
							return null;
						}
						@Override
						protected void onPostExecute(Drawable result)
						{
							dialog.dismiss();
							if(isSuccess)
							{
								// Both outcomes show the same message field, and only success
								// closes the screen.
								Toast.makeText(Share.this, message, Toast.LENGTH_SHORT).show();
								Share.this.finish();
							}
							else
							{
								Toast.makeText(Share.this, message, Toast.LENGTH_SHORT).show();
							}

						}
						
					}.execute();
				}
			}
		});
		
		findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// Cancel closes the screen without sending anything.
				Share.this.finish();
			}
		});
	}
}
