package com.lanvofen.android.ym.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.activity.LoginActivity;
import com.lanvofen.android.ym.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.StandIns;
import standin.backend.BackendServer;
import testsupport.HostedApp;

/** J15: the home page finds a newer version; the user agrees, grants storage and install; the package comes down and the installer opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApp.class)
public class AppUpdateJobTest {

	@Test
	public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BackendServer.User user = StandIns.backend().addUser("13900005001", "pass5001");
		HostedApp.idleUntil(() -> true, 0);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.account_et)).setText(user.phone);
		((EditText) login.findViewById(R.id.password_et)).setText("pass5001");
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(HostedApp.idleUntil(() -> login.isFinishing(), 10000));

		// the home page's silent check finds 2.2.0 above this 1.0
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String title = main.getString(R.string.h6a_update_title);
		assertTrue(HostedApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.contentEquals(((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()
						.findViewById(R.id.dialog_title)).getText()), 10000));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(offer).getView().findViewById(R.id.dialog_ok_btn).performClick();

		// storage, then the system's "install unknown apps" page, both under request 666
		assertEquals(666, shadowOf(main).getLastRequestedPermission().requestCode);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		main.onRequestPermissionsResult(666, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_GRANTED});
		ShadowActivity.IntentForResult unknownSources = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, unknownSources.intent.getAction());
		assertEquals(666, unknownSources.requestCode);
		shadowOf(main).receiveResult(unknownSources.intent, Activity.RESULT_OK, null);

		// HomeFragment downloads the package and opens the installer with it
		Intent install = null;
		long end = System.currentTimeMillis() + 15000;
		while (install == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(20);
			for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity()) {
				if (Intent.ACTION_VIEW.equals(i.getAction())) {
					install = i;
				}
			}
		}
		assertNotNull("no installer opened", install);
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] served = StandIns.backend().getFile("ymjjx-2.2.0.apk");
		assertArrayEquals(served, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}
}
