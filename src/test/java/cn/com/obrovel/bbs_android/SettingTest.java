/*
 * Checks that Setting's toggles persist and change what other screens load, and that the version
 * check compares against the server's version and downloads the package. setUp turns both toggles
 * on and logs out, so each test starts from the same state. The server's versionCode and
 * versionName decide which dialog appears, and the downloaded APK is compared byte for byte.
 */
package cn.com.obrovel.bbs_android;

import static cn.com.obrovel.bbs_android.ForumTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.com.obrovel.bbs_android.util.Constant;
import cn.com.obrovel.bbs_android.util.StatusUtil;
import cn.com.obrovel.bbs_android.view.NoWiFi_Block;
import cn.obrovel.android.constant.view.ListDataView;
import forum.ForumServer;

/** The settings screen, its toggles and the version check. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	private ForumServer server;

	@Before
	public void setUp() {
		server = ForumTestSupport.reset();
		new File(Constant.APP_DIR).mkdirs();
		Login.user = null;
		StatusUtil.setFlowRate("true");
		StatusUtil.setPostReplay("true");
	}

	@Test
	public void toggleSurvivesReopeningAndCheckVersionOffersANewerPackage() throws Exception {
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		setting.findViewById(R.id.setting_post_replay).performClick();
		setting.finish();
		ReflectionHelpers.setStaticField(StatusUtil.class, "postReplay", null); // read again from its file
		// Only the drawable of this reopened screen shows whether the off state reached disk.
		setting = Robolectric.buildActivity(Setting.class).setup().get();
		ImageView replay = (ImageView) setting.findViewById(R.id.setting_post_replay);
		assertEquals(R.drawable.setting_off, shadowOf(replay.getDrawable()).getCreatedFromResId());
		assertEquals("V1.0", ((TextView) setting.findViewById(R.id.setting_version)).getText().toString());

		// The server still reports the app's own version here, so the check finds nothing newer.
		setting.findViewById(R.id.setting_check_version).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("当前已是最新版本！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		server.versionCode = 2;
		server.versionName = "2.0";
		// Clearing the recorded dialog makes the wait below see only the new one, not the earlier
		// up-to-date message.
		ShadowAlertDialog.reset();
		setting.findViewById(R.id.setting_check_version).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本 2.0", shadowOf(offer).getMessage());
		File apk = new File(Constant.APP_DOWNLOAD_DIR, "bbs_android.apk");
		// Deleted first, so reading it below proves this download wrote it.
		apk.delete();
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ("已下载到 " + apk.getPath()).equals(ShadowToast.getTextOfLatestToast()));
		assertArrayEquals(server.files.get(ForumServer.APK).data, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void dataSavingToggleSwitchesListRowsAndThreadPageType() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is set disconnected before any screen opens, so every screen below sees no Wi-Fi.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, false));
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		String tid = server.topics.get(0).tid;
		// setUp leaves data saving on, so the first tap turns it off (ordinary rows, type=big) and
		// the second turns it back on (NoWiFi_Block rows, type=small); fresh list and thread
		// screens are built each round so they read the current value.
		for (String type : new String[] { "big", "small" }) {
			setting.findViewById(R.id.setting_flow_rate).performClick();
			ListDataView list = (ListDataView) Robolectric.buildActivity(HotPostsList.class).setup().get()
					.findViewById(R.id.posts_list_view);
			waitFor(() -> list.getAdapter().getCount() > 0);
			assertEquals(type.equals("small"), list.getAdapter().getView(0, null, list) instanceof NoWiFi_Block);
			DetailPosts thread = Robolectric.buildActivity(DetailPosts.class,
					new Intent().putExtra("detail_posts_id", tid)).setup().get();
			WebView page = (WebView) thread.findViewById(R.id.detailposts_webview);
			assertTrue(shadowOf(page).getLastLoadedUrl().contains("&type=" + type + "&"));
		}
	}
}
