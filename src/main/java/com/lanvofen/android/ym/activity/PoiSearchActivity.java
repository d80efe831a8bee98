/*
 * A map screen built on the Baidu SDKs. It centres on the location held by App and finds places
 * near it from typed or spoken keywords. Suggestions come back asynchronously in
 * onGetSuggestionResult. Those with coordinates are sorted by distance into a list. Picking a row
 * marks that place on the map, and its route button hands the place to the navigation engine for
 * route planning, which then opens NavActivity. The current location in mLocationInfo is shared by
 * search, centring and routing, and each of them does nothing but warn while it is null.
 * Navigation must finish its asynchronous init, which sets hasInitSuccess, before any route can be
 * planned.
 */
package com.lanvofen.android.ym.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mltcode.ymjjx.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBNTTSManager;
import com.baidu.navisdk.adapter.IBaiduNaviManager;
import com.lanvofen.android.ym.adapter.PoiAddrInfoAdapter;
import com.lanvofen.android.ym.entity.LocationInfo;
import com.lanvofen.android.ym.entity.SuggestionInfoBean;
import com.lanvofen.android.ym.network.RequestAndResend;
import com.lanvofen.android.ym.utils.DensityUtil;
import com.lanvofen.android.ym.utils.Global;
import com.lanvofen.android.ym.utils.ToastUtils;
import com.lanvofen.android.quavator.App;
import com.lanvofen.android.quavator.BaseActivity;
import com.lanvofen.speech.control.MyRecognizer;
import com.lanvofen.speech.entity.DomainType;
import com.lanvofen.speech.entity.NavBean;
import com.lanvofen.speech.entity.SpeechResult;
import com.lanvofen.speech.inputstream.ChainRecogListener;
import com.lanvofen.speech.inputstream.CommonRecogParams;
import com.lanvofen.speech.inputstream.InFileStream;
import com.lanvofen.speech.inputstream.MessageStatusRecogListener;
import com.lanvofen.speech.inputstream.RecogResult;
import com.lanvofen.speech.inputstream.RecognizeListener;
import com.lanvofen.speech.inputstream.online.OnlineRecogParams;
import com.lanvofen.speech.ui.BaiduASRDigitalDialog;
import com.lanvofen.speech.ui.DigitalDialogInput;
import com.lanvofen.speech.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One object serves as the click handler, the suggestion-search listener, the adapter's route
 * callback and the speech-recognition listener, so each result arrives in one of the methods
 * below.
 */
