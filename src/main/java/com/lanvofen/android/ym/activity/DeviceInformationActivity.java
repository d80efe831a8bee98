/*
 * Shows one Bluetooth device passed as a serializable extra (name, type, identifier and days of
 * service left) with a single connect or disconnect button. The button's label and tag come from
 * HomeManagerImp: it offers disconnect only if a device is connected at the bound address. A
 * receiver registered in onCreate and unregistered in onDestroy refreshes the button on connect
 * and disconnect broadcasts. Connecting tries the Android address first, and a "connectnone"
 * broadcast retries once with the iOS address before showing a failure and opening
 * DeviceListActivity. On disconnect, a connection record is uploaded through a RequestAndResend
 * helper.
 */
package com.lanvofen.android.ym.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.entity.BtDevice;
import com.lanvofen.android.ym.entity.ServerBaseBean;
import com.lanvofen.android.ym.entity.UserBean;
import com.lanvofen.android.ym.mvp.manager.HomeManagerImp;
import com.lanvofen.android.ym.network.NetWorkManager;
import com.lanvofen.android.ym.network.RequestAndResend;
import com.lanvofen.android.ym.service.FeraceService;
import com.lanvofen.android.ym.utils.DateUtils;
import com.lanvofen.android.ym.utils.ParserUtils;
import com.lanvofen.android.ym.utils.ToastUtils;
import com.lanvofen.android.quavator.BaseActivity;
import com.lanvofen.tool.XLog;
import com.lanvofen.ym.bluetooth.center.BluetoothManager;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备信息
 */
