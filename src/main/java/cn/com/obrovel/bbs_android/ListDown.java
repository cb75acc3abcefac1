/*
 * Builds a scrollable menu of forum sections and turns each tap into an analytics event plus a new
 * screen. The constructor inflates a layout, and init() then wires every click handler and fills
 * the expandable sub-panels with generated entries, adding the inflated tree to this LinearLayout
 * only at the very end. Fixed entries open HotPostsList with a "view" extra, or ColumnList with
 * "fid" and "typeid" extras. Expandable headers switch a hidden sub-panel between GONE and
 * VISIBLE, swap their arrow image and scroll the shared ScrollView. Sub-panel entries come from
 * list and map pairs in Constant: the list gives labels and order, and the map turns a label into
 * the id sent to ColumnList.
 */
package cn.com.obrovel.bbs_android;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.obrovel.bbs_android.util.Constant;
import cn.obrovel.android.constant.utils.JumpAnimation;

import com.umeng.analytics.MobclickAgent;

/**
 * Holds the inflated menu as its only child. It must be built with an Activity, because every
 * click handler casts getContext() back to Activity to run the transition animation after starting
 * the next screen.
 */
public class ListDown extends LinearLayout {

	/**
	 * Root of the inflated app_list_down tree. Every findViewById in init() and in the click
	 * handlers searches this tree, and the tree becomes visible only once init() adds it to this
	 * layout.
	 */
	private View view;
	/**
	 * Shared by all expand handlers, which scroll it right after they reveal a sub-panel.
	 */
	private ScrollView scrollView;

	/**
	 * Taking an Activity rather than a plain Context is what makes the later (Activity)
	 * getContext() casts hold.
	 */
	public ListDown(Activity context) {
		super(context);
		// Inflating with a null root means the layout_ attributes on the XML root are not applied;
		// the tree gets default LinearLayout params when addView attaches it in init().
		view = LayoutInflater.from(getContext()).inflate(R.layout.app_list_down, null);
		// Assigned before init() runs, so every expand handler that init() creates reads a
		// non-null scrollView when it is clicked.
		scrollView = (ScrollView) view.findViewById(R.id.scrollView);
		init();
	}

