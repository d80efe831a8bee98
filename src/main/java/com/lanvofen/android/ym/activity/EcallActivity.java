/*
 * Shows an emergency-call screen: a Baidu map centred on the app's last known location, a list of
 * nearby points of interest from reverse geocoding, and either a service panel or a location
 * panel, depending on whether App holds a last order. Location updates arrive through a Handler
 * registered with App. While the activity is resumed, the same Handler polls the current order
 * every 10 seconds through message 0. A broadcast with action com.mltocde.ym.getcurrentorder
 * triggers an extra poll. The service-centre button sends a rescue record of type "05" and then
 * dials the phone number App returns for "ecall".
 */
package com.lanvofen.android.ym.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mltcode.ymjjx.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lanvofen.android.ym.adapter.PoiInfoAdapter;
import com.lanvofen.android.ym.entity.LocationInfo;
import com.lanvofen.android.ym.entity.OrderBean;
import com.lanvofen.android.ym.entity.ServerBaseBean;
import com.lanvofen.android.ym.entity.UserBean;
import com.lanvofen.android.ym.network.NetWorkManager;
import com.lanvofen.android.ym.network.OnNetDataCallback;
import com.lanvofen.android.ym.network.RequestAndResend;
import com.lanvofen.android.ym.utils.DateUtils;
import com.lanvofen.android.ym.utils.DensityUtil;
import com.lanvofen.android.ym.utils.ParserUtils;
import com.lanvofen.android.ym.utils.ToastUtils;
import com.lanvofen.android.quavator.App;
import com.lanvofen.android.quavator.BaseActivity;
import com.lanvofen.tool.XLog;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks on its own buttons and receives GeoCoder results directly, because mSearch
 * registers this activity as its listener.
 */
public class EcallActivity extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener {
	private MapView mMapView;
	private BaiduMap mBaiduMap;

	/**
	 * Last known location, taken first from App's stored value and replaced by each
	 * ACTION_LOCATION_CHANGE message; while it is null, map centring and the POI search are
	 * skipped.
	 */
	private LocationInfo mLocationInfo;
	/**
	 * Serves both location-change messages from App and the self-rescheduling order poll (what ==
	 * 0); it is created in initBaiduMap, so that must run before onResume uses it.
	 */
	private Handler mLocationHandler;

	GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用
	ListView mStatusListView;
	/**
	 * Nearby POIs from the latest successful reverse geocode; the list's item click reads it by
	 * position, so it must be the same list the current adapter was built from.
	 */
	List<PoiInfo> poiInfoList = null;

	private LinearLayout llSD, llZD;

	private TextView tvServiceTime, tvPhone, tvCarNum;

	private TextView cur_address_tv;
	private ImageView ivLocation;
	/**
	 * lat/lon/address hold the located position written in initLocation; lat2/lon2/address2 hold a
	 * tapped POI and, when non-empty, take precedence in sendRecord.
	 */
	private String lat, lon, address, lat2, lon2, address2;
	/**
	 * Holds the latest rescue request so its callbacks can reset or resend it; it is replaced on
	 * each sendRecord call.
	 */
	private RequestAndResend mSendResuceQequest;

