/*
 * A background Android service that ties together a paired Bluetooth device, a push-message client
 * and the app's REST backend. onCreate registers one broadcast receiver, tries auto-login, builds
 * a main-looper handler for delayed follow-up queries and arms a repeating one-minute alarm;
 * onStartCommand initialises the Bluetooth manager and hooks this service in as its data and
 * connection listener. Raw packets reach onBtRead, and ack sorts them into acknowledgements,
 * unbind or bind results and crash records; navToEcall stores crash records, uploads them and may
 * open the emergency-call screen. Pushed server messages arrive through onResultSuccess. Shared
 * state includes mSn, preAlertBean, the two throttle timestamps and the static connectBeginTime.
 */
package com.lanvofen.android.ym.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ferace.protocol.location.DataUploader;
import com.lanvofen.android.ym.activity.EcallActivity;
import com.lanvofen.android.ym.db.AlertDBBean;
import com.lanvofen.android.ym.db.AlertDBOper;
import com.lanvofen.android.ym.entity.BtDevice;
import com.lanvofen.android.ym.entity.BtSettingBean;
import com.lanvofen.android.ym.entity.BtSettingListBean;
import com.lanvofen.android.ym.entity.LocationInfo;
import com.lanvofen.android.ym.entity.ResuceServiceBean;
import com.lanvofen.android.ym.entity.ServerBaseBean;
import com.lanvofen.android.ym.entity.UserBean;
import com.lanvofen.android.ym.entity.UserDetailBean;
import com.lanvofen.android.ym.mvp.manager.HomeManagerImp;
import com.lanvofen.android.ym.network.NetWorkManager;
import com.lanvofen.android.ym.network.OnNetDataCallback;
import com.lanvofen.android.ym.network.RequestAndResend;
import com.lanvofen.android.ym.protocol.msg.ChatMsg;
import com.lanvofen.android.ym.protocol.msg.OfflineMsg;
import com.lanvofen.android.ym.protocol.msg.UnbindBtMsg;
import com.lanvofen.android.ym.receiver.NotificationService;
import com.lanvofen.android.ym.receiver.RingReceiver;
import com.lanvofen.android.ym.utils.ActivityCollector;
import com.lanvofen.android.ym.utils.AlertBean;
import com.lanvofen.android.ym.utils.AlertListBean;
import com.lanvofen.android.ym.utils.DateUtils;
import com.lanvofen.android.ym.utils.DialogUtil;
import com.lanvofen.android.ym.utils.Global;
import com.lanvofen.android.ym.utils.ParserUtils;
import com.lanvofen.android.ym.utils.SPUtils;
import com.lanvofen.android.ym.utils.ToastUtils;
import com.lanvofen.android.ym.utils.UserTempData;
import com.lanvofen.android.quavator.App;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.protocol.ReciveMsg;
import com.lanvofen.commcenter.service.ResultListener;
import com.lanvofen.tool.XLog;
import com.lanvofen.ym.bluetooth.center.BluetoothCenter;
import com.lanvofen.ym.bluetooth.center.BluetoothManager;
import com.lanvofen.ym.bluetooth.center.IBluetoothManager;
import com.lanvofen.ym.bluetooth.dataoperate.PacketManager;
import com.lanvofen.ym.bluetooth.listener.OnBTConnectLinstener;
import com.lanvofen.ym.bluetooth.listener.OnBTDataLinstener;
import com.lanvofen.ym.bluetooth.listener.OnInitBluetoothState;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The four interfaces route callbacks here: pushed messages to onResultSuccess and onResultFeilad,
 * Bluetooth traffic to onBtWrite and onBtRead, link changes to onBtStatusChanage, onDisConnect and
 * onConnected, and uploader ticks to onDataUpload.
 */
