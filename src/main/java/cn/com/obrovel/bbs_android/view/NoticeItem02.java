/*
 * Renders one reminder row in the notice list. setContent builds a message for the reminder's
 * idtype (reply, move, digest, recommend or highlight, with anything else treated as a deleted
 * topic) and colors parts of it with spans computed from the author, subject and actor lengths. It
 * also loads the avatar and decides whether tapping the row opens the topic in DetailPosts.
 * Selection toggles come only from the delete area, and showSelect and hideSelect just reset and
 * show or hide it. Each toggle is reported to the OnSelectListener with the index from
 * setViewIndex.
 */
package cn.com.obrovel.bbs_android.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.obrovel.bbs_android.DetailPosts;
import cn.com.obrovel.bbs_android.R;
import cn.com.obrovel.bbs_android.entity.Remind;
import cn.obrovel.android.constant.async.ImageAsyncTask;
import cn.obrovel.android.constant.callback.ImageAsyncTaskCallback;
import cn.obrovel.android.constant.inter.HavaSelect;
import cn.obrovel.android.constant.listener.OnSelectListener;
import cn.obrovel.android.constant.utils.UnitUtil;

import java.util.UUID;

public class NoticeItem02 extends LinearLayout implements HavaSelect {

	private ImageView nextClick;

	private ImageView point;

	private ImageView avatar;

	private TextView username;

	private TextView date;

	private TextView message;

	private LinearLayout deleteLayout;

	private ImageView delete;

	/**
	 * 主题是否已被删除
	 */
	private boolean isDelete = false;

	/**
	 * Flipped by the delete-area handler and reset to false each time showSelect runs.
	 */
	private boolean isSelect = false;

	private OnSelectListener onSelectListener;

	private int index;

	public NoticeItem02(Context context) {
		super(context);

		init();
	}

