/*
 * Finds nearby repair shops through a server query and shows them both as markers on a Baidu map
 * and as rows in a list, filtered by the name typed in the search box. Every load goes through
 * initData, which sends the current location and search text. The reply refills mList in place and
 * moves the shop matching the user's first car to the top. It then rebuilds the marker list
 * options and creates or refreshes the adapter. The adapter's row click uses its position as an
 * index into options to pan the map, so both lists are shared state rebuilt together. The map
 * view's lifecycle is forwarded from the fragment's own resume, pause and destroy.
 */
package com.lanvofen.android.ym.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.lanvofen.android.ym.activity.RepairShopDetailActivity;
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
import com.lanvofen.android.quavator.BaseFragment;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 地图搜索 and list展示
 */
public class MomentsFragment extends BaseFragment implements View.OnClickListener
{
    View mView;

    private ImageView search_btn;

    private EditText partnername_edt;

    // 删除搜索框
    private ImageView delete_btn;

    private CommonAdapter<RepairBean> mAdapter;

    private ArrayList<RepairBean> mList = new ArrayList<RepairBean>();

    private MapView mMapView;

    private BaiduMap mMap;

    private List<OverlayOptions> options = new ArrayList<OverlayOptions>();

    private HeadListView mListView;

    private TextView tvData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is inflated without a parent, so the container's layout parameters are not
        // applied to its root.
        mView = inflater.inflate(R.layout.fragment_moments, null);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        mMapView = (MapView)mView.findViewById(R.id.mMapView);
        mMapView.showZoomControls(false);
        mMap = mMapView.getMap();
        // Turning on the my-location layer lets the data set in moveToLocation draw the user's
        // position on the map.
        mMap.setMyLocationEnabled(true);

        // The compass offset is given in dp and converted to pixels, so it sits at the same visual
        // place on screens of any density.
        mMap.setCompassPosition(new Point(DensityUtil.dip2px(getActivity(), 20),
                DensityUtil.dip2px(getActivity(), 80)));

        mListView = (HeadListView)mView.findViewById(R.id.mListView);
        mListView.setHeadView(R.layout.head, 10);
        // Tapping the header's content area swaps the list for the shop-count text; see the header
        // branch in onClick.
        mListView.getHeadView().findViewById(R.id.head_contentLayout).setOnClickListener(this);

        partnername_edt = (EditText)mView.findViewById(R.id.partnername_edt);
        search_btn = (ImageView)mView.findViewById(R.id.search_btn);
        delete_btn = (ImageView)mView.findViewById(R.id.delete_btn);

        tvData = (TextView)mView.findViewById(R.id.no_data_tv);
        tvData.setOnClickListener(this);

        mView.findViewById(R.id.btn_location).setOnClickListener(this);

