/*
 * Builds a full-page card for one numbered step: an outer RelativeLayout holds a bordered
 * background inset by 12 dp and a step badge reading "步骤" plus the page number. Inside the border,
 * a ScrollView lists the JSON array items in order, loading type "1" items as images from their
 * "value" URL and showing all others as text. Touch listeners on both the scroll area and the card
 * watch each gesture and, on release, send message 2 or 3 to the handler for a horizontal swipe.
 * Both listeners share the start and end coordinate fields.
 */
package cn.com.obrovel.bbs_android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.obrovel.bbs_android.R;
import cn.obrovel.android.constant.async.ImageAsyncTask;
import cn.obrovel.android.constant.callback.ImageAsyncTaskCallback;
import cn.obrovel.android.constant.utils.UnitUtil;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShouzuoView extends LinearLayout{
	private int bgMargin;
	private int svMargin;
	private int height;
	/**
	 * Written by both touch listeners; a release is compared with whichever listener last recorded
	 * a down.
	 */
	private float startX,startY,endX,endY;
	private Handler handler;
	
	public ShouzuoView(Context context, JSONArray array, Handler handler, int page) {
		super(context);
		this.handler = handler;
		init(array, page);
	}
	
	private void init(JSONArray array, int page){
		setDrawingCacheEnabled(true);
		
		//设置全屏
		height = UnitUtil.getScreenHeight(getContext())-UnitUtil.dpToPx(getContext(), 55+14);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UnitUtil.getScreenWidth(getContext()), height);
		this.setLayoutParams(params);
		
		//最外层背景
		RelativeLayout rbg = new RelativeLayout(getContext());
		LinearLayout.LayoutParams rbgparams = new LinearLayout.LayoutParams(UnitUtil.getScreenWidth(getContext()), height);
		rbg.setLayoutParams(rbgparams);
		this.addView(rbg);
		
		//加边框背景
		LinearLayout bg = new LinearLayout(getContext());
		bgMargin = UnitUtil.dpToPx(getContext(), 12);
		// Insets the border background by bgMargin on every side: width and height each lose
		// 2*bgMargin, and the top and left margins place it.
		RelativeLayout.LayoutParams bgparams = new RelativeLayout.LayoutParams(UnitUtil.getScreenWidth(getContext()) - bgMargin*2, height - bgMargin*2);
		bgparams.topMargin = bgMargin;
		bgparams.leftMargin = bgMargin;
		bg.setLayoutParams(bgparams);
		bg.setBackgroundResource(R.drawable.shouzuo_bg);
		rbg.addView(bg);
		
		//步骤
		LinearLayout pagebg = new LinearLayout(getContext());
		// As a second child of rbg, the badge overlaps the top-left corner of the border
		// background.
		RelativeLayout.LayoutParams pagebgparams = new RelativeLayout.LayoutParams(UnitUtil.dpToPx(getContext(), 52), UnitUtil.dpToPx(getContext(), 36));
		pagebgparams.leftMargin = UnitUtil.dpToPx(getContext(), 7);
		pagebgparams.topMargin =  UnitUtil.dpToPx(getContext(), 28);
		pagebg.setLayoutParams(pagebgparams);
		pagebg.setGravity(Gravity.CENTER);
		pagebg.setBackgroundResource(R.drawable.sv_page_bg);
		rbg.addView(pagebg);
		
		TextView pagetv = new TextView(getContext());
		LinearLayout.LayoutParams pagetvparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pagetvparams.bottomMargin =  UnitUtil.dpToPx(getContext(), 2);
		pagetvparams.rightMargin =  UnitUtil.dpToPx(getContext(), 2);
		pagetv.setLayoutParams(pagetvparams);
		pagetv.setText("步骤"+page);
		pagetv.setTextColor(Color.WHITE);
		pagetv.setTextSize(14);
		pagebg.addView(pagetv);
		
		
		//滚动区
		ScrollView sv = new ScrollView(getContext());
		svMargin = UnitUtil.dpToPx(getContext(), 8);
		// Fits inside bg with svMargin on each side, so its width is screen width minus 2*bgMargin
		// minus 2*svMargin; the image width below uses the same sum.
		LinearLayout.LayoutParams svparams = new LinearLayout.LayoutParams(UnitUtil.getScreenWidth(getContext())-bgMargin*2-svMargin*2, height-bgMargin*2-svMargin*2);
		svparams.topMargin = svMargin;
		svparams.leftMargin = svMargin;
		sv.setLayoutParams(svparams);
		bg.addView(sv);
		
		//滚动区内容
		LinearLayout content = new LinearLayout(getContext());
		LinearLayout.LayoutParams contentparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		content.setOrientation(VERTICAL);
		content.setLayoutParams(contentparams);
		for(int h=0;h<array.length();h++){
			JSONObject jsonObject = array.optJSONObject(h);
			if("1".equals(jsonObject.optString("type"))){
				final ImageView iv = new ImageView(getContext());
				// Added before loading, so the image keeps its place among the text items even
				// when its bitmap arrives later.
				content.addView(iv);
				ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {
					@Override
					public void imageAsyncTaskFinish(String tag, Bitmap bitmap) {
						if(bitmap != null){
							int ivwidth = UnitUtil.getScreenWidth(getContext()) - bgMargin*2 - svMargin*2;
							// Scales to the full content width and keeps the aspect ratio: a
							// 400x300 bitmap at ivwidth 1000 gives 300*1000/400 = 750.
							int ivheight = bitmap.getHeight()*ivwidth/bitmap.getWidth();
							LinearLayout.LayoutParams ivparams = new LinearLayout.LayoutParams(ivwidth, ivheight);
							iv.setLayoutParams(ivparams);
							
							iv.setScaleType(ImageView.ScaleType.FIT_XY);
							iv.setImageBitmap(bitmap);
						}
					}},
				jsonObject.optString("value"),
				UUID.randomUUID().toString());
			} else{
				TextView tv = new TextView(getContext());
				tv.setText(jsonObject.optString("value"));
				// Black with alpha 0xdd.
				tv.setTextColor(0xdd000000);
				tv.setTextSize(16);
				content.addView(tv);
			}
		}
		sv.addView(content);
		
		// Returning v.onTouchEvent lets the scroll view keep scrolling while this listener only
		// watches coordinates.
		sv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					startX = event.getRawX();
					startY = event.getRawY();
				} else if(event.getAction() == MotionEvent.ACTION_MOVE){
					endX = event.getRawX();
					endY = event.getRawY();
				} else{
					endX = event.getRawX();
					endY = event.getRawY();
					
					if(Math.abs(endX-startX) > Math.abs(endY-startY)){
				    	int what = 3;
				    	if(endX-startX>0){
				    		what = 2;
				    	}
				    	
				    	handler.sendEmptyMessage(what);
					}
				}
				
				return v.onTouchEvent(event);
			}
		});
		
		// Applies the same swipe detection to touches on the card outside the scroll area.
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					startX = event.getRawX();
					startY = event.getRawY();
				} else if(event.getAction() == MotionEvent.ACTION_MOVE){
					endX = event.getRawX();
					endY = event.getRawY();
				} else{
					endX = event.getRawX();
					endY = event.getRawY();
					
					if(Math.abs(endX-startX) > Math.abs(endY-startY)){
				    	int what = 3;
				    	if(endX-startX>0){
				    		what = 2;
				    	}
				    	
				    	handler.sendEmptyMessage(what);
					}
				}
				
				return v.onTouchEvent(event);
			}
		});
	}
}