	/**
	 * Wires all handlers, builds the generated entries and finally attaches the inflated tree. It
	 * must run only once per instance, because a second addView of the same tree would throw
	 * IllegalStateException, since the tree already has a parent.
	 */
	public void init() {

		// Each fixed entry follows the same order: log an analytics event, start the target
		// activity with its extras, then try the slide transition.
		view.findViewById(R.id.all_hot).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The event goes out before the Intent is built, so the tap is counted even if
				// starting the activity fails.
				MobclickAgent.onEvent(getContext(), "lanmu", "全部热帖");

				Intent intent = new Intent(getContext(), HotPostsList.class);
				intent.putExtra("title", "全部热帖");
				// HotPostsList is started from four entries that differ only in title and this
				// "view" value: hot, digest, replay and new.
				intent.putExtra("view", "hot");
				getContext().startActivity(intent);
				// The animation runs after startActivity, and any exception from the cast or the
				// call is swallowed. A failed transition therefore never cancels navigation that
				// has already started.
				try {
					JumpAnimation.animation02((Activity) getContext(), R.anim.push_left_in02,
							R.anim.push_left_out02);
				} catch (Exception e) {
				}
			}
		});

		view.findViewById(R.id.digest).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(getContext(), "lanmu", "最新精华");

				Intent intent = new Intent(getContext(), HotPostsList.class);
				intent.putExtra("title", "最新精华");
				intent.putExtra("view", "digest");
				getContext().startActivity(intent);
				try {
					JumpAnimation.animation02((Activity) getContext(), R.anim.push_left_in02,
							R.anim.push_left_out02);
				} catch (Exception e) {
				}
			}
		});

		view.findViewById(R.id.replay).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(getContext(), "lanmu", "最新回复");

				Intent intent = new Intent(getContext(), HotPostsList.class);
				intent.putExtra("title", "最新回复");
				intent.putExtra("view", "replay");
				getContext().startActivity(intent);
				try {
					JumpAnimation.animation02((Activity) getContext(), R.anim.push_left_in02,
							R.anim.push_left_out02);
				} catch (Exception e) {
				}
			}
		});
		view.findViewById(R.id.new_posts).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(getContext(), "lanmu", "最新帖子");

				Intent intent = new Intent(getContext(), HotPostsList.class);
				intent.putExtra("title", "最新帖子");
				intent.putExtra("view", "new");
				getContext().startActivity(intent);
				try {
					JumpAnimation.animation02((Activity) getContext(), R.anim.push_left_in02,
							R.anim.push_left_out02);
				} catch (Exception e) {
				}
			}
		});
		// The direct ColumnList entries send a fixed "fid" and an empty "typeid", which targets a
		// whole section rather than one sub-type.
		view.findViewById(R.id.aiwu_show).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(getContext(), "lanmu", "爱物秀场");
				
				Intent intent = new Intent(getContext(), ColumnList.class);
				intent.putExtra("title", "爱物秀场");
				intent.putExtra("fid", "10");
				// Empty here, in contrast to the sub-panel entries below, which fill "typeid" from
				// a Constant map.
				intent.putExtra("typeid", "");
				getContext().startActivity(intent);
				try {
					JumpAnimation.animation02((Activity) getContext(), R.anim.push_left_in02,
							R.anim.push_left_out02);
				} catch (Exception e) {
				}
			}
		});

		// The header row and its arrow icon are looked up once and captured as final locals. The
		// sub-panel itself is looked up again on every click.
		final LinearLayout lzqy_layout = (LinearLayout) view.findViewById(R.id.lzqy_layout);
		final ImageView lzqy = (ImageView) view.findViewById(R.id.lzqy);
		lzqy_layout.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final LinearLayout sub_lzqy = (LinearLayout) view.findViewById(R.id.sub_lzqy);
				// Only GONE counts as collapsed. Any other state, including INVISIBLE, takes the
				// else branch, so the first click hides the panel and sets the collapsed arrow.
				if (sub_lzqy.getVisibility() == View.GONE) {
					// The click_after and click_before images track the expanded and collapsed
					// states. Keep each pair of setImageResource and setVisibility calls together,
					// or the arrow will drift out of sync with the panel.
					lzqy.setImageResource(R.drawable.click_after);
					sub_lzqy.setVisibility(View.VISIBLE);
					// Diagnostic output only; it has no effect on the scroll that follows.
					Log.e("scrollView.getPaddingTop()--------------", scrollView.getPaddingTop() + "");
					// The offset is derived from the viewport height, not from the panel's
					// position. With an 800 px viewport this scrolls to y = 400. ScrollView clamps
					// the value to its content, so a short menu scrolls less.
					scrollView.scrollTo(0, scrollView.getHeight() / 2);
				} else {
					lzqy.setImageResource(R.drawable.click_before);
					sub_lzqy.setVisibility(View.GONE);
				}
			}
		});

		final LinearLayout sn_layout = (LinearLayout) view.findViewById(R.id.sn_layout);
		final ImageView sn = (ImageView) view.findViewById(R.id.sn);
		sn_layout.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final LinearLayout sub_sn = (LinearLayout) view.findViewById(R.id.sub_sn);
				if (sub_sn.getVisibility() == View.GONE) {
					sn.setImageResource(R.drawable.click_after);
					sub_sn.setVisibility(View.VISIBLE);
					// Same half-viewport offset as the first section; sections further down the
					// menu use larger multiples.
					scrollView.scrollTo(0, scrollView.getHeight() / 2);
				} else {
					sn.setImageResource(R.drawable.click_before);
					sub_sn.setVisibility(View.GONE);
				}
			}
		});

		final LinearLayout qg_layout = (LinearLayout) view.findViewById(R.id.qg_layout);
		final ImageView qg = (ImageView) view.findViewById(R.id.qg);
		qg_layout.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final LinearLayout sub_qg = (LinearLayout) view.findViewById(R.id.sub_qg);
				if (sub_qg.getVisibility() == View.GONE) {
					qg.setImageResource(R.drawable.click_after);
					sub_qg.setVisibility(View.VISIBLE);
					// Uses the same half-height offset as the two sections above it.
					scrollView.scrollTo(0, scrollView.getHeight() / 2);
				} else {
					qg.setImageResource(R.drawable.click_before);
					sub_qg.setVisibility(View.GONE);
				}
			}
		});

		final LinearLayout xn_layout = (LinearLayout) view.findViewById(R.id.xn_layout);
		final ImageView xn = (ImageView) view.findViewById(R.id.xn);
		xn_layout.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final LinearLayout sub_xn = (LinearLayout) view.findViewById(R.id.sub_xn);
				if (sub_xn.getVisibility() == View.GONE) {
					xn.setImageResource(R.drawable.click_after);
					sub_xn.setVisibility(View.VISIBLE);
					// A full viewport height for this group of sections; with an 800 px viewport
					// the target is y = 800, again clamped by ScrollView.
					scrollView.scrollTo(0, scrollView.getHeight());
				} else {
					xn.setImageResource(R.drawable.click_before);
					sub_xn.setVisibility(View.GONE);
				}
			}
		});

		final LinearLayout baby_layout = (LinearLayout) view.findViewById(R.id.baby_layout);
		final ImageView baby = (ImageView) view.findViewById(R.id.baby);
		baby_layout.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final LinearLayout sub_baby = (LinearLayout) view.findViewById(R.id.sub_baby);
				if (sub_baby.getVisibility() == View.GONE) {
					baby.setImageResource(R.drawable.click_after);
					sub_baby.setVisibility(View.VISIBLE);
					// Same full-height offset as the section above.
					scrollView.scrollTo(0, scrollView.getHeight());
				} else {
					baby.setImageResource(R.drawable.click_before);
					sub_baby.setVisibility(View.GONE);
				}
			}
		});

		final LinearLayout food_layout = (LinearLayout) view.findViewById(R.id.food_layout);
		final ImageView food = (ImageView) view.findViewById(R.id.food);
		food_layout.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final LinearLayout sub_food = (LinearLayout) view.findViewById(R.id.sub_food);
				if (sub_food.getVisibility() == View.GONE) {
					food.setImageResource(R.drawable.click_after);
					sub_food.setVisibility(View.VISIBLE);
					// Same full-height offset as the two sections above.
					scrollView.scrollTo(0, scrollView.getHeight());
				} else {
					food.setImageResource(R.drawable.click_before);
					sub_food.setVisibility(View.GONE);
				}
			}
		});

		final LinearLayout travel_layout = (LinearLayout) view.findViewById(R.id.travel_layout);
		final ImageView travel = (ImageView) view.findViewById(R.id.travel);
		travel_layout.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final LinearLayout sub_travel = (LinearLayout) view.findViewById(R.id.sub_travel);
				if (sub_travel.getVisibility() == View.GONE) {
					travel.setImageResource(R.drawable.click_after);
					sub_travel.setVisibility(View.VISIBLE);
					// Twice the viewport height for the lowest group; with an 800 px viewport the
					// target is y = 1600, which the clamp usually lowers to the real scroll range.
					scrollView.scrollTo(0, scrollView.getHeight() * 2);
				} else {
					travel.setImageResource(R.drawable.click_before);
					sub_travel.setVisibility(View.GONE);
				}
			}
		});

		final LinearLayout Digital_layout = (LinearLayout) view.findViewById(R.id.Digital_layout);
		final ImageView Digital = (ImageView) view.findViewById(R.id.Digital);
		Digital_layout.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final LinearLayout sub_Digital = (LinearLayout) view.findViewById(R.id.sub_Digital);
				if (sub_Digital.getVisibility() == View.GONE) {
					Digital.setImageResource(R.drawable.click_after);
					sub_Digital.setVisibility(View.VISIBLE);
					// Same doubled offset as the travel section.
					scrollView.scrollTo(0, scrollView.getHeight() * 2);
				} else {
					Digital.setImageResource(R.drawable.click_before);
					sub_Digital.setVisibility(View.GONE);
				}
			}
		});

		final LinearLayout tbclb_layout = (LinearLayout) view.findViewById(R.id.tbclb_layout);
		final ImageView tbclb = (ImageView) view.findViewById(R.id.tbclb);
		tbclb_layout.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final LinearLayout sub_tbclb = (LinearLayout) view.findViewById(R.id.sub_tbclb);
				if (sub_tbclb.getVisibility() == View.GONE) {
					tbclb.setImageResource(R.drawable.click_after);
					sub_tbclb.setVisibility(View.VISIBLE);
					// Same doubled offset as the two sections above.
					scrollView.scrollTo(0, scrollView.getHeight() * 2);
				} else {
					tbclb.setImageResource(R.drawable.click_before);
					sub_tbclb.setVisibility(View.GONE);
				}
			}
		});

		// This row has no sub-panel; tapping it opens ColumnList directly, like the fixed entries
		// at the top.
		view.findViewById(R.id.wstbzg_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(getContext(), "lanmu", "我是淘宝掌柜");
				
				Intent intent = new Intent(getContext(), ColumnList.class);
				intent.putExtra("title", "我是淘宝掌柜");
				intent.putExtra("fid", "634");
				intent.putExtra("typeid", "");
				getContext().startActivity(intent);
				try {
					JumpAnimation.animation02((Activity) getContext(), R.anim.push_left_in02,
							R.anim.push_left_out02);
				} catch (Exception e) {
				}
			}
		});

		// Last expandable section; it follows the same toggle pattern and doubled scroll offset as
		// the sections above it.
		final LinearLayout zytuan_layout = (LinearLayout) view.findViewById(R.id.zytuan_layout);
		final ImageView zytuan = (ImageView) view.findViewById(R.id.zytuan);
		zytuan_layout.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final LinearLayout sub_zytuan = (LinearLayout) view.findViewById(R.id.sub_zytuan);
				if (sub_zytuan.getVisibility() == View.GONE) {
					zytuan.setImageResource(R.drawable.click_after);
					sub_zytuan.setVisibility(View.VISIBLE);
					// Same doubled offset as the three sections above.
					scrollView.scrollTo(0, scrollView.getHeight() * 2);
				} else {
					zytuan.setImageResource(R.drawable.click_before);
					sub_zytuan.setVisibility(View.GONE);
				}
			}
		});
		
		// Direct ColumnList entry with a fixed fid and an empty typeid, like the row above.
		view.findViewById(R.id.asz_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(getContext(), "lanmu", "爱山寨");
				
				Intent intent = new Intent(getContext(), ColumnList.class);
				intent.putExtra("title", "爱山寨");
				intent.putExtra("fid", "635");
				intent.putExtra("typeid", "");
				getContext().startActivity(intent);
				try {
					JumpAnimation.animation02((Activity) getContext(), R.anim.push_left_in02,
							R.anim.push_left_out02);
				} catch (Exception e) {
				}
			}
		});

		// The label here serves as the analytics label, the screen title and the entry's display
		// text.
		view.findViewById(R.id.shoppingvoice_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(getContext(), "lanmu", "shopping voice");

				Intent intent = new Intent(getContext(), ColumnList.class);
				intent.putExtra("title", "shopping voice");
				intent.putExtra("fid", "15");
				intent.putExtra("typeid", "");
				getContext().startActivity(intent);
				try {
					JumpAnimation.animation02((Activity) getContext(), R.anim.push_left_in02,
							R.anim.push_left_out02);
				} catch (Exception e) {
				}
			}
		});

		// The generated entries for this section are spread across three rows that the layout
		// already provides.
		LinearLayout lzqy1 = (LinearLayout) view.findViewById(R.id.lzqy_layout1);
		LinearLayout lzqy2 = (LinearLayout) view.findViewById(R.id.lzqy_layout2);
		LinearLayout lzqy3 = (LinearLayout) view.findViewById(R.id.lzqy_layout3);
		TextView lzqy_text = (TextView) view.findViewById(R.id.lzqy_text);
		// Grows into a summary of every label, which is later shown in the collapsed header.
		String lzqy_text_value = "";
		// One clickable TextView is built per entry in Constant.lzqyList, in list order. An empty
		// list leaves the rows empty and the summary an empty string.
		for (int i = 0; i < Constant.lzqyList.size(); i++) {
			// Declared final so that the click listener built in this iteration reads this entry's
			// own label when clicked.
			final TextView textview = new TextView(getContext());
			textview.setTextSize(14);
			// With weight 1.0 on every cell, the cells in a row share its free space equally. A
			// row holding four entries splits it four ways, and a row holding two splits it in
			// half.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			param.weight = 1.0f;
			// Only the first entry gets the highlight color; every later entry gets the second
			// color.
			if (i == 0) {
				textview.setTextColor(0xfffd0014);
			} else {
				textview.setTextColor(0xff8f8f8f);
			}
			textview.setGravity(Gravity.CENTER);
			textview.setLayoutParams(param);
			textview.setText(Constant.lzqyList.get(i).toString());
			// Each label is prefixed with "/", so the labels A, B and C give "/A/B/C", with a
			// leading slash.
			lzqy_text_value = lzqy_text_value + "/" + textview.getText();
			textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The "全部" entry is logged under the section name rather than its own label,
					// so its events can be told apart from the same label in other sections.
					if (textview.getText().toString().equals("全部")) {
						MobclickAgent.onEvent(getContext(), "lanmu", "靓装前沿");
					} else {
						MobclickAgent.onEvent(getContext(), "lanmu", textview.getText().toString());
					}
					Intent intent = new Intent(getContext(), ColumnList.class);
					// The title is the section name, a hyphen, then the tapped label.
					intent.putExtra("title", "靓装前沿-" + textview.getText().toString());
					intent.putExtra("fid", "4");
					// The label doubles as the key into lzqyMap, so list labels and map keys must
					// match exactly for the right typeid to be sent.
					intent.putExtra("typeid", Constant.lzqyMap.get(textview.getText().toString()));
					getContext().startActivity(intent);
					try {
						JumpAnimation.animation02((Activity) getContext(), R.anim.push_left_in02,
								R.anim.push_left_out02);
					} catch (Exception e) {
					}
				}
			});
			// Indices 0 to 3 go to the first row, 4 to 7 to the second, and 8 onward to the third.
			// For ten entries that gives rows of 4, 4 and 2.
			if (i < 4) {
				lzqy1.addView(textview);
			}
			if (i >= 4 && i < 8) {
				lzqy2.addView(textview);
			}
			if (i >= 8) {
				lzqy3.addView(textview);
			}
		}
		// Set once after the loop, so the summary holds every entry, including those placed in the
		// third row.
		lzqy_text.setText(lzqy_text_value);
		// 森女
		LinearLayout sn_layout1 = (LinearLayout) view.findViewById(R.id.sn_layout1);
		LinearLayout sn_layout2 = (LinearLayout) view.findViewById(R.id.sn_layout2);
		TextView sn_text = (TextView) view.findViewById(R.id.sn_text);
		// Accumulates the summary in the same "/A/B" form as the section above.
		String sn_text_value = "";
		for (int i = 0; i < Constant.snList.size(); i++) {
			final TextView textview = new TextView(getContext());
			textview.setTextSize(14);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			param.weight = 1.0f;
			if (i == 0) {
				textview.setTextColor(0xfffd0014);
			} else {
				textview.setTextColor(0xff8f8f8f);
			}
			textview.setGravity(Gravity.CENTER);
			textview.setLayoutParams(param);
			textview.setText(Constant.snList.get(i).toString());
			sn_text_value = sn_text_value + "/" + textview.getText();
			textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The "全部" entry again logs under the section name; all other entries log
					// under their own label.
					if (textview.getText().toString().equals("全部")) {
						MobclickAgent.onEvent(getContext(), "lanmu", "森女");
					} else {
						MobclickAgent.onEvent(getContext(), "lanmu", textview.getText().toString());
					}
					Intent intent = new Intent(getContext(), ColumnList.class);
					intent.putExtra("title", "森女-" + textview.getText().toString());
					intent.putExtra("fid", "637");
					// The typeid comes from snMap, keyed by the label shown on the tapped
					// TextView.
					intent.putExtra("typeid", Constant.snMap.get(textview.getText().toString()));
					getContext().startActivity(intent);
					try {
						JumpAnimation.animation02((Activity) getContext(), R.anim.push_left_in02,
								R.anim.push_left_out02);
					} catch (Exception e) {
					}
				}
			});
			// Only two rows are filled. An entry at index 8 or later is still created and counted
			// in the summary, but it is not added to either row.
			if (i < 4) {
				sn_layout1.addView(textview);
			}
			if (i >= 4 && i < 8) {
				sn_layout2.addView(textview);
			}
		}
		// Written after the loop so the summary covers every entry in snList.
		sn_text.setText(sn_text_value);
		// Same two-row pattern as the previous section, fed by Constant.qgList and qgMap.
		LinearLayout qg_layout1 = (LinearLayout) view.findViewById(R.id.qg_layout1);
		LinearLayout qg_layout2 = (LinearLayout) view.findViewById(R.id.qg_layout2);
		TextView qg_text = (TextView) view.findViewById(R.id.qg_text);
		String qg_text_value = "";
		// Same entry-building loop as above, over Constant.qgList.
		for (int i = 0; i < Constant.qgList.size(); i++) {
			final TextView textview = new TextView(getContext());
			textview.setTextSize(14);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			param.weight = 1.0f;
			if (i == 0) {
				textview.setTextColor(0xfffd0014);
			} else {
				textview.setTextColor(0xff8f8f8f);
			}
			textview.setGravity(Gravity.CENTER);
			textview.setLayoutParams(param);
			textview.setText(Constant.qgList.get(i).toString());
			qg_text_value = qg_text_value + "/" + textview.getText();
			textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (textview.getText().toString().equals("全部")) {
						MobclickAgent.onEvent(getContext(), "lanmu", "情感");
					} else {
						MobclickAgent.onEvent(getContext(), "lanmu", textview.getText().toString());
					}
					Intent intent = new Intent(getContext(), ColumnList.class);
					intent.putExtra("title", "情感-" + textview.getText().toString());
					intent.putExtra("fid", "630");
					// The typeid is looked up in qgMap by the tapped label.
					intent.putExtra("typeid", Constant.qgMap.get(textview.getText().toString()));
					getContext().startActivity(intent);
					try {
						JumpAnimation.animation02((Activity) getContext(), R.anim.push_left_in02,
								R.anim.push_left_out02);
					} catch (Exception e) {
					}
				}
			});
			// Rows of four: indices 0 to 3 go in the first row, 4 to 7 in the second.
			if (i < 4) {
				qg_layout1.addView(textview);
			}
			if (i >= 4 && i < 8) {
				qg_layout2.addView(textview);
			}
		}
		// Shows every entry of this section's list, joined with "/".
		qg_text.setText(qg_text_value);
		// This section uses three rows, like the first generated section.
		LinearLayout xn_layout1 = (LinearLayout) view.findViewById(R.id.xn_layout1);
		LinearLayout xn_layout2 = (LinearLayout) view.findViewById(R.id.xn_layout2);
		LinearLayout xn_layout3 = (LinearLayout) view.findViewById(R.id.xn_layout3);
		TextView xn_text = (TextView) view.findViewById(R.id.xn_text);
		String xn_text_value = "";
		// Same entry-building loop as above, over Constant.xnList.
		for (int i = 0; i < Constant.xnList.size(); i++) {
			final TextView textview = new TextView(getContext());
			textview.setTextSize(14);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			param.weight = 1.0f;
			if (i == 0) {
				textview.setTextColor(0xfffd0014);
			} else {
				textview.setTextColor(0xff8f8f8f);
			}
			textview.setGravity(Gravity.CENTER);
			textview.setLayoutParams(param);
			textview.setText(Constant.xnList.get(i).toString());
			xn_text_value = xn_text_value + "/" + textview.getText();
			textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (textview.getText().toString().equals("全部")) {
						MobclickAgent.onEvent(getContext(), "lanmu", "新娘");
					} else {
						MobclickAgent.onEvent(getContext(), "lanmu", textview.getText().toString());
					}
					Intent intent = new Intent(getContext(), ColumnList.class);
					intent.putExtra("title", "新娘-" + textview.getText().toString());
					// Unlike the other generated sections, here the map value is sent as "fid" and
					// "typeid" stays empty. Each label in this section therefore selects a
					// different section id instead of a sub-type of one fixed section.
					intent.putExtra("fid", Constant.xnMap.get(textview.getText().toString()));
					intent.putExtra("typeid", "");
					// Logs the label and the fid it maps to, at error level.
					Log.e(textview.getText().toString() + "", "===========" + Constant.xnMap.get(textview.getText().toString()));
					getContext().startActivity(intent);
					try {
						JumpAnimation.animation02((Activity) getContext(), R.anim.push_left_in02,
								R.anim.push_left_out02);
					} catch (Exception e) {
					}
				}
			});
			// The same three-row split as the first generated section: 0 to 3, 4 to 7, then 8
			// onward.
			if (i < 4) {
				xn_layout1.addView(textview);
			}
			if (i >= 4 && i < 8) {
				xn_layout2.addView(textview);
			}
			if (i >= 8) {
				xn_layout3.addView(textview);
			}
		}
		xn_text.setText(xn_text_value);
		// Three rows, following the same pattern, for Constant.babyList and babyMap.
		LinearLayout baby_layout1 = (LinearLayout) view.findViewById(R.id.baby_layout1);
		LinearLayout baby_layout2 = (LinearLayout) view.findViewById(R.id.baby_layout2);
		LinearLayout baby_layout3 = (LinearLayout) view.findViewById(R.id.baby_layout3);
		TextView baby_text = (TextView) view.findViewById(R.id.baby_text);
		String baby_text_value = "";
		// Same entry-building loop as above, over Constant.babyList.
		for (int i = 0; i < Constant.babyList.size(); i++) {
			final TextView textview = new TextView(getContext());
			textview.setTextSize(14);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			param.weight = 1.0f;
			if (i == 0) {
				textview.setTextColor(0xfffd0014);
			} else {
				textview.setTextColor(0xff8f8f8f);
			}
			textview.setGravity(Gravity.CENTER);
			textview.setLayoutParams(param);
			textview.setText(Constant.babyList.get(i).toString());
			baby_text_value = baby_text_value + "/" + textview.getText();
			textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (textview.getText().toString().equals("全部")) {
						MobclickAgent.onEvent(getContext(), "lanmu", "宝宝");
					} else {
						MobclickAgent.onEvent(getContext(), "lanmu", textview.getText().toString());
					}
					Intent intent = new Intent(getContext(), ColumnList.class);
					intent.putExtra("title", "宝宝-" + textview.getText().toString());
					intent.putExtra("fid", "629");
					// The typeid comes from babyMap, keyed by the tapped label, while fid stays
					// fixed.
					intent.putExtra("typeid", Constant.babyMap.get(textview.getText().toString()));
					getContext().startActivity(intent);
					try {
						JumpAnimation.animation02((Activity) getContext(), R.anim.push_left_in02,
								R.anim.push_left_out02);
					} catch (Exception e) {
					}
				}
			});
			// Indices 0 to 3 go in the first row, 4 to 7 in the second, and 8 onward in the third.
			if (i < 4) {
				baby_layout1.addView(textview);
			}
			if (i >= 4 && i < 8) {
				baby_layout2.addView(textview);
			}
			if (i >= 8) {
				baby_layout3.addView(textview);
			}
		}
		// Summary of every baby entry in "/A/B" form.
		baby_text.setText(baby_text_value);
		// Two rows for Constant.foodList, so only the first eight entries are placed.
		LinearLayout food_layout1 = (LinearLayout) view.findViewById(R.id.food_layout1);
		LinearLayout food_layout2 = (LinearLayout) view.findViewById(R.id.food_layout2);
		TextView food_text = (TextView) view.findViewById(R.id.food_text);
		String food_text_value = "";
		// Same entry-building loop as above, over Constant.foodList.
		for (int i = 0; i < Constant.foodList.size(); i++) {
			final TextView textview = new TextView(getContext());
			textview.setTextSize(14);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			param.weight = 1.0f;
			if (i == 0) {
				textview.setTextColor(0xfffd0014);
			} else {
				textview.setTextColor(0xff8f8f8f);
			}
			textview.setGravity(Gravity.CENTER);
			textview.setLayoutParams(param);
			textview.setText(Constant.foodList.get(i).toString());
			food_text_value = food_text_value + "/" + textview.getText();
			textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (textview.getText().toString().equals("全部")) {
						MobclickAgent.onEvent(getContext(), "lanmu", "美食");
					} else {
						MobclickAgent.onEvent(getContext(), "lanmu", textview.getText().toString());
					}
					Intent intent = new Intent(getContext(), ColumnList.class);
					intent.putExtra("title", "美食-" + textview.getText().toString());
					intent.putExtra("fid", "179");
					// The typeid comes from foodMap, keyed by the tapped label.
					intent.putExtra("typeid", Constant.foodMap.get(textview.getText().toString()));
					getContext().startActivity(intent);
					try {
						JumpAnimation.animation02((Activity) getContext(), R.anim.push_left_in02,
								R.anim.push_left_out02);
					} catch (Exception e) {
					}
				}
			});
			// Entries beyond index 7 appear only in the summary text, not in either row.
			if (i < 4) {
				food_layout1.addView(textview);
			}
			if (i >= 4 && i < 8) {
				food_layout2.addView(textview);
			}
		}
		// Summary of every food entry.
		food_text.setText(food_text_value);
		// Two rows for Constant.travelList, with the same placement limit of eight entries.
		LinearLayout travel_layout1 = (LinearLayout) view.findViewById(R.id.travel_layout1);
		LinearLayout travel_layout2 = (LinearLayout) view.findViewById(R.id.travel_layout2);
		TextView travel_text = (TextView) view.findViewById(R.id.travel_text);
		String travel_text_value = "";
		// Same entry-building loop as above, over Constant.travelList.
		for (int i = 0; i < Constant.travelList.size(); i++) {
			final TextView textview = new TextView(getContext());
			textview.setTextSize(14);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			param.weight = 1.0f;
			if (i == 0) {
				textview.setTextColor(0xfffd0014);
			} else {
				textview.setTextColor(0xff8f8f8f);
			}
			textview.setGravity(Gravity.CENTER);
			textview.setLayoutParams(param);
			textview.setText(Constant.travelList.get(i).toString());
			travel_text_value = travel_text_value + "/" + textview.getText();
			textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (textview.getText().toString().equals("全部")) {
						MobclickAgent.onEvent(getContext(), "lanmu", "旅行");
					} else {
						MobclickAgent.onEvent(getContext(), "lanmu", textview.getText().toString());
					}
					Intent intent = new Intent(getContext(), ColumnList.class);
					intent.putExtra("title", "旅行-" + textview.getText().toString());
					intent.putExtra("fid", "202");
					// The typeid comes from travelMap, keyed by the tapped label.
					intent.putExtra("typeid", Constant.travelMap.get(textview.getText().toString()));
					getContext().startActivity(intent);
					try {
						JumpAnimation.animation02((Activity) getContext(), R.anim.push_left_in02,
								R.anim.push_left_out02);
					} catch (Exception e) {
					}
				}
			});
			// Indices 0 to 3 go in the first row and 4 to 7 in the second.
			if (i < 4) {
				travel_layout1.addView(textview);
			}
			if (i >= 4 && i < 8) {
				travel_layout2.addView(textview);
			}
		}
		// Summary of every travel entry.
		travel_text.setText(travel_text_value);
		// Two rows for Constant.DigitalList and DigitalMap.
		LinearLayout Digital_layout1 = (LinearLayout) view.findViewById(R.id.Digital_layout1);
		LinearLayout Digital_layout2 = (LinearLayout) view.findViewById(R.id.Digital_layout2);
		TextView Digital_text = (TextView) view.findViewById(R.id.Digital_text);
		String Digital_text_value = "";
		// Same entry-building loop as above, over Constant.DigitalList.
		for (int i = 0; i < Constant.DigitalList.size(); i++) {
			final TextView textview = new TextView(getContext());
			textview.setTextSize(14);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			param.weight = 1.0f;
			if (i == 0) {
				textview.setTextColor(0xfffd0014);
			} else {
				textview.setTextColor(0xff8f8f8f);
			}
			textview.setGravity(Gravity.CENTER);
			textview.setLayoutParams(param);
			textview.setText(Constant.DigitalList.get(i).toString());
			Digital_text_value = Digital_text_value + "/" + textview.getText();
			textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (textview.getText().toString().equals("全部")) {
						MobclickAgent.onEvent(getContext(), "lanmu", "数码");
					} else {
						MobclickAgent.onEvent(getContext(), "lanmu", textview.getText().toString());
					}
					Intent intent = new Intent(getContext(), ColumnList.class);
					intent.putExtra("title", "数码-" + textview.getText().toString());
					intent.putExtra("fid", "162");
					// The typeid comes from DigitalMap, keyed by the tapped label.
					intent.putExtra("typeid", Constant.DigitalMap.get(textview.getText().toString()));
					getContext().startActivity(intent);
					try {
						JumpAnimation.animation02((Activity) getContext(), R.anim.push_left_in02,
								R.anim.push_left_out02);
					} catch (Exception e) {
					}
				}
			});
			// Indices 0 to 3 go in the first row and 4 to 7 in the second.
			if (i < 4) {
				Digital_layout1.addView(textview);
			}
			if (i >= 4 && i < 8) {
				Digital_layout2.addView(textview);
			}
		}
		// Summary of every entry in DigitalList.
		Digital_text.setText(Digital_text_value);
		// This section provides a single row, so only entries 0 to 3 become visible cells.
		LinearLayout tbclb_layout1 = (LinearLayout) view.findViewById(R.id.tbclb_layout1);
		TextView tbclb_text = (TextView) view.findViewById(R.id.tbclb_text);
		String tbclb_text_value = "";
		// Same entry-building loop as above, over Constant.tbclbList.
		for (int i = 0; i < Constant.tbclbList.size(); i++) {
			final TextView textview = new TextView(getContext());
			textview.setTextSize(14);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			param.weight = 1.0f;
			if (i == 0) {
				textview.setTextColor(0xfffd0014);
			} else {
				textview.setTextColor(0xff8f8f8f);
			}
			textview.setGravity(Gravity.CENTER);
			textview.setLayoutParams(param);
			textview.setText(Constant.tbclbList.get(i).toString());
			tbclb_text_value = tbclb_text_value + "/" + textview.getText();
			textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (textview.getText().toString().equals("全部")) {
						MobclickAgent.onEvent(getContext(), "lanmu", "淘宝潮流榜");
					} else {
						MobclickAgent.onEvent(getContext(), "lanmu", textview.getText().toString());
					}
					Intent intent = new Intent(getContext(), ColumnList.class);
					intent.putExtra("title", "淘宝潮流榜-" + textview.getText().toString());
					intent.putExtra("fid", "6");
					// The typeid comes from tbclbMap, keyed by the tapped label.
					intent.putExtra("typeid", Constant.tbclbMap.get(textview.getText().toString()));
					getContext().startActivity(intent);
					try {
						JumpAnimation.animation02((Activity) getContext(), R.anim.push_left_in02,
								R.anim.push_left_out02);
					} catch (Exception e) {
					}
				}
			});
			// With one row, an entry at index 4 or later is built and summarised but never added
			// to the layout.
			if (i < 4) {
				tbclb_layout1.addView(textview);
			}
		}
		// Summary of every entry in tbclbList, including any that have no visible cell.
		tbclb_text.setText(tbclb_text_value);
		// Two rows for Constant.zytuanList, the last generated section.
		LinearLayout zytuan_layout1 = (LinearLayout) view.findViewById(R.id.zytuan_layout1);
		LinearLayout zytuan_layout2 = (LinearLayout) view.findViewById(R.id.zytuan_layout2);
		TextView zytuan_text = (TextView) view.findViewById(R.id.zytuan_text);
		String zytuan_text_value = "";
		// Same entry-building loop as above, over Constant.zytuanList.
		for (int i = 0; i < Constant.zytuanList.size(); i++) {
			final TextView textview = new TextView(getContext());
			textview.setTextSize(14);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			param.weight = 1.0f;
			if (i == 0) {
				textview.setTextColor(0xfffd0014);
			} else {
				textview.setTextColor(0xff8f8f8f);
			}
			textview.setGravity(Gravity.CENTER);
			textview.setLayoutParams(param);
			textview.setText(Constant.zytuanList.get(i).toString());
			zytuan_text_value = zytuan_text_value + "/" + textview.getText();
			textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (textview.getText().toString().equals("全部")) {
						MobclickAgent.onEvent(getContext(), "lanmu", "自由团");
					} else {
						MobclickAgent.onEvent(getContext(), "lanmu", textview.getText().toString());
					}
					Intent intent = new Intent(getContext(), ColumnList.class);
					intent.putExtra("title", "自由团-" + textview.getText().toString());
					intent.putExtra("fid", "38");
					// The typeid comes from zytuanMap, keyed by the tapped label.
					intent.putExtra("typeid", Constant.zytuanMap.get(textview.getText().toString()));
					getContext().startActivity(intent);
					try {
						JumpAnimation.animation02((Activity) getContext(), R.anim.push_left_in02,
								R.anim.push_left_out02);
					} catch (Exception e) {
					}
				}
			});
			// Indices 0 to 3 go in the first row and 4 to 7 in the second.
			if (i < 4) {
				zytuan_layout1.addView(textview);
			}
			if (i >= 4 && i < 8) {
				zytuan_layout2.addView(textview);
			}
		}
		// Summary of every entry in zytuanList.
		zytuan_text.setText(zytuan_text_value);

		// Attaching the fully wired tree last means it is shown only after every handler and
		// generated entry exists. This call is also why init() must not run twice.
		addView(view);

	}

}
