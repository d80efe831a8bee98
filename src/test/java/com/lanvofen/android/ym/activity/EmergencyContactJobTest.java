package com.lanvofen.android.ym.activity;

import static com.lanvofen.android.ym.activity.ScreenSteps.boundDevice;
import static com.lanvofen.android.ym.activity.ScreenSteps.loggedIn;
import static com.lanvofen.android.ym.activity.ScreenSteps.open;
import static com.lanvofen.android.ym.activity.ScreenSteps.waitFor;
import static com.lanvofen.android.ym.fragment.MainSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.BackendServer;
import testsupport.HostedApp;

/** Emergency contacts — list, add, edit, delete; at most three. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApp.class)
public class EmergencyContactJobTest {

	@Test
	public void addEditDeleteUpToThree() {
		BackendServer.User user = loggedIn("13907072101");
		boundDevice("00:11:22:33:44:21");
		// Mine tab, "emergency contacts" row
		EmergencyContactActivity screen = open(EmergencyContactActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EmergencyContactActivity.class));
		ListView list = (ListView) screen.findViewById(R.id.mListView);
		TextView none = (TextView) screen.findViewById(R.id.no_data_tv);
		// The empty-text view shows once the first (empty) load is done.
		waitFor("empty list", () -> none.getVisibility() == View.VISIBLE);

		// a bad phone number keeps the dialog open
		screen.findViewById(R.id.add_btn).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		// Spinner position 1 is later found stored as relationship "2" and shown with the spouse
		// label.
		fill(add, "张三", "12345", 1);
		add.findViewById(R.id.dialog_confirm_btn).performClick();
		assertEquals(screen.getString(R.string.input_correct_phone), toast());
		// After a bad number the toast appears and the dialog stays open, so the same dialog can
		// be filled again.
		assertTrue(add.isShowing());
		fill(add, "张三", "13912345678", 1);
		add.findViewById(R.id.dialog_confirm_btn).performClick();
		waitFor("first contact listed", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
		assertEquals("2", user.contacts.get(0).get("relationship").getAsString());
		View row = list.getAdapter().getView(0, null, list);
		// The row title is the numbered-contact format, given the first ordinal for row 0.
		assertEquals(screen.getString(R.string.emergency_contact_number, "一"), text(row, R.id.contact_name));
		assertEquals(screen.getString(R.string.ec_relationship, "配偶"), text(row, R.id.relationship));

		// edit keeps the row and changes its name
		row.findViewById(R.id.rl_ec_editor).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		assertEquals("张三", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
		((EditText) edit.findViewById(R.id.et_name)).setText("张三丰");
		edit.findViewById(R.id.dialog_confirm_btn).performClick();
		waitFor("edited", () -> "张三丰".equals(user.contacts.get(0).get("name").getAsString()));

		addContact(screen, list, "李四", "13912345679", 2);
		addContact(screen, list, "王五", "13912345670", 3);

		// a fourth is refused before any dialog opens
		Dialog last = ShadowDialog.getLatestDialog();
		screen.findViewById(R.id.add_btn).performClick();
		assertEquals(screen.getString(R.string.over_max), toast());
		assertEquals(last, ShadowDialog.getLatestDialog());

		// delete the second row
		list.getAdapter().getView(1, null, list).findViewById(R.id.del_btn).performClick();
		// Waits until both the list and the backend hold two contacts. The third contact added now
		// being second shows that deletion keeps the order of the rest.
		waitFor("deleted", () -> list.getAdapter().getCount() == 2 && user.contacts.size() == 2);
		assertEquals("王五", user.contacts.get(1).get("name").getAsString());
	}

	/**
	 * Adds one contact with spinner position 0 and waits until the list shows count rows, so the
	 * calls must run in order, 2 then 3.
	 */
	private static void addContact(EmergencyContactActivity screen, ListView list, String name, String phone, int count) {
		screen.findViewById(R.id.add_btn).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		fill(add, name, phone, 0);
		add.findViewById(R.id.dialog_confirm_btn).performClick();
		waitFor("contact " + count, () -> list.getAdapter().getCount() == count);
	}

	/**
	 * Only fills the dialog's fields; the caller taps confirm.
	 */
	private static void fill(Dialog d, String name, String phone, int relationship) {
		((EditText) d.findViewById(R.id.et_name)).setText(name);
		((EditText) d.findViewById(R.id.et_phone)).setText(phone);
		((Spinner) d.findViewById(R.id.sp_rp)).setSelection(relationship);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
