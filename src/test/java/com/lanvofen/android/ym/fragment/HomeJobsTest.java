/*
 * Exercises the home tab after a real login through the login screen. It covers the dashboard's
 * device line, the startup update dialog and the server's adverts. It covers the
 * accident-assistant and first-aid buttons, each of which places a call and logs a rescue order on
 * the backend, and the back key's exit confirmation with its app-closed report. It also covers the
 * reconnect handler, which must be emptied when the main screen is destroyed. Each test logs in a
 * fresh user, with or without a bound device, and relies on MainScreenCase to destroy the main
 * screen afterwards.
 */
package com.lanvofen.android.ym.fragment;

import static com.lanvofen.android.ym.fragment.MainSteps.boundDevice;
import static com.lanvofen.android.ym.fragment.MainSteps.clearStarted;
import static com.lanvofen.android.ym.fragment.MainSteps.confirmDialog;
import static com.lanvofen.android.ym.fragment.MainSteps.loginToMain;
import static com.lanvofen.android.ym.fragment.MainSteps.newUser;
import static com.lanvofen.android.ym.fragment.MainSteps.opened;
import static com.lanvofen.android.ym.fragment.MainSteps.toast;
import static com.lanvofen.android.ym.fragment.MainSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.google.gson.JsonObject;
import com.lanvofen.android.quavator.App;
import com.lanvofen.android.ym.activity.DeviceManagementActivity;
import com.lanvofen.android.ym.activity.MainActivity;
import com.lanvofen.android.ym.activity.WebViewActivity;
import com.lanvofen.android.ym.banner.ConvenientBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import standin.StandIns;
import standin.backend.BackendServer;
import testsupport.HostedApp;

