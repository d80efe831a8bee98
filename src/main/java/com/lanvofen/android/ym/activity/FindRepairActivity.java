/*
 * Lists nearby repair shops from the server and shows each one as a marker on a Baidu map above
 * the list. initData sends the user's position, converted from Baidu to GPS coordinates, together
 * with the name typed in the search box. Its callback refills mList, rebuilds the marker list
 * options, pins the first car's partner shop to the top and refreshes the adapter. Row click
 * handlers read mList and options to pan the map, dial the shop or open its detail page. Each
 * lifecycle change of the activity is passed on to the map view.
 */
package com.lanvofen.android.ym.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.lanvofen.android.ym.adapter.CommonAdapter;
import com.lanvofen.android.ym.adapter.ViewHolder;
import com.lanvofen.android.ym.entity.RepairBean;
import com.lanvofen.android.ym.entity.RepairListBean;
import com.lanvofen.android.ym.entity.ServerBaseBean;
import com.lanvofen.android.ym.entity.UserBean;
import com.lanvofen.android.ym.network.NetWorkManager;
import com.lanvofen.android.ym.utils.CoordinateConverterUtils;
import com.lanvofen.android.ym.utils.DensityUtil;
import com.lanvofen.android.ym.utils.DialogUtil;
import com.lanvofen.android.ym.utils.Global;
import com.lanvofen.android.ym.utils.LogUtils;
import com.lanvofen.android.ym.utils.ParserUtils;
import com.lanvofen.android.ym.utils.ToastUtils;
import com.lanvofen.android.ym.view.HeadListView;
import com.lanvofen.android.quavator.App;
import com.lanvofen.android.quavator.BaseActivity;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.ArrayList;
import java.util.List;

public class FindRepairActivity extends BaseActivity implements View.OnClickListener {
	
