/*
 * Builds a small version of the step card at one third of the screen width and one third of the
 * full card's height, with a thinner border, a smaller badge and smaller text. It does not scroll
 * and has no touch handling. It shows at most the first image item from the JSON array, followed
 * by every text item in array order.
 */
package cn.com.obrovel.bbs_android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.obrovel.bbs_android.R;
import cn.obrovel.android.constant.async.ImageAsyncTask;
import cn.obrovel.android.constant.callback.ImageAsyncTaskCallback;
import cn.obrovel.android.constant.utils.UnitUtil;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShouzuoView1 extends LinearLayout{
	private int bgMargin;
	private int svMargin;
	private int height;
	private int width;
	
	public ShouzuoView1(Context context, JSONArray array, Handler handler, int page) {
		super(context);
		init(array, page);
	}
	
	private void init(JSONArray array, int page){
		setDrawingCacheEnabled(true);
		
		//设置全屏
		height = (UnitUtil.getScreenHeight(getContext())-UnitUtil.dpToPx(getContext(), 55+14))/3;
		width = UnitUtil.getScreenWidth(getContext())/3;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		this.setLayoutParams(params);
		
		//最外层背景
		RelativeLayout rbg = new RelativeLayout(getContext());
		LinearLayout.LayoutParams rbgparams = new LinearLayout.LayoutParams(width, height);
		rbg.setLayoutParams(rbgparams);
		this.addView(rbg);
		
		//加边框背景
		LinearLayout bg = new LinearLayout(getContext());
		bgMargin = UnitUtil.dpToPx(getContext(), 10);
		// Insets the border background by bgMargin on every side, as in the full card.
		RelativeLayout.LayoutParams bgparams = new RelativeLayout.LayoutParams(width - bgMargin*2, height - bgMargin*2);
		bgparams.topMargin = bgMargin;
		bgparams.leftMargin = bgMargin;
		bg.setLayoutParams(bgparams);
		bg.setBackgroundResource(R.drawable.shouzuo_bg);
		rbg.addView(bg);
		
		//步骤
		LinearLayout pagebg = new LinearLayout(getContext());
		RelativeLayout.LayoutParams pagebgparams = new RelativeLayout.LayoutParams(UnitUtil.dpToPx(getContext(), 30), UnitUtil.dpToPx(getContext(), 18));
		pagebgparams.leftMargin = UnitUtil.dpToPx(getContext(), 8);
		pagebgparams.topMargin =  UnitUtil.dpToPx(getContext(), 15);
		pagebg.setLayoutParams(pagebgparams);
		pagebg.setGravity(Gravity.CENTER);
		pagebg.setBackgroundResource(R.drawable.sv_page_bg);
		rbg.addView(pagebg);
		
		TextView pagetv = new TextView(getContext());
		LinearLayout.LayoutParams pagetvparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pagetvparams.bottomMargin =  UnitUtil.dpToPx(getContext(), 1);
		pagetvparams.rightMargin =  UnitUtil.dpToPx(getContext(), 2);
		pagetv.setLayoutParams(pagetvparams);
		pagetv.setText("步骤"+page);
		pagetv.setTextColor(Color.WHITE);
		pagetv.setTextSize(8);
		pagebg.addView(pagetv);
		
		
		//内容区
		LinearLayout sv = new LinearLayout(getContext());
		svMargin = UnitUtil.dpToPx(getContext(), 4);
		// Inner area inside bg, narrowed by svMargin on each side; the image width below uses the
		// same sum.
		LinearLayout.LayoutParams svparams = new LinearLayout.LayoutParams(width-bgMargin*2-svMargin*2, height-bgMargin*2-svMargin*2);
		svparams.topMargin = svMargin;
		svparams.leftMargin = svMargin;
		sv.setLayoutParams(svparams);
		bg.addView(sv);
		
		LinearLayout content = new LinearLayout(getContext());
		LinearLayout.LayoutParams contentparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		content.setOrientation(VERTICAL);
		content.setLayoutParams(contentparams);
		
		for(int h=0;h<array.length();h++){
			JSONObject jsonObject = array.optJSONObject(h);
			// Only the first type "1" item is loaded, because of the break below; later images
			// never appear.
			if("1".equals(jsonObject.optString("type"))){
				final ImageView iv = new ImageView(getContext());
				content.addView(iv);
				ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {
					@Override
					public void imageAsyncTaskFinish(String tag, Bitmap bitmap) {
						if(bitmap != null){
							// With width 360, bgMargin 30 px and svMargin 12 px, ivwidth is
							// 360-60-24 = 276, so a 400x300 bitmap becomes 276x207.
							int ivwidth = width - bgMargin*2 - svMargin*2;
							int ivheight = bitmap.getHeight()*ivwidth/bitmap.getWidth();
							LinearLayout.LayoutParams ivparams = new LinearLayout.LayoutParams(ivwidth, ivheight);
							iv.setLayoutParams(ivparams);
							
							iv.setScaleType(ImageView.ScaleType.FIT_XY);
							iv.setImageBitmap(bitmap);
						}
					}},
				jsonObject.optString("value"),
				UnitUtil.getScreenWidth(getContext())/4,
				UUID.randomUUID().toString());
				break;
			}
		}
		// This second pass adds the text items, so the image is always placed above the text even
		// if text came first in the array.
		for(int h=0;h<array.length();h++){
			JSONObject jsonObject = array.optJSONObject(h);
			if(!"1".equals(jsonObject.optString("type"))){
				TextView tv = new TextView(getContext());
				tv.setText(jsonObject.optString("value"));
				tv.setTextColor(0xdd000000);
				tv.setTextSize(10);
				content.addView(tv);
			}
		}
		// The inner area is a plain LinearLayout of fixed size, so content taller than it cannot
		// be scrolled.
		sv.addView(content);
	}
}