public class FeraceService extends Service implements ResultListener,
		OnBTDataLinstener, OnBTConnectLinstener, DataUploader.DataUploadListener {
	private static final String TAG = "FeraceService";
	/**
	 * mReceiver listens for this action and shows a dialog from its "title" and "message" extras;
	 * showNotification sends it either directly or from a tapped notification.
	 */
	public static final String ACTION_RECEIVE_MSG = "com.lanvofen.ym.action.ACTION_RECEIVE_MSG";
	/**
	 * Sent when the Bluetooth manager's init callback reports state 2.
	 */
	public static final String ACTION_BT_NOT_ON = "com.lanvofen.ym.action.btnoton";
	/**
	 * Sent when the Bluetooth manager's init callback reports state 0.
	 */
	public static final String ACTION_BT_NOT_ENABLED = "com.lanvofen.ym.action.btnotenabled";
	public static final String ACTION_BT_DISCONNECT = "com.lanvofen.ym.bt.disconnect";
	public static final String ACTION_BT_CONNECTING = "com.lanvofen.ym.bt.connecting";
	public static final String ACTION_BT_CONNECTED = "com.lanvofen.ym.bt.connected";
	public static final String ACTION_BT_START_CONNECT = "com.lanvofen.ym.bt.startconnect";
	/**
	 * When mReceiver gets this, it refetches user details with isUnbind true, which leads to an
	 * ACTION_UPDATE_IMEI_MAX broadcast.
	 */
	public static final String ACTION_BT_UNBIND = "com.lanvofen.ym.bt.unbind";
	public static final String ACTION_BT_CONNECTNONE = "com.lanvofen.ym.bt.connectnone";
	/**
	 * Sent after the user record is refreshed following an unbind and after a successful
	 * server-side bind, so listeners reload the device identity.
	 */
	public static final String ACTION_UPDATE_IMEI_MAX = "com.lanvofen.ym.update.imei.max";
	/**
	 * Sent by getResuceService after the four rescue-service switches are written to the cache.
	 */
	public static final String ACTION_UPDATE_HOME_SWITCH = "com.lanvofen.ym.update.homeswitch";
	public static final String ACTION_GERUSERINFO = "com.lanvofen.ym.getuserinfo";
	/**
	 * Sent only after sendRecord's rescue request returns retCode 0.
	 */
	public static final String ACTION_GETCURRENT_ORDER = "com.mltocde.ym.getcurrentorder";
	private BluetoothAdapter mBluetoothAdapter;
	private NotificationManager mNotificationManager;
	private Context mContext;
	/**
	 * Read on every check-in broadcast; while it is false, that broadcast calls login() again.
	 */
	private boolean isCheckInSuccess = false;
	/**
	 * Set in onConnected and put on status broadcasts as "BtDeviceName"; it stays null until the
	 * first connection.
	 */
	String mDeviceName;

	/**
	 * Filled from the "sn" extra of the access broadcast; getUserDetailInfo does nothing while it
	 * is empty.
	 */
	private String mSn;// 当前设备sn

	IBluetoothManager mManager;

	/**
	 * Each RequestAndResend field holds the most recent request of its kind. The callbacks read
	 * the field rather than a local, so they reset or resend whatever request the field holds when
	 * they run.
	 */
	RequestAndResend mBindDeviceRequest;
	RequestAndResend mUploadConnectRecodeRequest;
	RequestAndResend mUploadCrashRequest;

	private RequestAndResend mUploadUnbindRequest;

	RequestAndResend mGetBluetoothSetting;
	/**
	 * Kept so that startAlarm can cancel an earlier schedule before arming a new one, and so that
	 * onDestroy can cancel it.
	 */
	AlarmManager alarmManager;
	PendingIntent pendingIntent;
	private RequestAndResend mSendResuceQequest;
	RequestAndResend mUploadOneCrashRequest;
	/**
	 * Starts from the App's cached location and is replaced by ACTION_LOCATION_CHANGE handler
	 * messages. sendRecord reads it and sends zeros when it is null.
	 */
	private LocationInfo mLocationInfo;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The crash handler is installed only when debug logging is off.
		if (!Global.APP_LOG_DEBUG) {
			CrashHandler crashHandler = CrashHandler.getInstance();
			// 注册crashHandler
			crashHandler.init(this);
		}
		registerReceivers();
		mManager = BluetoothManager.getInstance();
		login();
		// Bound to the main looper, so toasts and UI calls posted here run on the UI thread. What
		// 0 to 5 do: 0 re-queries the bind, 1 to 4 are the staggered follow-ups queued by
		// getUserDetailInfo, and 5 shows a toast whose text is in msg.obj.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				case 0:
					App.self().queryDeviceBind(mSn, null);
					break;
				case 1:
					App.self().queryMenuConfList();
					break;
				case 2:
					App.self().queryResouceType(
							UserBean.getInstance().getBindDeviceSnNotBt());
					break;
				case 3:
					// Sends at most 60 stored crash records, then re-arms itself. Removing pending
					// 3s first means only one crash-upload message is ever queued, even when
					// several were posted.
					uploadCrash(60);
					removeMessages(3);
					sendEmptyMessageDelayed(3, 60 * 1000);
					break;
				case 4:
					getBluetoothSetting();
					break;
				case 5:
					String cont = (String) msg.obj;
					ToastUtils.show(App.self(), cont, Toast.LENGTH_LONG);
					break;
				// Location updates from the App replace the cached fix that sendRecord uses.
				case App.ACTION_LOCATION_CHANGE:
					mLocationInfo = (LocationInfo) msg.obj;
					break;
				}
			}
		};
		// Registered here and unregistered in onDestroy with the same handler.
		App.self().regestMyLocationListenerHandler(mHandler);
		mLocationInfo = App.self().mLocationInfo;
		// When notification-listener access has not been granted, the user is sent to the settings
		// screen. Otherwise the listener service is toggled.
		if (!NotificationService.isNotificationListenersEnabled(this)) {
			NotificationService.gotoNotificationAccessSetting(this);
		} else {
			NotificationService.toggleNotificationListenerService(this);
		}
		// This service is the uploader's listener, and the timer period is 1000 * 60 * 3 = 180000
		// ms, that is, three minutes.
		DataUploader.getInstance(this).init(this);
		DataUploader.getInstance(mContext).setTimer(1000 * 60 * 3);// 设置定时上传数据

		startAlarm();
	}

	/**
	 * Assigned in onCreate after login(); the handler-using paths all run later than that.
	 */
	private Handler mHandler;

	/**
	 * Cancelling the stored PendingIntent first stops repeated calls from stacking alarms. The
	 * first broadcast goes to RingReceiver 60 s from now, then repeats every 60000 ms, and
	 * RTC_WAKEUP wakes the device to deliver it. Any exception is only printed.
	 */
	private void startAlarm() {
		try {
			if (alarmManager != null && pendingIntent != null) {
				alarmManager.cancel(pendingIntent);
			}

			alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.add(Calendar.SECOND,1* 60);
			Intent intent = new Intent(this, RingReceiver.class);
			intent.setAction("com.android.mltcode.ringreceiver");
			pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 1 * 60
					* 1000, pendingIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//上传碰撞信息
	private void uploadCrash(int limit) {
		// The limit is passed as a string and bounds how many stored records one batch holds.
		ArrayList<AlertDBBean> list = AlertDBOper.getInstance(App.self())
				.queryAll(String.valueOf(limit));
		if (list != null && list.size() > 0) {
			// Builds the JSON array by hand, six string-quoted fields per record, each object
			// followed by a comma. Two records give "{...},{...},", which becomes "[{...},{...}]".
			StringBuffer json = new StringBuffer();
			for (int i = 0; i < list.size(); i++) {
				AlertDBBean bean = list.get(i);
				json.append("{");
				json.append("\"ci\":").append("\"").append(bean.getCi())
						.append("\",");
				json.append("\"cnt\":").append("\"").append(bean.getCnt())
						.append("\",");
				json.append("\"cs\":").append("\"").append(bean.getCs())
						.append("\",");
				json.append("\"eventid\":").append("\"")
						.append(bean.getEventId()).append("\",");
				json.append("\"createtime\":").append("\"")
						.append(bean.getInsertTime()).append("\",");
				json.append("\"status\":").append("\"")
						.append(bean.getServerCs()).append("\"");
				json.append("},");
			}
			// The list is non-empty here, so at least one trailing comma exists for the substring
			// to remove.
			String result = "[" + json.substring(0, json.length() - 1) + "]";
			// The whole batch is sent under the user id and sn of the first record.
			AlertDBBean bean = list.get(0);
			List<String> params = new ArrayList<String>();
			params.add(bean.getUserId());
			params.add(bean.getSn());
			params.add(result);
			mUploadCrashRequest = new RequestAndResend(params) {

				@Override
				public void toServer(Object obj) {
					List<String> value = (List<String>) obj;
					NetWorkManager.getInstance().batchUploadCrash(value.get(0),
							value.get(1), value.get(2), new RequestCallback() {

								@Override
								public void onSuccess(Object object) {
									// Any success response clears the retry count, whatever the
									// retCode.
									mUploadCrashRequest.resetCount();
									if (object instanceof String) {
										ServerBaseBean bean = ParserUtils
												.getServerBaseBean((String) object);
										if (bean != null) {
											// The uploaded rows are deleted only when the server
											// returns retCode 0.
											if (bean.getRetCode() == 0) {
												XLog.d(TAG,
														String.valueOf(AlertDBOper
																.getInstance(
																		App.self())
																.deleteList(
																		list)));

											}
										}
									}
									// A full batch (size equal to limit) means more rows may be
									// waiting, so the next batch is scheduled 5 s later instead of
									// 60 s. This happens even when retCode was not 0.
									if (list.size() == limit) {
										mHandler.removeMessages(3);
										mHandler.sendEmptyMessageDelayed(3,
												5000);
									}
								}

								@Override
								public void onFail(ServerError error) {
									// When the request reports it is not resending, the count is
									// reset so that a later upload starts fresh.
									boolean resending = mUploadCrashRequest
											.resentToServer();
									if (!resending) {
										mUploadCrashRequest.resetCount();
									}

								}
							});
				}

			};

		}

	}

	/**
	 * Sends one crash record at once, in the same six-field, one-element array shape as the batch
	 * upload. Unlike the batch path, no database rows are deleted on success.
	 */
	private void uploadCrash(AlertDBBean bean) {

		StringBuffer json = new StringBuffer();
		json.append("[");
		json.append("{");
		json.append("\"ci\":").append("\"").append(bean.getCi())
				.append("\",");
		json.append("\"cnt\":").append("\"").append(bean.getCnt())
				.append("\",");
		json.append("\"cs\":").append("\"").append(bean.getCs())
				.append("\",");
		json.append("\"eventid\":").append("\"").append(bean.getEventId())
				.append("\",");
		json.append("\"createtime\":").append("\"")
				.append(bean.getInsertTime()).append("\",");
		json.append("\"status\":").append("\"").append(bean.getServerCs())
				.append("\"");
		json.append("}]");
		List<String> params = new ArrayList<String>();
		params.add(bean.getUserId());
		params.add(bean.getSn());
		params.add(json.toString());
		mUploadOneCrashRequest = new RequestAndResend(params) {

			@Override
			public void toServer(Object obj) {
				List<String> value = (List<String>) obj;
				NetWorkManager.getInstance().batchUploadCrash(value.get(0),
						value.get(1), value.get(2), new RequestCallback() {
							@Override
							public void onSuccess(Object object) {
								mUploadOneCrashRequest.resetCount();

							}

							@Override
							public void onFail(ServerError error) {
								boolean resending = mUploadOneCrashRequest
										.resentToServer();
								if (!resending) {
									mUploadOneCrashRequest.resetCount();
								}
							}
						});

			}

		};

	}

	/**
	 * Fetches the Bluetooth settings list and, on retCode 0, hands it to the App. A failure always
	 * asks for a resend, without checking the result as the crash uploads do.
	 */
	private void getBluetoothSetting() {

		mGetBluetoothSetting = new RequestAndResend(null) {

			@Override
			public void toServer(Object obj) {
				NetWorkManager.getInstance().getBluetoothSetting(
						new RequestCallback() {

							@Override
							public void onSuccess(Object object) {
								mGetBluetoothSetting.resetCount();
								if (object instanceof String) {
									BtSettingListBean btSettingListBean = ParserUtils
											.getBluetoothSetting((String) object);
									if (btSettingListBean != null) {
										ServerBaseBean bean = btSettingListBean
												.getBaseBean();
										if (bean != null
												&& bean.getRetCode() == 0) {
											List<BtSettingBean> settingBeans = btSettingListBean
													.getBtSettingBeans();
											App.self().setBtSettingBeanList(
													settingBeans);
										}
									}
								}

							}

							@Override
							public void onFail(ServerError error) {
								mGetBluetoothSetting.resentToServer();
							}
						});
			}

		};

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Re-initialises the manager on every start command. In the callback, state 0 broadcasts
		// not-enabled, 1 starts the manager, 2 broadcasts not-on, and other states do nothing. The
		// data listener is attached whatever the state.
		mManager.init(new OnInitBluetoothState() {
			@Override
			public void onState(int state) {
				mManager.setOnBTDataLinstener(FeraceService.this);
				switch (state) {
				case 0:
					Intent intent = new Intent(ACTION_BT_NOT_ENABLED);
					sendBroadcast(intent);
					break;
				case 1:
					mManager.start();
					break;
				case 2:
					Intent enableIntent = new Intent(ACTION_BT_NOT_ON);
					sendBroadcast(enableIntent);
					break;
				}
			}
		});
		// The connection listener is attached at once, before the init callback has reported
		// anything.
		mManager.setOnBTConnectLinstener(this);// 添加连接状态监听器
		// The default Service return value asks the system to recreate the service after it is
		// killed.
		return super.onStartCommand(intent, flags, startId);
	}

	private void registerReceivers() {
		// Handles push-client lifecycle, user-info requests, unbind completion, prompt messages
		// and the adapter's on/off changes.
		IntentFilter filter = new IntentFilter();
		filter.addAction(HoinIOT.ACTION_CHECKIN);
		filter.addAction(HoinIOT.ACTION_ACCESS);
		filter.addAction(HoinIOT.ACTION_LOGIN_SUCC);
		filter.addAction(HoinIOT.ACTION_LOGOUT);
		filter.addAction(ACTION_BT_NOT_ENABLED);
		filter.addAction(ACTION_BT_NOT_ON);
		filter.addAction(ACTION_GERUSERINFO);// 获取用户信息
		filter.addAction(ACTION_BT_UNBIND);
		filter.addAction(ACTION_RECEIVE_MSG);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// On API 33 and later the receiver is not exported, so only this app's own broadcasts
			// and system broadcasts reach it.
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// No permission here: the Bluetooth state broadcast comes from the system.
			registerReceiver(mReceiver, filter);
		}
	}

	/**
	 * Runs on the main thread and branches on the action string; actions it does not match are
	 * ignored.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(HoinIOT.ACTION_CHECKIN)) {// 网络IOT初始化完成
				// Check-in retries login() while the flag is false, then registers this service
				// for pushed messages each time a check-in arrives.
				if (!isCheckInSuccess) {
					login();
				}

				// 注册网络消息接收回调
				App.mHoinIOT.registerDataChangeListener(FeraceService.this);

			} else if (action.equals(HoinIOT.ACTION_ACCESS)) {// 接入成功
				// An empty or missing sn is ignored. Otherwise it is stored in both mSn and
				// UserBean before user details are fetched.
				String sn = intent.getStringExtra("sn");// 获取登录后的Sn

				Log.d(TAG, "----action:" + action);
				Log.d(TAG, "----sn:" + sn);

				if (!TextUtils.isEmpty(sn)) {
					mSn = sn;

					UserBean.getInstance().sn = sn;
					getUserDetailInfo(false);

				}
			} else if (action.equals(HoinIOT.ACTION_LOGIN_SUCC)) {// 登录成功

			} else if (action.equals(ACTION_GERUSERINFO)) {// 获取用户信息
				getUserDetailInfo(false);

			} else if (action.equals(ACTION_BT_UNBIND)) {// 解绑完成后
				// Passing true makes the user-detail refresh broadcast ACTION_UPDATE_IMEI_MAX once
				// it succeeds.
				getUserDetailInfo(true);
			} else if (action.equals(ACTION_RECEIVE_MSG)) {// 收到服务器推送的propmt消息
				String title = intent.getStringExtra("title");
				String message = intent.getStringExtra("message");
				// The application context is used because a service has no window of its own.
				DialogUtil.showAlertDialog(getApplicationContext(), title,
						message, null);

			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// Reads the adapter's current state instead of the broadcast extra, so turning-on
				// and turning-off broadcasts take the stop branch.
				boolean enabled = mBluetoothAdapter.isEnabled();
				if (enabled) {
					// 蓝牙打开后
					BluetoothManager.getInstance().start();
					BtDevice device = UserBean.getInstance()
							.getBindDeviceNotBt();
					if (device != null
							&& !TextUtils.isEmpty(device.getAndroidAddress())) {
						// The stored Android address is converted with getConnAddress. A
						// connection is tried only when none is active, and a failed attempt is
						// only logged.
						String address = UserBean.getInstance().getConnAddress(device.getAndroidAddress());
						if (!HomeManagerImp.getInstance().isConnected()) {
							boolean result = BluetoothManager.getInstance()
									.connectDevice(address, true);
							if (!result) {
								Log.d(TAG, getResources()
										.getString(R.string.unable_device));
							}
						}
					}
				} else {
					// 蓝牙被关闭
					BluetoothManager.getInstance().stop(false);

				}

			}

		}
	};

	private void login() {

		// The flag defaults to false, so nothing happens until getUserDetailInfo has succeeded
		// once and set it.
		boolean autoLogin = SPUtils.getBooleanValue(mContext, "auto_login",
				false);

		if (autoLogin) {

			App.mHoinIOT.autoLogin();
		}

	}

	@Override
	public void onResultSuccess(List<ReciveMsg> data) {
		if ((data != null) && !data.isEmpty()) {
			for (ReciveMsg msg : data) {
				if (msg != null) {
					// Logging out first stops the client from logging back in, then
					// "ferace_action_offline" carries the pushed content to listeners.
					if (msg instanceof OfflineMsg) {// 退出登录，避免被动登录操作
						if (App.mHoinIOT != null) {
							App.mHoinIOT.logout();
						}
						OfflineMsg offlineMsg = (OfflineMsg) msg;
						Intent intent = new Intent("ferace_action_offline");
						intent.putExtra("content", offlineMsg.content);
						mContext.sendBroadcast(intent);
					} else if (msg instanceof ChatMsg) {// 系统消息(Push)
						ChatMsg chatMsg = (ChatMsg) msg;
						// Only chat types 3, 4 and 5 produce a notification. The type also serves
						// as the notification id, so a new message of a type replaces the old one.
						if ((chatMsg.chatType == 4)
								|| (chatMsg.chatType == 5)
								|| (chatMsg.chatType == 3)) {
							showNotification(chatMsg.chatType, chatMsg.chatTag);
						}
					} else if (msg instanceof UnbindBtMsg) {
						UnbindBtMsg mUnbindBtMsg = (UnbindBtMsg) msg;
						if (mUnbindBtMsg != null) {
							Toast.makeText(mContext, "收到解绑消息",
									Toast.LENGTH_SHORT).show();
							// Unbinds through the App. Its result code is then reported to the
							// server as the fifth parameter: user id, bound sn, the message's
							// serial number, an empty string, then the code.
							App.self().unbindDevice(
									mUnbindBtMsg.androidMacAddress,
									new OnUnbindBtListener() {
										@Override
										public void onResult(int code) {
											List<String> list = new ArrayList<String>();
											list.add(UserBean.getInstance().userid);
											list.add(UserBean.getInstance()
													.getBindDeviceSn());
											list.add(mUnbindBtMsg.serialNumber);
											list.add("");
											list.add(String.valueOf(code));
											mUploadUnbindRequest = new RequestAndResend(
													list) {
												@Override
												public void toServer(Object obj) {
													List<String> params = (List<String>) obj;
													NetWorkManager
															.getInstance()
															.uploadUnBindStatus(
																	params.get(0),
																	params.get(1),
																	params.get(2),
																	params.get(3),
																	params.get(4),
																	new RequestCallback() {
																		@Override
																		public void onSuccess(
																				Object object) {
																			mUploadUnbindRequest
																					.resetCount();
																			if (object instanceof String) {
																				try {
																					JSONObject jo = new JSONObject(
																							(String) object);
																					// A response without "retCode" keeps -1 and is
																					// treated as not successful.
																					int retCode = -1;
																					if (jo.has("retCode")) {
																						retCode = jo.optInt("retCode");
																					}
																					if (retCode == 0) { // 上传服务状态成功
																						// After a successful status upload, the bind state
																						// is re-queried and the user's cache is cleared.
																						App.self()
																								.queryDeviceBind(
																										mSn,
																										null);
																						App.self()
																								.clearCache(
																										UserBean.getInstance().userid);
																					}
																				} catch (JSONException e) {
																					e.printStackTrace();
																				}
																			}
																		}

																		@Override
																		public void onFail(
																				ServerError error) {
																			mUploadUnbindRequest
																					.resentToServer();
																		}
																	});
												}
											};

										}
									});
						}

					}
				}
			}
		} else {
			Log.e(TAG, "data is Empty!!!");
		}
	}

	@Override
	public void onResultFeilad(String errorInfo) {

	}

	/**
	 * 获取用户详细信息，isUnbind 表示是否在解绑完成后调用
	 */
	private void getUserDetailInfo(final boolean isUnbind) {

		// Without an sn nothing is requested and no user-info broadcast is sent.
		if (!TextUtils.isEmpty(mSn)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("curSn", mSn);
			params.put("appPackName",getPackageName());
			Log.e("appPackName",getPackageName()+"++++");
			NetWorkManager.getInstance().getUserInfo(params,
					new RequestCallback() {

						@Override
						public void onSuccess(Object object) {
							if (object instanceof String) {
								try {
									UserDetailBean bean = ParserUtils
											.getUserDetail((String) object);
									if (bean != null
											&& bean.getBaseBean() != null
											&& bean.getBaseBean().getRetCode() == 0) {

										// UserBean is filled from the response before it is
										// cached. Setting "auto_login" lets later service starts
										// log in through login().
										UserBean.getInstance().init(bean);// 初始化用户信息
										if (isUnbind) {
											sendBroadcast(new Intent(
													ACTION_UPDATE_IMEI_MAX));// 解绑完成后发广播到首页，重新加载Imei
										}

										UserTempData.cacheUserBean(mContext,
												UserBean.getInstance());
										SPUtils.setBooleanValue(mContext,
												"auto_login", true);// 初始化登录成功

										// 缓存车牌号
										if (bean.getCarList() != null
												&& bean.getCarList().size() > 0) {
											SPUtils.put(mContext, "carNumber",
													bean.getCarList().get(0)
															.getCarNum());
										}

										// The follow-ups are staggered: menu config at 1 s,
										// resource types at 2 s, Bluetooth settings at 4 s, and
										// the first crash upload at 60 s. Fetches at t=0 and t=30
										// queue 3s for 60 s and 90 s; the one at 60 removes the
										// other and schedules 120 s, so a single loop remains.
										App.self()
												.getcurrentOrder("ecall", null);
										mHandler.sendEmptyMessageDelayed(1,1000);
										mHandler.sendEmptyMessageDelayed(2,2000);
										mHandler.sendEmptyMessageDelayed(3,1000*60);
										mHandler.sendEmptyMessageDelayed(4,4000);

										Intent intent = new Intent(
												"ferace_action_user_info_change");
										sendBroadcast(intent);
									} else {

										// The change broadcast also goes out when retCode is not
										// 0, so listeners refresh either way.
										Intent intent = new Intent(
												"ferace_action_user_info_change");
										sendBroadcast(intent);
									}

								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}

						@Override
						public void onFail(ServerError error) {
							// A network failure sends the same broadcast as success, though a
							// non-string reply or a parse exception sends none.
							Intent intent = new Intent(
									"ferace_action_user_info_change");
							sendBroadcast(intent);
						}
					});
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing all handler messages also ends the 60-second crash-upload loop, and cancelling
		// the alarm stops the RingReceiver broadcasts.
		mManager.stop(false);
		DataUploader.getInstance(this).stopTimer();
		DataUploader.getInstance(mContext).destroy();
		unregisterReceiver(mReceiver);
		mHandler.removeCallbacksAndMessages(null);
		App.self().unRegestMyLocationListenerHandler(mHandler);
		if (alarmManager != null) {
			alarmManager.cancel(pendingIntent);
		}
	}

	@Override
	public void onBtWrite(byte[] buffer) {
	}

	@Override
	public void onBtRead(int len, byte[] buffer) {
		// Only the first len bytes are copied out, because the buffer may be longer than the
		// packet. The copy is parsed before it is logged.
		if (len > 0) {
			byte[] result = new byte[len];
			System.arraycopy(buffer, 0, result, 0, len);
			ack(result);
			XLog.d("BTReceiverData", bytesToHexString(result));
		}
	}

	private void ack(byte[] result) {
		// Three-byte frames: c0 01 is answered with c0 00. For 40 01, the third byte reports the
		// unbind result, with 0 mapped to success and anything else to the reset-failure state.
		// Other three-byte frames are dropped.
		if (result.length == 3) {
			if (result[0] == (byte) 0xc0 && result[1] == 1) {
				sendMessage(new byte[] { (byte) 0xc0, 0 });
			} else if (result[0] == (byte) 0x40 && result[1] == 1) {
				byte rc = result[2];
				if (rc == 0) {// 解绑成功
					if (App.self().getOnUnbindBtListener() != null) {
						App.self().getOnUnbindBtListener().onResult(App.UNBIND_STATE_SUCCESS);
					}
				} else {// 解绑失败
					if (App.self().getOnUnbindBtListener() != null) {
						App.self().getOnUnbindBtListener().onResult(App.UNBIND_STATE_FAIL_RESET);
					}
				}
			}
		} else if(result.length%7 == 0){
			byte first = result[0];
			byte second = result[1];
			byte third = result[2];
			
			// A 14-byte crash frame is split into bytes 0 to 6 and 7 to 13, and each 7-byte record
			// goes to navToEcall. Only the first record's header is checked.
			if (first == (byte)0x30 && second == 5 && third == (byte)0x43) {
				// 每 7 个字节为一条碰撞数据
				int records = result.length/7;
				if (records > 1) {
					for (int i = 0; i < records; i++) {
						byte[] crashByte = new byte[7];
						System.arraycopy(result, 0 +(i*7), crashByte, 0,
								crashByte.length);
						XLog.e("CrashTest", "index:"+i+"; "+bytesToHexString(crashByte));
						navToEcall(crashByte);
					}
				}else{
					XLog.e("CrashTest", bytesToHexString(result));
					navToEcall(result);
				}
			}  else if (first == (byte)0x20 && second == 12) {
				byte mode = third;
				byte fourth = result[3];
				if (mode == (byte)0x09) {
					//解绑
					if (fourth == 0) {//成功
						// A successful unbind is followed by the reset packet from PacketManager.
						BluetoothManager.getInstance().sendMessage(
								PacketManager.getInstance().reset());
					} else {//失败
						if (App.self().getOnUnbindBtListener() != null) {
							App.self().getOnUnbindBtListener().onResult(App.UNBIND_STATE_FAIL_MQTT);
						}
					}
					
				} else {
					Log.e("ttttt", fourth+"+++++++++");
					//绑定
					if (fourth == 0) {//成功
						// A successful bind uses the device that onConnected saved in
						// HomeManagerImp.
						uploadBindinfo(HomeManagerImp.getInstance()
								.getBindDevice());
					} else {//失败
						// A failed bind shows a toast and stops the Bluetooth manager, on the main
						// thread through the handler.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									ToastUtils
											.show(FeraceService.this, FeraceService.this
													.getResources().getString(
															R.string.bt_mqtt_fail),Toast.LENGTH_SHORT);
									BluetoothManager.getInstance().stop(false);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			}
		}
	}

	
	/**
	 * Sends the fixed-argument packet built by mqttConnect, but only while a device is connected.
	 * Otherwise nothing is sent.
	 */
	private void reset(final OnUnbindBtListener listener) {
		if(HomeManagerImp.getInstance().isConnected()){
			BluetoothManager
					.getInstance()
					.sendMessage(
							PacketManager
									.getInstance()
									.mqttConnect(
											(byte) 0x48,
											(byte) 0x09,
											"012345AB",
											Integer.MAX_VALUE,
											12345678L));
		}
	}

	/**
	 * The connected device counts as already bound when its address equals, after getCompAdress,
	 * the Android or iOS address of any device in the user's list. Then only that device's alert
	 * status list is queried. Otherwise a server bind is started.
	 */
	private void uploadBindinfo(BtDevice mDevice) {
		try {
			List<BtDevice> list = UserBean.getInstance().deviceList;
			if (list != null) {
				for (BtDevice device : list) {
					if (mDevice
							.getAndroidAddress()
							.equals(UserBean
									.getInstance()
									.getCompAdress(device.getAndroidAddress()))
							|| mDevice
									.getAndroidAddress()
									.equals(UserBean
											.getInstance()
											.getCompAdress(
													device.getIosAddress()))) {
						App.self().queryAlertStatusList(device.getSn());
						return;
					}
				}
			}
			mBindDeviceRequest = new RequestAndResend(mDevice) {
				@Override
				public void toServer(Object obj) {
					BtDevice bt = (BtDevice) obj;
					String mac = UserBean.getInstance().getCompAdress(
							bt.getAndroidAddress());
					NetWorkManager.getInstance().bindDevice(
							UserBean.getInstance().userid, mac,
							bt.getNicname(), UserBean.getInstance().mobileNo,
							new RequestCallback() {
								@Override
								public void onSuccess(Object object) {
									mBindDeviceRequest.resetCount();
									if (object instanceof String) {
										String result = (String) object;
										ServerBaseBean bean = ParserUtils
												.getServerBaseBean(result);
										// retCode 0 re-queries the bind; once that answers, rescue
										// services and the alert list are fetched and the home
										// screen is told to reload.
										if (bean != null
												&& bean.getRetCode() == 0) {
											App.self().queryDeviceBind(mSn,new OnNetDataCallback() {
													
													@Override
													public void onResult(Object obj) {
														
														// 绑定成功后获取救援服务
														getResuceService();
														App.self().queryAlertStatusList(UserBean.getInstance().getBindDeviceSn());
														// 绑定成功，刷新首页
														sendBroadcast(new Intent(ACTION_UPDATE_IMEI_MAX));
													}
												});
											
											mHandler.post(new Runnable() {
												@Override
												public void run() {
													ToastUtils
															.show(FeraceService.this,
																	getResources()
																			.getString(
																					R.string.device_bind_success),Toast.LENGTH_SHORT);
												}
											});
										} else if (bean != null
												&& bean.getRetCode() == 12003) {
											getResuceService();
										} else {// 绑定失败
											// Any other code resets the device and shows the
											// server's message, or a generic error when there was
											// no parsable reply.
											reset(new OnUnbindBtListener() {
												
												@Override
												public void onResult(int code) {
													XLog.d(TAG, "reset Code = "+code);
												}
											});
											mHandler.post(new Runnable() {
												@Override
												public void run() {
													if (bean != null)
														ToastUtils.show(
																FeraceService.this,
																""+ bean.getMessage(),
																Toast.LENGTH_SHORT);
													else
														ToastUtils.show(
																FeraceService.this,
																R.string.error,
																Toast.LENGTH_SHORT);

												}
											});
										}
									}
								}

								@Override
								public void onFail(ServerError error) {
									// A network failure asks for a resend and shows a bind-failed
									// toast right away.
									mBindDeviceRequest.resentToServer();
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											ToastUtils
													.show(FeraceService.this,
															getResources()
																	.getString(
																			R.string.device_bind_fail),Toast.LENGTH_SHORT);
										}
									});
								}
							});

				}

			};
		} catch (Exception e) {
			// Exceptions such as a null device or address are only printed.
			e.printStackTrace();
		}
	}

	private void getResuceService() {
		App.self().getResuceService(new OnNetDataCallback() {

			@Override
			public void onResult(Object obj) {
				// All four switches start false and each is set by a case-insensitive code match.
				// A reply of ["ECALL", "lpzs"] caches ecall and lpzs as true and sgzs and bcall as
				// false. A null reply turns all four off.
				boolean ecall = false,sgzs = false,bcall = false,lpzs = false;
				List<ResuceServiceBean> list = (List<ResuceServiceBean>) obj;
				if (list != null && list.size() > 0) {
					for (ResuceServiceBean bean : list) {

						if ("ecall".equalsIgnoreCase(bean.getRescueCode())) {
							ecall = true;
						}

						if ("sgzs".equalsIgnoreCase(bean.getRescueCode())) {
							sgzs = true;
						}

						if ("bcall".equalsIgnoreCase(bean.getRescueCode())) {
							bcall = true;
						}

						if ("lpzs".equalsIgnoreCase(bean.getRescueCode())) {
							lpzs = true;
						}

					}
				}
				String userId = UserBean.getInstance().userid;
				App.self().setCacheHomeSwitch(userId, "ecall", ecall);
				App.self().setCacheHomeSwitch(userId, "sgzs", sgzs);
				App.self().setCacheHomeSwitch(userId, "bcall", bcall);
				App.self().setCacheHomeSwitch(userId, "lpzs", lpzs);
				sendBroadcast(new Intent(ACTION_UPDATE_HOME_SWITCH));
			}
		});
	}
	/**
	 * Both timestamps start at 0, so the first crash and the first alert always get past their
	 * 30-second throttles.
	 */
	private long lastNavTime;
	private long lastAlerTime;
	private void navToEcall(byte[] data) {
		try {
			// Records that arrive while no device is bound are dropped completely.
			String deviceSn = UserBean.getInstance().getBindDeviceSnNotBt();
			if (!TextUtils.isEmpty(deviceSn)) {
				AlertDBBean info = new AlertDBBean();
				// Byte layout of a record: 3 is the event id, 4 the count, 5 the unsigned index, 6
				// the cs value. The server status comes from the threshold table and is 0 when no
				// range matches.
				info.setEventId(data[3]);
				info.setCnt(data[4]);
				info.setCi(data[5] & 0xFF);
				info.setCs(data[6]);
				info.setInsertTime(DateUtils.getCurrentTime());
				AlertBean bean = getServerCs(data[5] & 0xFF);
				info.setServerCs(bean == null ? 0 : bean.getStatus());
				// Every record passed in is 7 bytes long, so this reads byte 5, the same value as
				// info.getCi().
				int ci = data[data.length - 2] & 0xFF;// 取倒数第二个字节
				// Records below the per-device threshold are only stored, for the batch upload.
				// When two share the same getCurrentTime string, the later one is stored only if
				// its index is higher: 20 then 35 stores both, while 35 then 20 drops the 20.
				if (ci < App.self().getCrashIndex(deviceSn)) {
					if (preAlertBean != null) {
						if (preAlertBean.getInsertTime().equals(
								info.getInsertTime())) {
							int preCi = preAlertBean.getCi();
							int curCi = info.getCi();
							if (curCi > preCi) {
								preAlertBean = info;
								AlertDBOper.getInstance(App.self()).insert(
										deviceSn, UserBean.getInstance().userid,
										preAlertBean);
							}
						} else {
							preAlertBean = info;
							AlertDBOper.getInstance(App.self()).insert(
									deviceSn, UserBean.getInstance().userid,
									preAlertBean);
						}
					} else {
						preAlertBean = info;
						AlertDBOper.getInstance(App.self()).insert(deviceSn,
								UserBean.getInstance().userid, info);
					}
				}
				XLog.d(TAG,
						"infoci" + info.getCi()+";bosch ci:"+ci+"; server ci:"+App.self().getCrashIndex(deviceSn)+";time"+(System.currentTimeMillis() - lastNavTime));
				// At or above the threshold, and more than 30 s after the last such event, the
				// record is uploaded at once and the call screen opens. An event 10 s after the
				// previous one is neither stored nor acted on.
				if (System.currentTimeMillis() - lastNavTime > (30 * 1000)&& (ci >= App.self().getCrashIndex(deviceSn))) {
					lastNavTime = System.currentTimeMillis();
					info.setUserId(UserBean.getInstance().userid);
					info.setSn(deviceSn);
					uploadCrash(info);
					// A rescue record with trigger type "04" is sent only when the current-order
					// query returns null.
					App.self().getcurrentOrder("ecall", new OnNetDataCallback() {

						@Override
						public void onResult(Object obj) {
							if (obj == null) {
								XLog.e(TAG, "sendRecord");
								sendRecord("04");
							}
						}
					});
					App.self().setAccidentTriggerType("04");
					Intent dialogIntent = new Intent(getBaseContext(),
							EcallActivity.class);
					dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplication().startActivity(dialogIntent);
				}
				
				// The alert toast is throttled separately and does not depend on the threshold. It
				// shows only when a matching range has isalert 1 and non-empty text, and it
				// reaches the UI thread as handler message 5.
				if(System.currentTimeMillis() - lastAlerTime > (30 * 1000) && bean != null){
					XLog.d(TAG, "isalert:"+bean.getIsalert());
					if(bean.getIsalert() == 1){
						if(!TextUtils.isEmpty(bean.getAlerttext())){
							lastAlerTime = System.currentTimeMillis();
							Message msg = new Message();
							msg.obj =  bean.getAlerttext();
							msg.what = 5;
							mHandler.sendMessage(msg);
						}else{
							XLog.e(TAG, "alerttext is empty");
						}
					}else{
						XLog.e(TAG, "is no alert");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	private void sendRecord(String accidentTriggerType) {
		// The nine parameters go in a fixed order: user, sn, ecall rescue id, mobile, lat, lon,
		// address, time, trigger type. Without a fix, "0", "0" and "" take the place of the
		// location.
		String sn = UserBean.getInstance().getBindDeviceSn();
		List<String> list = new ArrayList<String>();
		list.add(UserBean.getInstance().userid);
		list.add(sn);
		list.add(App.self().getResuceId("ecall"));// 根据ecall获取key
		list.add(UserBean.getInstance().mobileNo);
		if (mLocationInfo != null) {
			list.add(String.valueOf(mLocationInfo.lat));
			list.add(String.valueOf(mLocationInfo.lon));
			list.add(mLocationInfo.addr);
		} else {
			list.add("0");
			list.add("0");
			list.add("");
		}
		list.add(DateUtils.getCurrentTime());
		list.add(accidentTriggerType);
		mSendResuceQequest = new RequestAndResend(list) {
			@Override
			public void toServer(Object obj) {
				List<String> list = (List<String>) obj;
				NetWorkManager.getInstance().sendResuce(list.get(0),
						list.get(1), list.get(2), list.get(3), list.get(4),
						list.get(5), list.get(6), list.get(7), list.get(8),
						new RequestCallback() {

							@Override
							public void onSuccess(Object object) {
								mSendResuceQequest.resetCount();
								if (object instanceof String) {
									ServerBaseBean bean = ParserUtils
											.getServerBaseBean((String) object);
									// Only retCode 0 broadcasts ACTION_GETCURRENT_ORDER.
									if (bean != null && bean.getRetCode() == 0) {
										XLog.e(TAG, "sendResuce success");
										sendBroadcast(new Intent(
												ACTION_GETCURRENT_ORDER));

									}
								}
							}

							@Override
							public void onFail(ServerError error) {
								mSendResuceQequest.resentToServer();

							}
						});
			}
		};

	}

	/**
	 * Returns the first entry whose range holds ci, with both ends excluded. For begin 10 and end
	 * 50, ci values 11 to 49 match and 10 and 50 do not. It returns null when there is no table or
	 * no match.
	 */
	private AlertBean getServerCs(int ci) {
		AlertListBean list = App.self().getAlertListBean();
		if (list != null) {
			if (list.getList() != null && list.getList().size() > 0) {
				for (int i = 0; i < list.getList().size(); i++) {
					AlertBean bean = list.getList().get(i);
					int begin = bean.getBeginci();
					int end = bean.getEndci();
					if (ci > begin && ci < end) {
						return bean;
					}
				}
			}
		}

		return null;
	}

	/**
	 * The last below-threshold record that navToEcall stored. It is kept only in memory, for the
	 * same-timestamp comparison.
	 */
	private AlertDBBean preAlertBean = null;

	/**
	 * Each byte becomes two lowercase hex digits and a space, so {0x0A, 0xFF} gives "0a ff ". A
	 * null or empty array gives null.
	 */
	private String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv + " ");
		}
		return stringBuilder.toString();
	}

	private void sendMessage(byte[] data) {
		// A false result from the manager is only logged; the data is not queued.
		boolean result = mManager.sendMessage(data);
		if (!result) {
			XLog.d(TAG, "bluetooth not connected");
		}
	}

	@Override
	public void onBtStatusChanage(int status) {
		Intent intent = null;
		switch (status) {
		// The none and listen states both broadcast "connect none" with the last known device
		// name. The connected state arrives through onConnected instead.
		case BluetoothCenter.STATE_NONE:
		case BluetoothCenter.STATE_LISTEN:
			intent = new Intent(ACTION_BT_CONNECTNONE);
			intent.putExtra("BtDeviceName", mDeviceName);
			sendBroadcast(intent);
			break;
		case BluetoothCenter.STATE_CONNECTING:
			intent = new Intent(ACTION_BT_CONNECTING);
			intent.putExtra("BtDeviceName", mDeviceName);
			sendBroadcast(intent);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
			break;
		}
	}

	@Override
	public void onDisConnect(int errorCode) {
		// The disconnect broadcast always carries the error code. Code 1 also uploads the
		// connection record and shows a lost-device toast.
		Intent intent = new Intent(ACTION_BT_DISCONNECT);
		intent.putExtra("ErrorCode", errorCode);
		sendBroadcast(intent);
		switch (errorCode) {
		case 0:
			mHandler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
			break;
		case 1:
			uploadConnectRecode();// 上传连接记录
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					ToastUtils.show(
							FeraceService.this,
							getResources().getString(R.string.deceive_lose),Toast.LENGTH_SHORT);
				}
			});
			break;
		}
	}

	private void uploadConnectRecode() {// 上传连接和断开的时间
		// When onConnected never ran, the start time falls back to now, so the start and end times
		// are about equal.
		if (TextUtils.isEmpty(connectBeginTime)) {
			connectBeginTime = DateUtils.getCurrentTime();
		}
		List<String> list = new ArrayList<String>();
		list.add(UserBean.getInstance().userid);
		list.add(UserBean.getInstance().getBindDeviceSnNotBt());
		list.add(connectBeginTime);
		mUploadConnectRecodeRequest = new RequestAndResend(list) {
			@Override
			public void toServer(Object obj) {
				List<String> list = (List<String>) obj;
				// The end time is read inside toServer, so each retry sends the time of that
				// attempt. The retry count is cleared only on retCode 0.
				NetWorkManager.getInstance().saveConnectRecord(list.get(0),
						list.get(1), list.get(2),
						DateUtils.getCurrentTime(), new RequestCallback() {

							@Override
							public void onSuccess(Object object) {
								if (object instanceof String) {
									ServerBaseBean bean = ParserUtils
											.getServerBaseBean((String) object);
									if (bean != null && bean.getRetCode() == 0) {
										mUploadConnectRecodeRequest
												.resetCount();
									}
								}

							}

							@Override
							public void onFail(ServerError error) {
								mUploadConnectRecodeRequest.resentToServer();
							}
						});
			}

		};
	}

	/**
	 * Public and static. onConnected overwrites it on every connection.
	 */
	public static String connectBeginTime;

	@Override
	public void onConnected(final BtDevice mDevice) {
		mDeviceName = mDevice.getNicname();
		connectBeginTime = DateUtils.getCurrentTime();
		// Saving the device here is what uploadBindinfo later reads through getBindDevice.
		HomeManagerImp.getInstance().saveBindDevice(mDevice);

		Intent intent = new Intent(ACTION_BT_CONNECTED);
		intent.putExtra("BtDeviceName", mDeviceName);
		sendBroadcast(intent);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtils.show(
						FeraceService.this,
						getResources().getString(R.string.connected_to,
								mDeviceName),Toast.LENGTH_SHORT);
			}
		});
	}

	private void showNotification(int type, String message) {
		String title = getString(R.string.app_name);
		Intent intent = new Intent(ACTION_RECEIVE_MSG);
		intent.putExtra("title", title);
		intent.putExtra("message", message);
		// With no activity in the foreground, a notification is posted whose tap sends
		// ACTION_RECEIVE_MSG, which makes mReceiver show the dialog. With one in the foreground,
		// the broadcast is sent at once. FLAG_UPDATE_CURRENT and the type as request code keep one
		// intent per type with the latest extras.
		if (ActivityCollector.getActivity() == null) {
			PendingIntent contentIntent = PendingIntent.getBroadcast(mContext,
					type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.icon).setContentTitle(title);

			mBuilder.setTicker(message);
			mBuilder.setContentText(message);
			// The sound is taken from the app's raw resource through an android.resource URI.
			Uri sound = Uri.parse("android.resource://" + getPackageName()
					+ "/" + R.raw.notice);
			mBuilder.setSound(sound);
			mBuilder.setDefaults(Notification.DEFAULT_VIBRATE
					| Notification.DEFAULT_LIGHTS);
			mBuilder.setAutoCancel(true);// 使用后从通知栏中取消消失
			mBuilder.setContentIntent(contentIntent);
			mNotificationManager.notify(type, mBuilder.build());
		} else {
			sendBroadcast(intent);
		}
	}

	@Override
	public void onDataUpload() {
	}
}
