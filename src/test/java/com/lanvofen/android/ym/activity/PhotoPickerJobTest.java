package com.lanvofen.android.ym.activity;

import static com.lanvofen.android.ym.fragment.MainSteps.loginToMain;
import static com.lanvofen.android.ym.fragment.MainSteps.newUser;
import static com.lanvofen.android.ym.fragment.MainSteps.openedForResult;
import static com.lanvofen.android.ym.fragment.MainSteps.returnResult;
import static com.lanvofen.android.ym.fragment.MainSteps.toast;
import static com.lanvofen.android.ym.fragment.MainSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.entity.UserBean;
import com.lanvofen.android.ym.fragment.MainScreenCase;
import com.lanvofen.commcenter.utils.downloadutil.MediaUitl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandIns;
import standin.backend.BackendServer;
import testsupport.HostedApp;

/** Photo picker and viewer (with the profile's avatar upload, which starts the picker). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApp.class)
public class PhotoPickerJobTest extends MainScreenCase {
	/** Pictures on the phone: files, and the media store's rows for them (newest first). */
	private static List<String> picturesOnThePhone(int count) throws IOException {
		List<String> paths = new ArrayList<String>();
		// Columns for file path, display name and date added, one row per written file.
		final MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED});
		for (int i = 0; i < count; i++) {
			File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "IMG_" + i + ".jpg");
			try (FileOutputStream out = new FileOutputStream(f)) {
				out.write(("picture " + i).getBytes("UTF-8"));
			}
			paths.add(f.getAbsolutePath());
			// The date added drops by one per picture, so picture 0 is the newest, as the comment
			// above promises.
			rows.addRow(new Object[] {f.getAbsolutePath(), f.getName(), 1700000000L - i});
		}
		// Registers a provider under the media-store authority. It returns the same cursor for
		// every query whatever the projection, selection or order, and turns every write into a
		// no-op.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				return rows;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		return paths;
	}

	@Test
	public void avatarIsPickedFromThePhonesPicturesAndUploaded() throws IOException {
		BackendServer.User user = newUser();
		main = loginToMain(user);
		PersonalDetailsActivity details = ProfileJobsTest.profile(main.get());
		// The pictures are seeded before the avatar is tapped, so the pager's query sees all
		// three.
		List<String> pictures = picturesOnThePhone(3);

		details.findViewById(R.id.device_head_iv).performClick();
		// Request code 1 is the avatar pick.
		PhotoPagerActivity pager = openedForResult(details, PhotoPagerActivity.class, 1);
		assertEquals("1/3", ((TextView) pager.findViewById(R.id.serial_number_tv)).getText().toString());
		((ViewPager) pager.findViewById(R.id.viewpager)).setCurrentItem(1);
		// The counter is the page index plus one over the total: page 1 of 3 shows "2/3".
		assertEquals("2/3", ((TextView) pager.findViewById(R.id.serial_number_tv)).getText().toString());
		CheckBox select = (CheckBox) pager.findViewById(R.id.selected_cbox);
		Button done = (Button) pager.findViewById(R.id.commit_btn);
		select.setChecked(true);
		// The done label is filled with the done text, one picked and a maximum of one.
		assertEquals(pager.getString(R.string.mis_action_button_string, pager.getString(R.string.mis_action_done), 1, 1),
				done.getText().toString());
		// one picture only: a second one stays unchecked
		((ViewPager) pager.findViewById(R.id.viewpager)).setCurrentItem(2);
		select.setChecked(true);
		// With one already picked and a maximum of one, checking on the third page is undone at
		// once.
		assertFalse(select.isChecked());
		done.performClick();
		// The result extra "select_result" holds only the path of the second picture.
		assertEquals(Arrays.asList(pictures.get(1)),
				shadowOf(pager).getResultIntent().getStringArrayListExtra("select_result"));
		returnResult(pager, details);

		waitFor("avatar saved", () -> user.photoId != null && user.photoId.startsWith(StandIns.backend().getBaseUrl() + "files/"));
		waitFor("saved toast", () -> details.getString(R.string.save_user_info_success).equals(toast()));
		assertEquals(user.photoId, UserBean.getInstance().photoUrl);
		String stored = user.photoId.substring((StandIns.backend().getBaseUrl() + "files/").length());
		// what went up is the picked picture made smaller
		assertTrue(StandIns.backend().getFile(stored).length > 0);
	}

	@Test
	public void viewerSavesThePictureItShows() throws InterruptedException {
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
		// setup() takes the activity through create, start and resume, so its views are ready to
		// read.
		PhotoPagerActivity viewer = Robolectric.buildActivity(PhotoPagerActivity.class, intent).setup().get();
		assertEquals("2/3", ((TextView) viewer.findViewById(R.id.serial_number_tv)).getText().toString());
		Button save = (Button) viewer.findViewById(R.id.commit_btn);
		assertEquals(viewer.getString(R.string.save), save.getText().toString());

		save.performClick();
		// The download runs on its own thread; the saved file is looked at before the main looper
		// runs on (its media-store entry needs an image decoder this host lacks).
		File shown = new File(MediaUitl.getNetworkDownloadPath(viewer, urls.get(1)));
		// Polls the file system every 50 ms for up to 10 seconds; the assert after the loop fails
		// if the file is still missing or empty.
		long end = System.currentTimeMillis() + 10000;
		while (!(shown.exists() && shown.length() > 0) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue("the shown picture is saved", shown.exists() && shown.length() > 0);
		// The picture at index 0 was never shown, so nothing is saved for it.
		assertFalse(new File(MediaUitl.getNetworkDownloadPath(viewer, urls.get(0))).exists());
	}
}
