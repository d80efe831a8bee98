package com.lanvofen.android.ym.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.utils.DialogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import testsupport.HostedApp;

/** The date dialog the insurance screens open: the days follow the given month, not today's. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApp.class)
public class ChooseDateDialogTest {

	private static NumberPicker days(int year, int month, int day) {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		DialogUtil.showDataChoiceDialog(a, new ChooseDateDialog.OnClickGetDateListener() {
			@Override
			public void onClick(String time) {
			}
		}, year, month, day);
		ChooseDateDialog dialog = (ChooseDateDialog) ShadowDialog.getLatestDialog();
		NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.day_picker);
		assertEquals(day, picker.getValue());
		return picker;
	}

	@Test
	public void daysAreThoseOfTheGivenMonth() {
		assertEquals(28, days(2023, 2, 10).getMaxValue());
		assertEquals(29, days(2024, 2, 29).getMaxValue());
		assertEquals(30, days(2023, 4, 30).getMaxValue());
		assertEquals(31, days(2023, 1, 31).getMaxValue());
	}
}
