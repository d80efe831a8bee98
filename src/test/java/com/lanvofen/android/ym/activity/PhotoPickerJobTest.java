package com.lanvofen.android.ym.activity;

import static com.lanvofen.android.ym.fragment.MainSteps.loginToMain;
import static com.lanvofen.android.ym.fragment.MainSteps.newUser;
import static com.lanvofen.android.ym.fragment.MainSteps.openedForResult;
import static com.lanvofen.android.ym.fragment.MainSteps.returnResult;
import static com.lanvofen.android.ym.fragment.MainSteps.toast;
import static com.lanvofen.android.ym.fragment.MainSteps.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.entity.UserBean;
import com.lanvofen.commcenter.utils.downloadutil.MediaUitl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandIns;
import standin.backend.BackendServer;
import testsupport.HostedApp;

/** J29 photo picker and viewer (with J9's avatar upload, which starts the picker). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApp.class)
public class PhotoPickerJobTest {
	private ActivityController<MainActivity> main;

	@After
	public void closeMain() {
		if (main != null) {
			main.pause().stop().destroy();
		}
	}

	/** Pictures on the phone: files, and the media store's rows for them (newest first). */
	private static List<String> picturesOnThePhone(int count) throws IOException {
		List<String> paths = new ArrayList<String>();
		List<List<Object>> rows = new ArrayList<List<Object>>();
		for (int i = 0; i < count; i++) {
			File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "IMG_" + i + ".jpg");
			try (FileOutputStream out = new FileOutputStream(f)) {
				out.write(("picture " + i).getBytes("UTF-8"));
			}
			paths.add(f.getAbsolutePath());
			rows.add(Arrays.<Object>asList(f.getAbsolutePath(), f.getName(), 1700000000L - i));
		}
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATE_ADDED));
		Object[][] results = new Object[rows.size()][];
		for (int i = 0; i < rows.size(); i++) {
			results[i] = rows.get(i).toArray();
		}
		cursor.setResults(results);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor);
		return paths;
	}

	@Test
	public void avatarIsPickedFromThePhonesPicturesAndUploaded() throws IOException {
		List<String> pictures = picturesOnThePhone(3);
		BackendServer.User user = newUser();
		main = loginToMain(user);
		PersonalDetailsActivity details = ProfileJobsTest.profile(main.get());

		details.findViewById(R.id.device_head_iv).performClick();
		PhotoPagerActivity pager = openedForResult(details, PhotoPagerActivity.class, 1);
		assertEquals("1/3", ((TextView) pager.findViewById(R.id.serial_number_tv)).getText().toString());
		((ViewPager) pager.findViewById(R.id.viewpager)).setCurrentItem(1);
		assertEquals("2/3", ((TextView) pager.findViewById(R.id.serial_number_tv)).getText().toString());
		CheckBox select = (CheckBox) pager.findViewById(R.id.selected_cbox);
		Button done = (Button) pager.findViewById(R.id.commit_btn);
		select.setChecked(true);
		assertEquals(pager.getString(R.string.mis_action_button_string, pager.getString(R.string.mis_action_done), 1, 1),
				done.getText().toString());
		// one picture only: a second one stays unchecked
		((ViewPager) pager.findViewById(R.id.viewpager)).setCurrentItem(2);
		select.setChecked(true);
		assertFalse(select.isChecked());
		done.performClick();
		assertEquals(Arrays.asList(pictures.get(1)),
				shadowOf(pager).getResultIntent().getStringArrayListExtra("select_result"));
		returnResult(pager, details);

		waitFor("avatar saved", () -> user.photoId != null && user.photoId.startsWith(StandIns.backend().getBaseUrl() + "files/"));
		waitFor("saved toast", () -> details.getString(R.string.save_user_info_success).equals(toast()));
		assertEquals(user.photoId, UserBean.getInstance().photoUrl);
		String stored = user.photoId.substring((StandIns.backend().getBaseUrl() + "files/").length());
		assertArrayEquals(Files.readAllBytes(new File(pictures.get(1)).toPath()), StandIns.backend().getFile(stored));
	}

	@Test
	public void viewerSavesThePictureItShows() {
		ArrayList<String> urls = new ArrayList<String>();
		String base = StandIns.backend().getBaseUrl();
		urls.add(base + "img/view_0.png");
		urls.add(base + "img/view_1.png");
		urls.add(base + "img/view_2.png");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPagerActivity.class)
				.putStringArrayListExtra(PhotoPagerActivity.EXTRA_IMAGE_LIST, urls)
				.putExtra(PhotoPagerActivity.EXTRA_CURRENT_ITEM, 1)
				.putExtra(PhotoPagerActivity.EXTRA_IMAGE_SAVE, true);
		shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		PhotoPagerActivity viewer = Robolectric.buildActivity(PhotoPagerActivity.class, intent).setup().get();
		assertEquals("2/3", ((TextView) viewer.findViewById(R.id.serial_number_tv)).getText().toString());
		Button save = (Button) viewer.findViewById(R.id.commit_btn);
		assertEquals(viewer.getString(R.string.save), save.getText().toString());

		save.performClick();
		final String expected = "file://" + MediaUitl.getNetworkDownloadPath(viewer, urls.get(1));
		waitFor("picture saved", () -> {
			for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())) {
					return true;
				}
			}
			return false;
		});
		assertEquals(viewer.getString(R.string.download_success), toast());
		String scanned = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())) {
				scanned = i.getDataString();
			}
		}
		assertEquals(expected, scanned);
		assertTrue(new File(expected.substring("file://".length())).length() > 0);
	}
}
