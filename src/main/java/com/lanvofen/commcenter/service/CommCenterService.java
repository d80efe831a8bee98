/*
 * Runs the login chain in a fixed order. login marks a login as under way and hands
 * checkinAtBackend to the single worker thread, whose Device or error text comes back on the
 * main-looper Handler. There, connect stores the Device, creates or re-points the socket proxy and
 * sends the login packet, whose answer LoginResult checks. Network errors and the delayed
 * reconnect are also moved onto that Handler. A successful login saves its parameters in
 * preferences so autoLogin and checkin can replay them later.
 */
package com.lanvofen.commcenter.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanvofen.android.ferace.protocol.FeraceProtocol;
import com.lanvofen.android.ym.network.NetWorkManager;
import com.lanvofen.commcenter.crossprocess.IErrorRespone;
import com.lanvofen.commcenter.crossprocess.INetResult;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.network.NetWorkParams;
import com.lanvofen.commcenter.network.NetworkCenterProxy;
import com.lanvofen.commcenter.network.ProtocolAdapter;
import com.lanvofen.commcenter.network.SocketManager;
import com.lanvofen.commcenter.protocol.ProtocolInterface;
import com.lanvofen.commcenter.protocol.ReciveMsg;
import com.lanvofen.commcenter.update.UpdateManger;
import com.lanvofen.commcenter.utils.CommCenterLog;
import com.lanvofen.commcenter.utils.SPUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The comm center: checks in at the backend (account and password, or a third-party account),
 * which answers the Device (sn and the TCP control port), logs in over the socket, keeps the
 * link (heartbeat in the network layer, reconnect after a dropped link) and hands the server's
 * pushes to the registered ResultListener. HoinIOT binds it in the same process.
 */
public class CommCenterService extends Service implements IErrorRespone, ProtocolAdapter {
	private static final String TAG = "CommCenterService";
	/** Saved parameters of the last successful login, used by autoLogin and reconnects. */
	private static final String KEY_LOGIN_PARAMS = "_login_params";
	/**
	 * Wait before a dropped, logged-in session is retried through mReconnect.
	 */
	private static final long RECONNECT_DELAY = 10 * 1000;
	/**
	 * Error code of a deliberate logout; onErrorRespone never schedules a reconnect for it.
	 */
	private static final int LOGOUT_CODE = 251;

	private final ServiceBinder mBinder = new ServiceBinder();
	/**
	 * One thread, so check-in HTTP requests run one at a time in submission order.
	 */
	private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
	private Handler mHandler;
	private NetworkCenterProxy mProxy;
	private FeraceProtocol mProtocol;
	private ResultListener mResultListener;
	private HashMap<String, String> mLoginParams;
	/**
	 * Volatile so isConnect sees the latest value from whichever thread calls it.
	 */
	private volatile boolean mLogined = false;
	/**
	 * Keeps autoLogin and checkin from starting a second login while one is under way.
	 */
	private boolean mLoging = false;

	public class ServiceBinder extends Binder {
		public CommCenterService getService() {
			return CommCenterService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler(Looper.getMainLooper());
		mProtocol = new FeraceProtocol(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Drops any pending reconnect and any posted check-in result before the proxy goes away.
		mHandler.removeCallbacksAndMessages(null);
		if (mProxy != null) {
			mProxy.StopNetServiceProxy();
			mProxy = null;
		}
		mWorker.shutdownNow();
		super.onDestroy();
	}

	public void registerDataChangeListener(ResultListener listener) {
		mResultListener = listener;
	}

	public void unRegisterDataChangeListener() {
		mResultListener = null;
	}

	public void sendSocketData(byte[] data, INetResult callback) {
		// Before the first connect there is no proxy, and the data is dropped without calling
		// back.
		if (mProxy != null) {
			mProxy.sendSocketData(data, callback);
		}
	}

	/** Logs in again with the last account that logged in, unless already logged in. */
	public void autoLogin() {
		// A live session or a login already under way makes this a no-op.
		if (isConnect() || mLoging) {
			return;
		}
		HashMap<String, String> params = loadLoginParams();
		if (params == null) {
			CommCenterLog.e(TAG, "autoLogin: no saved account");
			return;
		}
		login(params);
	}

	public void loginByUid(String uid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		login(params);
	}

	public void loginByUid(String account, String pwd) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("account", account);
		params.put("pwd", pwd);
		login(params);
	}

	public void loginByThirdParty(HashMap<String, String> params) {
		// Copied so later changes to the caller's map do not alter what is sent or saved.
		login(new HashMap<String, String>(params));
	}

