/*
 * Drives registration end to end under Robolectric. The registration screen asks the backend for a
 * verify code, and the test reads that code back through StandIns.backend() and confirms.
 * Confirming starts the password screen for a result. On that screen the test fills both
 * passwords, the emergency contact and two spinners, then checks that confirming without a plate
 * only shows a toast. It then picks a plate through the popup and its dialog, and a 4S shop from
 * the list dialog. The final confirm registers the user, and the test checks the backend record
 * field by field before handing the result back to the registration screen.
 */
package com.lanvofen.android.ym.activity;

import static com.lanvofen.android.ym.activity.ScreenSteps.open;
import static com.lanvofen.android.ym.activity.ScreenSteps.openForResult;
import static com.lanvofen.android.ym.activity.ScreenSteps.plateDialog;
import static com.lanvofen.android.ym.activity.ScreenSteps.startedForResult;
import static com.lanvofen.android.ym.activity.ScreenSteps.waitFor;
import static com.lanvofen.android.ym.fragment.MainSteps.returnResult;
import static com.lanvofen.android.ym.fragment.MainSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.quavator.App;
import com.lanvofen.android.ym.entity.LocationInfo;
import com.lanvofen.android.ym.entity.Shop4SBean;
import com.lanvofen.android.ym.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;
import standin.backend.BackendServer;
import testsupport.HostedApp;

/** Register with a verify code, then password, plate, 4S shop, maintenance cycle and emergency contact. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApp.class)
public class RegisterCarPartTest {

	@Test
	public void registerWithCarAndContact() {
		// Bluetooth is switched on and App.self().mLocationInfo gets a fixed point before any
		// screen opens, so screens that read either one find them already set.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		LocationInfo fix = new LocationInfo();
		fix.lat = 22.54;
		fix.lon = 114.05;
		App.self().mLocationInfo = fix;
		String phone = "13907070501";

		// login screen, "register"
		RegisterOrForgetActivity reg = open(RegisterOrForgetActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RegisterOrForgetActivity.class));
		((EditText) reg.findViewById(R.id.phone_number_et)).setText(phone);
		((EditText) reg.findViewById(R.id.account_number_et)).setText("car0501");
		// The verify code request is asynchronous. waitFor idles the app until the latest toast
		// equals send_succeed, and fails after 20000 ms.
		reg.findViewById(R.id.get_vercode_tv).performClick();
		waitFor("verify code sent", () -> reg.getString(R.string.send_succeed).equals(toast()));
		((EditText) reg.findViewById(R.id.vercode_et)).setText(StandIns.backend().getVerifyCode(phone));
		reg.findViewById(R.id.confirm_btn).performClick();
		// Confirm starts the next screen for a result instead of opening it. startedForResult
		// skips plain starts with request code -1, and openForResult then builds
		// SetPasswordActivity from that intent after asserting request code 2.
		waitFor("password screen", () -> startedForResult(reg));
		SetPasswordActivity set = openForResult(reg, SetPasswordActivity.class, 2);

		((EditText) set.findViewById(R.id.first_pwd_et)).setText("abc12345");
		((EditText) set.findViewById(R.id.second_pwd_et)).setText("abc12345");
		((EditText) set.findViewById(R.id.et_emergency_contact)).setText("李四");
		((EditText) set.findViewById(R.id.et_emergency_phone)).setText("13912340501");
		((Spinner) set.findViewById(R.id.sp_rp)).setSelection(2);
		((Spinner) set.findViewById(R.id.sp_mc)).setSelection(1);

		// no plate yet: told, nothing sent
		set.findViewById(R.id.confirm_btn).performClick();
		// With no plate yet, confirm must stop at the carnum_empty toast, and the screen must stay
		// open.
		assertEquals(set.getString(R.string.carnum_empty), toast());
		assertFalse(set.isFinishing());

		// The plate button shows the province and letter popup. plateDialog taps those two cells
		// and returns the latest dialog, where the full plate text is typed.
		set.findViewById(R.id.btn_carnum).performClick();
		Dialog plate = plateDialog("粤", "B");
		((EditText) plate.findViewById(R.id.dialog_et)).setText("粤B05011");
		plate.findViewById(R.id.dialog_ok_btn).performClick();
		assertEquals("粤B05011", ((TextView) set.findViewById(R.id.tv_carnum)).getText().toString());

		// the nearby 4S shops, nearest first, under a blank row
		waitFor("4S list", () -> !SPUtils.getStringValue(set, SetPasswordActivity.RESULT_NEARBY4S).isEmpty());
		// The shop list is fetched in the background and saved in SPUtils under RESULT_NEARBY4S.
		// Tapping tv_4s is only meaningful once that value is non-empty.
		set.findViewById(R.id.tv_4s).performClick();
		ListView shops = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		// Row 0 is the blank row with id 0, and row 1 is the nearest shop with id 302. Clicking
		// the view built for row 1 writes that shop's name into tv_4s.
		assertEquals(0, ((Shop4SBean) shops.getAdapter().getItem(0)).id);
		assertEquals(302, ((Shop4SBean) shops.getAdapter().getItem(1)).id);
		shops.getAdapter().getView(1, null, shops).performClick();
		assertEquals("深圳福田宝马4S店", ((TextView) set.findViewById(R.id.tv_4s)).getText().toString());

		set.findViewById(R.id.confirm_btn).performClick();
		waitFor("registered", set::isFinishing);
		BackendServer.User user = StandIns.backend().findUser(phone);
		assertNotNull(user);
		assertEquals("car0501", user.account);
		assertEquals("粤B05011", user.car.get("carNum").getAsString());
		assertEquals("302", user.car.get("partnerId").getAsString());
		// These assertions pin the spinner choices made above. sp_mc at position 1 reaches the
		// backend as maintainmileage 7500, and sp_rp at position 2 as relationship 3.
		assertEquals("7500", user.carmaintain.get("maintainmileage").getAsString());
		assertEquals("李四", user.contacts.get(0).get("name").getAsString());
		assertEquals("3", user.contacts.get(0).get("relationship").getAsString());

		// returnResult hands SetPasswordActivity's result back to the registration screen. That
		// screen must then finish with RESULT_OK and carry the chosen password in the "password"
		// extra.
		returnResult(set, reg);
		assertTrue(reg.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		assertEquals("abc12345", shadowOf(reg).getResultIntent().getStringExtra("password"));
	}
}
