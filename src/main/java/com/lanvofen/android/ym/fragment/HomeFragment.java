/*
 * Drives the app's home screen: it shows the bound Bluetooth device and its link state, keeps
 * trying to reconnect to that device, loads an advert banner from the server, and routes the home
 * buttons to the rescue, assistant and repair screens or to a phone-call dialog. onCreateView
 * inflates the layout and registers mReceiver, and onActivityCreated then builds the views and the
 * presenter and starts the reconnect loop, so the receiver can fire before mParsenter exists. The
 * loop lives in mHandler: message 1 checks the Bluetooth state, and message 0 connects to an
 * address. Broadcasts feed disConnect, which counts attempts in the static reConnCount against
 * limits read from BtSettingBean and either schedules the next check or alerts the user. The same
 * handler also drives the app-update download notification, and the receiver handles logout and
 * forced-offline events.
 */
package com.lanvofen.android.ym.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.activity.DeviceInformationActivity;
import com.lanvofen.android.ym.activity.DeviceListActivity;
import com.lanvofen.android.ym.activity.DeviceManagementActivity;
import com.lanvofen.android.ym.activity.DeviceManagementActivity.FromAction;
import com.lanvofen.android.ym.activity.EcallActivity;
import com.lanvofen.android.ym.activity.FindRepairActivity;
import com.lanvofen.android.ym.activity.LoginActivity;
import com.lanvofen.android.ym.activity.MainActivity;
import com.lanvofen.android.ym.activity.PoiSearchActivity;
import com.lanvofen.android.ym.activity.RemindAssistantActivity;
import com.lanvofen.android.ym.activity.WebViewActivity;
import com.lanvofen.android.ym.banner.ConvenientBanner;
import com.lanvofen.android.ym.banner.NetworkImageHolderView;
import com.lanvofen.android.ym.banner.OnItemClickListener;
import com.lanvofen.android.ym.banner.adapter.CBViewHolderCreator;
import com.lanvofen.android.ym.entity.BtDevice;
import com.lanvofen.android.ym.entity.BtSettingBean;
import com.lanvofen.android.ym.entity.PlazaBannerBean;
import com.lanvofen.android.ym.entity.UserBean;
import com.lanvofen.android.ym.mvp.manager.HomeManagerImp;
import com.lanvofen.android.ym.mvp.parsenter.HomeParsenter;
import com.lanvofen.android.ym.mvp.parsenter.HomeParsenterImp;
import com.lanvofen.android.ym.mvp.view.HomeView;
import com.lanvofen.android.ym.network.NetWorkManager;
import com.lanvofen.android.ym.network.RequestAndResend;
import com.lanvofen.android.ym.service.FeraceService;
import com.lanvofen.android.ym.update.AppUpdater;
import com.lanvofen.android.ym.utils.ActivityCollector;
import com.lanvofen.android.ym.utils.ContextUtil;
import com.lanvofen.android.ym.utils.DateUtils;
import com.lanvofen.android.ym.utils.DialogUtil;
import com.lanvofen.android.ym.utils.Global;
import com.lanvofen.android.ym.utils.LogUtils;
import com.lanvofen.android.ym.utils.SPUtils;
import com.lanvofen.android.ym.utils.ToastUtils;
import com.lanvofen.android.quavator.App;
import com.lanvofen.android.quavator.BaseFragment;
import com.lanvofen.commcenter.utils.downloadutil.DownladManager;
import com.lanvofen.tool.NetworkUtil;
import com.lanvofen.tool.XLog;
import com.lanvofen.ym.bluetooth.center.BluetoothManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class HomeFragment extends BaseFragment implements View.OnClickListener,
		HomeView, CompoundButton.OnCheckedChangeListener {
	/**
	 * Broadcast actions this fragment listens for. ACTION_CONTINUE_CLICK carries a FromAction
	 * under DeviceManagementActivity.EXTRA_FROM naming the home action to resume, ACTION_LOGINOUT
	 * carries a boolean "isforwardLogin", and ACTION_DOWNLOADAPP carries a "url".
	 */
	public static final String ACTION_CONTINUE_CLICK = "com.lanvofen.android.ym.ACTION_CONTINUE_CLICK";
	public static final String ACTION_LOGINOUT = "com.lanvofen.android.ym.ACTION_LOGINOUT";
	public static final String ACTION_DOWNLOADAPP = "com.lanvofen.android.ym.ACTION_DOWNLOADAPP";

	/**
	 * Request codes matched in onActivityResult. SECURE connects with true as connectDevice's
	 * second argument and INSECURE with false; only SECURE is used to launch an activity in this
	 * class.
	 */
	private final int REQUEST_CONNECT_DEVICE_SECURE = 1;
	private final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
	private final int REQUEST_ENABLE_BT = 3;
	private HomeParsenter mParsenter;
	private TextView tvDeviceName;
	private TextView tvConnState;
	private ImageView ivConn;
	/**
	 * Set to true in the rescue-report success callback right after the dialer is opened; onResume
	 * consumes it once to open EcallActivity when the user comes back.
	 */
	private boolean isFromECall;

	private View mView;

	/**
	 * Filled in the same order as the banner's image URL list, so a clicked page position indexes
	 * the matching bean; items with an empty imgurl are left out of both lists.
	 */
	private List<PlazaBannerBean> mBannerList = new ArrayList<PlazaBannerBean>();

	/**
	 * Handler codes for the download notification; codes 0 and 1 are used by the same handler for
	 * connect and for the periodic state check.
	 */
	private static final int LOAD_PROGRESS = 0x2;
	private static final int LOAD_OK = 0x3;
	private static final int LOAD_FAIL = 0x4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; initView reads every view from mView, so this must run before
		// onActivityCreated.
		mView = inflater.inflate(R.layout.fragment_home, null);
		IntentFilter filter = new IntentFilter();
		filter.addAction(FeraceService.ACTION_BT_CONNECTING);
		filter.addAction(FeraceService.ACTION_BT_CONNECTNONE);
		filter.addAction(FeraceService.ACTION_BT_CONNECTED);
		filter.addAction(FeraceService.ACTION_BT_DISCONNECT);
		filter.addAction(FeraceService.ACTION_BT_UNBIND);
		filter.addAction(FeraceService.ACTION_BT_START_CONNECT);
		filter.addAction(FeraceService.ACTION_UPDATE_HOME_SWITCH);
		filter.addAction(FeraceService.ACTION_UPDATE_IMEI_MAX);
		filter.addAction(ACTION_CONTINUE_CLICK);
		filter.addAction(ACTION_LOGINOUT);
		filter.addAction(ACTION_DOWNLOADAPP);
		filter.addAction("ferace_action_offline");

		// Registered here, before mParsenter is created in onActivityCreated, which is why the
		// ACTION_BT_START_CONNECT branch checks mParsenter for null.
		App.registerOwnReceiver(getActivity(), mReceiver, filter);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onClick returns early while isHidden is true, so clearing it here enables the home
		// buttons.
		isHidden = false;
		// Reports app state 1 to the server; logout(false) reports 2. Both outcomes are only
		// logged.
		NetWorkManager.getInstance().uploadAppState(1, new RequestCallback() {
			
			@Override
			public void onSuccess(Object object) {
				Log.e("HomeFragment", "应用打开上传成功");
				
			}
			
			@Override
			public void onFail(ServerError error) {
				Log.e("HomeFragment", "应用打开上传失败");
				
			}
		});
		// Default texts for the reconnect toast, the give-up dialog and the server message;
		// setBtSetting replaces each one with a non-empty message from the server settings.
		toastMsg = getResources().getString(R.string.bluetooth_connect_fail);
		dialogMsg = getResources().getString(R.string.bluetooth_connect_fail2);
		msgCont = getResources().getString(R.string.send_msg_ble_disconnect);
		mNotificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		// reConnCount is static, so it outlives a fragment instance; zeroing it here restarts the
		// attempt count.
		reConnCount = 0;
		initView();
		mParsenter = new HomeParsenterImp(this);
		// Takes the bound device's two addresses from the presenter when it has a device,
		// otherwise from the UserBean cache. Both may be empty, and reConnect reloads them from
		// UserBean in that case.
		if (mParsenter.getBindDecive() == null) {
			androidAddress = UserBean.getInstance().getBindDeviceAndroidMac();
			iosAddress = UserBean.getInstance().getBindDeviceIosMac();
		} else {
			androidAddress = mParsenter.getBindDecive().getAndroidAddress();
			iosAddress = mParsenter.getBindDecive().getIosAddress();
		}
		// Only the first setting's timeinterval is used, in seconds: for example, 3 gives a 3000
		// ms interval. A value of zero or less keeps the 5000 ms default.
		List<BtSettingBean> settingBeans = App.self().getBtSettingBeanList();
		if (settingBeans != null && settingBeans.size() > 0) {
			BtSettingBean sBean = settingBeans.get(0);
			if (sBean.getTimeinterval() > 0) {
				delayTime = (int) (sBean.getTimeinterval() * 1000);
			}
		}
		// Starts the reconnect loop. Removing any queued message 1 first keeps a single check
		// chain running.
		mHandler.removeMessages(1);
		mHandler.sendEmptyMessageDelayed(1, delayTime);
		getAdvertList();
		checkUpdateVersion();
	}

	/**
	 * Counts reconnect attempts that had an address. It is reset in onConnected and by the
	 * dialog's reconnect button. disConnect shows the toast when the count equals
	 * firstConnectCount and stops the loop once it exceeds maxConnectCount.
	 */
	private static long reConnCount = 0;
	/**
	 * Defaults: a 5 s check interval, a toast at the 5th attempt, and giving up after more than
	 * 20; setBtSetting overrides them.
	 */
	int delayTime = 5000;
	int firstConnectCount = 5;
	int maxConnectCount = 20;

	String toastMsg;
	String dialogMsg;
	String msgCont;

	String androidAddress;
	String iosAddress;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Connects only if the manager reports no connection, starting the Bluetooth manager
			// first if it is stopped. A false result only shows a toast; a later disconnect
			// broadcast decides whether to try again.
			case 0:
				String address = msg.obj.toString();
				if (!HomeManagerImp.getInstance().isConnected()) {
					boolean isStop = BluetoothManager.getInstance()
							.getIsStop();
					if (isStop) {
						BluetoothManager.getInstance().start();
					}
					boolean result = mParsenter
							.connectDevice(address, true);
					if (!result) {
						ToastUtils.show(
								App.self(),
								getResources().getString(
										R.string.unable_device),
								Toast.LENGTH_SHORT);
					}
				}
				break;
			// Attempts a reconnect when the manager state is 0 or 1, neither device screen is
			// showing, and the user did not disconnect on purpose. Otherwise it polls again after
			// delayTime. After reConnect this case does not repost itself: message 1 comes back
			// from disConnect, from the dialog's reconnect button, or from reConnect's
			// empty-address branch.
			case 1:
				int state = BluetoothManager.getInstance().getState();
				XLog.d("HomeFragment", "BluetoothState = " + state);
				if ((state == 0 || state == 1)
						&& !DeviceInformationActivity.isShow
						&& !DeviceListActivity.isShow
						&& !BluetoothManager.getInstance().isUserDisconnect()) {
					XLog.d("HomeFragment", "start reconnect");
					reConnect();
				} else {
					removeMessages(1);
					sendEmptyMessageDelayed(1, delayTime);
				}
				break;
			case LOAD_PROGRESS:
				// At 100 the bar is made indeterminate and the notification is posted and then
				// cancelled at once, so a finished download leaves no notification; installation
				// follows through LOAD_OK.
				if (msg.arg1 == 100) {
					mRemoteView.setProgressBar(R.id.notification_pb, 100,
							msg.arg1, true);
					mRemoteView.setTextViewText(R.id.notification_tv_prompt,
							getString(R.string.dload_perfiec, msg.arg1 + "%"));
					// Notification id 3 is shared with creadNotfication and LOAD_FAIL, so every
					// update replaces the same entry.
					mNotificationManager.notify(3, mNotification);
					mNotificationManager.cancel(3);
				} else {
					mRemoteView.setTextViewText(R.id.notification_tv_prompt,
							getString(R.string.dload_im, msg.arg1 + "%"));
					mRemoteView.setProgressBar(R.id.notification_pb, 100,
							msg.arg1, false);
					mNotificationManager.notify(3, mNotification);
				}
				break;
			case LOAD_OK:
				// Arrives 3 s after the download succeeds and hands the file path to the
				// installer.
				String path = (String) msg.obj;
				ContextUtil.installAPP(mActivity, path);
				break;
			case LOAD_FAIL:
				mNotificationManager.cancel(3);
				break;
			}
		}

	};

	private void updateSwitch(boolean ecall, boolean sgzs, boolean bcall,
			boolean lpzs) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Opens the emergency screen once after the call placed from the rescue report.
		if (isFromECall) {
			isFromECall = false;
			forwordToEcall();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the queued connect (0) and check (1) messages so the reconnect loop stops with
		// the fragment.
		getActivity().unregisterReceiver(mReceiver);
		mHandler.removeMessages(0);
		mHandler.removeMessages(1);
	}

	private ConvenientBanner<String> mBanner;

	private void initView() {
		mBanner = (ConvenientBanner) mView.findViewById(R.id.banner);
		tvDeviceName = (TextView) mView.findViewById(R.id.home_tv_iemi);
		tvConnState = (TextView) mView.findViewById(R.id.home_tv_conn_state);
		mView.findViewById(R.id.home_btn_first_aid).setOnClickListener(this);
		ivConn = (ImageView) mView.findViewById(R.id.home_iv_bt_state);
		mView.findViewById(R.id.ecall_btn).setOnClickListener(this);
		mView.findViewById(R.id.bcall_btn).setOnClickListener(this);
		mView.findViewById(R.id.claim_assistant_btn).setOnClickListener(this);
		mView.findViewById(R.id.accident_assistant_btn).setOnClickListener(
				this);
		mView.findViewById(R.id.bind_state_rl).setOnClickListener(this);
		// The four keys read cached per-user flags for the home switches.
		String userId = UserBean.getInstance().userid;
		updateSwitch(
				App.self().getCacheHomeSwitch(userId, "ecall"),
				App.self().getCacheHomeSwitch(userId, "sgzs"),
				App.self().getCacheHomeSwitch(userId, "bcall"),
				App.self().getCacheHomeSwitch(userId, "lpzs"));
	}

	/**
	 * Asks the server for adverts for this app's package. A retCode of "0" rebuilds the banner
	 * from the "data" array. Any other retCode shows the server's message, a failed request is
	 * ignored, and a JSONException is only printed.
	 */
	public void getAdvertList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("apppackname", this.getActivity().getPackageName());
		NetWorkManager.getInstance().getAdvertList(params,
				new RequestCallback() {

					@Override
					public void onSuccess(Object object) {
						if (object != null) {
							try {
								JSONObject jo = new JSONObject((String) object);
								String retCode = jo.optString("retCode");
								String message = jo.optString("message");
								if ("0".equals(retCode)) {
									List<PlazaBannerBean> tempList = (new Gson())
											.fromJson(
													jo.getString("data"),
													new TypeToken<List<PlazaBannerBean>>() {
													}.getType());
									mBannerList.clear();
									List<String> datas = new ArrayList<String>();
									if (tempList != null) {
										for (PlazaBannerBean item : tempList) {
											if (!TextUtils.isEmpty(item.imgurl)) {
												String imageUrl = item.imgurl
														.substring(
																item.imgurl
																		.indexOf("\"big\":\""),
																item.imgurl
																		.length() - 2)
														.replace("\"big\":\"",
																"");
												datas.add(imageUrl);
												mBannerList.add(item);
											}
										}
									}
									// The banner is rebuilt only when at least one image URL was
									// found.
									if (datas.size() > 0) {
										initBannerNetworkImage(datas);
									} 
								} else {
									ToastUtils.showLong(mActivity, message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}

					@Override
					public void onFail(ServerError error) {
					}

				});
	}

	private void initBannerNetworkImage(List<String> datas) {
		mBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
			@Override
			public NetworkImageHolderView createHolder() {
				return new NetworkImageHolderView();
			}
		}, datas)
				.setPageIndicator(
						new int[] { R.drawable.ic_dot_n, R.drawable.ic_dot_d })
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(int position) {
						// The position indexes mBannerList, which lines up with the page list
						// because both were filled in the same loop.
						PlazaBannerBean bean = mBannerList.get(position);
						if (bean != null && !TextUtils.isEmpty(bean.detailUrl)) {
							// All double quotes are stripped from detailUrl before it is handed to
							// WebViewActivity with the topic as its title.
							String url = bean.detailUrl
									.replaceAll("\"", "");
							String title = bean.topic;
							Intent intent = new Intent(getActivity(),
									WebViewActivity.class);
							intent.putExtra("title", title);
							intent.putExtra("url", url);
							startActivity(intent);
						}

					}
				});
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Re-reads the cached switch flags each time the fragment becomes visible again.
		if (!hidden) {
			String userId = UserBean.getInstance().userid;
			updateSwitch(
					App.self().getCacheHomeSwitch(userId,
							"ecall"),
					App.self().getCacheHomeSwitch(userId,
							"sgzs"),
					App.self().getCacheHomeSwitch(userId,
							"bcall"),
					App.self().getCacheHomeSwitch(userId,
							"lpzs"));
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onClick(View v) {
		if (isHidden)
			return;
		switch (v.getId()) {
		case R.id.bind_state_rl:
			// The device-name text doubles as the bound state: showUnbind and onConnectNone set it
			// to the unbind string. With no device bound, the tap opens the device list for a
			// result; otherwise it opens the information screen for the bound device.
			if (getString(R.string.unbind_device).equals(
					tvDeviceName.getText().toString())) {
				Intent intent = new Intent(getActivity(),
						DeviceListActivity.class);
				intent.putExtra("IsHomePageToNav", true);
				startActivityForResult(intent, REQUEST_CONNECT_DEVICE_SECURE);
			} else {
				BtDevice bean = UserBean.getInstance().getBindDeviceNotBt();
				if (bean != null) {
					bean.setDeviceTypeName(getString(R.string.devicetypename));
					Intent intent = new Intent(getActivity(),
							DeviceInformationActivity.class);
					intent.putExtra(DeviceInformationActivity.EXTRA_DEVICE,
							bean);
					startActivity(intent);
				}
			}
			break;
		// Offline, it goes straight to the presenter's phone route with key "ecall". Online, it
		// needs a connected device first. Each FromAction passed to the check matches a branch of
		// the ACTION_CONTINUE_CLICK handler.
		case R.id.ecall_btn:// 我要救援
			if (!NetworkUtil.isNetworkAvailable(getActivity())) {
				mParsenter.callAidPhone("ecall");
			} else {
				if (Global.checkDeviceConnected(this.getActivity(),
						FromAction.ECALL)) {
					EcallClick();
				}
			}
			break;
		// Offline, the call dialog opens without a device check; online, it needs a connected
		// device.
		case R.id.accident_assistant_btn:// 事故助手
			if (!NetworkUtil.isNetworkAvailable(getActivity())) {
				AccidentAssistantClick();
			} else {
				if (Global.checkDeviceConnected(this.getActivity(),
						FromAction.ACCIDENT_ASSISTANT)) {
					AccidentAssistantClick();
				}
			}
			break;
		// Key "jrjy". Online, this needs only a bound device, not a connected one.
		case R.id.home_btn_first_aid:
			if (!NetworkUtil.isNetworkAvailable(getActivity())) {
				mParsenter.callAidPhone("jrjy");
			} else {
				if (Global.checkDeviceBinded(this.getActivity())) {
					mParsenter.callAidPhone("jrjy");
				}
			}
			break;
		case R.id.bcall_btn:
			// Unlike the buttons above, repair and claim need a network and do nothing offline
			// except show a toast.
			if (!NetworkUtil.isNetworkAvailable(getActivity())) {
				ToastUtils.showShort(getActivity(), R.string.network_unavailable);
			} else {
				if (Global.checkDeviceConnected(this.getActivity(),
						FromAction.MAINTENANCE)) {
					BcallClick();
				}
			}
			break;
		case R.id.claim_assistant_btn:// 理赔助手
			if (!NetworkUtil.isNetworkAvailable(getActivity())) {
				ToastUtils.showShort(getActivity(), R.string.network_unavailable);
			} else {
				if (Global.checkDeviceConnected(this.getActivity(),
						FromAction.INFO_REMIND_ASSISTANT)) {
					Intent intent = new Intent(getActivity(),
							PoiSearchActivity.class);
					startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}

	private void BcallClick() {
		startActivity(new Intent(getActivity(), FindRepairActivity.class));
	}

	private void ClaimAssistantClick() {
		Intent intent = new Intent(getActivity(), PoiSearchActivity.class);
		startActivity(intent);
	}

	private void AccidentAssistantClick() {
		// Shows the call dialog with the phone number App stores under "sgzs".
		showDialog("sgzs", R.string.call_sgzs_phone,
				App.self().getResucePhone("sgzs"));
	}

	private void EcallClick() {
		forwordToEcall();
	}

	private void forwordToEcall() {
		// "05" is also the last field of the rescue report built in sendResuceForKey.
		App.self().setAccidentTriggerType("05");
		Intent ecallIntent = new Intent(getActivity(), EcallActivity.class);
		startActivity(ecallIntent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 0 is not launched from this class; a result for it opens EcallActivity
		// whatever the resultCode.
		case 0:
			forwordToEcall();
			break;
		case REQUEST_CONNECT_DEVICE_SECURE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				// Reads the chosen address from the returned extras; with RESULT_OK, data is
				// expected to be non-null.
				String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				boolean result = mParsenter
						.connectDevice(address, true);
				if (!result) {
					ToastUtils.show(
							App.self(),
							getResources()
									.getString(R.string.unable_device),
							Toast.LENGTH_SHORT);
				}
			}
			break;
		case REQUEST_CONNECT_DEVICE_INSECURE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				boolean result = mParsenter
						.connectDevice(address, false);
				if (!result) {
					ToastUtils.show(
							App.self(),
							getResources()
									.getString(R.string.unable_device),
							Toast.LENGTH_SHORT);
				}
			}
			break;
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				// 蓝牙使能后重新初始化btconnect
				BluetoothManager.getInstance().init(null);
				// Bluetooth is now enabled, so set up a session
				BluetoothManager.getInstance().start();
			} else {
				// User did not enable Bluetooth or an error occurred
				XLog.d("HomeFragment", "BT not enabled");
				ToastUtils.showShort(getActivity(),
						R.string.bt_not_enabled_leaving);
			}
		}
	}

	private RemoteViews mRemoteView;
	private Notification mNotification;
	private NotificationManager mNotificationManager;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public void refreshData() {

	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each action maps to one branch. The Bluetooth branches pass the "BtDeviceName" extra
			// on to the HomeView callbacks, which switch to the UI thread themselves.
			final String action = intent.getAction();
			if (FeraceService.ACTION_BT_CONNECTING.equals(action)) {
				String deviceName = intent.getStringExtra("BtDeviceName");
				onConnecting(deviceName);
			} else if (FeraceService.ACTION_BT_CONNECTNONE.equals(action)) {
				String deviceName = intent.getStringExtra("BtDeviceName");
				onConnectNone(deviceName);
			} else if (FeraceService.ACTION_BT_CONNECTED.equals(action)) {
				String deviceName = intent.getStringExtra("BtDeviceName");
				onConnected(deviceName);
			} else if (FeraceService.ACTION_BT_DISCONNECT.equals(action)) {
				// A missing ErrorCode gives -1, which disConnect ignores because it acts only on 0
				// and 1.
				int errorCode = intent.getIntExtra("ErrorCode",
						-1);
				disConnect(errorCode);
			} else if (FeraceService.ACTION_BT_START_CONNECT.equals(action)) {
				// For this action the "BtDeviceName" extra holds the address to connect to.
				// androidAddress is replaced so later reconnect attempts use the address UserBean
				// maps it to.
				String address = intent.getStringExtra("BtDeviceName");
				XLog.d("HomeFragment", "address=" + address);
				if (mParsenter == null
						|| TextUtils.isEmpty(address))
					return;
				androidAddress = UserBean.getInstance().getConnAddress(address);
				boolean result = mParsenter.connectDevice(address,
						true);
				if (!result) {
					ToastUtils.show(
							App.self(),
							getResources()
									.getString(R.string.unable_device),
							Toast.LENGTH_SHORT);
				}
			} else if (FeraceService.ACTION_BT_UNBIND.equals(action)) {
				showUnbind();
			} else if (FeraceService.ACTION_UPDATE_HOME_SWITCH
					.equals(action)) {
				String userId = UserBean.getInstance().userid;
				updateSwitch(App.self().getCacheHomeSwitch(userId,
						"ecall"), App.self()
						.getCacheHomeSwitch(userId, "sgzs"),
						App.self().getCacheHomeSwitch(userId,
								"bcall"), App.self()
								.getCacheHomeSwitch(userId,
										"lpzs"));
			} else if (FeraceService.ACTION_UPDATE_IMEI_MAX
					.equals(action)) {
				// After the bound device changes, it refreshes both reconnect addresses and shows
				// the device's value, or an empty one, in the name label.
				String max = UserBean.getInstance().getBindDeviceMax();
				if (TextUtils.isEmpty(max))
					max = "";
				androidAddress = UserBean.getInstance()
						.getBindDeviceAndroidMac();
				iosAddress = UserBean.getInstance().getBindDeviceIosMac();
				tvDeviceName.setText(getResources().getString(
						R.string.iemi_value, max));
			} else if (ACTION_CONTINUE_CLICK
					.equals(action)) {
				// Resumes the action the user picked before the device check; an unknown or
				// missing value does nothing.
				FromAction act = (FromAction) intent
						.getSerializableExtra(DeviceManagementActivity.EXTRA_FROM);
				if (FromAction.ACCIDENT_ASSISTANT == act) {// 事故助手
					AccidentAssistantClick();
				} else if (FromAction.ECALL == act) {// 我要救援
					EcallClick();
				} else if (FromAction.FOUND == act) {
					((MainActivity) getActivity()).switchContent(
							((MainActivity) getActivity()).mContent,
							MainActivity.mMomentsFragment);
				} else if (FromAction.INFO_REMIND_ASSISTANT == act) {// 理赔助手
					ClaimAssistantClick();
				} else if (FromAction.MAINTENANCE == act) {// 找修车师傅
					BcallClick();
				} else if (FromAction.FAMILY_RESCUE == act) {// 紧急救援
					mParsenter
							.callAidPhone("jrjy");
				} else if (FromAction.MINE_REMIND_ASSISTANT == act) {
					startActivity(new Intent(getActivity(),
							RemindAssistantActivity.class));
				}
			} else if (ACTION_LOGINOUT
					.equals(action)) {
				// A missing extra defaults to true, so logout also opens the login screen.
				boolean isforwardLogin = intent.getBooleanExtra(
						"isforwardLogin", true);
				logout(isforwardLogin);
			} else if ("ferace_action_offline".equals(action)) {// 被迫下线
				ToastUtils.show(App.self(), intent.getStringExtra("content"),
						Toast.LENGTH_LONG);
				logout(true);
			}else if(ACTION_DOWNLOADAPP.equals(action)){
				String url = intent.getStringExtra("url");
				downloadApp(url);
			}
		}
	};
	int checkAddressCount = 0;

	/**
	 * Called on every disconnect, so changes to the server settings take effect on the next
	 * attempt. Remind type 1 sets the toast count and text, type 2 sets the give-up count and
	 * dialog text, and type 3 sets the server message. Where several entries share a type, the
	 * last positive count or non-empty message wins.
	 */
	private void setBtSetting() {
		List<BtSettingBean> settingBeans = App.self().getBtSettingBeanList();
		if (settingBeans != null && settingBeans.size() > 0) {
			BtSettingBean sBean = settingBeans.get(0);
			if (sBean.getTimeinterval() > 0) {
				delayTime = (int) (sBean.getTimeinterval() * 1000);
			}
			for (BtSettingBean bean : settingBeans) {
				int type = bean.getRemindType();
				if (type == 1) {
					if (bean.getTriggerTimes() > 0) {
						firstConnectCount = bean.getTriggerTimes();
					}
					if (!TextUtils.isEmpty(bean.getMessage())) {
						toastMsg = bean.getMessage();
					}
				} else if (type == 2) {
					if (bean.getTriggerTimes() > 0) {
						maxConnectCount = bean.getTriggerTimes();
					}
					if (!TextUtils.isEmpty(bean.getMessage())) {
						dialogMsg = bean.getMessage();
					}
				} else if (type == 3) {
					if (!TextUtils.isEmpty(bean.getMessage())) {
						msgCont = bean.getMessage();
					}
				}
			}
		}
	}

	private void sendMsg(String msg) {
		XLog.e("HomeFragment", "sendMessage++++");
		NetWorkManager.getInstance().sendSettingMsg(new RequestCallback() {
			@Override
			public void onSuccess(Object object) {
				XLog.e("HomeFragment", "sendMessage success++++");
			}

			@Override
			public void onFail(ServerError error) {
			}
		});
	}

	AlertDialog mConnectDialog;

	/**
	 * With no activity in the foreground it calls sendMsg instead of showing a dialog. Otherwise
	 * it shows the dialog, but not a second one while the first is visible. Its reconnect button
	 * zeroes reConnCount and posts a check with no delay.
	 */
	private void exitConnect(String dialogMsg, String msg) {
		if (!ActivityCollector.hasActivityInForeground()) {
			sendMsg(msg);
		} else {
			if (mConnectDialog == null || !mConnectDialog.isShowing()) {
				mConnectDialog = DialogUtil.showMsgDialog(getActivity(),
						getResources()
								.getString(R.string.connect_alert), dialogMsg,
						getResources().getString(R.string.reconnect),
						getResources().getString(R.string.close),
						new DialogUtil.DialogClickListener() {
							@Override
							public void onPositiveClick(Dialog dialog) {
								dialog.dismiss();
								reConnCount = 0;
								mHandler.removeMessages(1);
								mHandler.sendEmptyMessageDelayed(1, 0);
							}

							@Override
							public void onNegativeClick(Dialog dialog) {
								dialog.dismiss();

							}
						});
			}
		}
	}

	@Override
	public void showUnbind() {
		// Resets the header to the unbound state; onClick relies on the unbind text to send the
		// next tap to the device list.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				tvDeviceName.setText(R.string.unbind_device);
				ivConn.setImageResource(R.drawable.ic_notlink);
				tvConnState.setText(R.string.now_bind);
			}
		});

	}

	@Override
	public void disConnect(final int errorCode) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Only codes 0 and 1 drive the loop, and only when the user did not disconnect.
				// With the defaults, the toast appears when reConnCount is exactly 5, and attempts
				// continue every 5 s until the count reaches 21, when the dialog or server message
				// replaces further checks.
				switch (errorCode) {
				case 0:
				case 1:
					if (!BluetoothManager.getInstance().isUserDisconnect()) {
						setBtSetting();
						if (reConnCount == firstConnectCount) {
							ToastUtils.show(getActivity(), toastMsg,
									Toast.LENGTH_LONG);
						}
						if (reConnCount > maxConnectCount) {
							exitConnect(dialogMsg, msgCont);
							mHandler.removeMessages(1);
						} else {
							mHandler.removeMessages(1);
							mHandler.sendEmptyMessageDelayed(1, delayTime);
						}
					}
					break;
				default:
					break;
				}
			}

		});
	}

	int addressTurn = 0;

	private void reConnect() {
		// Alternate between the Android and iOS addresses on each attempt
		String address;
		// Example: with androidAddress empty and iosAddress set, both turns pick the iOS address,
		// so a lone address is retried on every attempt.
		if (addressTurn == 0) {
			if (TextUtils.isEmpty(androidAddress)) {
				address = iosAddress;
			} else {
				address = androidAddress;
			}
			addressTurn = 1;
		} else {
			if (TextUtils.isEmpty(iosAddress)) {
				address = androidAddress;
			} else {
				address = iosAddress;
			}
			addressTurn = 0;
		}
		XLog.d("HomeFragment", "address:" + address + ";");
		// An attempt with an address counts toward reConnCount, replaces any queued connect
		// message, connects at once and resets the empty-address counter.
		if (!TextUtils.isEmpty(address) && mHandler != null) {
			reConnCount++;
			mHandler.removeMessages(0);
			Message msg = new Message();
			msg.what = 0;
			msg.obj = address;
			mHandler.sendMessage(msg);
			checkAddressCount = 0;
		} else if (TextUtils.isEmpty(address) && reConnCount <= 1) {

			androidAddress = UserBean.getInstance()
					.getBindDeviceAndroidMac();
			iosAddress = UserBean.getInstance().getBindDeviceIosMac();
			if (checkAddressCount < 5) {
				mHandler.removeMessages(1);
				mHandler.sendEmptyMessageDelayed(1, 2000);
			}
			checkAddressCount++;
		}
	}

	@Override
	public void showDisclaimeDialog(final String key) {
		// On agree for "ecall" with a last order in App, agreement is recorded through
		// HomeManagerImp and EcallActivity opens at once. In every other case the presenter
		// handles agreement.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DialogUtil.showMsgDialog(
						getActivity(),
						getActivity().getResources().getString(
								R.string.disclaime),
						R.string.disclaime_cont,
						getString(R.string.agree),
						getString(R.string.unagree),
						19,
						new DialogUtil.DialogClickListener() {

							@Override
							public void onPositiveClick(Dialog dialog) {
								if ("ecall".equals(key)) {
									boolean result = getEcallState();
									if (!result) {
										mParsenter.agreeDisclaime(key);
									} else {
										HomeManagerImp.getInstance()
												.agreeDisclaime(key);
										forwordToEcall();
									}
								} else {
									mParsenter.agreeDisclaime(key);
								}
								dialog.dismiss();
							}

							@Override
							public void onNegativeClick(Dialog dialog) {
								dialog.dismiss();
							}
						});
			}
		});
	}

	@Override
	public void showCallphoneDialog(final String key, final String phoneNo) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if ("ecall".equals(key)) {
					showDialog(key, R.string.call_firstaid_phone, phoneNo);
				} else {
					showDialog(key, R.string.call_jjzd_phone, phoneNo);
				}
			}
		});
	}

	/**
	 * The spans assume the formatted text has a 4-character lead, the number starting at index 5,
	 * and trailing text. Example: with phoneNo "12345", indices 0 to 4 are black at 16sp, 5 to 10
	 * red at 24sp, and the rest black at 16sp. Text shorter than phoneNo.length() + 5 makes
	 * setSpan throw.
	 */
	private void showDialog(final String key, int resId, final String phoneNo) {
		String text = getActivity().getResources().getString(resId, phoneNo);
		SpannableStringBuilder msg = new SpannableStringBuilder(text);
		msg.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 4,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		msg.setSpan(new ForegroundColorSpan(Color.rgb(251, 0, 0)), 5,
				phoneNo.length() + 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		msg.setSpan(new ForegroundColorSpan(Color.BLACK), phoneNo.length() + 5,
				text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		msg.setSpan(new AbsoluteSizeSpan(16, true), 0, 4,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		msg.setSpan(new AbsoluteSizeSpan(24, true), 5, phoneNo.length() + 5,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		msg.setSpan(new AbsoluteSizeSpan(16, true), phoneNo.length() + 5,
				text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		DialogUtil.showMsgDialog(getActivity(), msg, getActivity().getString(R.string.calling),
				getActivity().getResources().getDrawable(R.drawable.icon_call),
				(new DialogUtil.DialogClickListener() {

					@Override
					public void onPositiveClick(Dialog dialog) {
						// For any key but "ecall", or when no device serial is bound, it reports
						// with an empty phone number and dials at once. For "ecall" with a bound
						// device, dialing waits for the report's success callback. ACTION_CALL
						// needs the CALL_PHONE permission.
						if (!"ecall"
								.equals(key)
								|| TextUtils.isEmpty(UserBean
										.getInstance().getBindDeviceSnNotBt())) {
							sendResuceForKey(key, "");
							Intent intent = new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:" + phoneNo));
							startActivity(intent);
						} else {
							sendResuceForKey(key, phoneNo);
						}
						dialog.dismiss();
					}

					@Override
					public void onNegativeClick(Dialog dialog) {
						dialog.dismiss();
					}
				}));
	}

	@Override
	public void onConnecting(final String deviceName) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!TextUtils.isEmpty(deviceName)) {
					String max = UserBean.getInstance().getBindDeviceMax();
					if (TextUtils.isEmpty(max))
						max = "";
					tvDeviceName.setText(getResources().getString(
							R.string.iemi_value, max));
				}
				ivConn.setImageResource(R.drawable.ic_notlink);
				tvConnState.setText(R.string.title_connecting);
			}

		});
	}

	@Override
	public void onConnected(final String deviceName) {
		// Clears the queued check so the reconnect loop stops while connected.
		mHandler.removeMessages(1);
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				reConnCount = 0;
				if (!TextUtils.isEmpty(deviceName)) {
					String max = UserBean.getInstance().getBindDeviceMax();
					if (TextUtils.isEmpty(max))
						max = "";
					tvDeviceName.setText(getResources().getString(
							R.string.iemi_value, max));
				}
				ivConn.setImageResource(R.drawable.ic_link);
				tvConnState.setText(R.string.connected);
			}

		});
	}

	@Override
	public void onConnectNone(final String deviceName) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// An empty device value means nothing is bound, so the unbound header is shown and
				// the not-connected text is skipped.
				if (!TextUtils.isEmpty(deviceName)) {
					String max = UserBean.getInstance().getBindDeviceMax();
					if (TextUtils.isEmpty(max)) {
						tvDeviceName.setText(R.string.unbind_device);
						tvConnState.setText(R.string.now_bind);
						ivConn.setImageResource(R.drawable.ic_notlink);
						return;
					}
					tvDeviceName.setText(getResources().getString(
							R.string.iemi_value, max));
				}
				ivConn.setImageResource(R.drawable.ic_notlink);
				tvConnState.setText(R.string.title_not_connected);
			}

		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isOpened) {
	}

	RequestAndResend mRequest;
	RequestAndResend mSendResuceQequest;

	/**
	 * Without a location fix, it sends latitude and longitude "0" and an empty address. The list
	 * order must match sendResuce's parameters: user id, device serial, rescue id for the key,
	 * mobile number, latitude, longitude, address, current time and trigger type "05".
	 */
	private void sendResuceForKey(final String key, final String phoneno) {
		String lat = "0";
		String lon = "0";
		String address = "";
		if (App.self().mLocationInfo != null) {
			lat = String.valueOf(App.self().mLocationInfo.lat);
			lon = String.valueOf(App.self().mLocationInfo.lon);
			address = App.self().mLocationInfo.addr;
		}
		String sn = UserBean.getInstance().getBindDeviceSn();
		List<String> list = new ArrayList<String>();
		list.add(UserBean.getInstance().userid);
		list.add(sn);
		list.add(App.self().getResuceId(key));
		list.add(UserBean.getInstance().mobileNo);
		list.add(lat);
		list.add(lon);
		list.add(address);
		list.add(DateUtils.getCurrentTime());
		list.add("05");

		mSendResuceQequest = new RequestAndResend(list) {

			@Override
			public void toServer(Object obj) {
				@SuppressWarnings("unchecked")
				List<String> list = (List<String>) obj;
				NetWorkManager.getInstance().sendResuce(list.get(0),
						list.get(1), list.get(2), list.get(3), list.get(4),
						list.get(5), list.get(6), list.get(7), list.get(8),
						new RequestCallback() {

							@Override
							public void onSuccess(Object object) {
								// Success resets the resend counter and, when a number was passed,
								// dials it and flags onResume to open EcallActivity; failure
								// resends the same list.
								mSendResuceQequest.resetCount();
								if (!TextUtils.isEmpty(phoneno)) {
									Intent intent = new Intent(
											Intent.ACTION_CALL, Uri
											.parse("tel:" + phoneno));
									startActivity(intent);
									isFromECall = true;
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

	private boolean getEcallState() {
		// True when App holds a last order; the disclaimer dialog then opens the emergency screen
		// directly.
		return App.self().getLastOrder() != null;
	}

	private void checkUpdateVersion() {
		AppUpdater.getAppUpdater().checkUpGrade(getActivity(), false);
	}
	
	
	/**
	 * With isForwardLogin, auto login is turned off and the login screen is opened; without it,
	 * app state 2 is reported. Both paths then finish the collected activities, broadcast the
	 * finish-all action, clear the user, log out of mHoinIOT if present and finish the host
	 * activity.
	 */
	protected void logout(boolean isForwardLogin) {
		if (isForwardLogin) {
			SPUtils.setBooleanValue(this.mActivity, "auto_login", false);
			startActivity(new Intent(this.mActivity, LoginActivity.class));
		}else{
			NetWorkManager.getInstance().uploadAppState(2, new RequestCallback() {
				
				@Override
				public void onSuccess(Object object) {
					Log.e("HomeFragment", "应用关闭上传成功");
					
				}
				
				@Override
				public void onFail(ServerError error) {
					Log.e("HomeFragment", "应用关闭上传失败");
					
				}
			});
		}
		ActivityCollector.finishAll();
		ActivityCollector.removeAll();
		mActivity.sendBroadcast(new Intent(
				"ferace_action_finish_all_activity"));
		UserBean.getInstance().destory();
		if (App.mHoinIOT != null) {
			App.mHoinIOT.logout();
		}
		this.mActivity.finish();
	}
	
	/**
	 * The notification must exist before the download starts, because the progress messages update
	 * mRemoteView and mNotification.
	 */
	private void downloadApp(String url) {
		creadNotfication();
		downloadAPPup(url);
	}
	
	private void creadNotfication() {
		mNotification = new Notification();
		mRemoteView = new RemoteViews(mActivity.getPackageName(), R.layout.notification_download_layout);
		mRemoteView.setProgressBar(R.id.notification_pb, 100, 0, false);
		mRemoteView.setTextViewText(R.id.notification_tv_prompt, this.getString(R.string.dload_im, "0%"));
		mNotification.contentView = mRemoteView;
		mNotification.icon = R.drawable.icon;
		mNotificationManager.notify(3, mNotification);
	}	
	/**
	 * Only changes in percent are posted, so each distinct value produces one LOAD_PROGRESS
	 * message.
	 */
	private int curPercent = 0;
	private void downloadAPPup(String uri){
		LogUtils.i("MineFragment", "downloadAPP Uri:"+uri);
		DownladManager.getInstance(mActivity).downloadFile(uri, new DownladManager.FileCacheManagerDownLoadListener() {

			@Override
			public void onDownLoadSucceed(String path) {
				Message msg = new Message();
				msg.what = LOAD_OK;
				msg.obj = path;
				// The 3 s delay gives the progress updates time to finish before the installer
				// opens.
				mHandler.sendMessageDelayed(msg, 3000);
			}

			@Override
			public void onDownLoadFailure() {
				mHandler.sendEmptyMessage(LOAD_FAIL);
			}

			@Override
			public void onDonwLoading(int percent){
				if(percent != curPercent){
					curPercent = percent;
		    		Message msg = new Message();
		    		msg.what = LOAD_PROGRESS;
		    		msg.arg1 = curPercent;
		    		mHandler.sendMessage(msg);
				}
	    		
			}
		});
	}
	
}