public class PoiSearchActivity extends BaseActivity  implements View.OnClickListener,OnGetSuggestionResultListener,
	PoiAddrInfoAdapter.OnRouteClick, RecognizeListener {

	// 地图控件
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private ImageView ivSearch;
	private EditText cur_address_tv;
	protected MyRecognizer myRecognizer;
	protected CommonRecogParams apiParams;
	private ChainRecogListener listener;
	/**
	 * Last known location: taken from App in onCreate and replaced by mLocationHandler; null until
	 * a fix exists.
	 */
	private LocationInfo mLocationInfo;
	private Handler mLocationHandler;
	SuggestionSearch mSuggestionSearch;
	ListView mStatusListView;
	/**
	 * Rebuilt on every successful suggestion result and handed to the adapter as is, so a list row
	 * position is also an index into it.
	 */
	List<SuggestionInfoBean> poiInfoList;
	/**
	 * String copies of the current location, written only by initLocation.
	 */
	private String lat, lon, address;

	/**
	 * Null until a list row is picked; after that a marker tap shows it.
	 */
	InfoWindow mInfoWindow;

	private Button mButton = null;

	/**
	 * Folder under the external storage root that is passed to the navigation engine and TTS init;
	 * mSDCardPath is null when storage is not mounted.
	 */
	private static final String APP_FOLDER_NAME = "JJX_NAV_TTS";
	private String mSDCardPath = null;
	/**
	 * Checked by hasBasePhoneAuth and requested with authBaseRequestCode, which
	 * onRequestPermissionsResult matches on.
	 */
	private static final String authBaseArr[] =
			{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
	private static final int authBaseRequestCode = 1;

	/**
	 * 外部TTS播报回调接口
	 */
	private IBNTTSManager.IBNOuterTTSPlayerCallback mTTSCallback = new IBNTTSManager.IBNOuterTTSPlayerCallback(){

		@Override
		public int getTTSState() {
			return 1;
		}

		@Override
		public int playTTSText(String s, String s1, int i, String s2) {
			// Only logs the text and returns 0; nothing is spoken here.
			Log.e("BNSDKDemo", "playTTSText:" + s);
			return 0;
		}

		@Override
		public void stopTTS() {
			Log.e("BNSDKDemo", "stopTTS");
		}
	};

	public static final String ROUTE_PLAN_NODE = "routePlanNode";

	/**
	 * Set only by the navigation initSuccess callback; routeplanToNavi refuses to plan until it is
	 * true.
	 */
	private boolean hasInitSuccess = false;

	/**
	 * Kept in a field so the route-plan handler can pass it to NavActivity when its message
	 * arrives; each new plan overwrites it.
	 */
	private BNRoutePlanNode mStartNode = null;

	private RequestAndResend mSendResuceQequest;
	/**
	 * Inflated once in initViews and reused for every info window, with tvMark as its label.
	 */
	View markView;
	TextView tvMark;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poisearch);
        initTitleBar(R.string.map_nav);
		initViews();
        initBaiduMap();
		// May be null if App has no fix yet, and the calls below tolerate that.
		mLocationInfo = App.self().mLocationInfo;
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);

		// Centres the map only if a location is already cached, and copies it into the string
		// fields.
		initLocation(true);


		// naviAsksAuth is worked out before initNavi runs, because initNavi makes its own
		// permission request when the base permissions are missing on Android M and up; if
		// initDirs fails, navigation is not set up and the speech permissions are asked at once.
		boolean naviAsksAuth = false;
		if (initDirs()) {
			naviAsksAuth = !hasBasePhoneAuth();
			initNavi();
		}

		// 注意：需要在使用dialog之前执行
		InFileStream.setContext(this);
		// A second request while navigation's is open would be cancelled, so the speech
		// permissions are then asked once that one is answered.
		if (!naviAsksAuth) {
			initPermission();
		}
		// Speech recognition is set up whatever the permission state.
		initRecog();
	    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs each lifecycle call passed on from the activity.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    private void initBaiduMap() {
        // Only ACTION_LOCATION_CHANGE messages carry a LocationInfo. They replace the cached location
        // without moving the map.
        mLocationHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                if (msg.what == App.ACTION_LOCATION_CHANGE) {
                    mLocationInfo = (LocationInfo) msg.obj;
					// Refreshes the lat, lon and address strings from the new location.
					PoiSearchActivity.this.initLocation(false);
                }
            }
        };
        // Must be paired with the unregister in onDestroy, or App keeps calling a handler of a
        // destroyed activity.
        App.self().regestMyLocationListenerHandler(mLocationHandler);

        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setMyLocationEnabled(true);
        // The starting zoom is 20; animateToLocation later moves to 18.
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(20));
        // Bottom padding of 20dp, converted to pixels for the map.
        mBaiduMap.setViewPadding(0, 0, 0, DensityUtil.dip2px(this,20));
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {
                hidePoiListView();
                mBaiduMap.hideInfoWindow();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });

        // Because each row pick clears the map first, the only marker is the latest pick, and this
        // shows its window.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (mInfoWindow != null) {
                    mBaiduMap.showInfoWindow(mInfoWindow);
                }
                return false;
            }
        });


    }

    private void initViews() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		cur_address_tv = (EditText) findViewById(R.id.cur_address_tv);
		mStatusListView = (ListView) findViewById(R.id.lv_poi);
		mStatusListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Every bean here has a non-null pt, because onGetSuggestionResult drops
				// suggestions without coordinates.
				SuggestionResult.SuggestionInfo mPoiInfo = poiInfoList.get(position).getSuggestionInfo();
				try {
					mBaiduMap.clear(); // 添加坐标时先清除以前的marker点，起到更新marker点作用
					mBaiduMap.addOverlay(new MarkerOptions().position(
							mPoiInfo.pt).icon(
							BitmapDescriptorFactory
									.fromResource(R.drawable.icon_gcoding)));
					mBaiduMap.setMapStatus(MapStatusUpdateFactory
							.newLatLng(mPoiInfo.pt));
					tvMark.setText(mPoiInfo.key);
					// The third argument is InfoWindow's y offset; the window is only built here
					// and shown when the marker is tapped.
					mInfoWindow = new InfoWindow(markView,mPoiInfo.pt,-47);
				}catch (Exception e){
				    e.printStackTrace();
                }

			}
		});
		cur_address_tv.setOnClickListener(this);
		findViewById(R.id.btn_location).setOnClickListener(this);
		findViewById(R.id.btn_voice).setOnClickListener(this);
		ivSearch = (ImageView)findViewById(R.id.btn_search);
        ivSearch.setOnClickListener(this);
        cur_address_tv.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// The search button shows only while the box holds text, so clicks on btn_search
				// never send an empty keyword.
				if (s != null && s.length() > 0){
					ivSearch.setVisibility(View.VISIBLE);
                }else {
                    ivSearch.setVisibility(View.GONE);
                }
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
        // Inflated with no parent so the view can be handed to InfoWindow on its own.
        markView = LayoutInflater.from(this).inflate(R.layout.custom_marker_view,null);
        tvMark = (TextView)markView.findViewById(R.id.tvContent);
    }
	
	@Override
	protected void onDestroy() {
		//退出时释放定位
		super.onDestroy();
        // Unregistering stops App from sending location messages to this handler; the map, search
        // and recognizer are then released.
        App.self().unRegestMyLocationListenerHandler(mLocationHandler);
		mMapView.onDestroy();
		mSuggestionSearch.destroy();

		myRecognizer.release();
		Log.e(TAG, "onDestroy myRecognizer.release()");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cur_address_tv:
			hidePoiListView();
			break;
		case R.id.btn_location:
			animateToLocation();
			break;
		case R.id.btn_voice:
			start();
			break;
			case R.id.btn_search:
				// The text is sent as typed, without trimming.
				String keyword = cur_address_tv.getText().toString();
				searchPoi(keyword);
				break;
		default:
			break;
		}
	}

	private void hidePoiListView(){
		mStatusListView.setVisibility(View.GONE);
	}

	// 显示当前位置
	private void animateToLocation() {
		// With no cached location nothing moves and there is no message.
		if (mLocationInfo != null) {
			// 定位精确位置
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(mLocationInfo.radius)
					.direction(100)
					.latitude(mLocationInfo.lat)
					.longitude(mLocationInfo.lon).build();
			mBaiduMap.setMyLocationData(locData);

			// NORMAL mode with direction shown and null for the default location icon.
			MyLocationConfiguration config = new MyLocationConfiguration(
					MyLocationConfiguration.LocationMode.NORMAL, true, null);
			mBaiduMap.setMyLocationConfiguration(config);

			// Animates to the current point at zoom 18.
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory
					.newLatLngZoom(new LatLng(mLocationInfo.lat, mLocationInfo.lon), 18f));
		}
	}

	// 查询
	private void searchPoi(String keyword) {
		if (mLocationInfo == null) {
			ToastUtils.showShort(this, "请先定位");
		} else {
            try {
                // Asynchronous: the answer arrives in onGetSuggestionResult. It is weighted toward
                // the current point and limited to the current city.
                mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                        .keyword(keyword).location(new LatLng(mLocationInfo.lat, mLocationInfo.lon)).city(mLocationInfo.city));
            }catch (Exception e){
                e.printStackTrace();
                hidePoiListView();
				ToastUtils.show(this,R.string.search_no_data, Toast.LENGTH_LONG);
            }

		}
	}
	
	
	
	private void initLocation(boolean isAnimate) {
		
		if (isAnimate) {
			animateToLocation();
		}
		
		// A null location leaves the previous string values as they were.
		if (mLocationInfo != null) {
			lat = String.valueOf(mLocationInfo.lat);
			lon =  String.valueOf(mLocationInfo.lon);
			address = mLocationInfo.addr;
		}
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult suggestionResult) {
		if (suggestionResult != null
				&& suggestionResult.error == SearchResult.ERRORNO.NO_ERROR) {
			// A new list each time; the old adapter stays on the list view until a non-empty
			// result replaces it.
			poiInfoList = new ArrayList<SuggestionInfoBean>();
			
			List<SuggestionResult.SuggestionInfo> tempList = suggestionResult.getAllSuggestions();
			for (SuggestionResult.SuggestionInfo info : tempList) {
				if (info.pt != null) {
					SuggestionInfoBean bean = new SuggestionInfoBean();
					if (mLocationInfo != null){
						// Global.distanceBetween takes longitude before latitude for both points.
						double distance = Global.distanceBetween(mLocationInfo.lon, mLocationInfo.lat,info.pt.longitude,info.pt.latitude);
						bean.setDistance(distance);
					}else {
						// -1 marks an unknown distance.
						bean.setDistance(-1);
					}
					bean.setSuggestionInfo(info);
					poiInfoList.add(bean);
				}
			}

			// Nearest first: distances 300, 50 and 120 end up ordered 50, 120, 300.
			Collections.sort(poiInfoList, new Comparator<SuggestionInfoBean>() {
				@Override
				public int compare(SuggestionInfoBean o1, SuggestionInfoBean o2) {
					return o1.getDistance() < o2.getDistance() ? -1: 1;
				}
			});
			
			// Empty when every suggestion lacked coordinates; the list is then hidden.
			if (poiInfoList != null && poiInfoList.size() > 0) {
				mStatusListView.setVisibility(View.VISIBLE);
				PoiAddrInfoAdapter mAdapter = new PoiAddrInfoAdapter(this, poiInfoList, R.layout.layout_poiinfo_item2);
				mStatusListView.setAdapter(mAdapter);
				mAdapter.setOnRouteClick(this);
			} else {
			    mStatusListView.setVisibility(View.GONE);
			}
		} else {
			// A null result or any error code gives the same toast and hides the list.
			ToastUtils.show(this, R.string.search_no_data, Toast.LENGTH_LONG);
			hidePoiListView();
		}

	}

	/**
	 * True when the folder already exists or is created; false when storage is not mounted or
	 * mkdir fails or throws.
	 */
	private boolean initDirs() {
		mSDCardPath = getSdcardDir();
		if (mSDCardPath == null) {
			return false;
		}
		// mkdir creates only this last level, so the storage root must already exist.
		File f = new File(mSDCardPath, APP_FOLDER_NAME);
		if (!f.exists()) {
			try {
				if (!f.mkdir()) {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	@SuppressLint("NewApi")
	private boolean hasBasePhoneAuth() {
		// PackageManager.checkPermission works on every API level, so this check also runs below
		// M.
		PackageManager pm = this.getPackageManager();
		for (String auth : authBaseArr) {
			if (pm.checkPermission(auth, this.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initNavi() {
		Log.e("PoiSearchActivity", "initNavi");
		// 申请权限
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			if (!hasBasePhoneAuth()) {
				// Init stops here; onRequestPermissionsResult calls initNavi again once the user
				// answers.
				this.requestPermissions(authBaseArr, authBaseRequestCode);
				return;
			}
		}
		Log.e("PoiSearchActivity", "initNavi2");
		// Asynchronous: only the initSuccess callback marks the engine ready and starts TTS.
		BaiduNaviManagerFactory.getBaiduNaviManager().init(this, mSDCardPath, APP_FOLDER_NAME, new IBaiduNaviManager.INaviInitListener() {
					@Override
					public void onAuthResult(int status, String msg) {
						String result;
						// Status 0 is reported as a passed key check, anything else as a failure
						// with msg.
						if (0 == status) {
							result = "key校验成功!";
						} else {
							result = "key校验失败, " + msg;
						}
						Log.e("PoiSearchActivity", result);
					}

					@Override
					public void initStart() {
						Log.e("PoiSearchActivity", "百度导航引擎初始化开始");
					}

					@Override
					public void initSuccess() {
						Log.e("PoiSearchActivity", "百度导航引擎初始化成功");
						hasInitSuccess = true;
						// 初始化tts
						initTTS();
					}

					@Override
					public void initFailed() {
						Log.e("PoiSearchActivity", "百度导航引擎初始化失败");

					}

		});
		Log.e("PoiSearchActivity", "initNavi3");
	}

	private String getSdcardDir() {
		// Returns the external storage root only when it is mounted, otherwise null.
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	private void initTTS() {

		// 使用内置TTS

		BaiduNaviManagerFactory.getTTSManager().initTTS(getApplicationContext(),
				getSdcardDir(), APP_FOLDER_NAME, "YOUR_TTS_APP_ID");

		// 注册内置tts 监听器
		BaiduNaviManagerFactory.getTTSManager().setOnTTSStateChangedListener(new IBNTTSManager.IOnTTSPlayStateChangedListener() {
					@Override
					public void onPlayStart() {
						Log.e("BNSDKDemo", "ttsCallback.onPlayStart");
					}

					@Override
					public void onPlayEnd(String s) {
						Log.e("BNSDKDemo", "ttsCallback.onPlayEnd");
					}

					@Override
					public void onPlayError(int i, String s) {
						Log.e("BNSDKDemo", "ttsCallback.onPlayError;"+i+"message:"+s);
					}

		});

		// 注册内置tts 消息通知
		BaiduNaviManagerFactory.getTTSManager().setOnTTSStateChangedHandler(new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						Log.e("BNSDKDemo", "ttsHandler.msg.what=" + msg.what);
					}

		});

	}

	/**
	 * Plans a route from the current location to eNode. It returns early with a toast if init is
	 * not done or no location is cached.
	 */
	private void routeplanToNavi(int coType, BNRoutePlanNode eNode) {
		if (!hasInitSuccess) {
			ToastUtils.showShort(this,"还未初始化!");
			return;
		}
		if (mLocationInfo == null) {
			ToastUtils.showShort(this,"请先定位");
			return;
		}
		// BNRoutePlanNode takes longitude first; the start point uses the cached address as both
		// name and description.
		BNRoutePlanNode sNode = new BNRoutePlanNode(mLocationInfo.lon, mLocationInfo.lat, mLocationInfo.addr, mLocationInfo.addr, coType);
		mStartNode = sNode;

		List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
		list.add(sNode);
		list.add(eNode);

		// Replies come on the main looper: what 8000 opens NavActivity with the start node, 1003
		// shows a failure toast, and others are ignored.
		BaiduNaviManagerFactory.getRoutePlanManager().routeplanToNavi(list, 1, null, new Handler(
				Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {

			switch (msg.what) {
				case 8000:
					//跳转至导航页面
					Intent intent = new Intent(PoiSearchActivity.this, NavActivity.class);
					Bundle bundle = new Bundle();
					// mStartNode is read when the message arrives, so a plan started later, before
					// this one replies, changes what NavActivity receives.
					bundle.putSerializable(ROUTE_PLAN_NODE, mStartNode);
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case 1003:
					//算路失败
					Toast.makeText(PoiSearchActivity.this,"算路失败",Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		});
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the navigation request is handled; the speech request made with code 123 returns
		// here and stops.
		if (requestCode != authBaseRequestCode) {
			return;
		}
		// The speech permissions put off in onCreate are asked now, before the grants are checked,
		// so they are asked even when navigation ones are denied.
		initPermission();
		for (int ret : grantResults) {
			// 0 equals PackageManager.PERMISSION_GRANTED; one denial shows a toast and navigation
			// init is not retried.
			if (ret == 0) {
				continue;
			} else {
				ToastUtils.showShort(this,"缺少导航基本的权限!");
				return;
			}
		}

		// initNavi checks again and, now granted, starts the engine.
		initNavi();
	}

	@Override
	public void onCallback(SuggestionResult.SuggestionInfo item) {
		// Taps before the engine reports init are ignored with no message.
		if (BaiduNaviManagerFactory.getBaiduNaviManager().isInited()){
			BNRoutePlanNode eNode = new BNRoutePlanNode(
					item.pt.longitude,
					item.pt.latitude,
					item.key,
					item.city + item.district + item.key,
					3);
			routeplanToNavi(3, eNode);
			ToastUtils.showShort(this,"正在规划路径，请稍后...");
		}
	}

	private void initPermission() {
		String permissions[] = {Manifest.permission.RECORD_AUDIO,
				Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.INTERNET,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		};

		// Only missing permissions are gathered, and no request is made when all are granted.
		ArrayList<String> toApplyList = new ArrayList<String>();

		for (String perm : permissions) {
			if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, perm)) {
				toApplyList.add(perm);
				// 进入到这里代表没有权限.

			}
		}
		String tmpList[] = new String[toApplyList.size()];
		if (!toApplyList.isEmpty()) {
			ActivityCompat.requestPermissions(this, toApplyList.toArray(tmpList), 123);
		}

	}

	protected void initRecog() {
		// The chain listener passes recognizer events to each added listener;
		// MessageStatusRecogListener is given this activity, whose onAsr methods handle them.
		listener = new ChainRecogListener();
		listener.addListener(new MessageStatusRecogListener(this));
		myRecognizer = new MyRecognizer(this, listener);

		Map<String, Object> params1 = new LinkedHashMap<String, Object>();
		apiParams = new OnlineRecogParams(this);

		params1.put("accept-audio-volume", false);
		params1.put("nlu", true);
		// With nlu set, results can come back parsed, and onAsrOnlineNluResult acts on those.
		params1.put("pid", 15361);


		// Shared through App instead of the Intent that start() sends to BaiduASRDigitalDialog.
		input = new DigitalDialogInput(myRecognizer, listener, params1);
		((App)this.getApplicationContext()).setDigitalDialogInput(input);

	}
	private DigitalDialogInput input;


	/**
	 * Request code 2 is the one onActivityResult checks.
	 */
	protected void start() {
		Intent intent = new Intent(this, BaiduASRDigitalDialog.class);
		startActivityForResult(intent, 2);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "requestCode"+requestCode);
		// The dialog result is only logged; searching is started from onAsrOnlineNluResult.
		if (requestCode == 2) {
			String message = "对话框的识别结果：";
			if (resultCode == Activity.RESULT_OK) {
				// On RESULT_OK, data is expected to be non-null.
				ArrayList results = data.getStringArrayListExtra("results");
				if (null != results && results.size() > 0) {
					message += results.get(0);
				}
			} else {
				message += "没有结果";
			}
			Logger.info(message);

		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Stopped on every onStop; it is released only in onDestroy.
		myRecognizer.stop();
	}

	/**
	 * The other recognizer events need no action on this screen.
	 */
	@Override
	public void onAsrReady() {

	}

	@Override
	public void onAsrBegin() {

	}

	@Override
	public void onAsrEnd() {

	}

	@Override
	public void onAsrPartialResult(String[] results, RecogResult recogResult) {

	}

	@Override
	public void onAsrFinalResult(String[] results, RecogResult recogResult) {

	}

	@Override
	public void onAsrFinishError(int errorCode, int subErrorCode, String errorMessage, String descMessage, RecogResult recogResult) {

	}

	@Override
	public void onAsrOnlineNluResult(SpeechResult sr) {
		// Both branches put the keyword in the box, which also shows the search button, then
		// search; an empty keyword only shows a toast.
		if (sr != null) {
			if (sr.getDomainType() == DomainType.MAP){
				// The cast expects MAP-domain results to carry a NavBean, whose arrival field is
				// taken as the place to find.
				NavBean navBean = (NavBean) sr.getData();
				String keyword = navBean.getArrival();
				if (!TextUtils.isEmpty(keyword)) {
					cur_address_tv.setText(keyword);
					searchPoi(keyword);
				} else {
					ToastUtils.showShort(this, R.string.keyword_is_empty);
				}
				Log.e("AcitivityOnline", String.valueOf(keyword));
			}else {
				// Results outside the map domain fall back to the raw recognised text.
				String keyword = sr.getRawTxt();
				if (!TextUtils.isEmpty(keyword)) {
					cur_address_tv.setText(keyword);
					searchPoi(keyword);
				} else {
					ToastUtils.showShort(this, R.string.keyword_is_empty);
				}
			}
		}
	}

	@Override
	public void onAsrExit() {

	}

}