	public void loginByICCID() {
		loginByPhoneId("iccid", 0);
	}

	public void loginByIMSI() {
		loginByPhoneId("imsi", 1);
	}

	public void loginByDeviceId() {
		loginByPhoneId("deviceId", 2);
	}

	private void loginByPhoneId(String key, int which) {
		String value = null;
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// which selects the identifier: 0 is the SIM serial, 1 the subscriber id, anything
			// else the device id; a missing permission lands in the catch and leaves value null.
			value = which == 0 ? tm.getSimSerialNumber() : which == 1 ? tm.getSubscriberId() : tm.getDeviceId();
		} catch (Exception e) {
			CommCenterLog.e(TAG, "read " + key + ": " + e);
		}
		// An unreadable identifier fails at once with a broadcast, without contacting the backend.
		if (TextUtils.isEmpty(value)) {
			sendLoginFail("无法读取" + key);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(key, value);
		login(params);
	}

	/** Sends the logout packet; the network layer then drops the link (code 251). */
	public void logout() {
		// Cancels the pending reconnect and forgets the session; together with the emptied
		// preference below, neither checkin nor autoLogin can log in with it again.
		mHandler.removeCallbacks(mReconnect);
		mLoginParams = null;
		mLogined = false;
		SPUtils.setStringValue(this, KEY_LOGIN_PARAMS, "");
		if (mProxy != null) {
			mProxy.userLoginOut(mProtocol.makeLogoutPacket(), null);
		}
		sendBroadcast(new Intent(HoinIOT.ACTION_LOGOUT));
	}

	public boolean isConnect() {
		return mLogined && mProxy != null && SocketManager.getInstance() != null
				&& SocketManager.getInstance().getConnectState() == com.lanvofen.commcenter.entity.BaseDefine.ConnectState.C_STATE_BUSINESS;
	}

	/** A heartbeat on a live link; otherwise, when asked to, logs in again. */
	public void checkin(boolean reconnect) {
		if (isConnect()) {
			mProxy.sendSocketData(mProtocol.makeHeartbeatPacket(), null);
		} else if (reconnect && !mLoging) {
			// The in-memory parameters of this session come first; after a restart the saved ones
			// are used.
			HashMap<String, String> params = mLoginParams != null ? mLoginParams : loadLoginParams();
			if (params != null) {
				login(params);
			}
		}
	}

	/** Offers the update the check-in announced (updateFlag 2 forces it). */
	public void update() {
		Device device = LoginDataSource.getInstance().getDevice();
		// updateFlag 0 means no update, and without a url nothing is shown.
		if (device != null && device.updateFlag != 0 && !TextUtils.isEmpty(device.updateUrl)) {
			UpdateManger.getInstance(this).show(device.updateFlag == 2, device.updateUrl);
		}
	}

	// ------------------------------------------------------------------ login

