/*
 * Builds one list row for a post from a HotEntity by inflating app_posts_block2, filling the
 * title, author, reply count and time, and adding up to three cover thumbnails. The title ends
 * with one code digit per set post attribute, and each digit is then covered by an icon ImageSpan.
 * Every constructor stores its arguments before calling init, which reads entity and flag, so they
 * must be set first; calling setEntity later does not rebuild the row.
 */
package cn.com.obrovel.bbs_android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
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

public class PostsBlock02 extends LinearLayout{
	private HotEntity entity;
	private View view;
	/**
	 * A value of 2 drops the red forum name prefix from the title; any other value, including the
	 * default 0, keeps it.
	 */
	private int flag;
	private LinearLayout row_images;
	
	public HotEntity getEntity() {
		return entity;
	}

	public void setEntity(HotEntity entity) {
		this.entity = entity;
	}

	public PostsBlock02(Context context) {
		super(context);
		this.init();
	}
	
	public PostsBlock02(Context context, HotEntity entity) {
		super(context);
		this.entity = entity;
		
		this.init();
	}
	
	public PostsBlock02(Context context, HotEntity entity, int flag) {
		super(context);
		this.entity = entity;
		this.flag = flag;
		
		this.init();
	}
	
	private void init(){
		// A row made with the context alone has no entity and stays empty.
		if (entity == null) {
			return;
		}
        // Thumbnail sizing below subtracts another 30 from this.
        int screenWidth = UnitUtil.getScreenWidth(getContext())-30;
		view = LayoutInflater.from(getContext()).inflate(R.layout.app_posts_block2, null);
		TextView forumname = (TextView) view.findViewById(R.id.titleValue);
		String s = "";
		
		// Keys are the single digits appended to s below; each maps to the icon drawn over that
		// digit.
		final Map<String, Integer> iconMap = new HashMap<String, Integer>();
		iconMap.put("1", R.drawable.post_digest);
		iconMap.put("2", R.drawable.post_recommend);
		iconMap.put("3", R.drawable.post_top);
		iconMap.put("4", R.drawable.post_hers);
		iconMap.put("5", R.drawable.post_activity);
		
		// Any attribute whose value is not exactly "0", null included, adds its digit; digest and
		// top alone give s = "13" and count = 2.
		int count = 0;
		if(!"0".equals(entity.getDigest())){
			count++;
			s +="1";
		}if(!"0".equals(entity.getRecommend())){
			count++;
			s +="2";
		}if(!"0".equals(entity.getTop())){
			count++;
			s +="3";
		}if(!"0".equals(entity.getHers())){
			count++;
			s +="4";
		}if(!"0".equals(entity.getActivity())){
			count++;
			s +="5";
		}
		
		SpannableString ss = new SpannableString("");
		String fnText = "";
		if(flag == 2){
			fnText = entity.getSubject()+"  "+s;
			ss = new SpannableString(fnText);
			// The spanned text set at the end replaces this, so only ss is shown.
			forumname.setText(entity.getSubject());
		} else{
			fnText = "[ "+entity.getFname()+" ]"+"  "+entity.getSubject()+"  "+s;
			ss = new SpannableString(fnText);

			int flen = ("[ "+entity.getFname()+" ]").length();
	        // Colors only the bracketed forum name; for a name "abc" the prefix "[ abc ]" spans 7
	        // characters.
	        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#EE3B3B")), 0, flen
	                , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
        int start,end;
        // Walks the last count characters from the end, one digit each: for s = "13", i = 0 picks
        // "3" (top icon) and i = 1 picks "1" (digest icon). The digits stay in the text but
        // display as 15 dp icons.
        for(int i=0;i<count;i++){
        	Integer integer = null;
        	start = fnText.length()-(i + 1);
        	end = fnText.length()-i;
        	// If the lookup fails, integer stays null and that character keeps its plain digit.
        	try {
        		integer = iconMap.get(fnText.substring(start, end));
			} catch (Exception e) {
			}
			if (integer != null) {
	            Drawable drawable= getContext().getResources().getDrawable(integer);
	            drawable.setBounds(0, 0, UnitUtil.dpToPx(getContext(), 15), UnitUtil.dpToPx(getContext(), 15));
	            ImageSpan span = new ImageSpan(drawable,
	                                           ImageSpan.ALIGN_BASELINE);
	            ss.setSpan(span, start, end,
	                       Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	        }
        }
        
		forumname.setText(ss);
		
		TextView author = (TextView) view.findViewById(R.id.author);
		author.setText(entity.getAuthor());
		
		TextView reply = (TextView) view.findViewById(R.id.reply);
		reply.setText("回复: "+entity.getReplies());
		
		TextView time = (TextView) view.findViewById(R.id.time);
		time.setText(entity.getDateline());
		
		
		//添加图片
		row_images = (LinearLayout) view.findViewById(R.id.row_images);
		
		// Three equal thumbnails share 14 px of margins; a 1080 px screen gives screenWidth 1050,
		// width (1050-44)/3 = 335 and height 335*75/110 = 228, a 110:75 ratio.
		int width = (screenWidth-30-14)/3;
		int height = width*75/110;
		
		JSONArray coverpicArray = entity.getCoverpic();
		if(coverpicArray != null){
			int forI = 0;
			// Cover pictures after the third are ignored.
			if(coverpicArray.length()>3){
				forI = 3;
			} else{
				forI = coverpicArray.length();
			}
			
			// One params object is shared by every thumbnail, with 7 px on each side.
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
			params.rightMargin = 7;
			params.leftMargin = 7;
			for(int i=0;i<forI;i++){
				final ImageView imageview = new ImageView(this.getContext());
				imageview.setScaleType(ImageView.ScaleType.FIT_XY);
				// The placeholder shows until the async load returns, and stays if the bitmap is
				// null.
				imageview.setImageResource(R.drawable.post_default_pic);
				imageview.setLayoutParams(params);
				
				try {
					// A missing object or "url" throws before addView, so that thumbnail is left
					// out rather than shown as a placeholder.
					JSONObject object = coverpicArray.getJSONObject(i);
					ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {
						@Override
						public void imageAsyncTaskFinish(String tag, Bitmap bitmap) {
							if(bitmap != null){
								imageview.setImageBitmap(bitmap);
							}
						}
					}, object.getString("url"),
					UUID.randomUUID().toString());
					row_images.addView(imageview);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		// The inflated layout is attached only after all of its content is set.
		this.addView(view);
	}

}
