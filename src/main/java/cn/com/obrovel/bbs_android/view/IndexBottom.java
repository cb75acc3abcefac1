/*
 * Builds the bottom navigation bar for the activity that hosts it: index, bbs, my, message and
 * more tabs, plus an unread-count badge. For each tab except "my", init compares the host
 * activity's class name with the tab's target screen. On a match the icon switches to its
 * highlighted "_2" drawable and gets no click handler; otherwise a tap starts the target activity
 * and tries a slide transition. The message and my tabs first check Login.user. When no user is
 * logged in, they store the navigation in the static Login.onLoginCompleteListener and open Login
 * instead. The badge shows RoundNotice.message plus RoundNotice.notice and is recomputed whenever
 * a Constant.NOTICE_CHANGE broadcast reaches the receiver registered on the activity.
 */
package cn.com.obrovel.bbs_android.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.obrovel.bbs_android.ColumnList;
import cn.com.obrovel.bbs_android.Home;
import cn.com.obrovel.bbs_android.HotPostsList;
import cn.com.obrovel.bbs_android.Index;
import cn.com.obrovel.bbs_android.Login;
import cn.com.obrovel.bbs_android.Notice;
import cn.com.obrovel.bbs_android.R;
import cn.com.obrovel.bbs_android.Setting;
import cn.com.obrovel.bbs_android.listener.OnLoginCompleteListener;
import cn.com.obrovel.bbs_android.util.Constant;
import cn.com.obrovel.bbs_android.util.RoundNotice;
import cn.obrovel.android.constant.utils.JumpAnimation;

public class IndexBottom extends LinearLayout{
	
	private TextView messasgeCount;
	private LinearLayout messasgeCountLayout;
	private View view;
	/**
	 * Host activity, used both to choose the highlighted tab and to register the broadcast
	 * receiver.
	 */
	private Activity activity;
	
	public IndexBottom(Activity activity) {
		super(activity);
		this.activity=activity;
		init();
		
	}

