package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.lanvofen.android.ferace.protocol.location.DataUploader;
import com.lanvofen.android.quavator.App;
import com.lanvofen.android.ym.activity.DeviceInformationActivity;
import com.lanvofen.android.ym.activity.DeviceListActivity;
import com.lanvofen.android.ym.activity.MainActivity;
import com.lanvofen.android.ym.service.FeraceService;
import com.lanvofen.android.ym.db.AlertDBOper;
import com.lanvofen.android.ym.db.EmergencyContactDBOper;
import com.lanvofen.android.ym.db.GpsDBOper;
import com.lanvofen.android.ym.db.PrivinceCapitalDBOper;
import com.lanvofen.android.ym.update.AppUpdater;
import com.lanvofen.android.ym.utils.DialogUtil;
import com.lanvofen.android.ym.utils.ActivityCollector;
import com.lanvofen.android.ym.utils.ToastUtils;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.service.CommCenterService;
import com.lanvofen.commcenter.update.UpdateManger;
import com.lanvofen.commcenter.utils.downloadutil.DownladManager;
import com.lanvofen.ym.bluetooth.center.BluetoothCenter;
import com.lanvofen.ym.bluetooth.center.BluetoothManager;
import com.s1.lib.internal.RequestExecutor;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandIns;

/**
 * The real App with the host's part done: the stand-in servers run, CommCenterService is created
 * and handed to HoinIOT's bind, FeraceService is created and started as App asks. Use with
 * {@code @Config(application = HostedApp.class)}; wait with {@link #idleUntil}.
 */
public class HostedApp extends App {
	/** The services of the running test. */
	public static CommCenterService commService;
	public static FeraceService feraceService;

	@Override
	public void onCreate() {
		StandIns.start();
		stopPreviousRun();
		beforeStart();
		commService = Robolectric.buildService(CommCenterService.class).create().get();
		shadowOf(this).setComponentNameAndServiceForBindService(
				new ComponentName(this, CommCenterService.class), commService.onBind(new Intent()));
		super.onCreate();
		feraceService = Robolectric.buildService(FeraceService.class).create().startCommand(0, 1).get();
	}

	/**
	 * The test ends: its services and threads stop and the answers still on their way reach it
	 * now, not the set-up of the next test (Robolectric calls this when it tears the app down).
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
		stopPreviousRun();
	}

	/** What an earlier run left on the device (settings, accounts): a test's subclass writes it here. */
	protected void beforeStart() {
	}

	/** Runs the main looper until the condition holds; false after timeoutMs. */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
		return runUntil(() -> shadowOf(Looper.getMainLooper()).idle(), condition, timeoutMs);
	}

	/** Runs the step (some of the main looper's work) until the condition holds; false after timeoutMs. */
	public static boolean runUntil(Runnable step, BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			step.run();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Runs the main looper for a while (lets the network threads answer). */
	public static void idleFor(long ms) {
		idleUntil(() -> false, ms);
	}

	/**
	 * A process starts once on a device; here one JVM runs many tests. The comm center of the
	 * previous test is shut down and the singletons that keep a context are cleared (at the end of
	 * each test, and again before the next one starts).
	 */
	private static void stopPreviousRun() {
		BluetoothCenter bluetooth = (BluetoothCenter) staticValue(BluetoothCenter.class.getName(), "instance");
		if (bluetooth != null) {
			bluetooth.stop();
		}
		if (feraceService != null) {
			try {
				feraceService.onDestroy();
			} catch (RuntimeException e) {
				// a half-started service of the previous test
			}
			feraceService = null;
		}
		if (commService != null) {
			// the network threads end after the service; their last messages reach the old one
			Thread send = (Thread) staticValue("com.lanvofen.commcenter.network.DataSendThread", "sendThread");
			Thread receive = (Thread) staticValue("com.lanvofen.commcenter.network.DataReceiveThread", "receiveThread");
			commService.onDestroy();
			// a check-in still on its way posts its answer to the old service: it must not log in now
			awaitWorker(commService);
			join(send);
			join(receive);
			commService = null;
		}
		// HTTP answers still on their way reach their callbacks here (which may ask again)
		ThreadPoolExecutor http = RequestExecutor.getThreadPoolExecutor();
		long end = System.currentTimeMillis() + 5000;
		do {
			idleQuietly();
			if (http.getActiveCount() == 0 && http.getQueue().isEmpty()) {
				idleQuietly();
				if (http.getActiveCount() == 0 && http.getQueue().isEmpty()) {
					break;
				}
			}
			sleep(20);
		} while (System.currentTimeMillis() < end);
		ActivityCollector.removeAll();
		clearStatic(HoinIOT.class, "instance");
		clearStatic(DataUploader.class, "instance");
		clearStatic(DownladManager.class, "mFileCacheManager");
		clearStatic(BluetoothCenter.class, "instance");
		clearStatic(BluetoothManager.class, "instance");
		clearStatic(AlertDBOper.class, "dbOper");
		clearStatic(GpsDBOper.class, "dbOper");
		clearStatic(EmergencyContactDBOper.class, "dbOper");
		clearStatic(PrivinceCapitalDBOper.class, "dbOper");
		clearStatic(UpdateManger.class, "instance");
		clearStatic(AppUpdater.class, "sAppUpdater");
		clearStatic(DialogUtil.class, "mProgress");
		// the main screen's tab pages are static: a screen not closed by its test keeps them
		clearStatic(MainActivity.class, "mHomeFragment");
		clearStatic(MainActivity.class, "mMomentsFragment");
		clearStatic(MainActivity.class, "mMineFragment");
		clearStatic(ToastUtils.class, "myToast");
		clearStatic(Glide.class, "glide");
		// the device screens a test left open would keep the home screen from reconnecting
		DeviceInformationActivity.isShow = false;
		DeviceListActivity.isShow = false;
		idleQuietly();
	}

	/** Runs what the previous test's screens and services posted on their way out. */
	private static void idleQuietly() {
		try {
			shadowOf(Looper.getMainLooper()).idle();
		} catch (RuntimeException e) {
			// their callbacks may fail on what is already torn down
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void awaitWorker(CommCenterService service) {
		try {
			Field f = CommCenterService.class.getDeclaredField("mWorker");
			f.setAccessible(true);
			((ExecutorService) f.get(service)).awaitTermination(12, TimeUnit.SECONDS);
			Field h = CommCenterService.class.getDeclaredField("mHandler");
			h.setAccessible(true);
			((Handler) h.get(service)).removeCallbacksAndMessages(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object staticValue(String className, String field) {
		try {
			Field f = Class.forName(className).getDeclaredField(field);
			f.setAccessible(true);
			return f.get(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void join(Thread t) {
		long end = System.currentTimeMillis() + 5000;
		while (t != null && t.isAlive() && System.currentTimeMillis() < end) {
			idleQuietly();
			try {
				t.join(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static void clearStatic(Class<?> type, String name) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
