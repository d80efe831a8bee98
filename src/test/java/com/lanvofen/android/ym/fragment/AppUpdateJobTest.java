/*
 * Drives the update flow on the main screen against the backend, which offers 2.2.0 while the app
 * is at 1.0. updateOffered finds the update dialog by its title; the dialog appears at startup and
 * again from the mine page's version row. A denied storage permission ends in a toast. A granted
 * one, with package installs allowed, downloads the package under a progress notification and
 * opens the installer. The installer's file must match the served bytes byte for byte.
 */
package com.lanvofen.android.ym.fragment;

import static com.lanvofen.android.ym.fragment.MainSteps.confirmDialog;
import static com.lanvofen.android.ym.fragment.MainSteps.loginToMain;
import static com.lanvofen.android.ym.fragment.MainSteps.newUser;
import static com.lanvofen.android.ym.fragment.MainSteps.toast;
import static com.lanvofen.android.ym.fragment.MainSteps.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.StandIns;
import standin.backend.BackendServer;
import testsupport.HostedApp;

/** App update — check, download with a progress notification, install. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApp.class)
public class AppUpdateJobTest extends MainScreenCase {
	/**
	 * True only when the latest dialog is still showing and its title view reads the update title;
	 * a dismissed dialog or any other dialog doesn't count.
	 */
	private static boolean updateOffered(MainActivity a) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && a.getString(R.string.update_title)
				.equals(((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
	}

	@Test
	public void newerVersionIsDownloadedAndOpenedInTheInstaller() throws Exception {
		// Reports external storage as mounted before login, so the download path sees storage as
		// available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BackendServer.User user = newUser();
		main = loginToMain(user);
		final MainActivity a = main.get();
		// the home page asks the server at start: 2.2.0 is newer than 1.0
		waitFor("update offered", () -> updateOffered(a));
		// Dismissed so the next wait can tell a fresh dialog from this one, since updateOffered
		// requires the dialog to be showing.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// the mine page's version row asks again
		a.findViewById(R.id.tab_mine_rl).performClick();
		MainSteps.settle(100);
		a.findViewById(R.id.version_rl).performClick();
		waitFor("update offered again", () -> updateOffered(a));
		confirmDialog();

		// storage refused: nothing is downloaded
		ShadowActivity.PermissionsRequest ask = shadowOf(a).getLastRequestedPermission();
		// Confirming the update asks for storage under request code 666; the test then delivers
		// the user's answer by hand.
		assertEquals(666, ask.requestCode);
		a.onRequestPermissionsResult(666, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(a.getString(R.string.update_no_permission), toast());

		// granted (and installs from this app allowed): the package comes down, then the installer opens
		a.findViewById(R.id.version_rl).performClick();
		waitFor("update offered a third time", () -> updateOffered(a));
		confirmDialog();
		ask = shadowOf(a).getLastRequestedPermission();
		// The permission grant and the install right are set on the shadows before the result is
		// delivered, so whatever the activity queries then agrees with the grant.
		shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(a.getPackageManager()).setCanRequestPackageInstalls(true);
		a.onRequestPermissionsResult(666, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});

		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// one task at a time: the package is small, so its one progress report is 100 %, which
		// posts and cancels the notification at once; a longer step could run it with the broadcast
		assertTrue("timed out waiting: download notification", HostedApp.runUntil(
				() -> shadowOf(Looper.getMainLooper()).runOneTask(),
				() -> shadowOf(nm).getNotification(3) != null, 10000));
		// Skips started intents that aren't a view action, such as earlier screens, until the
		// installer's view intent is next. Peeking leaves that intent queued for the read below.
		waitFor("installer", () -> {
			Intent next = shadowOf(a).peekNextStartedActivity();
			while (next != null && !Intent.ACTION_VIEW.equals(next.getAction())) {
				shadowOf(a).getNextStartedActivity();
				next = shadowOf(a).peekNextStartedActivity();
			}
			return next != null;
		});
		Intent install = shadowOf(a).getNextStartedActivity();
		// The installer intent carries the APK MIME type and a file URI whose contents must equal
		// the bytes the backend serves for ymjjx-2.2.0.apk.
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		byte[] served = StandIns.backend().getFile("ymjjx-2.2.0.apk");
		assertNotNull(served);
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
	}
}
