/*
 * Five guide pages are stacked in one layout. Each page's tap handler hides that page and shows
 * the next one, and the handler on the last page finishes the screen.
 */
package cn.com.obrovel.bbs_android;

import android.os.Bundle;
import android.view.View;

/**
 * 帮助: the five guide pages in order; a tap shows the next, and the last one closes the screen.
 */
public class Help extends BaseActivity {

	private static final int[] PAGES = { R.id.help_yindao_01, R.id.help_yindao_02, R.id.help_yindao_03,
			R.id.help_yindao_04, R.id.help_yindao_05 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		for (int i = 0; i < PAGES.length; i++) {
			// Captured per page as the index of the page this tap reveals; for the fifth page it
			// equals PAGES.length, meaning there is no next page.
			final int next = i + 1;
			findViewById(PAGES[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (next == PAGES.length) {
						finish();
						return;
					}
					v.setVisibility(View.GONE);
					findViewById(PAGES[next]).setVisibility(View.VISIBLE);
				}
			});
		}
	}
}
