/*
 * Home screen. It adds the tab bar, requests the index data under key "index" and handles the
 * answer itself as its JsonDataAsyncTaskCallback, filling the notice bar and rebuilding the card
 * strip. It also creates the download folder and starts RoundNotice. Only when started by
 * ACTION_MAIN does it report the run to HersAgent, with an initial report the first time the
 * "first_run" preference is unset. Cards respond through cardTouch, and the arrow buttons scroll
 * the strip by one card.
 */
package cn.com.obrovel.bbs_android;

import java.io.File;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.com.obrovel.bbs_android.util.Constant;
import cn.com.obrovel.bbs_android.util.RoundNotice;
import cn.com.obrovel.bbs_android.view.IndexBottom;
import cn.com.obrovel.bbs_android.view.IndexImage;
import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.obrovel.android.constant.utils.HersAgent;
import cn.obrovel.android.constant.utils.UnitUtil;

/**
 * 首页: the home tab and the app's launcher. Shows the announcement and the strip of slide cards
 * (mod=index); a tap on a card opens it, a drag or the arrows move the strip. It starts the unread
 * poll, and started from the launcher it reports the run (the first run once more as initial).
 */
public class Index extends BaseActivity implements JsonDataAsyncTaskCallback {

	/**
	 * Source tag sent with both HersAgent reports.
	 */
	private static final String SOURCE = "forum";

	private LinearLayout images;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);
		images = (LinearLayout) findViewById(R.id.index_images);
		((LinearLayout) findViewById(R.id.index_buttom)).addView(new IndexBottom(this));
		findViewById(R.id.index_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				move(-1);
			}
		});
		findViewById(R.id.index_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				move(1);
			}
		});
		JsonDataAsyncTask.getInstance().get(this, "http://bbs.forum.example/mobile_forum.php?mod=index", null, "index");

		// The app's folders (settings, tokens, pictures, downloads) under external storage.
		new File(Constant.IMAGE_DOWN_DIR).mkdirs();
		RoundNotice.start(this);
		// Only a start with ACTION_MAIN counts as a run; opening Index through any other intent is
		// not reported.
		if (Intent.ACTION_MAIN.equals(getIntent().getAction())) {
			SharedPreferences preferences = getSharedPreferences("index", MODE_PRIVATE);
			if (preferences.getBoolean("first_run", true)) {
				HersAgent.onInitial(this, "1", SOURCE);
				// commit writes at once, so a later launch finds the flag false and skips
				// onInitial.
				preferences.edit().putBoolean("first_run", false).commit();
			}
			HersAgent.onRun(this, "1", SOURCE);
		}
	}

	/** Scrolls the strip by one card to the left (-1) or right (1). */
	private void move(int direction) {
		// Before the answer arrives the strip has no cards and the arrows do nothing.
		if (images.getChildCount() > 0) {
			// One step is the first card's width plus 8dp: a 300px card at 3x density gives 300 +
			// 24 = 324px.
			int step = images.getChildAt(0).getWidth() + UnitUtil.dpToPx(this, 8);
			((HorizontalScrollView) images.getParent()).smoothScrollBy(direction * step, 0);
		}
	}

	@Override
	public void jsonDataAsyncTaskFinish(String content, String key) {
		// A parse error leaves what is already shown; cards added before the failing entry stay.
		try {
			JSONObject jsonObject = new JSONObject(content);
			String notice = jsonObject.optString("notice");
			((TextView) findViewById(R.id.index_notice_text)).setText(notice);
			// A missing or empty notice hides the bar, since optString returns "" for absent keys.
			findViewById(R.id.index_notice).setVisibility("".equals(notice) ? View.GONE : View.VISIBLE);
			JSONArray array = jsonObject.getJSONArray("images");
			// Cleared first, so a second answer replaces the cards instead of adding to them.
			images.removeAllViews();
			for (int i = 0; i < array.length(); i++) {
				// optString gives "" for missing id, title and post, while isNull turns a missing
				// or JSON null image or url into Java null.
				JSONObject o = array.getJSONObject(i);
				// IndexImage needs a non-null post; a null url or image leaves the card inert or empty.
				IndexImage card = new IndexImage(this, i > 0, o.isNull("image") ? null : o.getString("image"),
						o.optString("id"), o.optString("title"), o.isNull("url") ? null : o.getString("url"),
						o.optString("post"));
				card.setOnTouchListener(cardTouch);
				images.addView(card);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Presses the card on down and clicks it on up. A drag is taken over by the strip's
	 * HorizontalScrollView, which moves and hands the card a cancel instead of the up.
	 */
	private View.OnTouchListener cardTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			IndexImage card = (IndexImage) v;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				card.down();
				break;
			case MotionEvent.ACTION_UP:
				card.up();
				card.click();
				break;
			case MotionEvent.ACTION_CANCEL:
				card.up();
				break;
			}
			// Returning true claims the whole gesture, so after DOWN the card also receives the UP
			// or CANCEL.
			return true;
		}
	};
}
