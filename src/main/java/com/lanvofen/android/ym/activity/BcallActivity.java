/*
 * Shows the user's position on a Baidu map with its address and offers a rescue call. The location
 * starts from App.self().mLocationInfo and is replaced whenever App posts ACTION_LOCATION_CHANGE
 * to the Handler registered in initBaiduMap. Each update recenters the map and refreshes the
 * address line. The MapView follows the activity's resume and pause, and in onDestroy the handler
 * is unregistered and the MapView destroyed.
 */
package com.lanvofen.android.ym.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.lanvofen.android.ym.entity.LocationInfo;
import com.lanvofen.android.ym.utils.DialogUtil;
import com.lanvofen.android.quavator.App;
import com.lanvofen.android.quavator.BaseActivity;

public class BcallActivity extends BaseActivity implements View.OnClickListener {

	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private Handler mLocationHandler;
	private LocationInfo mLocationInfo;
	private TextView cur_address_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bcall);
		initTitleBar(R.string.bcall);
		// initViews must run first, since initBaiduMap reads mMapView, which is null until
		// findViewById sets it.
		initViews();
		initBaiduMap();
		
		// Seeds the position before any update arrives; it may be null, in which case initLocation
		// changes nothing.
		mLocationInfo = App.self().mLocationInfo;
		initLocation();
	}

	
	private void showBcallDialog() {
		// The number shown in the dialog and the one dialed in the tel: Uri are separate literals
		// and must be changed together.
		String bcallTel = "400-0000000";
		DialogUtil.showMsgDialog(this, getResources().getString(R.string.bcall_dialog_text, bcallTel),
				new DialogUtil.DialogClickListener() {
					
					@Override
					public void onPositiveClick(Dialog dialog) {
						// ACTION_CALL places the call without showing the dialer and needs the
						// CALL_PHONE permission.
						Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-0000000"));
						BcallActivity.this.startActivity(intent);
						dialog.dismiss();
					}
					
					@Override
					public void onNegativeClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
	}
	
	private void initBaiduMap() {
		// A no-argument Handler binds to the current thread's Looper, here the main thread, so
		// location messages run on the UI thread; msg.obj is taken as a LocationInfo.
		mLocationHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 定位成功
				if (msg.what == App.ACTION_LOCATION_CHANGE) {
					mLocationInfo = (LocationInfo) msg.obj;
					initLocation();
				}
			}
		};
		App.self().regestMyLocationListenerHandler(mLocationHandler);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(true);

	}

	private void initViews() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		cur_address_tv = (TextView)findViewById(R.id.cur_address_tv);
		findViewById(R.id.rescue_btn).setOnClickListener(this);
		findViewById(R.id.btn_location).setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.self().unRegestMyLocationListenerHandler(mLocationHandler);
		mMapView.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_location: // 重新定位
			animateToLocation();
			break;
		case R.id.rescue_btn: // 救援

			showBcallDialog();
			break;
		}
	}

	/**
	 * Does nothing while no location is known. Otherwise it feeds radius as accuracy with a fixed
	 * direction of 100 and animates to zoom level 18 centered on the point.
	 */
	private void animateToLocation() {
		if (mLocationInfo != null) {
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(mLocationInfo.radius).direction(100)
					.latitude(mLocationInfo.lat)
					.longitude(mLocationInfo.lon).build();
			mBaiduMap.setMyLocationData(locData);

			// 以当前位置为中心并放大地图
			MyLocationConfiguration config = new MyLocationConfiguration(
					MyLocationConfiguration.LocationMode.NORMAL, true, null);
			mBaiduMap.setMyLocationConfiguration(config);
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(
					new LatLng(mLocationInfo.lat, mLocationInfo.lon), 18));
			
		}
	}
	
	private void initLocation() {
		animateToLocation();
		// The address line is made visible only with a non-empty address; otherwise it keeps its
		// previous text and visibility.
		if (mLocationInfo != null && !TextUtils.isEmpty(mLocationInfo.addr)) {
			cur_address_tv.setVisibility(View.VISIBLE);
			cur_address_tv.setText(getResources().getString(R.string.location_text, mLocationInfo.addr));
		}
	}
}
