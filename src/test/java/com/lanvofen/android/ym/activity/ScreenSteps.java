package com.lanvofen.android.ym.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.quavator.App;
import com.lanvofen.android.ym.entity.LocationInfo;
import com.lanvofen.android.ym.entity.UserBean;
import com.lanvofen.android.ym.fragment.MainSteps;
import com.lanvofen.android.ym.network.OnNetDataCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandIns;
import standin.backend.BackendServer;
import testsupport.HostedApp;

/** Shared steps of the car, device and safety screen tests. */
final class ScreenSteps {
	private ScreenSteps() {
	}

	/** A registered user, logged in as the login screen leaves it, with Bluetooth on and a location fix. */
	static BackendServer.User loggedIn(String phone) {
		BackendServer.User user = StandIns.backend().addUser(phone, "abc123");
		UserBean.getInstance().destory();
		UserBean.getInstance().userid = String.valueOf(user.id);
		// the login sn the check-in hands out
		UserBean.getInstance().sn = user.sn;
		userInfoFromServer();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// as the phone tells the running app that Bluetooth came on (the service starts listening)
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		HostedApp.idleFor(0);
		LocationInfo fix = new LocationInfo();
		fix.lat = 22.5400;
		fix.lon = 113.9500;
		App.self().mLocationInfo = fix;
		return user;
	}

	/** The user's details and bound devices, fetched as the app does after login and after a bind. */
	static void userInfoFromServer() {
		final boolean[] done = {false};
		App.self().queryDeviceBind(UserBean.getInstance().sn, new OnNetDataCallback() {
			@Override
			public void onResult(Object obj) {
				done[0] = true;
			}
		});
		waitFor("user info", () -> done[0]);
	}

	/** A device bound to the logged-in user on the server, as FeraceService does after the bind handshake. */
	static void boundDevice(String mac) {
		waitFor("bind", MainSteps.bindOnServer(UserBean.getInstance().userid, mac, UserBean.getInstance().mobileNo));
		userInfoFromServer();
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen the given one started for a result, opened with that intent. */
	static <T extends Activity> T openForResult(Activity from, Class<T> type, int requestCode) {
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		// plain starts (request code -1, such as a settings page the app opens) are not it
		while (next != null && next.requestCode == -1) {
			next = shadowOf(from).getNextStartedActivityForResult();
		}
		assertNotNull("no screen started from " + from, next);
		assertEquals(type.getName(), next.intent.getComponent().getClassName());
		assertEquals(requestCode, next.requestCode);
		return open(type, next.intent);
	}

	/** Whether a screen was started for a result (plain starts are dropped). */
	static boolean startedForResult(Activity from) {
		while (shadowOf(from).peekNextStartedActivityForResult() != null
				&& shadowOf(from).peekNextStartedActivityForResult().requestCode == -1) {
			shadowOf(from).getNextStartedActivityForResult();
		}
		return shadowOf(from).peekNextStartedActivityForResult() != null;
	}

	/** In the open plate popup: a province, then a letter; gives the plate text dialog that follows. */
	@SuppressWarnings("unchecked")
	static Dialog plateDialog(String province, String letter) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.content_gv);
		for (String cell : new String[] {province, letter}) {
			int at = -1;
			for (int i = 0; i < grid.getCount(); i++) {
				if (cell.equals(((Map<String, String>) grid.getItemAtPosition(i)).get("content_text"))) {
					at = i;
				}
			}
			assertTrue("no cell " + cell, at >= 0);
			grid.performItemClick(null, at, 0);
		}
		return ShadowDialog.getLatestDialog();
	}

	static void waitFor(String what, BooleanSupplier condition) {
		assertTrue("timed out waiting: " + what, HostedApp.idleUntil(condition, 20000));
	}
}
