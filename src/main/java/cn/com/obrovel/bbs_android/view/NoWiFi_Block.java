/*
 * Shows a post from a HotEntity as a text-only row: a title line, the author with a reply count,
 * and the post date. The title line is an optional red bracketed forum name, then the subject,
 * then one marker digit for each of the digest, recommend, top, hers and activity fields that is
 * not "0". Each digit is then covered by a 15dp icon through an ImageSpan. Everything is built in
 * init, which runs from the constructor, so the entity must be passed there; setEntity does not
 * rebuild the row.
 */
package cn.com.obrovel.bbs_android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.obrovel.bbs_android.R;
import cn.com.obrovel.bbs_android.entity.HotEntity;
import cn.obrovel.android.constant.utils.UnitUtil;

import java.util.HashMap;
import java.util.Map;

public class NoWiFi_Block extends LinearLayout {
	private HotEntity entity;
	private View view;
	
	/**
	 * A value of 2 drops the forum-name prefix; any other value, including the default 0, keeps
	 * it.
	 */
	private int flag;
	
	public HotEntity getEntity() {
		return entity;
	}

	public void setEntity(HotEntity entity) {
		this.entity = entity;
	}

	public  NoWiFi_Block(Context context) {
		super(context);
		init();
	}
	
	public  NoWiFi_Block(Context context,HotEntity entity) {
		super(context);
		this.entity=entity;
		init();
	}
	
	public  NoWiFi_Block(Context context,HotEntity entity,int flag) {
		super(context);
		this.entity=entity;
		this.flag=flag;
		init();
	}
	
	private void init(){
		// A row made with the context alone has no entity and stays empty.
		if (entity == null) {
			return;
		}

		view=LayoutInflater.from(this.getContext()).inflate(R.layout.no_wifi_list,null);
		TextView forumname=(TextView)view.findViewById(R.id.titleValue);
		
		int count = 0;
		String s = "";
		// Maps each marker digit to its icon drawable.
		Map<String, Integer> iconMap = new HashMap<String, Integer>();
		iconMap.put("1",R.drawable.post_digest);
		iconMap.put("2",R.drawable.post_recommend);
		iconMap.put("3",R.drawable.post_top);
		iconMap.put("4",R.drawable.post_hers);
		iconMap.put("5",R.drawable.post_activity);
		
		// Only the exact string "0" counts as unset, so a null field also adds a marker.
		if(!"0".equals(entity.getDigest())){
			count++;
			s = s + "1";
		}
		if(!"0".equals(entity.getRecommend())){
			count++;
			s = s + "2";
		}
		if(!"0".equals(entity.getTop())){
			count++;
			s = s + "3";
		}
		if(!"0".equals(entity.getHers())){
			count++;
			s = s + "4";
		}
		if(!"0".equals(entity.getActivity())){
			count++;
			s = s + "5";
		}
		
		SpannableString ss = new SpannableString("");
		String fnText;
		if(flag == 2){
			fnText = entity.getSubject()+"  "+s;
			ss = new SpannableString(fnText);
			forumname.setText(entity.getSubject());
		}else{
			// Example: Fname "Tech", subject "Hi", with digest and top set, gives s = "13" and the
			// text "[ Tech ]  Hi  13". The red span covers the first 8 characters.
			fnText = "[ "+entity.getFname()+" ]"+"  "+entity.getSubject()+"  "+s;
			ss = new SpannableString(fnText);
			int end = ("[ "+entity.getFname()+" ]").length();
			ss.setSpan(new ForegroundColorSpan(Color.parseColor("#EE3B3B")), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// Walks back from the end, one character per marker. With s = "13", i=0 covers "3"
		// (post_top) and i=1 covers "1" (post_digest). count equals the length of s, so the loop
		// stays within the digits.
		for(int i=0;i<count;i++){
			Integer value = null;
			int beginIndex = fnText.length()-(i+1);
			int endIndex = fnText.length()-i;
			try{
				value = iconMap.get(fnText.substring(beginIndex, endIndex));
			}catch(Exception e){}
			if(value != null){
				Drawable drawable = getContext().getResources().getDrawable(value);
				// Icons are fixed at 15dp square, whatever the drawable's own size.
				drawable.setBounds(0, 0,UnitUtil.dpToPx(getContext(), 15), UnitUtil.dpToPx(getContext(), 15));
				ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
				ss.setSpan(span, fnText.length()-(i+1),  fnText.length()-i, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
		forumname.setText(ss);
		
		TextView author=(TextView)view.findViewById(R.id.author);
		// Author, then a reply-count label and the number of replies.
		author.setText(entity.getAuthor()+"  回复: "+entity.getReplies());
		
		TextView time=(TextView)view.findViewById(R.id.time);
		time.setText(entity.getDateline());
		
		this.addView(view);
	}
}
