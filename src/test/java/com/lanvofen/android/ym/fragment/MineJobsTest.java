/*
 * Covers the mine tab and the configuration fetched after login. One test checks the profile line,
 * the version with its update badge, and a menu page opened in the web view. It also checks
 * feedback, which is refused when empty, kept on screen while the backend is unreachable, and
 * stored with the user id once sent. The other test waits for the server's menu pages, rescue
 * numbers and Bluetooth settings. It then lets a switched-off sensor fail to connect, counting the
 * failures through the disconnect broadcasts that failedConnects tallies.
 */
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

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.google.gson.JsonObject;
import com.lanvofen.android.quavator.App;
import com.lanvofen.android.ym.activity.FeedbackActivity;
import com.lanvofen.android.ym.activity.MainActivity;
import com.lanvofen.android.ym.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.UUID;

import standin.StandIns;
import standin.backend.BackendServer;
import testsupport.HostedApp;

/** Mine page, what is fetched after login and where it is used. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApp.class)
public class MineJobsTest extends MainScreenCase {
	@Test
	public void minePageShowsProfileVersionBadgeMenuPagesAndFeedback() {
		BackendServer.User user = newUser();
		// The nickname is set on the server user before login, so the mine page must show it.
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
		// This is the app's own version. The backend's newer one shows as a drawable on the right,
		// which is index 2 of the compound drawables.
		assertEquals("V1.0", version.getText().toString());
		// the server has a newer version: a badge beside the version
		waitFor("update badge", () -> version.getCompoundDrawables()[2] != null);

		// menu pages open in the web view at the addresses the server gave
		waitFor("menu pages", () -> App.self().getMenuConf("jjx").startsWith(StandIns.backend().getBaseUrl()));
		// Older started screens are dropped so opened() picks up the about page.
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
		// while the server can't be reached the text stays on the screen
		EditText text = (EditText) feedback.findViewById(R.id.feedback_et);
		text.setText("希望增加夜间模式");
		// The backend address is switched to a closed local port. The finally block restores it
		// even if the wait fails, so later requests reach the server again.
		String server = System.getProperty(StandIns.BACKEND_URL_PROPERTY);
		System.setProperty(StandIns.BACKEND_URL_PROPERTY, "http://127.0.0.1:1/");
		try {
			feedback.findViewById(R.id.feedback_submit_btn).performClick();
			waitFor("send failure", () -> a.getString(R.string.send_fail).equals(toast()));
		} finally {
			System.setProperty(StandIns.BACKEND_URL_PROPERTY, server);
		}
		// After the failure the screen stays open with the typed text intact, so the user can send
		// it again.
		assertFalse(feedback.isFinishing());
		assertEquals("希望增加夜间模式", text.getText().toString());
		// then it reaches the server, which keeps it with the user's id
		feedback.findViewById(R.id.feedback_submit_btn).performClick();
		waitFor("thanks", feedback::isFinishing);
		assertEquals(a.getString(R.string.feedback_thanks), toast());
		boolean kept = false;
		// Scans a copy of the report list, so reports added meanwhile don't disturb the loop. kept
		// becomes true if any report matches the type, the user id and the text.
		for (JsonObject r : new ArrayList<JsonObject>(StandIns.backend().reports)) {
			kept |= "user/feedback".equals(r.get("report").getAsString())
					&& String.valueOf(user.id).equals(r.get("userId").getAsString())
					&& "希望增加夜间模式".equals(r.get("content").getAsString());
		}
		assertTrue(kept);
	}

	/**
	 * Counts disconnect broadcasts whose ErrorCode is 0; a broadcast without the extra reads as -1
	 * and isn't counted.
	 */
	private int failedConnects() {
		int n = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			n += "com.lanvofen.ym.bt.disconnect".equals(i.getAction()) && i.getIntExtra("ErrorCode", -1) == 0 ? 1 : 0;
		}
		return n;
	}

	@Test
	public void afterLoginTheServersMenuPagesRescueNumbersAndBluetoothSettingsAreUsed() throws Exception {
		BackendServer.User user = newUser();
		boundDevice(user, "00:11:22:33:44:33");
		ShadowBluetoothDevice.reset(); // the sensor is off: its socket is closed and won't connect
		BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:33")
				.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
		main = loginToMain(user);
		MainActivity a = main.get();
		final String base = StandIns.backend().getBaseUrl();
		// These three waits confirm that each post-login fetch has arrived: the terms page
		// address, the ecall number and id, and three Bluetooth settings.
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

		// the sensor doesn't answer: the home screen retries at the server's interval, tells the
		// user after the server's first count of failures and gives up after its second
		for (int n = Math.max(1, failedConnects()); n <= 11; n++) {
			// n starts at the failures already seen, at least 1. For each n, up to three rounds of
			// 30 s plus a settle move the clock until failure n appears. The equality check then
			// shows that no round produced two failures.
			for (int tries = 0; tries < 3 && failedConnects() < n; tries++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
				MainSteps.settle(200);
			}
			assertEquals(n, failedConnects());
			// The failure toast has shown once the count reaches 3, and not before.
			assertEquals(n >= 3, ShadowToast.showedToast("救援卫士连接失败，请检查设备是否开启"));
		}
		// After the 11th failure a dialog asks whether to reconnect.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("救援卫士多次连接失败，是否重新连接？",
				((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString());
		// Another 90 s on the clock brings no further attempt, so the count stays at 11.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
		MainSteps.settle(200);
		assertEquals(11, failedConnects());
	}
}
