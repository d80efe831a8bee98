package com.lanvofen.android.ym.activity;

import static com.lanvofen.android.ym.fragment.MainSteps.loginToMain;
import static com.lanvofen.android.ym.fragment.MainSteps.newUser;
import static com.lanvofen.android.ym.fragment.MainSteps.opened;
import static com.lanvofen.android.ym.fragment.MainSteps.openedForResult;
import static com.lanvofen.android.ym.fragment.MainSteps.returnResult;
import static com.lanvofen.android.ym.fragment.MainSteps.toast;
import static com.lanvofen.android.ym.fragment.MainSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.entity.UserBean;
import com.lanvofen.android.ym.fragment.MainScreenCase;
import com.lanvofen.android.ym.fragment.MainSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import standin.StandIns;
import standin.backend.BackendServer;
import testsupport.HostedApp;

/** Change phone number, edit profile (nickname, age, sex; the avatar is in PhotoPickerJobTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApp.class)
public class ProfileJobsTest extends MainScreenCase {
	/** Mine tab, then the profile summary at its top. */
	static PersonalDetailsActivity profile(MainActivity a) {
		// After the tab is tapped, the looper settles 100 ms so the details row is there before it
		// is clicked. opened then fetches the started PersonalDetailsActivity.
		a.findViewById(R.id.tab_mine_rl).performClick();
		MainSteps.settle(100);
		a.findViewById(R.id.details_layout).performClick();
		return opened(a, PersonalDetailsActivity.class);
	}

	@Test
	public void phoneNumberChangesAfterTheNewNumbersCode() {
		BackendServer.User user = newUser();
		main = loginToMain(user);
		PersonalDetailsActivity details = profile(main.get());
		assertEquals(user.phone, ((TextView) details.findViewById(R.id.tv_mobile)).getText().toString());

		details.findViewById(R.id.mobile_rl).performClick();
		// Request code 8 is the phone change; the same register-or-forget screen is reused for it.
		RegisterOrForgetActivity change = openedForResult(details, RegisterOrForgetActivity.class, 8);
		EditText phone = (EditText) change.findViewById(R.id.phone_number_et);
		// a number that is no mobile number gets no code
		phone.setText("12345");
		change.findViewById(R.id.get_vercode_tv).performClick();
		// A five-digit number is refused with a toast before any code request goes out.
		assertEquals(change.getString(R.string.empty_correct_phone_number), toast());

		// Puts a fixed seven-digit prefix before the user's number from index 7 on; for an
		// 11-digit number that keeps its last four digits, so the result is 11 digits long and
		// differs from the old number.
		final String newPhone = "1590000" + user.phone.substring(7);
		phone.setText(newPhone);
		change.findViewById(R.id.get_vercode_tv).performClick();
		waitFor("verify code sent", () -> change.getString(R.string.send_succeed).equals(toast()));
		((EditText) change.findViewById(R.id.vercode_et)).setText(StandIns.backend().getVerifyCode(newPhone));
		change.findViewById(R.id.confirm_btn).performClick();
		// The screen finishes once the code has been checked; only then can returnResult hand its
		// result to the profile.
		waitFor("code checked", change::isFinishing);
		returnResult(change, details);

		assertEquals(newPhone, ((TextView) details.findViewById(R.id.tv_mobile)).getText().toString());
		waitFor("saved", () -> newPhone.equals(user.phone));
		waitFor("saved toast", () -> details.getString(R.string.save_user_info_success).equals(toast()));
		// The new number must also reach the UserBean singleton, not only the screen and the
		// backend.
		assertEquals(newPhone, UserBean.getInstance().mobileNo);
	}

	@Test
	public void nicknameAgeAndSexAreSaved() {
		BackendServer.User user = newUser();
		main = loginToMain(user);
		PersonalDetailsActivity details = profile(main.get());

		// nickname: a space and a "!" are refused, the screen stays
		details.findViewById(R.id.nick_name_rl).performClick();
		InfoEditActivity edit = openedForResult(details, InfoEditActivity.class, 2);
		EditText text = (EditText) edit.findViewById(R.id.edit_et);
		// A space and a "!" are refused with the nick_scope toast, and the edit screen stays open.
		text.setText("老 王!");
		edit.findViewById(R.id.back_btn).performClick();
		assertEquals(details.getString(R.string.nick_scope), toast());
		assertFalse(edit.isFinishing());
		text.setText("老王");
		edit.findViewById(R.id.back_btn).performClick();
		waitFor("nickname given back", edit::isFinishing);
		returnResult(edit, details);
		assertEquals("老王", ((TextView) details.findViewById(R.id.tv_nick_name1)).getText().toString());
		waitFor("nickname saved", () -> "老王".equals(user.nickName));

		// age: 181 is refused; 107 is kept as a birthday 107 years back
		details.findViewById(R.id.age_rl).performClick();
		// Request code 3 is age, and it reuses the same edit screen as the nickname (code 2).
		edit = openedForResult(details, InfoEditActivity.class, 3);
		text = (EditText) edit.findViewById(R.id.edit_et);
		text.setText("181");
		edit.findViewById(R.id.back_btn).performClick();
		assertEquals(details.getString(R.string.age_scope), toast());
		assertFalse(edit.isFinishing());
		text.setText("107");
		edit.findViewById(R.id.back_btn).performClick();
		final InfoEditActivity age = edit;
		waitFor("age given back", age::isFinishing);
		returnResult(age, details);
		// Age is stored as a birthday: the current year minus 107, always on December 12. The
		// profile then reads it back as "107".
		final String birthday = (Calendar.getInstance().get(Calendar.YEAR) - 107) + "-12-12";
		waitFor("birthday saved", () -> birthday.equals(user.birthday));

		// sex
		details.findViewById(R.id.sex_rl).performClick();
		InfoChooseSexActivity sex = openedForResult(details, InfoChooseSexActivity.class, 4);
		// Choosing this button is stored as sex "0" and shown with the matching label.
		sex.findViewById(R.id.fowle_rb).performClick();
		waitFor("sex given back", sex::isFinishing);
		returnResult(sex, details);
		assertEquals(details.getString(R.string.fowle), ((TextView) details.findViewById(R.id.tv_sex)).getText().toString());
		waitFor("sex saved", () -> "0".equals(user.sex));

		// opened again, the profile shows what was saved
		PersonalDetailsActivity again = profile(main.get());
		assertEquals("老王", ((TextView) again.findViewById(R.id.tv_nick_name1)).getText().toString());
		assertEquals("107", ((TextView) again.findViewById(R.id.tv_age)).getText().toString());
	}
}