	private TextureMapView mMapView;
	private BaiduMap mMap;
	private EditText partnername_edt;
	private ImageView search_btn;
	private ImageView delete_btn;
	private HeadListView mListView;
	/**
	 * Backs the adapter directly, so it is cleared and refilled in place rather than replaced, and
	 * a notifyDataSetChanged call then picks up the new rows.
	 */
	private ArrayList<RepairBean> mList = new ArrayList<RepairBean>();
	private CommonAdapter<RepairBean> mAdapter;
	/**
	 * Marker options in list order, kept so a row click can look up its marker's position without
	 * converting coordinates again.
	 */
	private List<OverlayOptions> options = new ArrayList<OverlayOptions>();
	private TextView tvData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_repair);
		initTitleBar(R.string.repair_find);
		mMapView = (TextureMapView)findViewById(R.id.mMapView);
		mMapView.showZoomControls(false);
		mMap = mMapView.getMap();
		mMap.setMyLocationEnabled(true);
		mMap.setCompassPosition(new Point(DensityUtil.dip2px(this, 20f), DensityUtil.dip2px(this, 80f)));
		
		mListView = (HeadListView)findViewById(R.id.mListView);
		// The header row's content layout acts as a button that switches from the list to a shop
		// count text.
		mListView.setHeadView(R.layout.head,10);
		mListView.getHeadView().findViewById(R.id.head_contentLayout).setOnClickListener(this);
		partnername_edt = (EditText)findViewById(R.id.partnername_edt);
		search_btn = (ImageView)findViewById(R.id.search_btn);
		delete_btn = (ImageView)findViewById(R.id.delete_btn);
		tvData = (TextView)findViewById(R.id.no_data_tv);
		tvData.setOnClickListener(this);
		findViewById(R.id.btn_location).setOnClickListener(this);
		// Clearing the search text reloads the full list at once and pans to the first shop;
		// typing alone sends no request until the search button is pressed.
		partnername_edt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					delete_btn.setVisibility(View.INVISIBLE);
					initData(true);
				} else {
					delete_btn.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		search_btn.setOnClickListener(this);
		delete_btn.setOnClickListener(this);
		// The first load does not pan to a shop; the map is centred on the user's own location
		// instead.
		initData(false);
		moveToLocation();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.search_btn){
			initData(true);
		}else if(v.getId() == R.id.delete_btn){
			partnername_edt.setText("");
		}else if(v.getId() == R.id.btn_location){
			moveToLocation();
		}else if(v.getId() == R.id.head_contentLayout){
			mListView.setVisibility(View.GONE);
			tvData.setVisibility(View.VISIBLE);
			tvData.setText(getString(R.string.search_4s_shop_count, mListView.getCount() - mListView.getHeaderViewsCount()));
		}else if(v.getId() == R.id.no_data_tv){
			mListView.setVisibility(View.VISIBLE);
			tvData.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Puts the user's location dot on the map and animates to it at zoom 16. It does nothing when
	 * the app has no location fix.
	 */
	void moveToLocation(){
		if (App.self().mLocationInfo != null) {
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(App.self().mLocationInfo.radius)
					.latitude(App.self().mLocationInfo.lat)
					.longitude(App.self().mLocationInfo.lon).build();
			mMap.setMyLocationData(locData);
			mMap.setMyLocationConfiguration(new MyLocationConfiguration(
					MyLocationConfiguration.LocationMode.NORMAL, true, null));

			LatLng ll = new LatLng(
					App.self().mLocationInfo.lat,
					App.self().mLocationInfo.lon);
			MapStatus.Builder builder = new MapStatus.Builder();
			builder.target(ll).zoom(16f);

			mMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder
					.build()));
		}
	}
	
	/**
	 * Builds the adapter on the first successful load and later only notifies it, since it already
	 * shares mList.
	 */
	private void initAdapter(){
		if(mAdapter == null){
			mAdapter = new CommonAdapter<RepairBean>(this, mList, R.layout.item_repair) {
				
				@Override
				public void convert(ViewHolder holder,final RepairBean item, final int position) {
					holder.setTextView(R.id.shop_name_tv, item.getPartnerName());
					holder.setTextView(R.id.call_number_tv, item.getTelephone());
					holder.getTextView(R.id.call_number_tv).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG ); 
					holder.getTextView(R.id.call_number_tv).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Dials the text as currently shown in the view, trimmed, and only
							// when it is not empty.
							if(view instanceof TextView){
								String phone = ((TextView)view).getText().toString().trim();
								if(!TextUtils.isEmpty(phone)){
									startDial(phone,item.getId());
								}
							}
						}
					});
					// The raw distance is formatted by Global.getDistance before it goes into the
					// string resource.
					holder.setTextView(R.id.distance_tv, getString(R.string.repair_shop_distance, Global.getDistance(item.getDistance())));
					holder.setTextView(R.id.repair_carbrand_tv, getString(R.string.repair_car_brand, item.getSerBrandName()));
					holder.setTextView(R.id.repair_project_tv, getString(R.string.repair_project,item.getSerItem()));
					// A logo that fails to load falls back to a bundled drawable.
					Glide.with(FindRepairActivity.this)
					.load(item.getLogoPath())
					.error(R.drawable.icon_detail_xckx)
					.into(holder.getImageView(R.id.detail_iv));
					holder.getConvertView().setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// options skips shops whose coordinates fail to convert. It can be
							// shorter than mList, so the index is bounds-checked.
							if(position <options.size()){
								mMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(((MarkerOptions)options.get(position)).getPosition()));
							}
						}
					});
					
					// Opens the shop's detail page with the whole bean as an extra, so RepairBean
					// must be a type that an Intent can carry.
					holder.getView(R.id.ll_click).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(FindRepairActivity.this, RepairShopDetailActivity.class);
							intent.putExtra("extra_bean_data", item);
							startActivity(intent);
						}
					});
				}
			};
			
			mListView.setAdapter(mAdapter);
			mListView.setHeadPaddingTop();
		}else{
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Opens the dialer prefilled with the number rather than placing the call. It then reports a
	 * behavior with status "1" for the shop id, even when the number is empty.
	 */
	private void startDial(String phoneNumber, final int id) {
		if (!TextUtils.isEmpty(phoneNumber)) {
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + phoneNumber));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

		addBehavior("1",id);
	}

	/**
	 * Sends the behavior record. Success needs a parsed bean with retCode 0, and the outcome of
	 * either path is only written to the log.
	 */
	private void addBehavior(final String status,long id) {
		NetWorkManager.getInstance().addBehavior(status, id,new RequestCallback() {
			@Override
			public void onSuccess(Object object) {
				if (object instanceof String) {
					ServerBaseBean bean = ParserUtils.getServerBaseBean((String) object);
					if (null != bean && bean.getRetCode() == 0) {
						LogUtils.d("MomentsFragment", "behavior success" + status);
					} else {
						LogUtils.d("MomentsFragment", "behavior fail" + status);
					}
				}
			}

			@Override
			public void onFail(ServerError err) {
				LogUtils.d("MomentsFragment", "behavior fail" + status);
			}
		});
	}
	
	/**
	 * Loads shops near the user that match the search text. Without a location fix, "0","0" is
	 * sent as the position. isMove decides whether the map animates to the first shop that has
	 * valid coordinates. The progress dialog opened here is closed at the end of both onSuccess
	 * and onFail.
	 */
	private void initData(final boolean isMove){
		String lat = "0";
		String lon = "0";
		if (App.self().mLocationInfo != null) {
			Double[] latlng =  CoordinateConverterUtils.BaiDuToGps(App.self().mLocationInfo.lat, App.self().mLocationInfo.lon);
			lat = String.valueOf(latlng[0]);
			lon = String.valueOf(latlng[1]);
		}
		String partnername = partnername_edt.getText().toString();
		DialogUtil.showProgress(this, R.string.loadding_find_4s_shop);
		NetWorkManager.getInstance().queryNearby4s(lat, lon, partnername, new RequestCallback() {
			@Override
			public void onSuccess(Object object) {
				if(object instanceof String){
					RepairListBean rlBean = ParserUtils.getNearby4s((String)object);
					// Only a parsed reply with retCode 0 replaces the list. Any other reply hides
					// the views and shows a failure toast, and the previous mList and markers are
					// kept.
					if(rlBean != null && rlBean.getBaseBean() != null && rlBean.getBaseBean().getRetCode() == 0){
						mList.clear();
						mList.addAll(rlBean.getList());
						
						// Markers are rebuilt on every load; the partner pinning applies only when the user
						// has at least one car.
						mMap.clear();
						options.clear();
						// Move the shop whose id matches the first car's partner shop id to the top
						String partnerId =  UserBean.getInstance().carList.isEmpty() ? null : UserBean.getInstance().carList.get(0).getPartnerId();
						if(!TextUtils.isEmpty(partnerId)){
							RepairBean partnerShop = null;
							for (RepairBean bean : mList) {
								// The partner id is compared with the shop id's string form.
								// For example, partner id "123" matches id 123.
								if (partnerId.equals(String.valueOf(bean.getId()))) {
									partnerShop = bean;
									break;
								}
							}
							if (partnerShop != null) {
								mList.remove(partnerShop);
								mList.add(0, partnerShop);
							}
						}
						for(int i = 0 ;i < mList.size();i++){
							RepairBean item = mList.get(i);
							// Shop coordinates arrive as GPS strings and are converted to
							// Baidu coordinates before they are placed on the map; a shop
							// without them gets no marker.
							Double[] latlng = null;
							try {
								latlng =  CoordinateConverterUtils.GpsToBai(Double.parseDouble(item.getLat()), Double.parseDouble(item.getLng()));
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							if(latlng != null && latlng.length == 2){
								LatLng ll = new LatLng(latlng[0], latlng[1]);
								// Only index 0 can trigger the pan, and only when that shop's
								// coordinates converted. If the first shop has none, the map does
								// not move.
								if(i == 0 && isMove){
									mMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(ll, 16f));
								}
								options.add(new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)));
							}
						}
						// Overlays are added in one call, and only when at least one shop produced
						// a marker.
						if(options.size()>0){
							mMap.addOverlays(options);
						}
						initAdapter();
						if(mList != null && mList.size() > 0){
							showViews(true);
						}else{
							showViews(false);
						}
					}else{
						showViews(false);
						ToastUtils.showShort(getApplicationContext(),R.string.fail_find_4s_shop);
					}
				}else{
					showViews(false);
				}
				DialogUtil.closeProgress();
			}

			@Override
			public void onFail(ServerError err) {
				DialogUtil.closeProgress();
				showViews(false);
			}
		});
	}
	
	/**
	 * With data, the list is shown and the count text hidden. Without data, both are hidden, so
	 * only the map stays visible.
	 */
	private void showViews(boolean hasData){
		if(hasData){
			mListView.setVisibility(View.VISIBLE);
			tvData.setVisibility(View.GONE);
		}else{
			mListView.setVisibility(View.GONE);
			tvData.setVisibility(View.GONE);
		}
	}

	/**
	 * The map view receives resume, pause and destroy together with the activity so it can pause,
	 * resume and release its rendering.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
}
