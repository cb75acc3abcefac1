/*
 * Builds one post row from a HotEntity at construction time. The row has a title line made of an
 * optional red forum name, the subject and one icon per set status flag, followed by author, reply
 * count, date and an asynchronously loaded cover image. All work happens once in init, which each
 * constructor calls. A flag of 2 from the three-argument constructor drops the forum-name prefix.
 */
package cn.com.obrovel.bbs_android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.obrovel.bbs_android.R;
import cn.com.obrovel.bbs_android.entity.HotEntity;
import cn.obrovel.android.constant.async.ImageAsyncTask;
import cn.obrovel.android.constant.callback.ImageAsyncTaskCallback;
import cn.obrovel.android.constant.utils.UnitUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostsBlock01 extends LinearLayout {

	private View view;

	private HotEntity entity;

	private ImageView coverpic;

	private JSONObject object;

	/**
	 * 为 2 时标题前不显示板块名
	 */
	private int flag;

	public HotEntity getEntity() {
		return entity;
	}

	/**
	 * Only replaces the field; the views built in init are not rebuilt, so a row made without an
	 * entity stays empty.
	 */
	public void setEntity(HotEntity entity) {
		this.entity = entity;
	}

	public PostsBlock01(Context context) {
		super(context);

		// 初始化加载
		init();
	}

	public PostsBlock01(Context context, HotEntity entity) {
		super(context);

		this.entity = entity;

		// 初始化加载
		init();
	}

	public PostsBlock01(Context context, HotEntity entity, int f) {
		super(context);

		this.entity = entity;
		this.flag = f;

		// 初始化加载
		init();
	}

	private void init() {
		// A row made with the context alone has no entity and stays empty.
		if (entity == null) {
			return;
		}

		// 初始化加载View控件
		view = LayoutInflater.from(getContext()).inflate(
				R.layout.app_posts_block1, null);

		TextView forumname = (TextView) view.findViewById(R.id.titleValue);

		int count = 0;
		String s = "";
		// Maps each marker character to its icon; the markers are appended to the title in fixed
		// order 1 to 5 and later covered by these drawables.
		Map<String, Integer> iconMap = new HashMap<String, Integer>();
		iconMap.put("1", R.drawable.post_digest); // 精华
		iconMap.put("2", R.drawable.post_recommend); // 推荐
		iconMap.put("3", R.drawable.post_top); // 置顶
		iconMap.put("4", R.drawable.post_hers); // hers
		iconMap.put("5", R.drawable.post_activity); // 活动
		// A flag counts as set unless it is exactly "0", so a null value also adds its marker.
		// With digest "1", top "1" and the rest "0", s becomes "13" and count 2.
		if (!"0".equals(entity.getDigest())) {
			count++;
			s += "1";
		}
		if (!"0".equals(entity.getRecommend())) {
			count++;
			s += "2";
		}
		if (!"0".equals(entity.getTop())) {
			count++;
			s += "3";
		}
		if (!"0".equals(entity.getHers())) {
			count++;
			s += "4";
		}
		if (!"0".equals(entity.getActivity())) {
			count++;
			s += "5";
		}

		SpannableString ss = new SpannableString("");
		String fnText = null;

		if (flag == 2) {
			fnText = entity.getSubject() + "  " + s;
			ss = new SpannableString(fnText);

			forumname.setText(entity.getSubject());
		} else {
			fnText = "[ " + entity.getFname() + " ]" + "  "
					+ entity.getSubject() + "  " + s;
			ss = new SpannableString(fnText);

			// The red span covers the bracketed forum name: for name "abc", "[ abc ]" has length
			// 7, so the span runs from 0 to 7.
			int end = ("[ " + entity.getFname() + " ]").length();

			ss.setSpan(new ForegroundColorSpan(Color.parseColor("#EE3B3B")), 0,
					end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// 将末尾的标记字符替换成对应图标
		for (int i = 0; i < count; i++) {
			Integer value = null;
			// Walks the last count characters from the end. With s "13", i 0 takes "3" and places
			// the top icon, and i 1 takes "1" and places the digest icon, each 15 dp square image
			// span covering exactly that one character.
			int beginIndex = fnText.length() - (i + 1);
			int endIndex = fnText.length() - i;

			try {
				value = iconMap.get(fnText.substring(beginIndex, endIndex));
			} catch (Exception e) {
			}

			// If the lookup throws or finds no icon, that character stays as plain text.
			if (value == null) {
				continue;
			} else {
				Drawable drawable = getContext().getResources().getDrawable(
						value);
				drawable.setBounds(0, 0, UnitUtil.dpToPx(getContext(), 15),
						UnitUtil.dpToPx(getContext(), 15));
				ImageSpan span = new ImageSpan(drawable,
						ImageSpan.ALIGN_BASELINE);
				ss.setSpan(span, beginIndex, endIndex,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
		forumname.setText(ss);

		TextView author = (TextView) view.findViewById(R.id.author);
		TextView reply = (TextView) view.findViewById(R.id.reply);
		TextView time = (TextView) view.findViewById(R.id.time);

		author.setText(entity.getAuthor());
		reply.setText("回复: " + entity.getReplies());
		time.setText(entity.getDateline());

		coverpic = (ImageView) view.findViewById(R.id.coverpic);
		JSONArray coverpicArray = entity.getCoverpic();
		if (coverpicArray != null) {
			try {
				// Only the first cover entry is used. An empty array or an entry without "url"
				// throws JSONException, which is logged and leaves the cover unset while the row
				// is still added below.
				object = coverpicArray.getJSONObject(0);
				ImageAsyncTask.getInstance().execute(
						new ImageAsyncTaskCallback() {
							@Override
							public void imageAsyncTaskFinish(String key,
									Bitmap bitmap) {
								if (bitmap != null) {
									coverpic.setImageBitmap(bitmap);
								}
							}
						}, object.getString("url"),
						UUID.randomUUID().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Added only after every field is filled; when entity is null, init returned early and
		// nothing is added.
		addView(view);
	}
}