        // Clearing the box reloads the unfiltered list and pans to the first shop. Typing only
        // shows the delete button; a filtered search waits for the search button.
        partnername_edt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (TextUtils.isEmpty(s))
                {
                    delete_btn.setVisibility(View.INVISIBLE);
                    initData(true);
                }
                else
                {
                    delete_btn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        search_btn.setOnClickListener(this);
        delete_btn.setOnClickListener(this);

        // Both calls run on first display: the load does not move the map, so moveToLocation alone
        // decides the starting view. The load's reply arrives later and leaves the camera where it
        // is.
        initData(false);
        moveToLocation();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        // Each time the fragment is shown again, the shops are reloaded and the map is recentred
        // on the user.
        if (!hidden)
        {
            initData(false);
            moveToLocation();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onClick(View v)
    {

        if (v.getId() == R.id.search_btn)
        {

            // The text is read when the button is pressed, and the map pans to the first result.
            initData(true);
        }
        else if (v.getId() == R.id.delete_btn)
        {

            // Emptying the text fires the watcher, which hides this button and reloads the full
            // list.
            partnername_edt.setText("");
        }
        else if (v.getId() == R.id.btn_location)
        {

            moveToLocation();
        }
        else if (v.getId() == R.id.head_contentLayout)
        {
            mListView.setVisibility(View.GONE);
            tvData.setVisibility(View.VISIBLE);
            // The list's count includes its header row, which is not a shop.
            tvData.setText(getString(R.string.search_4s_shop_count,
                    mListView.getCount() - mListView.getHeaderViewsCount()));
        }
        else if (v.getId() == R.id.no_data_tv)
        {
            mListView.setVisibility(View.VISIBLE);
            tvData.setVisibility(View.GONE);
        }
    }

    /**
     * 移动到定位点
     */
    void moveToLocation()
    {
        // Nothing happens until a location fix exists, so the map keeps its current view.
        if (App.self().mLocationInfo != null)
        {
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(App.self().mLocationInfo.radius)
                    .latitude(App.self().mLocationInfo.lat)
                    .longitude(App.self().mLocationInfo.lon)
                    .build();
            mMap.setMyLocationData(locData);
            // NORMAL mode draws the location without making the map follow it; the camera moves
            // once, in the animation below.
            mMap.setMyLocationConfiguration(new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL, true, null));

            LatLng ll = new LatLng(App.self().mLocationInfo.lat, App.self().mLocationInfo.lon);
            MapStatus.Builder builder = new MapStatus.Builder();
            // Zoom level 16 matches the zoom used when the map jumps to the first shop in
            // initData.
            builder.target(ll).zoom(16.0f);
            mMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    private void initAdapter()
    {
        // The adapter is built once around mList itself, so later loads that refill mList in place
        // only need notifyDataSetChanged.
        if (mAdapter == null)
        {
            mAdapter = new CommonAdapter<RepairBean>(getActivity(), mList, R.layout.item_repair)
            {
                @Override
                public void convert(ViewHolder holder, final RepairBean item, final int position)
                {
                    holder.setTextView(R.id.shop_name_tv, item.getPartnerName());
                    holder.setTextView(R.id.call_number_tv, item.getTelephone());
                    // The phone number is underlined so it reads as tappable; tapping it opens the
                    // dialer.
                    holder.getTextView(R.id.call_number_tv).getPaint()
                            .setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    holder.getTextView(R.id.call_number_tv)
                            .setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    // Taps are ignored while the fragment is hidden. An empty or
                                    // blank number starts no dial and records no behaviour.
                                    if (!isHidden)
                                    {
                                        if (view instanceof TextView)
                                        {
                                            String phone = ((TextView)view).getText().toString()
                                                    .trim();
                                            if (!TextUtils.isEmpty(phone))
                                            {
                                                startDial(phone, item.getId());
                                            }
                                        }
                                    }
                                }
                            });
                    holder.setTextView(R.id.distance_tv, getString(R.string.repair_shop_distance,
                            Global.getDistance(item.getDistance())));
                    holder.setTextView(R.id.repair_carbrand_tv,
                            getString(R.string.repair_car_brand, item.getSerBrandName()));
                    holder.setTextView(R.id.repair_project_tv,
                            getString(R.string.repair_project, item.getSerItem()));
                    // The shop logo is loaded by Glide; if it cannot be loaded, the fallback
                    // drawable is shown instead.
                    Glide.with(getActivity()).load(item.getLogoPath())
                            .error(R.drawable.icon_detail_xckx)
                            .into(holder.getImageView(R.id.detail_iv));

                    holder.getConvertView().setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The row position indexes the marker list, and the size check keeps a
                            // row without a matching marker from reading past its end.
                            if (position < options.size())
                            {
                                mMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(((MarkerOptions)options.get(
                                        position)).getPosition()));
                            }
                        }
                    });

