/*
 * A list row for a user's own posts that shows the post text, prefixed by a bracketed forum name
 * in a highlight colour when one is given. The row has two modes, switched by showSelect and
 * hideSelect. In select mode the delete box is visible, and a tap on either the row or the box
 * flips isSelect, swaps the delete icon and reports the row's index through the OnSelectListener's
 * onSelect or onCancel. In normal mode the box is hidden and a tap opens DetailPosts with the
 * stored tid. setViewIndex should run before selection so that the listener receives the right
 * position.
 */
package cn.com.obrovel.bbs_android.view;

import android.content.Context;
import android.content.Intent;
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
import cn.obrovel.android.constant.inter.HavaSelect;
import cn.obrovel.android.constant.listener.OnSelectListener;
import cn.obrovel.android.constant.utils.UnitUtil;

/**
 * 我的帖子
 */
public class HomePostItem extends LinearLayout implements HavaSelect{
	
	private TextView content;
	private LinearLayout bg;
	private ImageView line;
	private LinearLayout deleteLayout;
	private ImageView delete;
	/**
	 * Position handed to onSelect and onCancel; it stays 0 until setViewIndex is called.
	 */
	private int index;
	
	/**
	 * Selection state, shared by the delete-box listener and the select-mode row listener.
	 */
	private boolean isSelect=false;
	private OnSelectListener onSelectListener;
	/**
	 * Post id sent as the "detail_posts_id" extra; it stays null until setContent runs.
	 */
	private String tid;
	
	public HomePostItem(Context context) {
		super(context);
		init();
	}

	public HomePostItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The inflated layout becomes the single child, fixed to the screen width, so the row spans
	 * the full screen whatever width its parent gives it.
	 */
	private void init(){
		setBackgroundResource(R.drawable.list_item_bg);
		View view = LayoutInflater.from(this.getContext()).inflate(R.layout.home_post_item, null);
		content = (TextView)view.findViewById(R.id.hpi_content);
		bg = (LinearLayout)view.findViewById(R.id.hpi_bg);
		line = (ImageView)view.findViewById(R.id.hpi_line);
		deleteLayout = (LinearLayout)view.findViewById(R.id.hpi_delete_layout);
		delete = (ImageView)view.findViewById(R.id.hpi_delete);
		
		// This toggle matches the one showSelect installs on the whole row, so tapping the box or
		// the row keeps isSelect and the icon in step.
		deleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isSelect){
					isSelect = false;
					delete.setImageResource(R.drawable.delete_noselect);
					if(onSelectListener != null){
						onSelectListener.onCancel(index);
					}
				}else{
					isSelect = true;
					delete.setImageResource(R.drawable.delete_select);
					if(onSelectListener != null){
						onSelectListener.onSelect(index);
					}
				}
			}
		});
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UnitUtil.getScreenWidth(getContext()), LinearLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		
		addView(view);
	}
	
	public void setContent(String forumname,String content,boolean isReplay,String tid){
		this.tid = tid;
		// A reply row gets its own background and loses its divider line.
		if(isReplay){
			bg.setBackgroundResource(R.drawable.home_replay_bg);
			line.setVisibility(View.GONE);
		}
		if(forumname == null || "".equals(forumname)){
			this.content.setText(content);
		}else{
			// Example: forumname "News" and content "Hi" give "[News]Hi", and the colour span
			// covers indices 0 to 6, the length of "[News]".
			SpannableStringBuilder ssb = new SpannableStringBuilder("["+forumname+"]"+content);
			ssb.setSpan(new ForegroundColorSpan(0xFFE36765), 0, ("["+forumname+"]").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			this.content.setText(ssb);
		}
		// This replaces the row's click listener. Calling setContent after showSelect therefore
		// makes a row tap open the detail screen, while the delete box stays visible.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), DetailPosts.class);
				intent.putExtra("detail_posts_id", HomePostItem.this.tid);
				getContext().startActivity(intent);
			}
		});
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
		// Select mode always starts unselected, whatever the row held before.
		isSelect = false;
		delete.setImageResource(R.drawable.delete_noselect);
		deleteLayout.setVisibility(View.VISIBLE);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isSelect){
					isSelect = false;
					delete.setImageResource(R.drawable.delete_noselect);
					if(onSelectListener != null){
						onSelectListener.onCancel(index);
					}
				}else{
					isSelect = true;
					delete.setImageResource(R.drawable.delete_select);
					if(onSelectListener != null){
						onSelectListener.onSelect(index);
					}
				}
			}
		});
	}

	@Override
	public void hideSelect() {
		// isSelect is left as it was here; the next showSelect resets it.
		deleteLayout.setVisibility(View.GONE);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), DetailPosts.class);
				intent.putExtra("detail_posts_id", HomePostItem.this.tid);
				getContext().startActivity(intent);
			}
		});
	}

}
