package com.lanvofen.android.ym.activity;

import static com.lanvofen.android.ym.activity.ScreenSteps.loggedIn;
import static com.lanvofen.android.ym.activity.ScreenSteps.open;
import static com.lanvofen.android.ym.activity.ScreenSteps.openForResult;
import static com.lanvofen.android.ym.activity.ScreenSteps.plateDialog;
import static com.lanvofen.android.ym.activity.ScreenSteps.waitFor;
import static com.lanvofen.android.ym.fragment.MainSteps.returnResult;
import static com.lanvofen.android.ym.fragment.MainSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.view.PinnedHeaderAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import standin.StandIns;
import standin.backend.BackendServer;
import testsupport.HostedApp;

/** My car — brand (pinyin index and search), type and name, plate, VIN, partner shop, save. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApp.class)
public class MyCarJobTest {

	@Test
	public void brandListWithTheServerUnreachableShowsTheEmptyText() {
		// Saves the backend URL so the finally block can restore it for later tests.
		String backend = System.getProperty(StandIns.BACKEND_URL_PROPERTY);
		System.setProperty(StandIns.BACKEND_URL_PROPERTY, "http://127.0.0.1:9/");
		try {
			CarInfoListActivity brands = open(CarInfoListActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), CarInfoListActivity.class));
			// With no server answering, the empty view must show and the loading view must be
			// hidden.
			waitFor("empty text", () -> brands.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, brands.findViewById(R.id.loading_view).getVisibility());
		} finally {
			System.setProperty(StandIns.BACKEND_URL_PROPERTY, backend);
		}
	}

	@Test
	public void pickEveryFieldAndSave() {
		BackendServer.User user = loggedIn("13907071601");
		// Mine tab, "my car" row
		MyCarActivity car = open(MyCarActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyCarActivity.class));
		// Idles 300 ms so the screen's first load is done before any row is tapped.
		HostedApp.idleFor(300);

		// brand: the list is grouped under the first pinyin letter of each Chinese brand name
		car.findViewById(R.id.car_category_rl).performClick();
		// Request code 1 is the brand picker.
		CarInfoListActivity brands = openForResult(car, CarInfoListActivity.class, 1);
		final ListView list = (ListView) brands.findViewById(R.id.list_view);
		waitFor("brand list", () -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
		PinnedHeaderAdapter index = (PinnedHeaderAdapter) list.getAdapter();
		// Brand rows are found by a name prefix ending in "(", so only rows of that form match.
		int byd = position(index, "比亚迪(");
		assertEquals("B", sectionOf(index, byd));
		// Row 0 is the letter "A" itself, so section letters are rows of the adapter along with
		// the brand names.
		assertEquals("A", index.getItem(0));
		// Both brand rows sort under "B"; the asserted order puts the other one before this one.
		assertTrue(position(index, "宝马(") < byd);

		// ... searched by text from the title bar
		brands.findViewById(R.id.menu_btn).performClick();
		CarNameSearchActivity search = openForResult(brands, CarNameSearchActivity.class, 1);
		final ListView found = (ListView) search.findViewById(R.id.car_name_list);
		((EditText) search.findViewById(R.id.et_search)).setText("宝马");
		waitFor("filtered brands", () -> found.getAdapter().getCount() == 1);
		// performItemClick gets a null view, so the screen's listener has to work from the
		// position alone.
		found.performItemClick(null, 0, 0);
		// Results travel back one level at a time, from search to brand list to car screen; the
		// reverse order would deliver nothing to the car screen.
		returnResult(search, brands);
		returnResult(brands, car);
		assertEquals("宝马", ((TextView) car.findViewById(R.id.ble_car_category)).getText().toString());

		// type, then name of the brand's factory
		car.findViewById(R.id.car_type_rl).performClick();
		CarTypeListActivity types = openForResult(car, CarTypeListActivity.class, 2);
		final ListView typeList = (ListView) types.findViewById(R.id.myListView);
		waitFor("types", () -> typeList.getAdapter() != null && typeList.getAdapter().getCount() > 0);
		// The first tap picks a car type; the same list then switches to names, as the
		// isShowCarType flag going false shows, and the second tap picks a name.
		typeList.performItemClick(null, 0, 0);
		waitFor("names", () -> typeList.getAdapter().getCount() > 0 && !types.isShowCarType);
		typeList.performItemClick(null, 0, 0);
		returnResult(types, car);
		assertEquals("宝马3系320Li 时尚型", ((TextView) car.findViewById(R.id.ble_car_type)).getText().toString());

		// plate: province, then letter, then the rest typed; a bad plate keeps the dialog open
		car.findViewById(R.id.car_no_rl).performClick();
		// plateDialog picks the province and the letter; the text field starts with just those
		// two.
		Dialog plate = plateDialog("粤", "B");
		EditText plateText = (EditText) plate.findViewById(R.id.dialog_et);
		assertEquals("粤B", plateText.getText().toString());
		// A plate this short is refused with a toast and the dialog stays open; the full-length
		// one closes it and is shown on the car screen.
		plateText.setText("粤B12");
		plate.findViewById(R.id.dialog_ok_btn).performClick();
		assertEquals(car.getString(R.string.input_correct_carnum), toast());
		assertTrue(plate.isShowing());
		plateText.setText("粤B12345");
		plate.findViewById(R.id.dialog_ok_btn).performClick();
		assertFalse(plate.isShowing());
		assertEquals("粤B12345", ((TextView) car.findViewById(R.id.ble_car_no)).getText().toString());

		// VIN: the title bar's button confirms
		car.findViewById(R.id.car_number_rl).performClick();
		// Request code 5. On this screen the title bar's back button confirms the VIN, and the
		// looper is advanced 100 ms before the result is handed back.
		CarNumberEditActivity vin = openForResult(car, CarNumberEditActivity.class, 5);
		((EditText) vin.findViewById(R.id.edit_et)).setText("LSVAU2180N2183294");
		vin.findViewById(R.id.back_btn).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		returnResult(vin, car);

		// partner shop, found by typing part of its name
		car.findViewById(R.id.car_partner_rl).performClick();
		CarPartnerSpinnerActivity partner = openForResult(car, CarPartnerSpinnerActivity.class, 4);
		final ListView shops = (ListView) partner.findViewById(R.id.car_addr_list);
		((EditText) partner.findViewById(R.id.et_search)).setText("福田");
		// Typing part of a name must leave exactly one shop; btn_save then sends it back under
		// request code 4.
		waitFor("filtered shops", () -> shops.getAdapter().getCount() == 1);
		shops.performItemClick(null, 0, 0);
		partner.findViewById(R.id.btn_save).performClick();
		returnResult(partner, car);

		car.findViewById(R.id.save_carinfo).performClick();
		waitFor("car saved", () -> car.getString(R.string.save_user_info_success).equals(toast()));
		assertEquals("粤B12345", user.car.get("carNum").getAsString());
		assertEquals("LSVAU2180N2183294", user.car.get("vin").getAsString());
		assertEquals("302", user.car.get("partnerId").getAsString());
		assertEquals("1003", user.car.get("carId").getAsString());
	}

	private static int position(PinnedHeaderAdapter a, String prefix) {
		// Linear scan for the first row that starts with the prefix. A missing row fails the test
		// with the prefix in the message, not with a -1 index.
		for (int i = 0; i < a.getCount(); i++) {
			if (((String) a.getItem(i)).startsWith(prefix)) {
				return i;
			}
		}
		throw new AssertionError("no row " + prefix);
	}

	/** The letter the pinned header shows while the given row is at the top. */
	private static String sectionOf(PinnedHeaderAdapter a, int row) {
		// A new TextView is passed to configurePinnedHeader, which writes the row's letter into
		// it.
		TextView header = new TextView(RuntimeEnvironment.getApplication());
		a.configurePinnedHeader(header, row);
		return header.getText().toString();
	}
}