	private void init(){
		view=LayoutInflater.from(this.getContext()).inflate(R.layout.app_bottom, null);
		ImageView index=(ImageView)view.findViewById(R.id.index);
		ImageView bbs=(ImageView)view.findViewById(R.id.bbs);
		ImageView my=(ImageView)view.findViewById(R.id.my);
		ImageView message=(ImageView)view.findViewById(R.id.message);
		ImageView more=(ImageView)view.findViewById(R.id.more);
		messasgeCount=(TextView)view.findViewById(R.id.bottom_messasge_count);
		messasgeCountLayout=(LinearLayout)view.findViewById(R.id.bottom_messasge_count_layout);
		
		// Comparing class names matches only that exact class, not a subclass of it.
		if(activity.getClass().getName().equals(Index.class.getName())){
			index.setImageResource(R.drawable.index_2);
		}else{
			index.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getContext(), Index.class);
					getContext().startActivity(intent);
					// The transition runs only when the context is an Activity, and any exception
					// from it is swallowed; startActivity has already been called by then.
					try {
						if(getContext() instanceof Activity){
							JumpAnimation.animation02((Activity)getContext(), R.anim.push_left_in02, R.anim.push_left_out02);
						}
					} catch (Exception e) {
					}
				}
			});
		}
		// Both the hot-posts list and the column list count as the bbs tab.
		if(activity.getClass().getName().equals(HotPostsList.class.getName()) || activity.getClass().getName().equals(ColumnList.class.getName())){
			bbs.setImageResource(R.drawable.bbs_2);
		}else{
			bbs.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getContext(), HotPostsList.class);
					getContext().startActivity(intent);
					try {
						if(getContext() instanceof Activity){
							JumpAnimation.animation02((Activity)getContext(), R.anim.push_left_in02, R.anim.push_left_out02);
						}
					} catch (Exception e) {
					}
				}
			});
		}
		if(activity.getClass().getName().equals(Notice.class.getName())){
			message.setImageResource(R.drawable.message_2);
		}else{
			message.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a logged-in user, the Notice screen is opened from the callback
					// stored on Login rather than directly. That callback has no transition
					// animation.
					if(Login.user==null){
						Login.onLoginCompleteListener=new OnLoginCompleteListener() {
							@Override
							public void onComplete() {
								Intent intent=new Intent(getContext(), Notice.class);
								getContext().startActivity(intent);
							}
						}; 
						Intent intent =new Intent(getContext(), Login.class);
						getContext().startActivity(intent);
					}else{
						Intent intent=new Intent(getContext(), Notice.class);
						getContext().startActivity(intent);
						try {
							if(getContext() instanceof Activity){
								JumpAnimation.animation02((Activity)getContext(), R.anim.push_left_in02, R.anim.push_left_out02);
							}
						} catch (Exception e) {
						}
					}
				}
			});
		}
		if(activity.getClass().getName().equals(Setting.class.getName())){
			more.setImageResource(R.drawable.more_2);
		}else{
			more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getContext(),Setting.class);
					getContext().startActivity(intent);
					try {
						if(getContext() instanceof Activity){
							JumpAnimation.animation02((Activity)getContext(), R.anim.push_left_in02, R.anim.push_left_out02);
						}
					} catch (Exception e) {
					}
				}
			});
		}
		
		// The my tab has no class-name check; a screen that should show it highlighted calls isMy
		// after construction.
		my.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Login.user==null){
					Login.onLoginCompleteListener=new OnLoginCompleteListener() {
						@Override
						public void onComplete() {
							Intent intent=new Intent(getContext(), Home.class);
							// Login.user is read when the callback runs, so the uid is that of the
							// user who just logged in.
							intent.putExtra("param_name_uid", Login.user.getUid());
							getContext().startActivity(intent);
						}
					}; 
					Intent intent =new Intent(getContext(), Login.class);
					getContext().startActivity(intent);
				}else{
					Intent intent=new Intent(getContext(), Home.class);
					intent.putExtra("param_name_uid", Login.user.getUid());
					getContext().startActivity(intent);
					try {
						if(getContext() instanceof Activity){
							JumpAnimation.animation02((Activity)getContext(), R.anim.push_left_in02, R.anim.push_left_out02);
						}
					} catch (Exception e) {
					}
				}
			}
		});
		
		
		// Filled once before any broadcast arrives, so the badge is correct as soon as the bar
		// appears.
		setMessageCount();
		
		addView(view);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.NOTICE_CHANGE);
		// Any NOTICE_CHANGE broadcast recomputes the badge from the current RoundNotice counters.
		BroadcastReceiver mBroadReceiver = new BroadcastReceiver(){  
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals(Constant.NOTICE_CHANGE)){
					setMessageCount();
				} 
			}  
		};
		activity.registerReceiver(mBroadReceiver, intentFilter);
		
	}
	
	/**
	 * Example: 7 messages plus 5 notices give 12, which uses the wider count_bg_02 background and
	 * shows "12". A total of 150 is capped at "99". A total of zero or less hides the badge but
	 * keeps its space, because INVISIBLE is used rather than GONE.
	 */
	private void setMessageCount(){
		int mc = RoundNotice.message + RoundNotice.notice;
		if(mc > 0 ){
			if(mc > 99){
				mc = 99;
			}
			if(mc > 9){
				messasgeCountLayout.setBackgroundResource(R.drawable.count_bg_02);
			}else{
				messasgeCountLayout.setBackgroundResource(R.drawable.count_bg_01);
			}
			messasgeCount.setText(mc+"");
			messasgeCountLayout.setVisibility(View.VISIBLE);
		}else{
			messasgeCountLayout.setVisibility(View.INVISIBLE);
			messasgeCount.setText("");
		}
	}
	
	
	/**
	 * Highlights the my tab and replaces its listener with one that does nothing, so tapping it on
	 * its own screen has no effect.
	 */
	public void isMy(){
		ImageView my=(ImageView)view.findViewById(R.id.my);
		my.setImageResource(R.drawable.my_2);
		my.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

}
