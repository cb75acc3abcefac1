/*
 * One card of the home page slide show. Its size comes from the screen height at a fixed 235:315
 * width-to-height ratio, with a framed background. Once ImageAsyncTask delivers the bitmap, the
 * picture is added as an inset ImageView. The holder calls click to open the linked post or web
 * page, and calls down and up to swap the frame drawable as press feedback.
 */
package cn.com.obrovel.bbs_android.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.obrovel.bbs_android.Browser;
import cn.com.obrovel.bbs_android.DetailPosts;
import cn.com.obrovel.bbs_android.R;
import cn.obrovel.android.constant.async.ImageAsyncTask;
import cn.obrovel.android.constant.callback.ImageAsyncTaskCallback;
import cn.obrovel.android.constant.utils.UnitUtil;

import com.umeng.analytics.MobclickAgent;

import java.util.UUID;

/**
 * 首页幻灯图片内容
 */
public class IndexImage extends LinearLayout{
	private String id;
	private String post;
	private String url;
	private String title;
	
	public IndexImage(Context context,boolean isMargin,String imageUrl,String id,String title,String url,String post) {
		super(context);
		init(isMargin,imageUrl, id, title, url, post);
	}

	private void init(boolean isMargin,String imageUrl,String id,String title ,String url,String post){
		this.id=id;
		this.post = post;
		this.url = url;
		this.title = title;
		// Example: a 1280 px screen at density 2 makes 200dp equal 400 px, so height is 880 and
		// width is 880*235/315 = 656 after integer division. The picture inset by 14dp (28 px) is
		// then 628 by 852.
		final int height=UnitUtil.getScreenHeight(getContext())-UnitUtil.dpToPx(getContext(), 200);
		final int width=height*235/315;
		final int margin=UnitUtil.dpToPx(getContext(), 8);
		final int margin2=UnitUtil.dpToPx(getContext(), 14);
		LinearLayout.LayoutParams firstParams=new LinearLayout.LayoutParams(width, height);
		if(isMargin){
			firstParams.leftMargin=margin;
		}
		
		this.setGravity(Gravity.CENTER);
		this.setLayoutParams(firstParams);
		// With a null imageUrl, no frame background is set and no picture is loaded.
		if(imageUrl != null){
			this.setBackgroundResource(R.drawable.index_image_bg_01);
			// Each request uses a fresh random UUID as its key. A null bitmap leaves only the
			// frame.
			ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {
				@Override
				public void imageAsyncTaskFinish(String key, Bitmap bitmap) {
					if(bitmap != null){
						ImageView iv = new ImageView(getContext());
						iv.setScaleType(ImageView.ScaleType.FIT_XY);
						iv.setImageBitmap(bitmap);
						LinearLayout.LayoutParams imageParams=new LinearLayout.LayoutParams(width-margin2, height-margin2);
						iv.setLayoutParams(imageParams);
						
						addView(iv);
					}
				}
			}, imageUrl, UUID.randomUUID().toString());
		}
	}
	
	
	public void click(){
		// post "1" opens DetailPosts for id and logs the "index_image" analytics event, and does
		// nothing when id is empty. post "0" opens Browser with the title and url, and does
		// nothing when url is null. Any other value does nothing.
		if(post.equals("1")){
			if(id==null||"".equals(id)){
				return;
			}
			MobclickAgent.onEvent(getContext(), "index_image");
			Intent intent=new Intent(getContext(),DetailPosts.class);
			intent.putExtra("detail_posts_id",id);
			getContext().startActivity(intent);
		}else{
			if(post.equals("0")){
				if(url == null){
					return;
				}
				Intent intent=new Intent(getContext(),Browser.class);
				intent.putExtra("param_name_title", title);
				intent.putExtra("param_name_url", url);
				getContext().startActivity(intent);
			}
		}
	}
	
	/**
	 * Pressed frame; up restores the normal one.
	 */
	public void down(){
		this.setBackgroundResource(R.drawable.index_image_bg_02);
	}
	
	public void up(){
		this.setBackgroundResource(R.drawable.index_image_bg_01);
	}
	
	

}
