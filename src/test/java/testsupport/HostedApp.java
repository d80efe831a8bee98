package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.lanvofen.android.ferace.protocol.location.DataUploader;
import com.lanvofen.android.quavator.App;
import com.lanvofen.android.ym.service.FeraceService;
import com.lanvofen.android.ym.db.AlertDBOper;
import com.lanvofen.android.ym.utils.ActivityCollector;
import com.lanvofen.android.ym.utils.ToastUtils;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.service.CommCenterService;
import com.lanvofen.commcenter.utils.downloadutil.DownladManager;
import com.lanvofen.ym.bluetooth.center.BluetoothCenter;
import com.lanvofen.ym.bluetooth.center.BluetoothManager;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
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

	/** What an earlier run left on the device (settings, accounts): a test's subclass writes it here. */
	protected void beforeStart() {
	}

	/** Runs the main looper until the condition holds; false after timeoutMs. */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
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
	 * previous test is shut down and the singletons that keep a context are cleared.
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
			commService = null;
			join(send);
			join(receive);
		}
		ActivityCollector.removeAll();
		clearStatic(HoinIOT.class, "instance");
		clearStatic(DataUploader.class, "instance");
		clearStatic(DownladManager.class, "mFileCacheManager");
		clearStatic(BluetoothCenter.class, "instance");
		clearStatic(BluetoothManager.class, "instance");
		clearStatic(AlertDBOper.class, "dbOper");
		clearStatic(ToastUtils.class, "myToast");
		clearStatic(Glide.class, "glide");
		try {
			shadowOf(Looper.getMainLooper()).idle();
		} catch (RuntimeException e) {
			// what the previous test's services posted on their way out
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
			try {
				shadowOf(Looper.getMainLooper()).idle();
			} catch (RuntimeException e) {
				// a message left by the previous test's screens
			}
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
