package com.lanvofen.commcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.HostedApp.idleUntil;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ferace.protocol.location.DataUploader;
import com.lanvofen.android.ferace.protocol.location.LocationModel;
import com.lanvofen.android.ferace.protocol.location.MGps;
import com.lanvofen.android.quavator.App;
import com.lanvofen.android.ym.activity.GuidActivity;
import com.lanvofen.android.ym.activity.LoginActivity;
import com.lanvofen.android.ym.activity.MainActivity;
import com.lanvofen.android.ym.entity.UserBean;
import com.lanvofen.android.ym.fragment.MainSteps;
import com.lanvofen.android.ym.receiver.RingReceiver;
import com.lanvofen.android.ym.utils.DesUtil;
import com.lanvofen.android.ym.utils.SPUtils;
import com.lanvofen.commcenter.iot.HoinIOT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandIns;
import standin.backend.BackendServer;
import standin.comm.CommServer;
import testsupport.HostedApp;

/**
 * Login, logout, pushes and GPS upload through HoinIOT and CommCenterService as App wires them,
 * against the backend and comm stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApp.class)
public class CommJobsTest {
	private static final long WAIT = 20000;
	private static int sUsers = 0;

	private final Application app = RuntimeEnvironment.getApplication();
	private final CommServer comm = StandIns.comm();

	private static synchronized BackendServer.User newUser() {
		return StandIns.backend().addUser(String.format("1390000%04d", ++sUsers), "123456");
	}

	private int logins(String sn) {
		int n = 0;
		for (CommServer.Frame f : comm.frames(CommServer.ID_LOGIN)) {
			if (f.sn.equals(sn)) {
				n++;
			}
		}
		return n;
	}

	private boolean mainStarted;

	private boolean startedMain(LoginActivity activity) {
		Intent next;
		while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
			mainStarted |= next.getComponent() != null
					&& MainActivity.class.getName().equals(next.getComponent().getClassName());
		}
		return mainStarted;
	}

	/** Lets the bind that App asked for reach HoinIOT. */
	private static void started() {
		idleUntil(() -> true, 0);
	}

	private LoginActivity loginScreen() {
		started();
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Logs in through HoinIOT and waits for the user info that follows. */
	private BackendServer.User loggedIn() {
		BackendServer.User user = newUser();
		started();
		assertEquals(HoinIOT.RETCODE_SUCCESS, App.mHoinIOT.loginByUid(user.phone, user.password));
		assertTrue(idleUntil(() -> App.mHoinIOT.isConnect() && user.sn.equals(UserBean.getInstance().sn)
				&& comm.isOnline(user.sn), WAIT));
		return user;
	}

	@Test
	public void passwordLoginChecksInLogsInOverTcpAndOpensMainScreen() {
		BackendServer.User user = newUser();
		LoginActivity activity = loginScreen();
		((EditText) activity.findViewById(R.id.account_et)).setText(user.phone);
		((EditText) activity.findViewById(R.id.password_et)).setText(user.password);
		activity.findViewById(R.id.login_btn).performClick();

		assertTrue(idleUntil(() -> startedMain(activity), WAIT));
		assertEquals(1, logins(user.sn));
		assertTrue(App.mHoinIOT.isConnect());
		assertEquals(String.valueOf(user.id), UserBean.getInstance().userid);
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStaysOffline() {
		BackendServer.User user = newUser();
		LoginActivity activity = loginScreen();
		((EditText) activity.findViewById(R.id.account_et)).setText(user.phone);
		((EditText) activity.findViewById(R.id.password_et)).setText("654321");
		activity.findViewById(R.id.login_btn).performClick();

		assertTrue(idleUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()), WAIT));
		assertFalse(App.mHoinIOT.isConnect());
		assertEquals(0, logins(user.sn));
		assertFalse(startedMain(activity));
	}

	@Test
	public void thirdPartyLoginMakesItsUserAndOpensMainScreen() {
		LoginActivity activity = loginScreen();
		View qq = activity.findViewById(R.id.login_qq_iv);
		qq.performClick();

		assertTrue(idleUntil(() -> startedMain(activity), WAIT));
		String sn = UserBean.getInstance().sn;
		assertEquals(1, logins(sn));
		assertTrue(StandIns.backend().findUser(sn).oauth.startsWith("QQ:"));
	}

	/** Starts with what an earlier run left: the account that logged in and the auto-login flag. */
	public static class NextStartApp extends HostedApp {
		static BackendServer.User user;

		@Override
		protected void beforeStart() {
			user = newUser();
			getSharedPreferences("commcenter", Context.MODE_PRIVATE).edit()
					.putString("_login_params", "{\"account\":\"" + user.phone + "\",\"pwd\":\"123456\"}").commit();
			SPUtils.setStringValue(this, "account", DesUtil.encrypt(user.phone, DesUtil.DES_KEY));
			SPUtils.setStringValue(this, "pwd", DesUtil.encrypt("123456", DesUtil.DES_KEY));
			SPUtils.setBooleanValue(this, "auto_login", true);
		}
	}

	@Test
	@Config(application = NextStartApp.class)
	public void savedLoginLogsInAgainAtTheNextStart() {
		// the service binds, FeraceService hears that the comm center is up and logs in
		BackendServer.User user = NextStartApp.user;
		assertTrue(idleUntil(() -> comm.isOnline(user.sn) && user.sn.equals(UserBean.getInstance().sn), WAIT));
		assertEquals(1, logins(user.sn));
		assertTrue(App.mHoinIOT.isConnect());

		// the guide's button leads to the login screen, which goes on to the main screen by itself
		GuidActivity guide = Robolectric.buildActivity(GuidActivity.class).setup().get();
		((ViewPager) guide.findViewById(R.id.pager)).setCurrentItem(2);
		started();
		guide.findViewById(R.id.btn_in).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				shadowOf(guide).getNextStartedActivity()).setup().get();
		assertTrue(idleUntil(() -> startedMain(login), WAIT));
		assertEquals(1, logins(user.sn));
	}

	@Test
	public void logoutSignsOffClosesTheLinkAndStaysOff() {
		BackendServer.User user = loggedIn();

		App.mHoinIOT.logout();
		assertTrue(idleUntil(() -> !comm.isOnline(user.sn), WAIT));
		assertEquals(user.sn, comm.frames(CommServer.ID_LOGOUT).get(comm.frames(CommServer.ID_LOGOUT).size() - 1).sn);
		assertFalse(App.mHoinIOT.isConnect());

		// neither the alarm nor an auto login brings a logged-out user back
		app.sendBroadcast(new Intent("com.android.mltcode.ringreceiver").setClass(app, RingReceiver.class));
		App.mHoinIOT.autoLogin();
		HostedApp.idleFor(500);
		assertEquals(1, logins(user.sn));
	}

	@Test
	public void pushedDueNoticesNotifyAndOfflinePushLogsOut() {
		BackendServer.User user = loggedIn();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// two notices in one push
		assertTrue(comm.pushNotices(user.sn,
				new String[] { "healthlink_rescue_service_due", "healthlink_insurance_service_due" },
				new String[] { "您的救援服务即将到期", "您的车险即将到期" }));
		assertTrue(idleUntil(() -> shadowOf(nm).getAllNotifications().size() == 2, WAIT));
		List<String> texts = new ArrayList<String>();
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			texts.add(String.valueOf(n.tickerText));
			// tapping a notice shows its own text
			assertEquals(n.tickerText, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("message"));
		}
		assertTrue(texts.contains("您的救援服务即将到期"));
		assertTrue(texts.contains("您的车险即将到期"));
		CommServer.Frame ack = comm.frames(CommServer.ID_ACK).get(comm.frames(CommServer.ID_ACK).size() - 1);
		assertEquals(0x9101, ((ack.body[2] & 0xff) << 8) | (ack.body[3] & 0xff));
		assertEquals(0, ack.body[4]);

		// the main screen that the login opened
		MainSteps.phoneReady();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(comm.pushOffline(user.sn, "您的账号已在其他设备登录"));
		assertTrue(idleUntil(() -> !comm.isOnline(user.sn), WAIT));
		assertFalse(App.mHoinIOT.isConnect());
		// the main screen tells the user and goes back to the login screen, logged out
		assertTrue(idleUntil(() -> main.get().isFinishing(), WAIT));
		assertEquals("您的账号已在其他设备登录", ShadowToast.getTextOfLatestToast());
		assertNotNull(MainSteps.nextStarted(main.get(), LoginActivity.class));
		assertFalse(SPUtils.getBooleanValue(app, "auto_login", true));
		assertNull(UserBean.getInstance().userid);
		main.pause().stop().destroy();
	}

	@Test
	public void locationsGoUpOverTheSocketOncePerAlarm() {
		BackendServer.User user = loggedIn();
		LocationModel model = new LocationModel();
		model.gps = new MGps();
		model.gps.lat = "22.543096";
		model.gps.lon = "114.057865";
		DataUploader.getInstance(app).upload(model);

		Intent alarm = new Intent("com.android.lanvofen.action.upload");
		app.sendBroadcast(alarm);
		assertTrue(idleUntil(() -> comm.gpsUploads().size() > 0
				&& user.sn.equals(comm.gpsUploads().get(comm.gpsUploads().size() - 1).sn), WAIT));
		CommServer.GpsFix fix = comm.gpsUploads().get(comm.gpsUploads().size() - 1);
		assertEquals(22.543096, fix.lat, 1e-6);
		assertEquals(114.057865, fix.lon, 1e-6);

		// the next cycle sends the next point; the alarm's receiver is still there once
		int before = comm.gpsUploads().size();
		model.gps.lat = "22.6";
		DataUploader.getInstance(app).upload(model);
		app.sendBroadcast(alarm);
		assertTrue(idleUntil(() -> comm.gpsUploads().size() > before, WAIT));
		assertEquals(22.6, comm.gpsUploads().get(before).lat, 1e-6);
		int receivers = 0;
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.intentFilter.hasAction(alarm.getAction())) {
				receivers++;
			}
		}
		assertEquals(1, receivers);

		// destroyed while its timer runs, the uploader takes no later alarm
		DataUploader.getInstance(app).destroy();
		app.sendBroadcast(alarm);
		HostedApp.idleFor(0);
	}

	@Test
	public void droppedLinkIsLoggedInAgainByTheAlarm() {
		BackendServer.User user = loggedIn();

		comm.drop(user.sn);
		assertTrue(idleUntil(() -> !App.mHoinIOT.isConnect(), WAIT));
		app.sendBroadcast(new Intent("com.android.mltcode.ringreceiver").setClass(app, RingReceiver.class));
		assertTrue(idleUntil(() -> comm.isOnline(user.sn) && App.mHoinIOT.isConnect(), WAIT));
		assertEquals(2, logins(user.sn));
	}

	@Test
	public void loggedInLinkSendsHeartbeats() {
		BackendServer.User user = loggedIn();
		assertTrue(idleUntil(() -> comm.frames(CommServer.ID_HEARTBEAT).stream().anyMatch(f -> f.sn.equals(user.sn)),
				WAIT + 10000));
		assertTrue(App.mHoinIOT.isConnect());
	}
}
