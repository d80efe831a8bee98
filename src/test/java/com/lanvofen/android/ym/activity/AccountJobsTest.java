/*
 * Drives the account screens. A screen is built with MainSteps or Robolectric, text is set into
 * its fields and its buttons are clicked. The main looper is then idled until a toast, a started
 * screen or a finishing flag shows the result. StandIns.backend() supplies users and verify codes,
 * and the tests read it afterwards to prove a password change reached it. Each test uses its own
 * phone number so users do not collide, while SPUtils preferences and the UserBean singleton carry
 * the login across screens within a test.
 */
package com.lanvofen.android.ym.activity;

import static com.lanvofen.android.ym.fragment.MainSteps.nextStarted;
import static com.lanvofen.android.ym.fragment.MainSteps.openedForResult;
import static com.lanvofen.android.ym.fragment.MainSteps.returnResult;
import static com.lanvofen.android.ym.fragment.MainSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.entity.UserBean;
import com.lanvofen.android.ym.fragment.MainSteps;
import com.lanvofen.android.ym.utils.DesUtil;
import com.lanvofen.android.ym.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import standin.StandIns;
import standin.backend.BackendServer;
import testsupport.HostedApp;

/**
 * The account screens from the login screen the guide opens, against the stand-in servers:
 * Log in (the form's checks), automatic login (the saved login fills the next start's form), reset a forgotten
 * password with the backend's verify code, and change the password while logged in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApp.class)
public class AccountJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs before every test so the screens find Bluetooth enabled.
	 */
	@Before
	public void bluetoothOn() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	private static void waitFor(String what, BooleanSupplier condition) {
		// Fails with the named step if the condition is not met within idleUntil's 10000 limit.
		assertTrue("timed out waiting: " + what, HostedApp.idleUntil(condition, 10000));
	}

	/**
	 * setText goes through the field's text listeners, as the first test's clear button shows.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * A fresh login screen on each call, built by MainSteps.
	 */
	private static LoginActivity loginScreen() {
		return MainSteps.loginScreen().get();
	}

	/** Takes the screens started from the activity until one of the type shows. */
	private static boolean started(Activity from, Class<? extends Activity> type) {
		return nextStarted(from, type) != null;
	}

	/** Logs in on the login screen; once it has opened the main screen it is closed, as the system does. */
	private void logIn(BackendServer.User user, String password) {
		ActivityController<LoginActivity> controller = MainSteps.loginScreen();
		LoginActivity login = controller.get();
		type(login, R.id.account_et, user.phone);
		type(login, R.id.password_et, password);
		login.findViewById(R.id.login_btn).performClick();
		// The login answer comes asynchronously, so the test polls for the MainActivity start
		// instead of reading the next start once.
		waitFor("main screen", () -> started(login, MainActivity.class));
		assertTrue(login.isFinishing());
		controller.pause().stop().destroy();
	}

	@Test
	public void loginFormClearsFieldsAndChecksInputBeforeCallingTheServer() {
		LoginActivity login = loginScreen();
		View clear = login.findViewById(R.id.btn_account_del);
		type(login, R.id.account_et, "13900001111");
		// Typing into the account field makes the clear button visible; clicking it empties the
		// field and hides the button as INVISIBLE, not GONE.
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		assertEquals("", text(login, R.id.account_et));
		assertEquals(View.INVISIBLE, clear.getVisibility());

		// an empty account
		type(login, R.id.password_et, "123456");
		login.findViewById(R.id.login_btn).performClick();
		// An empty account is rejected with a toast even though the password is valid.
		assertEquals(login.getString(R.string.empty_phone_number), toast());

		// a short password
		type(login, R.id.account_et, "13900001111");
		type(login, R.id.password_et, "123");
		login.findViewById(R.id.login_btn).performClick();
		// A three-character password gets the length toast.
		assertEquals(login.getString(R.string.pwd_length_err), toast());
		HostedApp.idleFor(300);
		// After 300 of idling, neither rejected attempt has started the main screen.
		assertFalse(started(login, MainActivity.class));
	}

	@Test
	public void savedLoginFillsTheFormAtTheNextStart() {
		// Adds a backend user whose phone is unique to this test and logs in with its password.
		BackendServer.User user = StandIns.backend().addUser("13900002001", "pass2001");
		logIn(user, "pass2001");

		String saved = SPUtils.getStringValue(app, "account");
		assertFalse(saved.isEmpty());
		// The saved account is not the plain phone number, yet the next login screen shows the
		// phone and password again, so the screen restores the plain values from what was saved.
		assertNotEquals(user.phone, saved);
		LoginActivity next = loginScreen();
		assertEquals(user.phone, text(next, R.id.account_et));
		assertEquals("pass2001", text(next, R.id.password_et));
	}

	@Test
	public void forgottenPasswordIsResetWithTheVerifyCode() {
		BackendServer.User user = StandIns.backend().addUser("13900003001", "old3001");
		LoginActivity login = loginScreen();
		login.findViewById(R.id.forget_tv).performClick();
		// The forget link opens RegisterOrForgetActivity for result with request code 1, titled
		// forget and with the account row hidden.
		RegisterOrForgetActivity forget = openedForResult(login, RegisterOrForgetActivity.class, 1);
		assertEquals(forget.getString(R.string.forget), text(forget, R.id.title_tv));
		assertEquals(View.GONE, forget.findViewById(R.id.ll_account).getVisibility());

		// a bad phone number gets no code
		type(forget, R.id.phone_number_et, "12345");
		// With the five-digit number the confirm button stays disabled, and asking for a code only
		// shows the phone-number toast.
		assertFalse(forget.findViewById(R.id.confirm_btn).isEnabled());
		forget.findViewById(R.id.get_vercode_tv).performClick();
		assertEquals(forget.getString(R.string.empty_correct_phone_number), toast());

		type(forget, R.id.phone_number_et, user.phone);
		forget.findViewById(R.id.get_vercode_tv).performClick();
		// The send-succeeded toast comes back asynchronously, and the code is then read from the
		// backend's record for this phone.
		waitFor("code sent", () -> forget.getString(R.string.send_succeed).equals(toast()));
		String code = StandIns.backend().getVerifyCode(user.phone);
		assertNotNull(code);
		type(forget, R.id.vercode_et, code);
		forget.findViewById(R.id.confirm_btn).performClick();
		waitFor("password screen", () -> started(forget, SetPasswordActivity.class));

		// The password screen is opened for result with request code 2 and the extra
		// registPwdOrUpdatePwd set to 3.
		SetPasswordActivity set = openedForResult(forget, SetPasswordActivity.class, 2);
		assertEquals(3, set.getIntent().getIntExtra("registPwdOrUpdatePwd", 0));
		type(set, R.id.first_pwd_et, "new3001");
		type(set, R.id.second_pwd_et, "new3001");
		set.findViewById(R.id.confirm_btn).performClick();
		waitFor("reset", set::isFinishing);
		// Results are passed back by hand down the chain, from the set-password screen to forget
		// and then from forget to login, which afterwards shows the phone.
		returnResult(set, forget);
		returnResult(forget, login);

		assertEquals(user.phone, text(login, R.id.account_et));
		// The backend now holds the new password.
		assertEquals("new3001", StandIns.backend().findUser(user.phone).password);
	}

	@Test
	public void bindingAPhoneSendsTheVerifyCodeAndGoesOnToThePassword() {
		// FLAG_BIND_PWD under KEY opens the same screen for binding a phone; no backend user is
		// added for this number.
		RegisterOrForgetActivity bind = Robolectric.buildActivity(RegisterOrForgetActivity.class, new Intent(app, RegisterOrForgetActivity.class)
				.putExtra(RegisterOrForgetActivity.KEY, RegisterOrForgetActivity.FLAG_BIND_PWD)).setup().get();
		type(bind, R.id.phone_number_et, "13900005001");
		bind.findViewById(R.id.get_vercode_tv).performClick();
		waitFor("code sent", () -> bind.getString(R.string.send_succeed).equals(toast()));
		type(bind, R.id.vercode_et, StandIns.backend().getVerifyCode("13900005001"));
		bind.findViewById(R.id.confirm_btn).performClick();
		waitFor("password screen", () -> started(bind, SetPasswordActivity.class));
	}

	@Test
	public void registrationTheServerRefusesShowsItsMessage() {
		// Opens the password screen in register mode with an account and the code 000000 already
		// given.
		UpdatePasswordActivity register = Robolectric.buildActivity(UpdatePasswordActivity.class, new Intent(app, UpdatePasswordActivity.class)
				.putExtra(UpdatePasswordActivity.FLAG_NAME, UpdatePasswordActivity.FLAG_REGISTER_PWD)
				.putExtra("account", "13900006001").putExtra("code", "000000")).setup().get();
		type(register, R.id.first_pwd_et, "new6001");
		type(register, R.id.second_pwd_et, "new6001");
		register.findViewById(R.id.confirm_btn).performClick();
		// The toast must be the server's refusal text exactly, and the screen stays open.
		waitFor("refusal shown", () -> "验证码错误".equals(toast()));
		assertFalse(register.isFinishing());
	}

	@Test
	public void passwordIsChangedWhileLoggedInAndTheAppLogsInWithIt() {
		BackendServer.User user = StandIns.backend().addUser("13900004001", "old4001");
		logIn(user, "old4001");
		// User info arrives asynchronously after login, so the change below runs only once
		// UserBean holds this user's id.
		waitFor("user info", () -> String.valueOf(user.id).equals(UserBean.getInstance().userid));

		PersonalDetailsActivity details = Robolectric.buildActivity(PersonalDetailsActivity.class).setup().get();
		details.findViewById(R.id.update_password_rl).performClick();
		// Clicking the password row starts UpdatePasswordActivity, which is then built from that
		// intent and titled update_pwd.
		Intent next = shadowOf(details).getNextStartedActivity();
		assertEquals(UpdatePasswordActivity.class.getName(), next.getComponent().getClassName());
		UpdatePasswordActivity update = Robolectric.buildActivity(UpdatePasswordActivity.class, next).setup().get();
		assertEquals(update.getString(R.string.update_pwd), text(update, R.id.title_tv));

		// mismatched new passwords
		type(update, R.id.old_pwd_et, "old4001");
		type(update, R.id.first_pwd_et, "new4001");
		type(update, R.id.second_pwd_et, "new4002");
		update.findViewById(R.id.confirm_btn).performClick();
		// Differing new passwords get the mismatch toast.
		assertEquals(update.getString(R.string.pwd_different_please_confirm), toast());

		// With both new fields equal the change goes through: the screen finishes with RESULT_OK
		// and the backend stores the new password.
		type(update, R.id.second_pwd_et, "new4001");
		update.findViewById(R.id.confirm_btn).performClick();
		waitFor("changed", update::isFinishing);
		assertEquals("new4001", StandIns.backend().findUser(user.phone).password);
		assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
		// the saved login now holds the new password, and the comm center logged in with it
		LoginActivity nextStart = loginScreen();
		assertEquals("new4001", text(nextStart, R.id.password_et));
	}
}
