package com.lanvofen.android.ym.activity;

import static com.lanvofen.android.ym.activity.ScreenSteps.boundDevice;
import static com.lanvofen.android.ym.activity.ScreenSteps.loggedIn;
import static com.lanvofen.android.ym.activity.ScreenSteps.open;
import static com.lanvofen.android.ym.activity.ScreenSteps.waitFor;
import static com.lanvofen.android.ym.fragment.MainSteps.settle;
import static com.lanvofen.android.ym.fragment.MainSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

import standin.StandIns;
import standin.backend.BackendServer;
import standin.sensor.SensorStandIn;

import testsupport.HostedApp;

/** Bind a device (its screens: scan, pick), the device list and device info. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApp.class)
public class DeviceJobsTest {
	private SensorStandIn sensor;

	@Test
	public void scanListsOnlySensorsAndPickStartsConnect() {
		loggedIn("13907071701");
		// no device yet: the app opens the bind page
		BindDeviceActivity bind = open(BindDeviceActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BindDeviceActivity.class));
		// The bind button must start DeviceListActivity; getNextStartedActivity takes the intent
		// the shadow recorded for that start.
		bind.findViewById(R.id.btn_bind_device).performClick();
		Intent next = shadowOf(bind).getNextStartedActivity();
		assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
		DeviceListActivity scan = open(DeviceListActivity.class, next);
		// Opening the scan screen is expected to start discovery on the default adapter at once.
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		assertEquals(View.VISIBLE, scan.findViewById(R.id.title_new_devices).getVisibility());

		// the sensor (twice) and a phone nearby: only the sensor is listed, once
		BluetoothDevice sensor = device("00:11:22:33:44:17", "UMS Android 17");
		// The same sensor is reported twice and a phone-named device once. The expected single row
		// shows that duplicates are dropped and non-sensor names are filtered out.
		found(scan, sensor);
		found(scan, device("AA:BB:CC:DD:EE:01", "某人的手机"));
		found(scan, sensor);
		ListView rows = (ListView) scan.findViewById(R.id.new_devices);
		assertEquals(1, rows.getAdapter().getCount());
		// A row's text is the device name, a newline, then its MAC address.
		assertEquals("UMS Android 17\n00:11:22:33:44:17", rows.getAdapter().getItem(0));

		// the scan ends (the cancel of the first start, then the scan itself)
		scan.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		scan.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		// Lets the receivers run for 50 ms so the title and the empty-text view are updated before
		// they are read.
		HostedApp.idleFor(50);
		assertEquals(scan.getString(R.string.title_other_devices),
				((TextView) scan.findViewById(R.id.title_new_devices)).getText().toString());
		// The empty text stays hidden because the scan did list a row.
		assertEquals(View.GONE, scan.findViewById(R.id.tv_none_found).getVisibility());

		// picking it opens the main screen, which is asked to connect to its address
		View row = rows.getAdapter().getView(0, null, rows);
		rows.performItemClick(row, 0, 0);
		assertTrue(scan.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
		// Advances the main looper by 1600 ms before the broadcasts are read, so work the main
		// screen posts after it starts has run by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent connect = null;
		// Keeps the last broadcast with the connect action, so if several were sent, the newest
		// one is checked.
		for (Intent i : sent) {
			if ("com.lanvofen.ym.bt.startconnect".equals(i.getAction())) {
				connect = i;
			}
		}
		// The extra named "BtDeviceName" carries the MAC address, not the device's name.
		assertEquals("00:11:22:33:44:17", connect.getStringExtra("BtDeviceName"));
	}

	@Test
	public void scanThatEndsByItselfWithNoSensorSaysNoneFound() {
		loggedIn("13907071702");
		DeviceListActivity scan = open(DeviceListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DeviceListActivity.class));
		// A single finish broadcast with no devices found must show the none-found text under the
		// final title.
		scan.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		HostedApp.idleFor(50);
		assertEquals(scan.getString(R.string.title_other_devices),
				((TextView) scan.findViewById(R.id.title_new_devices)).getText().toString());
		assertEquals(View.VISIBLE, scan.findViewById(R.id.tv_none_found).getVisibility());
	}

	@Test
	public void deviceInfoConnectsAndDisconnectsWithARecord() throws Exception {
		BackendServer.User user = loggedIn("13907071801");
		boundDevice("00:11:22:33:44:18");
		// Mine tab, "my device" row
		DeviceManagementActivity devices = open(DeviceManagementActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DeviceManagementActivity.class));
		ListView list = (ListView) devices.findViewById(R.id.device_management_listview);
		// The device list fills in later, so the test polls until it shows exactly one row.
		waitFor("device row", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("我的救援卫士", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
		assertEquals(devices.getString(R.string.title_not_connected),
				((TextView) row.findViewById(R.id.device_conn_state)).getText().toString());

		list.performItemClick(row, 0, 0);
		Intent next = shadowOf(devices).getNextStartedActivity();
		assertEquals(DeviceInformationActivity.class.getName(), next.getComponent().getClassName());
		DeviceInformationActivity info = open(DeviceInformationActivity.class, next);
		assertEquals(info.getString(R.string.device_name_value, "我的救援卫士"),
				((TextView) info.findViewById(R.id.value_dn)).getText().toString());
		Button conn = (Button) info.findViewById(R.id.device_conn);
		assertEquals(info.getString(R.string.bt_connect), conn.getText().toString());

		// The sensor must be listening before the tap, or the connect attempt would find no peer.
		plugSensor();
		conn.performClick();
		// The label changes to "connecting" as soon as the button is tapped, before any reply
		// arrives.
		assertEquals(info.getString(R.string.title_connecting), conn.getText().toString());
		// a second tap while connecting only tells so
		conn.performClick();
		assertEquals(info.getString(R.string.device_connecting), toast());
		// "Disconnect" on the button is how the screen shows that it is connected.
		waitFor("connected", () -> info.getString(R.string.bt_disconnect).equals(conn.getText().toString()));

		conn.performClick();
		waitFor("connect record", () -> {
			synchronized (StandIns.backend()) {
				for (JsonObject r : StandIns.backend().reports) {
					if ("device/connectRecord".equals(r.get("report").getAsString())
							&& r.has("userId") && String.valueOf(user.id).equals(r.get("userId").getAsString())) {
						return true;
					}
				}
			}
			return false;
		});
		assertEquals(info.getString(R.string.bt_connect), conn.getText().toString());

		// connected again, it stays connected
		sensor.close();
		plugSensor();
		conn.performClick();
		waitFor("connected again", () -> info.getString(R.string.bt_disconnect).equals(conn.getText().toString()));
		// After 1000 ms of settling, the button must still say "disconnect", so the second
		// connection is not dropped.
		settle(1000);
		assertEquals(info.getString(R.string.bt_disconnect), conn.getText().toString());
	}

	/** The sensor answers on a fresh socket of its address. */
	private void plugSensor() throws Exception {
		// Resets the shadow device state so that createRfcommSocketToServiceRecord hands out a new
		// socket, not the one from an earlier plug.
		ShadowBluetoothDevice.reset();
		BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:18")
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		sensor = new SensorStandIn(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder(),
				"SN0018").start();
	}

	@After
	public void unplug() {
		// The field is null in tests that never plugged a sensor.
		if (sensor != null) {
			sensor.close();
		}
	}

	private static BluetoothDevice device(String mac, String name) {
		// Makes a shadow device for the MAC address and sets its name, since the scan screen
		// filters on the name.
		BluetoothDevice d = ShadowBluetoothDevice.newInstance(mac);
		shadowOf(d).setName(name);
		return d;
	}

	private static void found(DeviceListActivity scan, BluetoothDevice d) {
		// Sends ACTION_FOUND carrying the device in EXTRA_DEVICE, then idles 20 ms so the receiver
		// adds the row before the next call.
		scan.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
		HostedApp.idleFor(20);
	}
}