	public NoticeItem02(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	private void init() {

		// 设置背景
		setBackgroundResource(R.drawable.list_item_bg);

		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.notice_item_02, null);

		nextClick = (ImageView) view.findViewById(R.id.ni02_next_click);
		point = (ImageView) view.findViewById(R.id.ni02_point);
		avatar = (ImageView) view.findViewById(R.id.ni02_avatar);
		username = (TextView) view.findViewById(R.id.ni02_username);
		date = (TextView) view.findViewById(R.id.ni02_date);
		message = (TextView) view.findViewById(R.id.ni02_message);

		deleteLayout = (LinearLayout) view
				.findViewById(R.id.ni02_delete_layout);
		delete = (ImageView) view.findViewById(R.id.ni02_delete);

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

	public void setContent(final Remind ne) {

		if ("1".equals(ne.getIsnew())) {
			point.setVisibility(View.VISIBLE);
		}

		// Type "0" makes the author name visible and red; for other types the name's visibility
		// stays as the layout sets it.
		if ("0".equals(ne.getType())) {
			username.setVisibility(View.VISIBLE);
			username.setTextColor(0xFFE60012);
		}

		// 设置名字
		username.setText(ne.getAuthor());

		// 设置时间
		date.setText(ne.getDateline());

		if ("reply".equals(ne.getIdtype())) {
			// Reply layout is author, space, the seven-character phrase, space, subject. For
			// author "Tom" (length 3) the red span covers 0 to 3 and the grey span covers 4 to 11,
			// exactly the phrase.
			SpannableStringBuilder ssb = new SpannableStringBuilder(
					ne.getAuthor() + " 回复了您的帖子 " + ne.getSubject());
			ssb.setSpan(new ForegroundColorSpan(0xFFE36765), 0, ne.getAuthor()
					.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new ForegroundColorSpan(0xFF8F8F8F), ne.getAuthor()
					.length() + 1,
					ne.getAuthor().length() + 1 + "回复了您的帖子".length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			message.setText(ssb);
		} else if ("move".equals(ne.getIdtype())) {
			SpannableStringBuilder ssb = new SpannableStringBuilder("您的主题 "
					+ ne.getSubject() + " 被 " + ne.getActor() + " 移到了 "
					+ ne.getToname());
			// "您的主题 " takes five characters, so with subject length n the word 被 sits at n+6, the
			// actor starts at n+8, and the three-character phrase after it spans actor end + 1 to
			// actor end + 4. For subject "ab" and actor "X", 被 is at 8, X at 10, and the phrase
			// covers 12 to 15.
			ssb.setSpan(new ForegroundColorSpan(0xFF8F8F8F), 0,
					"您的主题".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new ForegroundColorSpan(0xFF8F8F8F), ne.getSubject()
					.length() + 5 + 1, ne.getSubject().length() + 5 + 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new ForegroundColorSpan(0xFFE36765),
					ne.getSubject().length() + 5 + 3,
					ne.getSubject().length() + 5 + 3 + ne.getActor().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new ForegroundColorSpan(0xFF8F8F8F), ne.getSubject()
					.length() + 5 + 3 + ne.getActor().length() + 1,
					ne.getSubject().length() + 5 + 3 + ne.getActor().length()
							+ 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			message.setText(ssb);
		} else if ("digest".equals(ne.getIdtype())
				|| "recommend".equals(ne.getIdtype())
				|| "highlight".equals(ne.getIdtype())) {
			// The three kinds share the move layout up to the actor and differ only in the closing
			// phrase appended after it.
			String m = ne.getSubject();
			if ("digest".equals(ne.getIdtype())) {
				m = "您的主题 " + ne.getSubject() + " 被 " + ne.getActor() + " 加入精华";
			} else if ("recommend".equals(ne.getIdtype())) {
				m = "您的主题 " + ne.getSubject() + " 被 " + ne.getActor()
						+ " 加入推荐贴";
			} else if ("highlight".equals(ne.getIdtype())) {
				m = "您的主题 " + ne.getSubject() + " 被 " + ne.getActor() + " 加入高亮";
			}
			if (m.equals(ne.getSubject())) {
				message.setText(m);
			} else {
				SpannableStringBuilder ssb = new SpannableStringBuilder(m);
				ssb.setSpan(new ForegroundColorSpan(0xFF8F8F8F), 0,
						"您的主题".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(new ForegroundColorSpan(0xFF8F8F8F), ne.getSubject()
						.length() + 5 + 1, ne.getSubject().length() + 5 + 2,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(new ForegroundColorSpan(0xFFE36765),
						ne.getSubject().length() + 5 + 3,
						ne.getSubject().length() + 5 + 3
								+ ne.getActor().length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Running the last grey span to m.length() covers whichever closing phrase was
				// chosen, whatever its length.
				ssb.setSpan(new ForegroundColorSpan(0xFF8F8F8F), ne.getSubject()
						.length() + 5 + 3 + ne.getActor().length() + 1,
						m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				message.setText(ssb);
			}
		} else {
			// Any idtype not matched above is shown as a topic removed by an administrator, and
			// isDelete makes the row click a no-op further down.
			isDelete = true;
			SpannableStringBuilder ssb = new SpannableStringBuilder("您的主题"
					+ ne.getSubject() + " 已被管理员" + ne.getActor() + " 删除");
			ssb.setSpan(new ForegroundColorSpan(0xFF8F8F8F), 0,
					"您的主题".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new ForegroundColorSpan(0xFF8F8F8F), ne.getSubject()
					.length() + 5 + 1, ne.getSubject().length() + 5 + 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new ForegroundColorSpan(0xFFE36765),
					ne.getSubject().length() + 5 + 3,
					ne.getSubject().length() + 5 + 3 + ne.getActor().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new ForegroundColorSpan(0xFF8F8F8F), ne.getSubject()
					.length() + 5 + 3 + ne.getActor().length() + 1,
					ne.getSubject().length() + 5 + 3 + ne.getActor().length()
							+ 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			message.setText(ssb);
		}

		// The avatar loads only when a URL is present; the callback sets it only for a non-null
		// bitmap, and each request uses a new random UUID key.
		if (ne.getAvatar() != null) {

			// 加载头像
			ImageAsyncTask.getInstance().execute(
					new ImageAsyncTaskCallback() {
						@Override
						public void imageAsyncTaskFinish(String key,
								Bitmap bitmap) {

							if (bitmap != null) {
								avatar.setImageBitmap(bitmap);
							}
						}
					}, ne.getAvatar(), UUID.randomUUID().toString());
		}

		// A null or empty tid hides the arrow and sets no click handler; INVISIBLE keeps its space
		// in the layout. Otherwise a deleted topic gets a do-nothing handler and any other topic
		// opens DetailPosts with the tid under "detail_posts_id".
		if (ne.getTid() == null || "".equals(ne.getTid())) {
			nextClick.setVisibility(View.INVISIBLE);
		} else {
			if (isDelete) {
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
								DetailPosts.class);
						intent.putExtra("detail_posts_id", ne.getTid());
						getContext().startActivity(intent);
					}
				});
			}
		}
	}

	@Override
	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	@Override
	public void setViewIndex(int index) {
		this.index = index;
	}

	@Override
	public void showSelect() {
		// Select mode always starts unselected; the row's own click handler is left unchanged, so
		// only the delete area toggles selection.
		isSelect = false;
		delete.setImageResource(R.drawable.delete_noselect);
		deleteLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideSelect() {
		// isSelect is kept as it was here; the next showSelect resets it.
		deleteLayout.setVisibility(View.GONE);
	}
}
