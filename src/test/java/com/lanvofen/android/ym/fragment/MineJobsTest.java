package com.lanvofen.android.ym.fragment;

import static com.lanvofen.android.ym.fragment.MainSteps.boundDevice;
import static com.lanvofen.android.ym.fragment.MainSteps.clearStarted;
import static com.lanvofen.android.ym.fragment.MainSteps.loginToMain;
import static com.lanvofen.android.ym.fragment.MainSteps.newUser;
import static com.lanvofen.android.ym.fragment.MainSteps.opened;
import static com.lanvofen.android.ym.fragment.MainSteps.toast;
import static com.lanvofen.android.ym.fragment.MainSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.quavator.App;
import com.lanvofen.android.ym.activity.FeedbackActivity;
import com.lanvofen.android.ym.activity.MainActivity;
import com.lanvofen.android.ym.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandIns;
import standin.backend.BackendServer;
import testsupport.HostedApp;

/** J14 mine page, J33 what is fetched after login and where it is used. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApp.class)
public class MineJobsTest extends MainScreenCase {
	@Test
	public void minePageShowsProfileVersionBadgeMenuPagesAndFeedback() {
		BackendServer.User user = newUser();
		user.nickName = "老王";
		boundDevice(user, "00:11:22:33:44:14");
		main = loginToMain(user);
		MainActivity a = main.get();
		a.findViewById(R.id.tab_mine_rl).performClick();
		MainSteps.settle(100);

		assertEquals("老王", ((TextView) a.findViewById(R.id.nick_name_tv)).getText().toString());
		assertEquals(user.phone, ((TextView) a.findViewById(R.id.number_tv)).getText().toString());
		assertEquals("救援卫士", ((TextView) a.findViewById(R.id.con_device_name)).getText().toString());
		final TextView version = (TextView) a.findViewById(R.id.version_tv);
		assertEquals("V1.0", version.getText().toString());
		// the server has a newer version: a badge beside the version
		waitFor("update badge", () -> version.getCompoundDrawables()[2] != null);

		// menu pages open in the web view at the addresses the server gave
		waitFor("menu pages", () -> App.self().getMenuConf("jjx").startsWith(StandIns.backend().getBaseUrl()));
		clearStarted(a);
		a.findViewById(R.id.about_us_rl).performClick();
		WebViewActivity web = opened(a, WebViewActivity.class);
		assertEquals(a.getString(R.string.about_i_jiujia), ((TextView) web.findViewById(R.id.title_tv)).getText().toString());
		assertEquals(StandIns.backend().getBaseUrl() + "page/jjx.html", shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

		// feedback: an empty text is refused
		a.findViewById(R.id.feedback_rl).performClick();
		FeedbackActivity feedback = opened(a, FeedbackActivity.class);
		feedback.findViewById(R.id.feedback_submit_btn).performClick();
		assertEquals(a.getString(R.string.feedback_empty), toast());
		assertFalse(feedback.isFinishing());
		((EditText) feedback.findViewById(R.id.feedback_et)).setText("希望增加夜间模式");
		feedback.findViewById(R.id.feedback_submit_btn).performClick();
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void afterLoginTheServersMenuPagesRescueNumbersAndBluetoothSettingsAreUsed() {
		BackendServer.User user = newUser();
		boundDevice(user, "00:11:22:33:44:33");
		main = loginToMain(user);
		MainActivity a = main.get();
		final String base = StandIns.backend().getBaseUrl();
		waitFor("menu pages", () -> (base + "page/fftk.html").equals(App.self().getMenuConf("fftk")));
		waitFor("rescue types", () -> "4008001001".equals(App.self().getResucePhone("ecall"))
				&& "1".equals(App.self().getResuceId("ecall")));
		waitFor("bluetooth settings", () -> App.self().getBtSettingBeanList() != null
				&& App.self().getBtSettingBeanList().size() == 3);

		// the terms page of the mine tab is the server's
		a.findViewById(R.id.tab_mine_rl).performClick();
		MainSteps.settle(100);
		clearStarted(a);
		a.findViewById(R.id.service_terms_rl).performClick();
		WebViewActivity web = opened(a, WebViewActivity.class);
		assertEquals(base + "page/fftk.html", shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

		// a dropped sensor link is retried at the server's interval, and warned of in its words
		HomeFragment home = null;
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof HomeFragment) {
				home = (HomeFragment) f;
			}
		}
		a.sendBroadcast(new Intent("com.lanvofen.ym.bt.disconnect").putExtra("ErrorCode", 0));
		MainSteps.settle(100);
		assertEquals(60 * 1000, home.dalyTime);
		assertEquals(3, home.firstConnectCount);
		assertEquals("救援卫士已断开，请检查蓝牙连接", home.toastMsg);
		assertEquals("救援卫士电量低，请及时充电", home.dialogMsg);
	}
}