                    holder.getView(R.id.ll_click).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (!isHidden)
                            {
                                Intent intent = new Intent(getActivity(),
                                        RepairShopDetailActivity.class);
                                // The whole shop object is passed to the detail screen under this
                                // key, so RepairBean must be serializable or parcelable for
                                // putExtra to accept it.
                                intent.putExtra("extra_bean_data", item);
                                startActivity(intent);
                            }
                        }
                    });
                }
            };
            mListView.setAdapter(mAdapter);
            mListView.setHeadPaddingTop();
        }
        else
        {
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 开始拨号
     * 
     * @param phoneNumber
     */
    private void startDial(String phoneNumber, int id)
    {
        // ACTION_DIAL only opens the dialer with the number filled in; no call is placed from
        // here. The behaviour is recorded whether or not a number was given.
        if (!TextUtils.isEmpty(phoneNumber))
        {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        // 点击电话修改行为记录
        addBehavior("1", id);
    }

    private void addBehavior(final String status, long id)
    {
        // The result is only logged: retCode 0 counts as success, and a reply that is not a String
        // logs nothing.
        NetWorkManager.getInstance().addBehavior(status, id, new RequestCallback()
        {
            @Override
            public void onSuccess(Object object)
            {
                if (object instanceof String)
                {
                    ServerBaseBean bean = ParserUtils.getServerBaseBean((String)object);
                    if (bean != null && bean.getRetCode() == 0)
                    {
                        LogUtils.d("MomentsFragment", "behavior success" + status);
                    }
                    else
                    {
                        LogUtils.d("MomentsFragment", "behavior fail" + status);
                    }
                }
            }

            @Override
            public void onFail(ServerError error)
            {
                LogUtils.d("MomentsFragment", "behavior fail" + status);
            }
        });
    }

    private void initData(final boolean isMove)
    {
        // Without a location fix the query is sent with "0" for both coordinates.
        String lat = "0";
        String lon = "0";
        if (App.self().mLocationInfo != null)
        {
            // The stored location is in Baidu coordinates and is converted to GPS before being
            // sent, the reverse of the conversion applied to shop positions below.
            Double[] latlng = CoordinateConverterUtils.BaiDuToGps(App.self().mLocationInfo.lat,
                    App.self().mLocationInfo.lon);
            lat = String.valueOf(latlng[0]);
            lon = String.valueOf(latlng[1]);
        }

        String partnername = partnername_edt.getText().toString();

        // The progress dialog is closed in onSuccess after every branch, and in onFail.
        DialogUtil.showProgress(getActivity(), R.string.loadding_find_4s_shop);

        NetWorkManager.getInstance().queryNearby4s(lat, lon, partnername, new RequestCallback()
        {
            @Override
            public void onSuccess(Object object)
            {
                if (object instanceof String)
                {
                    RepairListBean rlBean = ParserUtils.getNearby4s((String)object);
                    // A missing parse result, a missing base bean or a non-zero retCode all count
                    // as a failed lookup.
                    if (rlBean == null || rlBean.getBaseBean() == null
                            || rlBean.getBaseBean().getRetCode() != 0)
                    {
                        showViews(false);
                        ToastUtils.showShort(getActivity(), R.string.fail_find_4s_shop);
                    }
                    else
                    {
                        // The list is cleared and refilled rather than replaced, so an existing
                        // adapter keeps pointing at the same mList.
                        mList.clear();
                        mList.addAll(rlBean.getList());

                        // Markers are rebuilt on every load, one per shop in list order.
                        mMap.clear();
                        options.clear();

                        // Only the first car's partner shop id is used, if there is a car. It is
                        // compared with each shop id as a string, and a matching shop moves to the top.
                        String partnerId = UserBean.getInstance().carList.isEmpty() ? null
                                : UserBean.getInstance().carList.get(0).getPartnerId();
                        // 将与爱车所属 4S 店对应的门店放在第一条数据
                        if (!TextUtils.isEmpty(partnerId))
                        {
                            // For example, with partnerId "12" and shop ids [5, 12, 7], the list
                            // becomes [12, 5, 7]. Only the first matching shop moves.
                            RepairBean partnerShop = null;
                            for (RepairBean bean : mList)
                            {
                                if (partnerId.equals(String.valueOf(bean.getId())))
                                {
                                    partnerShop = bean;
                                    break;
                                }
                            }
                            if (partnerShop != null)
                            {
                                mList.remove(partnerShop);
                                mList.add(0, partnerShop);
                            }
                        }

                        for (int i = 0; i < mList.size(); i++)
                        {
                            RepairBean item = mList.get(i);
                            // Shop coordinates arrive as GPS strings and are converted to
                            // Baidu coordinates for the map; a shop without them gets no marker.
                            Double[] latlng = null;
                            try
                            {
                                latlng = CoordinateConverterUtils.GpsToBai(
                                        Double.parseDouble(item.getLat()),
                                        Double.parseDouble(item.getLng()));
                            } catch (NumberFormatException e)
                            {
                                e.printStackTrace();
                            }
                            // A parse failure leaves latlng null, so that shop is drawn in the
                            // list but gets no marker.
                            if (latlng != null && latlng.length == 2)
                            {
                                LatLng ll = new LatLng(latlng[0], latlng[1]);

                                // The map pans only when the first shop, after reordering, has
                                // coordinates and the load asked to move.
                                if (i == 0 && isMove)
                                {
                                    mMap.animateMapStatus(MapStatusUpdateFactory
                                            .newLatLngZoom(ll, 16.0f));
                                }

                                options.add(new MarkerOptions().position(ll).icon(
                                        BitmapDescriptorFactory
                                                .fromResource(R.drawable.icon_gcoding)));
                            }
                        }
                        // Overlays are added in one call, and only when at least one marker was
                        // built.
                        if (options.size() > 0)
                        {
                            mMap.addOverlays(options);
                        }

                        // The adapter is created or refreshed only after mList is final,
                        // reordering included.
                        initAdapter();
                        if (mList != null && mList.size() > 0)
                        {
                            showViews(true);
                        }
                        else
                        {
                            showViews(false);
                        }
                    }
                }
                else
                {
                    // A reply that is not a String is treated like a failed lookup.
                    showViews(false);
                }

                DialogUtil.closeProgress();
            }

            @Override
            public void onFail(ServerError error)
            {
                DialogUtil.closeProgress();
                showViews(false);
            }
        });
    }

    /**
     * true shows the list and hides the count text. false hides both, so after a failed load
     * neither the list nor the text is visible.
     */
    private void showViews(boolean hasData)
    {
        if (hasData)
        {
            mListView.setVisibility(View.VISIBLE);
            tvData.setVisibility(View.GONE);
        }
        else
        {
            mListView.setVisibility(View.GONE);
            tvData.setVisibility(View.GONE);
        }
    }

    /**
     * The Baidu MapView must receive the fragment's resume, pause and destroy calls to manage its
     * own rendering.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
