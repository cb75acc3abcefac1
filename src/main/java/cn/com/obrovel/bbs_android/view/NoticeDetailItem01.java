/*
 * A notice row with a message and an avatar. The layout is inflated at screen width; setContent
 * then renders the notice message as HTML with inline images and starts loading the avatar
 * asynchronously.
 */
package cn.com.obrovel.bbs_android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.obrovel.bbs_android.R;
import cn.com.obrovel.bbs_android.entity.NoticeDetailEntity;
import cn.obrovel.android.constant.async.ImageAsyncTask;
import cn.obrovel.android.constant.callback.ImageAsyncTaskCallback;
import cn.obrovel.android.constant.utils.BitmapUtil;
import cn.obrovel.android.constant.utils.UnitUtil;

import java.util.UUID;

public class NoticeDetailItem01 extends LinearLayout{
	
	private TextView message;
	private ImageView avatar;

	public NoticeDetailItem01(Context context) {
		super(context);
		init();
	}

	public NoticeDetailItem01(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		View view = LayoutInflater.from(this.getContext()).inflate(R.layout.notice_detail_item_01, null);
		message = (TextView)view.findViewById(R.id.ndi01_message);
		avatar = (ImageView)view.findViewById(R.id.ndi01_avatar);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UnitUtil.getScreenWidth(getContext()), LinearLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		
		addView(view);
	}
	
	public void setContent(NoticeDetailEntity nde){
		// Html.fromHtml calls the ImageGetter for each img source while it parses, so every inline
		// image is fetched before setText runs. Each is forced to a 20dp square, whatever its
		// aspect ratio.
		message.setText(Html.fromHtml(nde.getMessage(), new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Bitmap bitmap = BitmapUtil.getBitMapLimitWidth(source, UnitUtil.dpToPx(getContext(), 20));
				Drawable d = new BitmapDrawable(bitmap);
				if(d!=null){
					d.setBounds(0, 0, UnitUtil.dpToPx(getContext(), 20),UnitUtil.dpToPx(getContext(), 20));
				}
				return d;
			}
		}, null));
		
		// The avatar arrives later through the callback; a null bitmap leaves the layout's default
		// image in place.
		ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {
			@Override
			public void imageAsyncTaskFinish(String key, Bitmap bitmap) {
				if(bitmap != null){
					avatar.setImageBitmap(bitmap);
				}
			}
		}, nde.getAvatar(), UUID.randomUUID().toString());
	}
}
