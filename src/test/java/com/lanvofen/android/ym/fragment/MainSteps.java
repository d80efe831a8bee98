package com.lanvofen.android.ym.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.quavator.App;
import com.lanvofen.android.ym.activity.LoginActivity;
import com.lanvofen.android.ym.activity.MainActivity;
import com.lanvofen.android.ym.entity.LocationInfo;
import com.lanvofen.android.ym.network.NetWorkManager;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandIns;
import standin.backend.BackendServer;
import testsupport.HostedApp;

/** Shared steps of the main-screen and profile tests: log in from the login screen, open screens. */
public final class MainSteps {
	private static int sUsers;

	private MainSteps() {
	}

	public static BackendServer.User newUser() {
		return StandIns.backend().addUser(String.format("1370000%04d", ++sUsers), "123456");
	}

	/** A device bound to the user on the server before this login (as an earlier bind left it). */
	public static void boundDevice(BackendServer.User user, String mac) {
		waitFor("bind", bindOnServer(String.valueOf(user.id), mac, user.phone));
		assertEquals(1, user.devices.size());
	}

	/**
	 * Asks the server to bind the device to the user, as FeraceService does after the bind
	 * handshake; the condition holds once the server has answered.
	 */
	public static BooleanSupplier bindOnServer(String userId, String mac, String phone) {
		final boolean[] done = {false};
		NetWorkManager.getInstance().bindDevice(userId, mac, "我的救援卫士", phone,
				new RequestCallback() {
					@Override
					public void onSuccess(Object o) {
						done[0] = true;
					}

					@Override
					public void onFail(ServerError e) {
						done[0] = true;
					}
				});
		return () -> done[0];
	}

	/** Bluetooth on and a location fix (Shenzhen, where the stand-in's shops are). */
	public static void phoneReady() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		LocationInfo fix = new LocationInfo();
		fix.lat = 22.5400;
		fix.lon = 113.9500;
		fix.addr = "深圳市南山区";
		App.self().mLocationInfo = fix;
	}

	/**
	 * Types the account and password on the login screen and taps login; returns the main screen
	 * the login screen then starts, created with that intent. Destroy it at the end of the test
	 * (its fragments are static).
	 */
	public static ActivityController<MainActivity> loginToMain(BackendServer.User user) {
		phoneReady();
		final LoginActivity login = loginScreen().get();
		((EditText) login.findViewById(R.id.account_et)).setText(user.phone);
		((EditText) login.findViewById(R.id.password_et)).setText(user.password);
		login.findViewById(R.id.login_btn).performClick();
		final Intent[] next = {null};
		waitFor("main screen", () -> (next[0] = nextStarted(login, MainActivity.class)) != null);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
		settle(200);
		return main;
	}

	/** The login screen as the app opens it, once the work queued at start has run. */
	public static ActivityController<LoginActivity> loginScreen() {
		HostedApp.idleUntil(() -> true, 0);
		return Robolectric.buildActivity(LoginActivity.class).setup();
	}

	/** Takes the screens started from the activity until one of the type shows; gives its intent, or null. */
	public static Intent nextStarted(Activity from, Class<? extends Activity> type) {
		for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
			if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
				return next;
			}
		}
		return null;
	}

	/** Drops the screens the activity asked for before this point. */
	public static void clearStarted(Activity a) {
		while (shadowOf(a).getNextStartedActivity() != null) {
			// screens asked for before this point
		}
	}

	/** The screen the given one started (plainly or for a result), opened with that intent. */
	public static <T extends Activity> T opened(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from, next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	public static <T extends Activity> T openedForResult(Activity from, Class<T> type, int requestCode) {
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull("no screen started from " + from, next);
		assertEquals(type.getName(), next.intent.getComponent().getClassName());
		assertEquals(requestCode, next.requestCode);
		return Robolectric.buildActivity(type, next.intent).setup().get();
	}

	/** Hands a finished screen's result back to the one that started it. */
	public static void returnResult(Activity from, Activity to) {
		assertTrue(from + " still open", from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Taps the confirm button of the message dialog on top. */
	public static void confirmDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", dialog);
		dialog.findViewById(R.id.dialog_ok_btn).performClick();
	}

	/**
	 * Runs the main looper, its clock moving on with the real one (delayed work falls due), until
	 * the condition holds; fails after 10 s.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		assertTrue("timed out waiting: " + what, runUntil(condition, 10000));
	}

	/** Runs the main looper for about this long, its clock moving on with the real one. */
	public static void settle(long ms) {
		runUntil(() -> false, ms);
	}

	private static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
		return HostedApp.runUntil(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25)),
				condition, timeoutMs);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}
}