public class DeviceInformationActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String EXTRA_DEVICE = "_device_info";

	/**
	 * Stored as the button tag by chageBtnValue and read back in onClick to choose between
	 * connecting and disconnecting.
	 */
	private final int BT_CONN = 0;
	private final int BT_DISCONN = 1;

	private TextView tvName;
	private TextView tvTypeName;
	private TextView tvMac;
	private TextView tvValid;

	private Button btnConn;
	
	private BtDevice mDeviceBean;

	/**
	 * Static, so other classes can read whether this screen is in the foreground; true from
	 * onResume until onPause.
	 */
	public static boolean isShow = false;
	
	/**
	 * Empty until initView copies the device's addresses; both are compared against the bound
	 * address in chageBtnValue.
	 */
	private String address = "";
	
	private String iosAddress = "";
	
	/**
	 * Counts "connectnone" broadcasts since the last connect click. At 0, one retry is made with
	 * the iOS address; from 1 on, the failure is reported. onClick presets it to skip stages, and
	 * starts at 1 when the device has no iOS address to retry with.
	 */
	private int connFailCount = 0;
	
	/**
	 * Once true, later "connectnone" broadcasts only refresh the button, so the failure toast and
	 * navigation happen at most once per click.
	 */
	private boolean isForward;
	
	RequestAndResend mUploadConnectRecodeRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_information);
		initTitleBar(R.string.device_information);

		mDeviceBean = (BtDevice) getIntent()
				.getSerializableExtra(EXTRA_DEVICE);

		initView();
		
		registerRec();
	}

	private void initView() {
		btnConn = (Button) findViewById(R.id.device_conn);
		tvName = (TextView) findViewById(R.id.value_dn);
		tvTypeName = (TextView) findViewById(R.id.value_dt);
		tvMac = (TextView) findViewById(R.id.value_mac);
		tvValid = (TextView) findViewById(R.id.value_service_valid);

		btnConn.setOnClickListener(this);

		if (mDeviceBean != null) {
			tvName.setText(getResources().getString(R.string.device_name_value,
					mDeviceBean.getNicname()));
			tvTypeName.setText(getResources().getString(
					R.string.device_type_value, mDeviceBean.getDeviceTypeName()));
			tvMac.setText(getResources().getString(R.string.iemi_value,
					mDeviceBean.getMax()));
			
			if(!TextUtils.isEmpty(mDeviceBean.getServiceEndTime()))
				tvValid.setText(getString(R.string.device_service_valid, getExpireDay(mDeviceBean.getServiceEndTime())));
			
			address = mDeviceBean.getAndroidAddress();
			iosAddress = mDeviceBean.getIosAddress();
		}
		
		chageBtnValue();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShow = true;
	}

	/**
	 * Parses a yyyy-MM-dd end date as midnight local time and returns either the expired text or
	 * the days left. An unparseable date returns an empty string.
	 */
	private String getExpireDay(String endDate) {
		String vaildDayStr = "";
		long leftDays = 0;
		long endTimes = 0;
		long curTimes = System.currentTimeMillis();

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		try {
			endTimes = dateFormat.parse(endDate).getTime();
			if (curTimes > endTimes) {
				vaildDayStr = getString(R.string.expired);
			} else {
				// A partial day counts as a whole day: 36 hours left gives 36/24 = 1, plus 1, so
				// 2, and 12 hours left gives 1.
				leftDays = (endTimes - curTimes) / (1000 * 60 * 60 * 24L) + 1;
				vaildDayStr = String.valueOf((int) leftDays);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return vaildDayStr;
	}

	/**
	 * Both addresses are compared without regard to case, and a match with either one counts as
	 * this device being the connected one.
	 */
	private void chageBtnValue() {
		boolean isConn = HomeManagerImp.getInstance().isConnected();
		String cacheAddress = HomeManagerImp.getInstance().getBindDevice().getAndroidAddress();
		if(isConn && (address.equalsIgnoreCase(cacheAddress)
				|| iosAddress.equalsIgnoreCase(cacheAddress))){// 当前连接的地址与本地地址一致的话,需要更换按钮显示
			btnConn.setText(R.string.bt_disconnect);
			btnConn.setTag(BT_DISCONN);
		}else{
			btnConn.setText(R.string.bt_connect);
			btnConn.setTag(BT_CONN);
		}
	}

	private void registerRec() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanvofen.ym.bt.connected");
		filter.addAction("com.lanvofen.ym.bt.disconnect");
		filter.addAction("com.lanvofen.ym.bt.connectnone");

		registerReceiver(mReceiver, filter);
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.lanvofen.ym.bt.connected".equals(action)
					|| "com.lanvofen.ym.bt.disconnect".equals(action)) {
				chageBtnValue();
				if ("com.lanvofen.ym.bt.disconnect".equals(action))
					uploadConnectRecode();
				if("com.lanvofen.ym.bt.connected".equals(action)){
					FeraceService.connectBeginTime = DateUtils.getCurrentTime();
				}
			}else if("com.lanvofen.ym.bt.connectnone".equals(action)){
				// The first failure after a click retries with the iOS address; this needs a
				// device with a non-empty iOS address.
				if(connFailCount == 0 && mDeviceBean != null && !TextUtils.isEmpty(mDeviceBean.getIosAddress())){
					boolean result = BluetoothManager.getInstance().connectDevice(
							UserBean.getInstance().getConnAddress(mDeviceBean.getIosAddress()),true);
					if (!result)
						ToastUtils.show(DeviceInformationActivity.this,
								getResources().getString(R.string.unable_connect),
								Toast.LENGTH_SHORT);
				}
				// Later failures reset the button from its connecting label, then show the failure
				// toast and open the device list unless isForward is already set.
				if(connFailCount > 0 ){
					chageBtnValue();
					if(isForward)
						return;
					ToastUtils.show(getApplicationContext(), getResources().getString(R.string.tip_bt_connect_falil),
							Toast.LENGTH_SHORT);
					Intent sintent = new Intent(DeviceInformationActivity.this,DeviceListActivity.class);
					sintent.putExtra("IsHomePageToNav", false);
					startActivity(sintent);
					isForward = true;
				}
				// Incremented after both checks, so the retry above moves the count to 1 and the
				// next failure is reported.
				connFailCount++;
			}
		}
	};

	@Override
	public void onClick(View v) {

		// Unboxed before the switch; this works because only the connect button, which always has
		// a tag from chageBtnValue, is registered.
		int tag = (Integer) v.getTag();
		switch (v.getId()) {
		case R.id.device_conn:
			isForward = false;
			// Clicks are ignored while the label reads connecting, which conn sets until a
			// broadcast calls chageBtnValue.
			if (!getString(R.string.title_connecting).equals(
					btnConn.getText().toString())) {
				// With no iOS address there is nothing to retry, so the count starts at the
				// reporting stage.
				connFailCount = TextUtils.isEmpty(iosAddress) ? 1 : 0;
				if (tag == BT_DISCONN) {
					// A count of 2 with isForward set means the "connectnone" that follows stop
					// only refreshes the button.
					connFailCount = 2;// 要切换为 扫描设备界面，不提示连接失败
					isForward = true;
					BluetoothManager.getInstance().stop(true);
				} else if (tag == BT_CONN) {
					if(TextUtils.isEmpty(address)){
						// With no Android address, the iOS address is tried first, and at a count
						// of 1 its first failure is reported.
						connFailCount = 1;
						conn(UserBean.getInstance().getConnAddress(mDeviceBean.getIosAddress()));
					}else{
						conn(UserBean.getInstance().getConnAddress(address));
					}
				}
			} else {
				ToastUtils.show(this, getResources().getString(
						R.string.device_connecting), Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}

	private void conn(String connectAddress) {
		XLog.d("bttest", "connectAddress : " + connectAddress);
		btnConn.setText(R.string.title_connecting); 
		BluetoothManager.getInstance().start();
		boolean result = BluetoothManager.getInstance().connectDevice(connectAddress,true);
		if (!result)
			ToastUtils.show(this,
					getResources().getString(R.string.unable_connect),
					Toast.LENGTH_SHORT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isShow = false;
		unregisterReceiver(mReceiver);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isShow = false;
	}

	/**
	 * Packs user id, serial and connect start time into a list in that order, and toServer reads
	 * them back by index. The end time is taken at the moment of sending. A retCode of 0 resets
	 * the helper's count, while a failure asks it to resend.
	 */
	private void uploadConnectRecode() {

		// If no connected broadcast set a start time, the current time is used, so the record
		// spans roughly zero time.
		if (TextUtils.isEmpty(FeraceService.connectBeginTime)) {
			FeraceService.connectBeginTime = DateUtils.getCurrentTime();
		}
		
		List<String> data = new ArrayList<String>();
		
		data.add(UserBean.getInstance().userid);
		data.add(UserBean.getInstance().getBindDeviceSnNotBt());
		data.add(FeraceService.connectBeginTime);

		mUploadConnectRecodeRequest = new RequestAndResend(data) {

			@Override
			public void toServer(Object obj) {

				List<String> data = (List<String>) obj;
				NetWorkManager.getInstance().saveConnectRecord(data.get(0),
						data.get(1), data.get(2), DateUtils.getCurrentTime(),
						new RequestCallback() {

							@Override
							public void onSuccess(Object object) {
								if (object instanceof String) {
									ServerBaseBean bean = ParserUtils
											.getServerBaseBean((String) object);
									if (null != bean) {
										if (bean.getRetCode() == 0) {
											mUploadConnectRecodeRequest.resetCount();
										}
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

}
