/*
 * Exercises the reminder assistant and add-insurance screens, and checks what each save writes
 * into the backend user record. The first test logs in a user with a plate, partner shop 303 and a
 * bound device. It changes the maintenance cycle from a row's dialog, adds a policy through
 * AddSafeActivity opened for a result, and then edits the insurance companies from the new row.
 * The second test opens AddSafeActivity directly, with a hand-built company list and no location,
 * and checks that the policy is saved with an empty partner id. rowOfType finds rows by bean type
 * rather than by position.
 */
package com.lanvofen.android.ym.activity;

import static com.lanvofen.android.ym.activity.ScreenSteps.boundDevice;
import static com.lanvofen.android.ym.activity.ScreenSteps.loggedIn;
import static com.lanvofen.android.ym.activity.ScreenSteps.open;
import static com.lanvofen.android.ym.activity.ScreenSteps.openForResult;
import static com.lanvofen.android.ym.activity.ScreenSteps.userInfoFromServer;
import static com.lanvofen.android.ym.activity.ScreenSteps.waitFor;
import static com.lanvofen.android.ym.fragment.MainSteps.returnResult;
import static com.lanvofen.android.ym.fragment.MainSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.quavator.App;
import com.lanvofen.android.ym.entity.CompanyInsuranceBean;
import com.lanvofen.android.ym.entity.RemindAssistantBean;
import com.lanvofen.android.ym.entity.Shop4SBean;
import com.lanvofen.android.ym.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import standin.backend.BackendServer;
import testsupport.HostedApp;