/** Home dashboard, home emergency buttons (accident assistant, first aid); leaving the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApp.class)
public class HomeJobsTest extends MainScreenCase {
	@Test
	public void dashboardShowsTheBoundDeviceAdvertsAndTheUpdate() {
		BackendServer.User user = newUser();
		// The MAC is bound on the server before login, so the dashboard starts with a device that
		// is bound but not connected.
		boundDevice(user, "00:11:22:33:44:11");
		main = loginToMain(user);
		MainActivity a = main.get();

		// the bound, not connected sensor
		TextView device = (TextView) a.findViewById(R.id.home_tv_iemi);
		// The device line shows the MAC without colons: 00:11:22:33:44:11 becomes 001122334411.
		assertEquals(a.getString(R.string.iemi_value, "001122334411"), device.getText().toString());
		assertEquals(a.getString(R.string.title_not_connected),
				((TextView) a.findViewById(R.id.home_tv_conn_state)).getText().toString());

		// the update check at start finds the server's newer version
		waitFor("update offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& a.getString(R.string.update_title).equals(((TextView) ShadowAlertDialog.getLatestAlertDialog()
						.findViewById(R.id.dialog_title)).getText().toString()));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// the server's two adverts, a tap opens the advert's page
		ConvenientBanner<?> banner = (ConvenientBanner<?>) a.findViewById(R.id.banner);
		final ViewPager pages = (ViewPager) banner.getChildAt(0);
		// Waits until the pager's adapter holds both adverts the backend returns.
		waitFor("adverts", () -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2);
		// Earlier started screens are dropped, so opened() sees the advert's page as the next one.
		clearStarted(a);
		waitFor("advert page laid out", () -> pages.getChildCount() > 0);
		pages.getChildAt(0).performClick();
		WebViewActivity web = opened(a, WebViewActivity.class);
		// The advert page opens in the web view with the advert's title and an address on the
		// backend's base URL.
		assertEquals("安全出行季", ((TextView) web.findViewById(R.id.title_tv)).getText().toString());
		assertEquals(StandIns.backend().getBaseUrl() + "page/gyym.html", shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void accidentAssistantRecordsTheRescueAndCalls() {
		BackendServer.User user = newUser();
		boundDevice(user, "00:11:22:33:44:12");
		main = loginToMain(user);
		MainActivity a = main.get();
		// the rescue numbers fetched after login
		waitFor("rescue types", () -> "4008001002".equals(App.self().getResucePhone("sgzs")));

		// without network the repair button only says so
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the repair button only toasts. The saved network info is put back
		// so later requests go through.
		shadowOf(cm).setActiveNetworkInfo(null);
		a.findViewById(R.id.bcall_btn).performClick();
		assertEquals(a.getString(R.string.network_unavailable), toast());
		shadowOf(cm).setActiveNetworkInfo(network);

		// online, the sensor must be connected; the device screen lets the user go on without it
		a.findViewById(R.id.accident_assistant_btn).performClick();
		// The sensor isn't connected, so the accident assistant first opens the device screen; its
		// menu button goes on without connecting.
		DeviceManagementActivity devices = opened(a, DeviceManagementActivity.class);
		devices.findViewById(R.id.menu_btn).performClick();
		final String callText = a.getString(R.string.call_sgzs_phone, "4008001002");
		waitFor("call dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& callText.equals(((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_msg))
						.getText().toString()));

		// Orders are counted before confirming, so the new rescue record is found at this index
		// whatever the backend already held.
		int orders = StandIns.backend().orders.size();
		// Confirming starts the call intent and sends the rescue record. The call is checked at
		// once, while the record is awaited because it arrives through a request.
		confirmDialog();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008001002", call.getDataString());
		waitFor("rescue record", () -> StandIns.backend().orders.size() == orders + 1);
		JsonObject order = StandIns.backend().orders.get(orders);
		assertEquals(App.self().getResuceId("sgzs"), order.get("rescuetypeid").getAsString());
		assertEquals(String.valueOf(user.id), order.get("userid").getAsString());
		assertEquals(user.phone, order.get("phoneno").getAsString());
		// The latitude is the fix phoneReady set at login, 22.5400, sent as 22.54.
		assertEquals("22.54", order.get("lat").getAsString());

		// first aid needs only the bound sensor; it calls the server's number for its code
		a.findViewById(R.id.home_btn_first_aid).performClick();
		// First aid uses its own code, jrjy, and its dialog must show 120, the number the backend
		// lists for that code.
		final String aidText = a.getString(R.string.call_jjzd_phone, "120");
		waitFor("first-aid dialog", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& aidText.equals(((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_msg))
						.getText().toString()));
		confirmDialog();
		assertEquals("tel:120", shadowOf(a).getNextStartedActivity().getDataString());
		// The second new record sits at index orders + 1 and carries the first-aid rescue type id.
		waitFor("first-aid record", () -> StandIns.backend().orders.size() == orders + 2);
		assertEquals(App.self().getResuceId("jrjy"), StandIns.backend().orders.get(orders + 1).get("rescuetypeid").getAsString());
	}

	@Test
	public void backAsksBeforeLeavingTheApp() {
		BackendServer.User user = newUser();
		main = loginToMain(user);
		final MainActivity a = main.get();
		// A full back press is a down event followed by an up event; the exit dialog shows once
		// the main looper has run.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		MainSteps.settle(100);
		final String title = a.getString(R.string.exit_app);
		waitFor("exit dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_title))
						.getText().toString()));
		// "no" keeps the main screen
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_cancel_btn).performClick();
		MainSteps.settle(100);
		// Cancelling leaves the activity running.
		assertFalse(a.isFinishing());

		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Reports are counted before confirming, so only those sent on exit are searched.
		int reports = StandIns.backend().reports.size();
		confirmDialog();
		waitFor("main screen closed", a::isFinishing);
		// Looks among the newer reports for an app/state report whose state is 2.
		waitFor("app closed reported", () -> {
			for (int i = reports; i < StandIns.backend().reports.size(); i++) {
				JsonObject r = StandIns.backend().reports.get(i);
				if ("app/state".equals(r.get("report").getAsString()) && "2".equals(r.get("state").getAsString())) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void reconnectTriesStopWhenTheMainScreenCloses() throws Exception {
		BackendServer.User user = newUser();
		boundDevice(user, "00:11:22:33:44:17");
		main = loginToMain(user);
		// The fragment is read from a static field of MainActivity, hence get(null), and then its
		// handler is read to see the queued reconnect.
		Field home = MainActivity.class.getDeclaredField("mHomeFragment");
		home.setAccessible(true);
		Field loop = HomeFragment.class.getDeclaredField("mHandler");
		loop.setAccessible(true);
		Handler reconnect = (Handler) loop.get(home.get(null));
		// After login with a bound but unconnected device, a message with what 1 is waiting on the
		// handler.
		assertTrue(reconnect.hasMessages(1));

		main.pause().stop().destroy();
		// Cleared so MainScreenCase doesn't destroy the activity a second time.
		main = null;
		// Destroying the screen must remove messages 0 and 1 both, so no reconnect runs
		// afterwards.
		assertFalse(reconnect.hasMessages(0) || reconnect.hasMessages(1));
	}
}