	MyReceiver myReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecall);
		initTitleBar(R.string.ecall);

		// Views must be bound before initBaiduMap, which reads mMapView, and before initLocation,
		// which writes cur_address_tv.
		initViews();
		initBaiduMap();
		mLocationInfo = App.self().mLocationInfo;

		// The geocoder must exist before initLocation, since initLocation leads through
		// animateToLocation to searchPoi, which calls mSearch.reverseGeoCode when a location is
		// known.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		// 根据存储的定位信息初始化位置
		initLocation();

		// Registered here and unregistered in onDestroy, so the receiver stays active for the
		// activity's whole lifetime, including while it is paused.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.mltocde.ym.getcurrentorder");
		myReceiver = new MyReceiver();
		registerReceiver(myReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		String type = App.self().getAccidentTriggerType();
		Log.e("AccidentTriggerType", "" + type);
		// Redraws the panels from the cached order at once, before the poll below fetches a fresh
		// one.
		OrderBean order = App.self().getLastOrder();
		initText(order);

		// Removing first keeps a single poll chain; without it, each resume would start another
		// 10-second loop alongside any that is still pending.
		mLocationHandler.removeMessages(0);
		mLocationHandler.sendEmptyMessage(0);
	};

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		// With the poll stopped, orders are fetched only while the screen is visible; the location
		// handler stays registered until onDestroy.
		mLocationHandler.removeMessages(0);// 取消掉定时任务
	};

	/**
	 * Asks App for the current "ecall" order; the callback ignores its result object and redraws
	 * from App.getLastOrder().
	 */
	private void getcurrentOrder() {
		OnNetDataCallback callback = new OnNetDataCallback() {
			@Override
			public void onResult(Object result) {
				XLog.d("EcallActivity", "getCurrentOrder+" + result);
				initValue(App.self().getAccidentTriggerType());
			}
		};
		App.self().getcurrentOrder("ecall", callback);
	}

	private void initValue(String type) {
		OrderBean order = App.self().getLastOrder();
		initText(order);
	}

	/**
	 * A non-null order means a rescue is under way: the service panel llSD replaces the location
	 * panel llZD, and the address line and locate button are hidden. A null order restores the
	 * location view.
	 */
	private void initText(OrderBean order) {
		if (order != null) {
			llZD.setVisibility(View.GONE);
			llSD.setVisibility(View.VISIBLE);
			cur_address_tv.setVisibility(View.GONE);
			ivLocation.setVisibility(View.GONE);
			
			// Uses the first registered car's number, or an empty string when the user has no
			// cars, so an empty car list never causes an index error.
			String carNum = UserBean.getInstance().carList.size() > 0 ? UserBean.getInstance().carList.get(0).getCarNum() : "";
			tvCarNum.setText(getResources().getString(R.string.ecall_txt_carnumber, carNum));
			tvPhone.setText(getResources().getString(R.string.ecall_txt_phone, UserBean.getInstance().mobileNo));
			// The ".0" check applies to the whole formatted text; for example, if it ends in
			// "08:15:30.0", the last two characters are dropped, leaving "08:15:30".
			String createTime = getResources().getString(R.string.ecall_txt_service_time, order.getCalltime());
			if (!TextUtils.isEmpty(createTime)) {
				if (createTime.endsWith(".0")) {
					createTime = createTime.substring(0, createTime.length() - 2);
				}
			}
			tvServiceTime.setText(createTime);
		} else {
			llZD.setVisibility(View.VISIBLE);
			llSD.setVisibility(View.GONE);
			cur_address_tv.setVisibility(View.VISIBLE);
			ivLocation.setVisibility(View.VISIBLE);
		}
	}

	private void initBaiduMap() {
		mLocationHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// ACTION_LOCATION_CHANGE messages carry a LocationInfo in obj. It replaces the stored
				// location, then the map re-centres and the cached lat/lon/address are refreshed.
				if (msg.what == App.ACTION_LOCATION_CHANGE) {
					mLocationInfo = (LocationInfo) msg.obj;
					initLocation();
				} else if (msg.what == 0) {
					getcurrentOrder();
					mLocationHandler.removeMessages(0);
					mLocationHandler.sendEmptyMessageDelayed(0, 10000L);
				}
			};
		};
		// From here on, App can deliver location changes to this handler; it is unregistered in
		// onDestroy.
		App.self().regestMyLocationListenerHandler(mLocationHandler);

		// 获取地图控件引用
		mBaiduMap = mMapView.getMap();

		// 设置百度地图为普通地图模式
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		// 设置地图默认的缩放等级20
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(20.0f));

		// 设置地图logo的位置
		mBaiduMap.setViewPadding(0, 0, 0, DensityUtil.dip2px(this, 70));
	}

	private void initViews() {
		llSD = (LinearLayout) findViewById(R.id.ll_sd);
		llZD = (LinearLayout) findViewById(R.id.ll_zd);
		mMapView = (MapView) findViewById(R.id.bmapView);
		cur_address_tv = (TextView) findViewById(R.id.cur_address_tv);
		tvServiceTime = (TextView) findViewById(R.id.ecall_tv_servicetime);
		tvPhone = (TextView) findViewById(R.id.ecall_tv_telphone);
		tvCarNum = (TextView) findViewById(R.id.ecall_tv_carnumber);

		// 搜索结果
		mStatusListView = (ListView) findViewById(R.id.lv_status);
		mStatusListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes poiInfoList directly, matching the adapter built from the
				// same list in onGetReverseGeoCodeResult.
				PoiInfo mPoiInfo = poiInfoList.get(position);
				// Clearing first leaves only the marker for the chosen POI on the map.
				mBaiduMap.clear();
				// 描述地点图标到百度地图
				MarkerOptions markerOptions = new MarkerOptions().position(mPoiInfo.location).icon(
						BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding));
				mBaiduMap.addOverlay(markerOptions);
				// 移动到选中的兴趣点
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(mPoiInfo.location));
				// Stored so that sendRecord reports the chosen POI instead of the device's own
				// location.
				lat2 = String.valueOf(mPoiInfo.location.latitude);
				lon2 = String.valueOf(mPoiInfo.location.longitude);
				address2 = mPoiInfo.address;
			}
		});

		// 恢复到当前点
		ivLocation = (ImageView) findViewById(R.id.btn_location);
		ivLocation.setOnClickListener(this);
		findViewById(R.id.btn_call_service_center).setOnClickListener(this);
		findViewById(R.id.btn_call_cancel).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes each registration made in onCreate and initBaiduMap: the location handler, map
		// view, geocoder and broadcast receiver.
		App.self().unRegestMyLocationListenerHandler(mLocationHandler);
		mMapView.onDestroy();
		mSearch.destroy();
		unregisterReceiver(myReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_location:
			animateToLocation();
			break;
		case R.id.btn_call_cancel:
			finish();
			break;
		case R.id.btn_call_service_center:
			// The record is sent before dialling and is not undone if starting the call throws;
			// any exception there is reported to the user as a missing call permission.
			sendRecord("05");
			try {
				String phone = App.self().getResucePhone("ecall");
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
				startActivity(intent);
			} catch (Exception e) {
				ToastUtils.showShort(this, "需要打开拨打电话权限");
			}
			break;
		}
	}

	/**
	 * 动画移动到当前位置
	 */
	private void animateToLocation() {
		// With no location yet, the map does not move and no POI search starts.
		if (mLocationInfo != null) {
			// 构造定位数据
			MyLocationData locData = new MyLocationData.Builder().accuracy(mLocationInfo.radius)
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(mLocationInfo.lat).longitude(mLocationInfo.lon).build();
			// 设置定位数据
			mBaiduMap.setMyLocationData(locData);

			// 设定定位图层配置
			MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
			mBaiduMap.setMyLocationConfiguration(config);

			// Once a location is known, zoom 18 here replaces the zoom 20 set in initBaiduMap.
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(mLocationInfo.lat, mLocationInfo.lon),
					18));
			searchPoi();
		}
	}

	// 逆向地理编码
	private void searchPoi() {
		int type = 1;
		if (mLocationInfo != null) {
			LatLng ptCenter = new LatLng(mLocationInfo.lat, mLocationInfo.lon); // 设置反Geo检索中心点
			// Results arrive asynchronously in onGetReverseGeoCodeResult, which fills the POI
			// list.
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter).newVersion(type));
		}
	}

	/**
	 * 发送救援记录
	 */
	private void sendRecord(String type) {
		// Builds nine arguments in the order sendResuce takes them: user id, bound device sn,
		// "ecall" rescue id, mobile number, latitude, longitude, address, current time and record
		// type.
		String equitmensn = UserBean.getInstance().getBindDeviceSn();
		List<String> arguments = new ArrayList<>();
		arguments.add(UserBean.getInstance().userid);
		arguments.add(equitmensn);
		arguments.add(App.self().getResuceId("ecall"));
		arguments.add(UserBean.getInstance().mobileNo);
		// Each location field falls back on its own: a non-empty POI value wins, otherwise the
		// located value is used, which is still null if no location has arrived.
		if (!TextUtils.isEmpty(lat2)) {
			arguments.add(lat2);
		} else {
			arguments.add(lat);
		}
		if (!TextUtils.isEmpty(lon2)) {
			arguments.add(lon2);
		} else {
			arguments.add(lon);
		}
		if (!TextUtils.isEmpty(address2)) {
			arguments.add(address2);
		} else {
			arguments.add(address);
		}
		arguments.add(DateUtils.getCurrentTime());
		arguments.add(type);
		// toServer casts info back to the list built above and spreads its nine entries into
		// sendResuce.
		mSendResuceQequest = new RequestAndResend(arguments) {
			@Override
			public void toServer(Object info) {
				List<String> args = (List<String>) info;
				NetWorkManager.getInstance().sendResuce(args.get(0), args.get(1), args.get(2), args.get(3),
						args.get(4), args.get(5), args.get(6), args.get(7), args.get(8),
						new RequestCallback() {
							@Override
							public void onSuccess(Object object) {
								// Any success reply resets the count; only a parseable reply with
								// retCode 0 refreshes the order at once, so the service panel
								// appears without waiting for the next poll.
								mSendResuceQequest.resetCount();
								if (object instanceof String) {
									ServerBaseBean bean = ParserUtils.getServerBaseBean((String) object);
									if (bean != null) {
										if (bean.getRetCode() == 0) {
											XLog.d("EcallActivity", "sendResuce success++");
											getcurrentOrder();
										}
									}
								}
							}

							@Override
							public void onFail(ServerError error) {
								// On failure the request goes back to RequestAndResend through
								// resentToServer.
								mSendResuceQequest.resentToServer();
							}

						});
			}
		};
	}

	/**
	 * 根据定位数据初始化
	 */
	private void initLocation() {
		// animateToLocation uses mLocationInfo before the cached strings below are updated; both
		// steps do nothing when it is null.
		animateToLocation();
		if (mLocationInfo != null) {
			// An empty address keeps the previous text in cur_address_tv, but the address field
			// below is still overwritten with it.
			if (!TextUtils.isEmpty(mLocationInfo.addr)) {
				cur_address_tv.setText(getResources().getString(R.string.location_text, mLocationInfo.addr));
			}
			lat = String.valueOf(mLocationInfo.lat);
			lon = String.valueOf(mLocationInfo.lon);
			address = mLocationInfo.addr;
		}
	}

	// 地址编码结果监听
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	// 反地址编码结果监听
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A null result or any error shows a toast and leaves the previous POI list and its
		// visibility unchanged.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			ToastUtils.show(this, R.string.search_no_data, Toast.LENGTH_LONG);
		} else {
			// 显示当前位置附近的兴趣点列表
			poiInfoList = result.getPoiList();
			// The divider line is shown or hidden together with the list.
			View line = findViewById(R.id.line);
			if (poiInfoList != null && poiInfoList.size() > 0) {
				mStatusListView.setVisibility(View.VISIBLE);
				line.setVisibility(View.VISIBLE);
				PoiInfoAdapter mAdapter = new PoiInfoAdapter(this, poiInfoList, R.layout.layout_poiinfo_item);
				mStatusListView.setAdapter(mAdapter);
			} else {
				mStatusListView.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Handles the order-refresh broadcast registered in onCreate; because it is unregistered only
	 * in onDestroy, it can trigger a fetch even while the activity is paused.
	 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mltocde.ym.getcurrentorder".equals(action)) {
				getcurrentOrder();
			}

		}

	}
}
