package com.lanvofen.android.ym.fragment;

import static com.lanvofen.android.ym.fragment.MainSteps.boundDevice;
import static com.lanvofen.android.ym.fragment.MainSteps.loginToMain;
import static com.lanvofen.android.ym.fragment.MainSteps.newUser;
import static com.lanvofen.android.ym.fragment.MainSteps.opened;
import static com.lanvofen.android.ym.fragment.MainSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.activity.DeviceManagementActivity;
import com.lanvofen.android.ym.activity.MainActivity;
import com.lanvofen.android.ym.activity.RepairShopDetailActivity;
import com.lanvofen.android.ym.entity.RepairBean;
import com.lanvofen.android.ym.view.HeadListView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandIns;
import standin.backend.BackendServer;
import testsupport.HostedApp;

/** Nearby 4S shops on the map tab — list, search, call, details. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApp.class)
public class MomentsJobTest extends MainScreenCase {
	@Test
	public void shopsListTheCarsOwnShopFirstAndCanBeSearchedCalledAndOpened() {
		BackendServer.User user = newUser();
		user.car.addProperty("carNum", "粤B12345");
		user.car.addProperty("partnerId", "303");
		boundDevice(user, "00:11:22:33:44:13");
		main = loginToMain(user);
		MainActivity a = main.get();

		// The tab asks for a connected device; its device screen lets the user skip to the map.
		a.findViewById(R.id.tab_moments_rl).performClick();
		DeviceManagementActivity devices = opened(a, DeviceManagementActivity.class);
		devices.findViewById(R.id.menu_btn).performClick();
		waitFor("shop list", () -> {
			ListView shown = (ListView) a.findViewById(R.id.mListView);
			return shown != null && shown.getVisibility() == View.VISIBLE && shown.getAdapter() != null
					&& shown.getAdapter().getCount() == 1 + 5;
		});
		final ListView list = (ListView) a.findViewById(R.id.mListView);
		assertTrue(MainActivity.mMomentsFragment.isVisible());
		// the shop of the user's car comes first, though it is the farthest
		assertEquals(303, ((RepairBean) list.getAdapter().getItem(1)).getId());

		// folded, the list tells how many shops it holds (its header row is no shop)
		a.findViewById(R.id.head_contentLayout).performClick();
		TextView count = (TextView) a.findViewById(R.id.no_data_tv);
		assertEquals(a.getString(R.string.search_4s_shop_count, 5), count.getText().toString());
		count.performClick();
		assertEquals(View.VISIBLE, list.getVisibility());

		// search by name
		((EditText) a.findViewById(R.id.partnername_edt)).setText("宝马");
		a.findViewById(R.id.search_btn).performClick();
		waitFor("searched", () -> list.getAdapter().getCount() == 1 + 1);
		RepairBean bmw = (RepairBean) list.getAdapter().getItem(1);
		assertEquals(302, bmw.getId());

		// a name no shop has leaves no list
		((EditText) a.findViewById(R.id.partnername_edt)).setText("不存在的店");
		a.findViewById(R.id.search_btn).performClick();
		waitFor("nothing found", () -> list.getVisibility() == View.GONE);
		((EditText) a.findViewById(R.id.partnername_edt)).setText("宝马");
		a.findViewById(R.id.search_btn).performClick();
		waitFor("searched again", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 2);

		// the row's phone opens the dialer and is recorded; its detail link opens the shop
		View row = list.getAdapter().getView(1, null, list);
		int reports = StandIns.backend().reports.size();
		row.findViewById(R.id.call_number_tv).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0755-83002002", dial.getDataString());
		waitFor("behaviour report", () -> StandIns.backend().reports.size() > reports);
		JsonObject report = StandIns.backend().reports.get(StandIns.backend().reports.size() - 1);
		assertEquals("shop/behavior", report.get("report").getAsString());
		assertEquals("302", report.get("id").getAsString());
		row.findViewById(R.id.ll_click).performClick();
		RepairShopDetailActivity detail = opened(a, RepairShopDetailActivity.class);
		assertEquals(302, ((RepairBean) detail.getIntent().getSerializableExtra("extra_bean_data")).getId());
	}

	/** A user who has saved no car, on the map tab with the shop list loaded. */
	private MainActivity shopsOfAUserWithoutACar(String mac) {
		BackendServer.User user = newUser();
		boundDevice(user, mac);
		main = loginToMain(user);
		MainActivity a = main.get();
		a.findViewById(R.id.tab_moments_rl).performClick();
		opened(a, DeviceManagementActivity.class).findViewById(R.id.menu_btn).performClick();
		waitFor("shop list", () -> {
			ListView shown = (ListView) a.findViewById(R.id.mListView);
			return shown != null && shown.getAdapter() != null && shown.getAdapter().getCount() == 1 + 5;
		});
		return a;
	}

	@Test
	public void shopsOfAUserWithoutACarAreMarkedOnTheMap() {
		MainActivity a = shopsOfAUserWithoutACar("00:11:22:33:44:15");
		BaiduMap map = ((MapView) a.findViewById(R.id.mMapView)).getMap();
		assertEquals(5, map.getOverlays().size());

		// a search leaves only the marker of the shop found
		((EditText) a.findViewById(R.id.partnername_edt)).setText("宝马");
		a.findViewById(R.id.search_btn).performClick();
		waitFor("searched", () -> ((ListView) a.findViewById(R.id.mListView)).getAdapter().getCount() == 1 + 1);
		assertEquals(1, map.getOverlays().size());
	}

	@Test
	public void theHeaderFollowsOnlyAPullThatStartsAtTheTopOfTheList() {
		MainActivity a = shopsOfAUserWithoutACar("00:11:22:33:44:16");
		HeadListView list = (HeadListView) a.findViewById(R.id.mListView);
		View header = list.getAdapter().getView(0, null, list);
		int shown = header.getPaddingTop();

		// dragging down further down the list scrolls it, the header stays as it is
		list.onScroll(list, 3, 3, 6);
		touch(list, MotionEvent.ACTION_DOWN, 300);
		touch(list, MotionEvent.ACTION_MOVE, 350);
		assertEquals(shown, header.getPaddingTop());
		touch(list, MotionEvent.ACTION_UP, 350);

		// a gesture taken over by the parent ends with a cancel; the next pull opens the
		// hidden header by its own 10 px
		list.onScroll(list, 0, 3, 6);
		touch(list, MotionEvent.ACTION_DOWN, 50);
		touch(list, MotionEvent.ACTION_CANCEL, 50);
		touch(list, MotionEvent.ACTION_DOWN, 300);
		touch(list, MotionEvent.ACTION_MOVE, 310);
		int pulled = header.getPaddingTop();
		touch(list, MotionEvent.ACTION_UP, 310);
		assertEquals(header.getPaddingTop() + 10, pulled);
	}

	private static void touch(HeadListView list, int action, int y) {
		list.onTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
	}
}