/** Reminders — rescue service, maintenance cycle, insurance; add insurance. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApp.class)
public class RemindAssistantJobTest {

	@Test
	public void changeMaintenanceCycleThenAddAndChangeInsurance() {
		// The plate and partner shop are written onto the backend record before userInfoFromServer
		// fetches the user's details, so the app loads them with everything else.
		BackendServer.User user = loggedIn("13907072201");
		user.car.addProperty("carNum", "粤B22011");
		user.car.addProperty("partnerId", "303");
		boundDevice("00:11:22:33:44:22");
		userInfoFromServer();
		// Mine tab, "reminder assistant" row (the device is bound)
		RemindAssistantActivity screen = open(RemindAssistantActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RemindAssistantActivity.class));
		ListView list = (ListView) screen.findViewById(R.id.mListView);
		// With a device bound, the list first holds two rows, rescue and maintenance. The
		// insurance row only appears after a policy is added, which makes three.
		waitFor("rescue and maintenance rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

		// maintenance cycle: 10000Km is sent as 10000
		View maintenance = rowOfType(list, 2);
		// The maintenance row is type 2. Choosing position 2 in sp_byzq must reach the backend as
		// maintainmileage "10000".
		maintenance.findViewById(R.id.mod_btn).performClick();
		Dialog cycle = ShadowDialog.getLatestDialog();
		((Spinner) cycle.findViewById(R.id.sp_byzq)).setSelection(2);
		cycle.findViewById(R.id.dialog_save_btn).performClick();
		waitFor("cycle saved", () -> "10000".equals(user.carmaintain.get("maintainmileage").getAsString()));

		// add insurance
		screen.findViewById(R.id.add_btn).performClick();
		// The screen's add_btn starts AddSafeActivity for a result with request code 1, and
		// openForResult asserts that code.
		AddSafeActivity add = openForResult(screen, AddSafeActivity.class, 1);
		Spinner shops = (Spinner) add.findViewById(R.id.sp_4s);
		// The shop spinner's adapter arrives asynchronously. Its row 1, right after the "none"
		// row, must be the car's partner shop 303, and the plate field is prefilled from the saved
		// plate.
		waitFor("4S shops", () -> shops.getAdapter() != null);
		// the car's own partner shop comes right after the "none" row
		assertEquals(303, ((Shop4SBean) shops.getAdapter().getItem(1)).id);
		assertEquals("粤B22011", ((EditText) add.findViewById(R.id.et_car_no)).getText().toString());

		// the date picker opens on today
		add.findViewById(R.id.ll_set_date).performClick();
		// Confirming the date picker without changing it sets tv_date to today. The expected text
		// uses yyyy-MM-dd with Locale.US so that its digits are ASCII.
		ShadowDialog.getLatestDialog().findViewById(R.id.true_but).performClick();
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		assertEquals(today, ((TextView) add.findViewById(R.id.tv_date)).getText().toString());

		// no policy number: told, nothing saved
		add.findViewById(R.id.add_btn).performClick();
		// Saving with an empty policy number must only show this toast, and the screen must stay
		// open.
		assertEquals("请填空保单号", toast());
		assertFalse(add.isFinishing());

		((EditText) add.findViewById(R.id.insuranceno_edt)).setText("PDAA2026440300000001");
		((Spinner) add.findViewById(R.id.sp_clqzbx)).setSelection(1);
		// Company position 1 and shop row 1 are expected on the backend as companytypeid 12 and
		// partnerid 303.
		shops.setSelection(1);
		add.findViewById(R.id.add_btn).performClick();
		waitFor("insurance saved", () -> add.isFinishing());
		assertEquals("12", user.insurance[0].get("companytypeid").getAsString());
		assertEquals("303", user.insurance[0].get("partnerid").getAsString());
		assertEquals(today, user.insurance[0].get("effectivedate").getAsString());
		// the VIN sent with it leaves the saved plate as it was
		assertEquals("粤B22011", SPUtils.getStringValue(add, "carNumber"));

		// After the result comes back, the list reloads to three rows, and add_btn is hidden once
		// an insurance row exists.
		returnResult(add, screen);
		waitFor("insurance row", () -> list.getAdapter().getCount() == 3);
		assertEquals(View.GONE, screen.findViewById(R.id.add_btn).getVisibility());

		// changing only the companies keeps the policy number
		rowOfType(list, 3).findViewById(R.id.mod_btn).performClick();
		// The dialog opened from the type 3 row changes only the company. Position 2 is saved as
		// companytypeid 13, and both entries in user.insurance keep the policy number.
		Dialog companies = ShadowDialog.getLatestDialog();
		((Spinner) companies.findViewById(R.id.sp_clqzbx)).setSelection(2);
		companies.findViewById(R.id.dialog_save_btn).performClick();
		waitFor("companies saved", () -> "13".equals(user.insurance[0].get("companytypeid").getAsString()));
		assertEquals("PDAA2026440300000001", user.insurance[0].get("insuranceno").getAsString());
		assertEquals("PDAA2026440300000001", user.insurance[1].get("insuranceno").getAsString());
	}

	@Test
	public void insuranceIsAddedWithNoShopListWhenThereIsNoLocation() {
		BackendServer.User user = loggedIn("13907072202");
		// The location is cleared after loggedIn has set it. The companies are built so that type
		// 1 has companytypeid 11 and type 2 has companytypeid 21, and the save is expected to use
		// 11.
		App.self().mLocationInfo = null;
		ArrayList<CompanyInsuranceBean> companies = new ArrayList<CompanyInsuranceBean>();
		for (int type = 1; type <= 2; type++) {
			CompanyInsuranceBean company = new CompanyInsuranceBean();
			company.typeid = type;
			company.companytypeid = 10 * type + 1;
			companies.add(company);
		}
		AddSafeActivity add = open(AddSafeActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddSafeActivity.class)
				.putExtra(AddSafeActivity.EXTRA_COMPANY_LIST, companies));
		((EditText) add.findViewById(R.id.insuranceno_edt)).setText("PDAA2026440300000002");
		add.findViewById(R.id.ll_set_date).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.true_but).performClick();
		add.findViewById(R.id.add_btn).performClick();
		waitFor("insurance saved", () -> add.isFinishing());
		assertEquals("11", user.insurance[0].get("companytypeid").getAsString());
		// No shop list was loaded, so the policy is saved with partnerid as an empty string.
		assertEquals("", user.insurance[0].get("partnerid").getAsString());
	}

	/**
	 * Scans the adapter items in order and returns a fresh view for the first one whose
	 * RemindAssistantBean.type matches. The AssertionError makes a missing row fail the test
	 * instead of returning null.
	 */
	private static View rowOfType(ListView list, int type) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((RemindAssistantBean) list.getAdapter().getItem(i)).type == type) {
				return list.getAdapter().getView(i, null, list);
			}
		}
		throw new AssertionError("no row of type " + type);
	}
}
