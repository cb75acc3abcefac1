/*
 * Shows one entry of a notice detail list: init inflates the notice_detail_item_02 layout once and
 * keeps its message and avatar views, and setContent later fills them from a NoticeDetailEntity.
 * The message is rendered from HTML with small inline images, and the avatar arrives through
 * ImageAsyncTask.
 */
package cn.com.obrovel.bbs_android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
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

/**
 * 通知详情 item 样式 02
 */
public class NoticeDetailItem02 extends LinearLayout {

	private TextView message;

	private ImageView avatar;

	public NoticeDetailItem02(Context context) {
		super(context);

		// 初始化加载
		init();
	}

	public NoticeDetailItem02(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	private void init() {
		// The layout is inflated with no parent, so its root layout attributes are not applied;
		// the screen-width, wrap-content params set below take their place before the view is
		// added.
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.notice_detail_item_02, null);

		message = (TextView) view.findViewById(R.id.ndi02_message);
		avatar = (ImageView) view.findViewById(R.id.ndi02_avatar);

		LayoutParams params = new LayoutParams(UnitUtil.getScreenWidth(
				getContext()), LayoutParams.WRAP_CONTENT);

		view.setLayoutParams(params);

		addView(view);
	}

	public void setContent(final NoticeDetailEntity nde) {
		final Spanned htmlMessage = Html.fromHtml(nde.getMessage(),
				new Html.ImageGetter() {

					@Override
					public Drawable getDrawable(String source) {
						// Called once per img tag in the message; each source is loaded with a 20
						// dp width limit and then drawn in a 20 by 20 dp box.
						Bitmap bitmap = BitmapUtil.getBitMapLimitWidth(source,
								UnitUtil.dpToPx(getContext(), 20));
						Drawable d = new BitmapDrawable(bitmap);
						if (d != null) {
							d.setBounds(0, 0,
									UnitUtil.dpToPx(getContext(), 20),
									UnitUtil.dpToPx(getContext(), 20));
						}
						return d;
					}
				}, null);

		message.setText(htmlMessage);

		// 加载头像
		ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {
			@Override
			public void imageAsyncTaskFinish(String key, Bitmap bitmap) {
				// A null bitmap leaves the avatar as laid out; each request passes the avatar URL
				// with a new random UUID as its key.
				if (bitmap != null) {
					avatar.setImageBitmap(bitmap);
				}
			}
		}, nde.getToavatar(), UUID.randomUUID().toString());
	}
}
