/*
 * Drives the start of the app under Robolectric with the HostedApp application. It drains the
 * services the start asked for, feeds a simulated GPS fix through the app's location listeners,
 * and then follows the launcher's guide pages to the login screen. The location part reads state
 * held in App.self(): its registered handlers and mLocationInfo.
 */
package com.lanvofen.android.quavator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.activity.GuidActivity;
import com.lanvofen.android.ym.activity.LoginActivity;
import com.lanvofen.android.ym.activity.MainActivity;
import com.lanvofen.android.ym.entity.LocationInfo;
import com.lanvofen.android.ym.fragment.MainSteps;
import com.lanvofen.android.ym.service.FeraceService;
import com.lanvofen.android.ym.utils.CoordinateConverterUtils;
import com.lanvofen.commcenter.service.CommCenterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import testsupport.HostedApp;

/** The app starts its services, location and SDKs; the launcher's guide leads to the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApp.class)
public class StartJobTest {

	@Test
	public void startRunsServicesAndLocationThenGuideLeadsToLogin() {
		Application app = RuntimeEnvironment.getApplication();
		// Bluetooth is reported as on for the rest of the test.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

		// App asked for its background service and the comm center
		List<String> services = new ArrayList<String>();
		// getNextStartedService hands back each recorded start once and null when none are left,
		// so the loop collects every service started so far.
		for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
			services.add(i.getComponent().getClassName());
		}
		assertTrue(services.toString(), services.contains(FeraceService.class.getName()));
		assertTrue(services.toString(), services.contains(CommCenterService.class.getName()));
		// The menu entry for key fftk has already been loaded when the test body runs.
		assertEquals("http://menu.example//api/jjx/service.html", App.self().getMenuConf("fftk"));

		// a GPS fix reaches the app in Baidu coordinates and the registered screens hear of it
		final Object[] heard = {null};
		// The handler keeps the object of a location-change message in the one-slot heard array,
		// which the anonymous class can write and the test polls below.
		App.self().regestMyLocationListenerHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == App.ACTION_LOCATION_CHANGE) {
					heard[0] = msg.obj;
				}
			}
		});
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Location is stopped and started again only after the permission grant, so the new
		// request is made while the permission is held.
		App.self().stopLocation();
		App.self().startLocation(false);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.5431);
		fix.setLongitude(114.0579);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		// The fix carries the current wall-clock and elapsed-realtime times.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The main looper runs until the handler has stored the message object; the test fails if
		// idleUntil gives up after 5000.
		assertTrue(HostedApp.idleUntil(() -> heard[0] != null, 5000));
		LocationInfo info = App.self().mLocationInfo;
		// The stored latitude must differ from the raw 22.5431 by more than 0.001, which shows a
		// conversion took place; BaiDuToGps must then bring both values back within 1e-4.
		assertTrue("not in Baidu coordinates: " + info.lat, Math.abs(info.lat - 22.5431) > 0.001);
		Double[] gps = CoordinateConverterUtils.BaiDuToGps(info.lat, info.lon);
		assertEquals(22.5431, gps[0], 1e-4);
		assertEquals(114.0579, gps[1], 1e-4);

		// the launcher the manifest names: three guide pages, the last one's button opens login
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The launcher query is limited to this package, so the app's own manifest decides which
		// activity answers.
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		assertNotNull(launcher);
		assertEquals(GuidActivity.class.getName(), launcher.activityInfo.name);
		GuidActivity guide = Robolectric.buildActivity(GuidActivity.class, main).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		// Index 2 is the last of the three pages; idling the main looper lets the page change
		// settle before its button is clicked.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		guide.findViewById(R.id.btn_in).performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Opening login also finishes the guide.
		assertTrue(guide.isFinishing());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertTrue(login.findViewById(R.id.login_btn).isShown());
		// no automatic login was asked for: the screen waits for the user
		HostedApp.idleFor(300);
		assertNull(MainSteps.nextStarted(login, MainActivity.class));
	}
}
