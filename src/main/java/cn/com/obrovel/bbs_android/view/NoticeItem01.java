/*
 * Renders one row of a notice list, with a multi-select mode for deletion. setContent stores the
 * NoticeEntity, fills author, date and an HTML message with small inline images, and makes
 * non-public notices open NoticeDetail on click. showSelect and hideSelect switch the row between
 * select mode and normal mode by swapping its click handler. In both modes each selection toggle
 * is reported to the OnSelectListener with the index given by setViewIndex.
 */
package cn.com.obrovel.bbs_android.view;

import android.content.Context;
import android.content.Intent;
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

import cn.com.obrovel.bbs_android.NoticeDetail;
import cn.com.obrovel.bbs_android.R;
import cn.com.obrovel.bbs_android.entity.NoticeEntity;
import cn.obrovel.android.constant.inter.HavaSelect;
import cn.obrovel.android.constant.listener.OnSelectListener;
import cn.obrovel.android.constant.utils.BitmapUtil;
import cn.obrovel.android.constant.utils.UnitUtil;

/**
 * 通知列表 item 样式 01
 */
public class NoticeItem01 extends LinearLayout implements HavaSelect {

	private ImageView point;

	private TextView username;

	private TextView date;

	private TextView message;

	/**
	 * Kept from setContent because hideSelect reads it to choose which click handler to restore,
	 * so setContent must run before hideSelect.
	 */
	private NoticeEntity ne;

	private LinearLayout deleteLayout;

	private ImageView delete;

	/**
	 * Shared by the delete-area handler and the row handler installed by showSelect; each tap
	 * flips it and swaps the icon between delete_select and delete_noselect.
	 */
	private boolean isSelect = false;

	private OnSelectListener onSelectListener;

	private int index;

	public NoticeItem01(Context context) {
		super(context);

		// 初始加载
		init();
	}

	public NoticeItem01(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	private void init() {

		// 设置背景
		setBackgroundResource(R.drawable.list_item_bg);

		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.notice_item_01, null);

		point = (ImageView) view.findViewById(R.id.ni01_point);
		username = (TextView) view.findViewById(R.id.ni01_username);
		date = (TextView) view.findViewById(R.id.ni01_date);
		message = (TextView) view.findViewById(R.id.ni01_message);

		deleteLayout = (LinearLayout) view
				.findViewById(R.id.ni01_delete_layout);
		delete = (ImageView) view.findViewById(R.id.ni01_delete);

		// Tapping the delete area flips the state and reports onSelect or onCancel with this row's
		// index; with no listener set, only the icon changes.
		deleteLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// 状态更改
				if (isSelect) {
					isSelect = false;
					delete.setImageResource(R.drawable.delete_noselect);

					if (onSelectListener != null) {
						onSelectListener.onCancel(index);
					}
				} else {
					isSelect = true;
					delete.setImageResource(R.drawable.delete_select);

					if (onSelectListener != null) {
						onSelectListener.onSelect(index);
					}
				}
			}
		});

		LayoutParams params = new LayoutParams(UnitUtil.getScreenWidth(
				getContext()), LayoutParams.WRAP_CONTENT);

		view.setLayoutParams(params);

		addView(view);
	}

	public void setContent(NoticeEntity ne) {

		this.ne = ne;

		// 判断当前item的消息是否是新消息
		if ("1".equals(ne.getIsnew())) {
			// Only the exact string "1" makes the new-message dot visible; any other value leaves
			// its visibility as the layout sets it.
			point.setVisibility(View.VISIBLE);
		}

		// 判断当前item是否为公告
		if (ne.isIspublic()) {
			// Public notices get red author text and no click handler; all others open
			// NoticeDetail, passing the author id under "param_name_id".
			username.setTextColor(0xFFE60012);
		} else {
			setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(),
							NoticeDetail.class);
					intent.putExtra("param_name_id",
							NoticeItem01.this.ne.getAuthorid());
					getContext().startActivity(intent);
				}
			});
		}

		// 设置作者
		username.setText(ne.getAuthor());

		// 设置时间
		date.setText(ne.getDateline());

		// 设置消息内容，表情
		final Spanned htmlMessage = Html.fromHtml(ne.getMessage(),
				new Html.ImageGetter() {

					@Override
					public Drawable getDrawable(String source) {
						// Called once per img tag in the message; each source is loaded with a 20
						// dp width limit and drawn in a 20 by 20 dp box, so it sits inline with
						// the text.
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
	}

	@Override
	public void setOnSelectListener(final OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	@Override
	public void setViewIndex(int index) {
		this.index = index;
	}

	/**
	 * In select mode the whole row also toggles selection, which replaces any detail-opening click
	 * handler. The row starts unselected, its icon with it.
	 */
	@Override
	public void showSelect() {
		isSelect = false;

		delete.setImageResource(R.drawable.delete_noselect);

		deleteLayout.setVisibility(View.VISIBLE);

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 状态更改
				if (isSelect) {
					isSelect = false;
					delete.setImageResource(R.drawable.delete_noselect);

					if (onSelectListener != null) {
						onSelectListener.onCancel(index);
					}
				} else {
					isSelect = true;
					delete.setImageResource(R.drawable.delete_select);

					if (onSelectListener != null) {
						onSelectListener.onSelect(index);
					}
				}
			}
		});
	}

	@Override
	public void hideSelect() {

		// Leaving select mode hides the delete area but leaves isSelect as it was, since
		// showSelect resets it. The row click is then restored: public notices get a no-op
		// handler, which replaces the select toggle from showSelect, and others open the detail
		// screen again.
		deleteLayout.setVisibility(View.GONE);

		// 判断当前item是否为公告
		if (ne.isIspublic()) {

			setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

		} else {
			setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(),
							NoticeDetail.class);
					intent.putExtra("param_name_id", ne.getAuthorid());
					getContext().startActivity(intent);
				}
			});
		}
	}
}