	private void login(final HashMap<String, String> params) {
		// Set before the worker runs, so repeated calls to autoLogin or checkin return early.
		mLoging = true;
		mHandler.removeCallbacks(mReconnect);
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on the worker thread; the result is either a Device or an error text.
				final Object result = checkinAtBackend(params);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result instanceof Device) {
							connect((Device) result, params);
						} else {
							mLoging = false;
							sendLoginFail((String) result);
						}
					}
				});
			}
		});
	}

	/** POSTs the login fields to <base>checkin; returns the Device or the error text. */
	private Object checkinAtBackend(Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			String base = NetWorkManager.getBaseUrl();
			StringBuilder form = new StringBuilder();
			for (Iterator<Map.Entry<String, String>> it = params.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, String> e = it.next();
				if (form.length() > 0) {
					form.append('&');
				}
				// Builds the form body, e.g. {account=a b, pwd=x&y} gives account=a+b&pwd=x%26y,
				// in HashMap iteration order; a null value is sent as empty.
				form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(base + "checkin").openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != 200) {
				return "服务器错误:" + conn.getResponseCode();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			JSONObject jo = new JSONObject(buf.toString("UTF-8"));
			// retCode must be 0 and data present; otherwise the server's message, or a default
			// text, becomes the error.
			if (jo.optInt("retCode", -1) != 0 || !jo.has("data")) {
				return jo.optString("message", "登录失败");
			}
			Device device = new Gson().fromJson(jo.getJSONObject("data").toString(), Device.class);
			// A Device without sn or ip, or with control port "-1", counts as a failed login.
			if (TextUtils.isEmpty(device.sn) || TextUtils.isEmpty(device.ip) || "-1".equals(device.getControlPort())) {
				return "登录失败";
			}
			return device;
		} catch (Exception e) {
			CommCenterLog.e(TAG, "checkin: " + e);
			return "网络连接失败";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void connect(final Device device, final HashMap<String, String> params) {
		// The Device is stored before the socket login so other code can read sn and address while
		// it runs.
		LoginDataSource.getInstance().setDevice(device);
		// The first connect creates the proxy with this service as error and protocol handler;
		// later logins keep it and re-point SocketManager at the new address and port.
		if (mProxy == null) {
			mProxy = new NetworkCenterProxy(this, device.ip, device.getControlPort(), this, this);
		} else {
			SocketManager.getInstance().setNetWorkParams(new NetWorkParams(device.ip, device.getControlPort()));
		}
		mProxy.userValidate(mProtocol.makeLoginPacket(), new LoginResult(device, params));
	}

	private class LoginResult implements INetResult {
		private final Device mDevice;
		private final HashMap<String, String> mParams;

		LoginResult(Device device, HashMap<String, String> params) {
			mDevice = device;
			mParams = params;
		}

		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void onNetResult(int serial, int result, byte[] data) throws RemoteException {
			mLoging = false;
			// The answer mirrors the client's general ack: serial u16, id u16, result u8.
			if (result == 0 && data != null && (data.length < 5 || data[4] == 0)) {
				mLogined = true;
				mLoginParams = mParams;
				// Saved as JSON, e.g. {"account":"a","pwd":"b"}, which loadLoginParams turns back
				// into a map.
				SPUtils.setStringValue(CommCenterService.this, KEY_LOGIN_PARAMS, new JSONObject(mParams).toString());
				sendBroadcast(new Intent(HoinIOT.ACTION_LOGIN_SUCC));
				Intent access = new Intent(HoinIOT.ACTION_ACCESS);
				access.putExtra("sn", mDevice.sn);
				sendBroadcast(access);
				sendBroadcast(new Intent(HoinIOT.ACTION_CHECKIN));
			} else {
				// -17 is the connect failure reported through INetResult; every other case is
				// reported as a plain login failure.
				sendLoginFail(result == -17 ? "连接服务器失败" : "登录失败");
			}
		}
	}

	private void sendLoginFail(String message) {
		Intent intent = new Intent(HoinIOT.ACTION_LOGIN_FAIL);
		intent.putExtra("message", message);
		sendBroadcast(intent);
	}

	private HashMap<String, String> loadLoginParams() {
		String saved = SPUtils.getStringValue(this, KEY_LOGIN_PARAMS);
		if (TextUtils.isEmpty(saved)) {
			return null;
		}
		try {
			JSONObject jo = new JSONObject(saved);
			HashMap<String, String> params = new HashMap<String, String>();
			for (Iterator<String> it = jo.keys(); it.hasNext();) {
				String key = it.next();
				params.put(key, jo.optString(key));
			}
			return params;
		} catch (Exception e) {
			return null;
		}
	}

	private final Runnable mReconnect = new Runnable() {
		@Override
		public void run() {
			if (mWorker.isShutdown()) { // posted by a network thread after onDestroy
				return;
			}
			// Sends a heartbeat if the link is back; otherwise it logs in again with the session's
			// parameters.
			checkin(true);
		}
	};

	// ------------------------------------------------------------------ network callbacks

	/** Called on the network threads: a dropped link of a logged-in session is retried. */
	@Override
	public void onErrorRespone(final int errorCode) {
		// Posted so state changes and reconnect scheduling happen on the main thread, not on the
		// calling network thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				CommCenterLog.e(TAG, "onErrorRespone:" + errorCode);
				mLogined = false;
				mLoging = false;
				// Reconnects only after a dropped link of a session that has logged in; a logout
				// (251), or parameters cleared by logout, leaves the link down.
				if (errorCode != LOGOUT_CODE && mLoginParams != null) {
					// Removing first keeps at most one reconnect pending, so a burst of errors
					// restarts the 10 s wait.
					mHandler.removeCallbacks(mReconnect);
					mHandler.postDelayed(mReconnect, RECONNECT_DELAY);
				}
			}
		});
	}

	@Override
	public ProtocolInterface getProtocol() {
		return mProtocol;
	}

	@Override
	public void onReciveData(int nret, List<ReciveMsg> msgs) {
		if (mResultListener != null) {
			mResultListener.onResultSuccess(msgs);
		}
	}
}
