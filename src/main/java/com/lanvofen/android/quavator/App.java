/*
 * Application object for the whole process, reached anywhere through the static self(). onCreate
 * starts FeraceService, Baidu location, the map, ShareSDK, Umeng, logcat capture and HoinIOT,
 * writes default menu URLs, and builds the market-activity request. Each server query is wrapped
 * in a RequestAndResend: toServer does the call, success calls resetCount, failure calls
 * resentToServer. Results are cached in this object's fields or in the SPUtils key-value store
 * under keys built as prefix plus code or serial number. Valid location fixes are stored in one
 * shared LocationInfo, sent to every registered Handler, and uploaded as converted GPS
 * coordinates.
 */
package com.lanvofen.android.quavator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lanvofen.android.ferace.protocol.location.DataUploader;
import com.lanvofen.android.ferace.protocol.location.LocationModel;
import com.lanvofen.android.ferace.protocol.location.MGps;
import com.lanvofen.android.ym.entity.BtSettingBean;
import com.lanvofen.android.ym.entity.LocationInfo;
import com.lanvofen.android.ym.entity.MarkerListBean;
import com.lanvofen.android.ym.entity.MenuConfBean;
import com.lanvofen.android.ym.entity.MenuConfListBean;
import com.lanvofen.android.ym.entity.OrderBean;
import com.lanvofen.android.ym.entity.OrderListBean;
import com.lanvofen.android.ym.entity.ResuceServiceBean;
import com.lanvofen.android.ym.entity.ResuceServiceListBean;
import com.lanvofen.android.ym.entity.ResuceTypeBean;
import com.lanvofen.android.ym.entity.ResuceTypeItemBean;
import com.lanvofen.android.ym.entity.UserBean;
import com.lanvofen.android.ym.entity.UserDetailBean;
import com.lanvofen.android.ym.mvp.manager.HomeManagerImp;
import com.lanvofen.android.ym.network.NetWorkManager;
import com.lanvofen.android.ym.network.OnNetDataCallback;
import com.lanvofen.android.ym.network.RequestAndResend;
import com.lanvofen.android.ym.service.FeraceService;
import com.lanvofen.android.ym.service.OnUnbindBtListener;
import com.lanvofen.android.ym.utils.AlertListBean;
import com.lanvofen.android.ym.utils.BitmapUtils;
import com.lanvofen.android.ym.utils.CoordinateConverterUtils;
import com.lanvofen.android.ym.utils.LogUtils;
import com.lanvofen.android.ym.utils.LogcatHelper;
import com.lanvofen.android.ym.utils.ParserUtils;
import com.lanvofen.android.ym.utils.PathUtil;
import com.lanvofen.android.ym.utils.SPUtils;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.iot.InitializeListener;
import com.lanvofen.speech.ui.DigitalDialogInput;
import com.lanvofen.ym.bluetooth.center.BluetoothManager;
import com.lanvofen.ym.bluetooth.dataoperate.PacketManager;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.litepal.LitePalApplication;

public class App extends LitePalApplication {
    /**
     * Guards the location client's start and stop, the isOneTimes flag and the updates to
     * mLocationInfo, so a fix that arrives during startLocation or stopLocation sees a consistent
     * flag.
     */
    Object mLock = new Object();
    public static final String TAG = "Application";
    /** Signature permission that this app declares and holds (see the manifest). */
    private static final String PERMISSION_INTERNAL_BROADCAST = "com.android.mltcode.ymjjx.permission.INTERNAL_BROADCAST";

    /**
     * Registers a receiver of the app's own broadcasts: not exported from Android 13 on, and before
     * that reached only by senders that hold the app's signature permission.
     */
    public static void registerOwnReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, PERMISSION_INTERNAL_BROADCAST, null);
        }
    }
    private LocationClient mLocationClient = null;
    private BDLocationListener myListener = new MyLocationListener();
    /**
     * Message what code sent to each registered Handler; the message obj is the shared
     * mLocationInfo.
     */
    public static final int ACTION_LOCATION_CHANGE = 6666;
    /**
     * Copy-on-write, so a Handler can register or unregister while onReceiveLocation is looping
     * over the list; the loop walks a snapshot and never throws ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<Handler> locationListenerHandler = new CopyOnWriteArrayList<>();
    /**
     * Stays null until the first fix of an accepted type arrives; after that the same instance is
     * reused and its fields are overwritten on each new fix.
     */
    public LocationInfo mLocationInfo;

    /**
     * Set at the start of onCreate; self() returns null before that.
     */
    private static App mApp;
    private RequestAndResend mQueryResuceType;
    private RequestAndResend mGetCurrentOrder;
    RequestAndResend mGetResuceService;
    private RequestAndResend mGetOrderList;
    private RequestAndResend mGetAlertList;
    private RequestAndResend mGetMarketActivity;
    public static HoinIOT mHoinIOT;
    private List<BtSettingBean> btSettingBeanList;

    private OrderBean lastOrder = null;
    /**
     * Starts as an empty synchronized list; getResuceService swaps the reference for the list
     * parsed from the server.
     */
    private List<ResuceServiceBean> mResuceServiceBeanList = Collections.synchronizedList(new ArrayList<ResuceServiceBean>());
    AlertListBean mAlertListBean;

    private String mAccidentTriggerType = "05";// 碰撞 or 跌落

    private DigitalDialogInput digitalDialogInput;
    /**
     * 服务器设备绑定列表查询
     */
    RequestAndResend queryDeviceBindRequest;
    RequestAndResend queryMenuConfListRequest;


    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because initMenuConfList and the other helpers write through self(),
        // which would still be null at this point otherwise.
        mApp = this;
        startService(new Intent(this, FeraceService.class));
        initLocation();
        SDKInitializer.initialize(this);
        // Map coordinates use BD09LL, the same system requested from the location client in
        // initLocation, so fixes can go on the map without conversion.
        SDKInitializer.setCoordType(CoordType.BD09LL);
        ShareSDK.initSDK(this);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        LogcatHelper.getInstance(this).start();
        // Runs on every start, so server-supplied menu URLs saved earlier are replaced by the
        // built-in defaults until queryMenuConfList stores new ones.
        initMenuConfList();
        mHoinIOT = HoinIOT.getInstance(getApplicationContext());
        // Both callbacks are empty, so the outcome of IoT initialization is ignored here.
        mHoinIOT.initialize(new InitializeListener() {
            @Override
            public void onInitializeSuccess() {
            }

            @Override
            public void onInitializeFailure() {
            }
        });

        // The constructor argument is the package name; toServer casts it back to String and
        // passes it to getMarketActivity.
        mGetMarketActivity = new RequestAndResend(getPackageName()) {
            @Override
            public void toServer(Object param) {
                NetWorkManager.getInstance().getMarketActivity((String) param, new RequestCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        // Resets the retry counter kept by RequestAndResend, so a later failure
                        // starts retrying from zero.
                        mGetMarketActivity.resetCount();
                        try {
                            if (response instanceof String) {
                                MarkerListBean mMarkerListBean = ParserUtils.getMarket((String) response);
                                // The image is cached only when the reply parses, carries a base
                                // bean and has retCode 0; any other reply is dropped with no
                                // retry.
                                if (mMarkerListBean != null && mMarkerListBean.getBaseBean() != null && mMarkerListBean.getBaseBean().getRetCode() == 0) {
                                    if (mMarkerListBean.getMarkerBean() != null && mMarkerListBean.getMarkerBean().size() != 0) {
                                        // Only the first marker's start picture is loaded. Glide
                                        // decodes it as a Bitmap and onResourceReady writes it to
                                        // the marker cache path, replacing any earlier file there.
                                        Glide.with(App.this.getApplicationContext()).load(mMarkerListBean.getMarkerBean().get(0).getStartpicUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap mBitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                                String mPath = PathUtil.getMarkerCachePath(App.this.getApplicationContext());
                                                BitmapUtils.saveBitmap(mPath, mBitmap);
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Parse or load errors are only printed, so a bad reply never reaches
                            // the network callback's caller.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(ServerError error) {
                        // A failed call is handed back to RequestAndResend, which decides whether
                        // to send it again.
                        mGetMarketActivity.resentToServer();
                    }
                });
            }
        };
    }

    /**
     * 保存呼救类型
     *
     * @param mResuceTypeBean
     */
    private void saveResuceType(ResuceTypeBean mResuceTypeBean) {
        // For each item, stores the id under "id_" + code and the first phone number under
        // "number_" + code. A null or empty list writes nothing, and earlier values for other
        // codes are kept.
        List<ResuceTypeItemBean> mResuceTypeList = mResuceTypeBean.getResuceTypeList();
        if (mResuceTypeList != null && mResuceTypeList.size() > 0) {
            for (int i = 0; i < mResuceTypeList.size(); i++) {
                ResuceTypeItemBean mResuceTypeItemBean = mResuceTypeList.get(i);
                // Example: an item with code "A1" and id 7 is stored as key "id_A1" with value
                // "7", because the id is saved as a String.
                SPUtils.put(self(), "id_" + mResuceTypeItemBean.getCode(), String.valueOf(mResuceTypeItemBean.getId()));
                List<String> phoneNumberList = mResuceTypeItemBean.getPhoneno();
                if (phoneNumberList != null && phoneNumberList.size() > 0) {
                    // Only the first number is kept, and an empty first number leaves any earlier
                    // "number_" value in place.
                    String first = mResuceTypeItemBean.getPhoneno().get(0);
                    if (!TextUtils.isEmpty(first))
                        SPUtils.put(self(), "number_" + mResuceTypeItemBean.getCode(), first);
                }
            }
        }
    }

    /**
     * 获取呼救电话号码
     *
     * @param mCode
     * @return
     */
    public String getResucePhone(String mCode) {
        // Falls back to a fixed default number when no rescue type with this code has been saved.
        return SPUtils.getStringValue(self(), "number_" + mCode, "10086");
    }

    /**
     * 获取id
     *
     * @param mCode
     * @return
     */
    public String getResuceId(String mCode) {
        // Returns "-1" when saveResuceType has not stored an id for this code.
        return SPUtils.getStringValue(self(), "id_" + mCode, "-1");
    }

    private void initMenuConfList() {
        // Keys are "menuconf_" + menu code, the same keys setMenuConfList overwrites and
        // getMenuConf reads.
        SPUtils.put(self(), "menuconf_gyym", "http://menu.example/api/about.html");
        SPUtils.put(self(), "menuconf_sgzs", "http://menu.example/api/accidentassistantservice.html");
        SPUtils.put(self(), "menuconf_bcall", "http://menu.example/api/bcallservice.html");
        SPUtils.put(self(), "menuconf_ecall", "http://menu.example/api/ecallservice.html");
        SPUtils.put(self(), "menuconf_jjzd", "http://menu.example//api/firstaidservice.html");
        SPUtils.put(self(), "menuconf_ijj", "http://menu.example/api/aid.html");
        SPUtils.put(self(), "menuconf_jjx", "http://menu.example//api/jjx/index.html");
        SPUtils.put(self(), "menuconf_fftk", "http://menu.example//api/jjx/service.html");
    }

    public void setMenuConfList(List<MenuConfBean> mMenuConfList) {
        // Overwrites only the codes that come with a non-empty URL; codes missing from the list
        // keep their current value, either the default or an earlier server value.
        if (mMenuConfList != null && mMenuConfList.size() > 0) {
            for (int i = 0; i < mMenuConfList.size(); i++) {
                String menuurl = mMenuConfList.get(i).getMenuurl();
                if (!TextUtils.isEmpty(menuurl))
                    SPUtils.put(self(), "menuconf_" + mMenuConfList.get(i).getCode(), menuurl);
            }
        }
    }

    public String getMenuConf(String mCode) {
        // An empty string means no URL has been stored for this code, neither a default nor a
        // server value.
        return SPUtils.getStringValue(self(), "menuconf_" + mCode, "");
    }

    public OrderBean getLastOrder() {
        return lastOrder;
    }

    public void setLastOrder(OrderBean mOrderBean) {
        lastOrder = mOrderBean;
    }

    public void getcurrentOrder(String mOrdertype, final OnNetDataCallback listener) {
        // The params are the current user id, the order type and the fixed status "1", bundled as
        // a String array that toServer unpacks by position.
        String[] params = new String[]{UserBean.getInstance().userid, mOrdertype, "1"};
        mGetCurrentOrder = new RequestAndResend(params) {
            @Override
            public void toServer(Object param) {
                String[] mParams = (String[]) param;
                // Page and page size are passed as 0, 0, unlike getOrderList, which passes the
                // caller's paging values.
                NetWorkManager.getInstance().queryOrderList(mParams[0], mParams[1], mParams[2], 0, 0, new RequestCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        mGetCurrentOrder.resetCount();
                        if (response instanceof String) {
                            OrderListBean orderList = ParserUtils.getOrderList((String) response);
                            if (orderList != null && orderList.getOrderBean() != null && orderList.getOrderBean().size() > 0) {
                                // The first order in the reply becomes lastOrder. An empty or
                                // unparsable reply clears lastOrder to null. A non-String response
                                // leaves lastOrder unchanged and does not call the listener.
                                lastOrder = orderList.getOrderBean().get(0);
                                if (listener != null)
                                    listener.onResult(orderList.getOrderBean().get(0));
                            } else {
                                lastOrder = null;
                                if (listener != null) {
                                    listener.onResult(null);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(ServerError error) {
                        // On failure the retry is queued and the listener gets null right away;
                        // lastOrder is not changed.
                        mGetCurrentOrder.resentToServer();
                        if (listener != null) {
                            listener.onResult(null);
                        }
                    }
                });
            }
        };
    }

    public void getOrderList(final int curPage, final int pageSize, final OnNetDataCallback listener) {
        mGetOrderList = new RequestAndResend(UserBean.getInstance().userid) {
            @Override
            public void toServer(Object param) {
                // The type and status filters are null here, so the query covers the user's orders
                // of every type, one page at a time.
                NetWorkManager.getInstance().queryOrderList((String) param, null, null, curPage, pageSize, new RequestCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        mGetOrderList.resetCount();
                        if (response instanceof String) {
                            OrderListBean orderList = ParserUtils.getOrderList((String) response);
                            // The listener receives the whole OrderListBean. It gets null when the
                            // list is empty, the reply does not parse, or the response is not a
                            // String.
                            if (orderList != null && orderList.getOrderBean() != null && orderList.getOrderBean().size() > 0) {
                                if (listener != null)
                                    listener.onResult(orderList);
                            } else {
                                if (listener != null)
                                    listener.onResult(null);
                            }
                        } else {
                            if (listener != null)
                                listener.onResult(null);
                        }
                    }

                    @Override
                    public void onFail(ServerError error) {
                        mGetOrderList.resentToServer();
                        if (listener != null) {
                            listener.onResult(null);
                        }
                    }
                });
            }
        };
    }

    /**
     * 查询呼救类型
     *
     * @param mSn
     */
    public void queryResouceType(String mSn) {
        // toServer fetches the rescue types for this serial number; saveResuceType persists them.
        mQueryResuceType = new RequestAndResend(mSn) {
            @Override
            public void toServer(Object param) {
                NetWorkManager.getInstance().queryResuceType((String) param, new RequestCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        mQueryResuceType.resetCount();
                        if (response instanceof String) {
                            ResuceTypeBean mResuceTypeBean = ParserUtils.getResuceType((String) response);
                            // Only a reply with retCode 0 is saved. Other codes are dropped
                            // without a retry, and the values already stored stay in place.
                            if (mResuceTypeBean != null && mResuceTypeBean.getBaseBean() != null && mResuceTypeBean.getBaseBean().getRetCode() == 0) {
                                saveResuceType(mResuceTypeBean);
                            }
                        }
                    }

                    @Override
                    public void onFail(ServerError error) {
                        // Only network failures are retried; nothing is reported to callers.
                        mQueryResuceType.resentToServer();
                    }
                });
            }
        };
    }

    /**
     * 查询人体运动模式
     *
     * @param mSn
     */
    public void queryAlertStatusList(String mSn) {
        mGetAlertList = new RequestAndResend(mSn) {
            @Override
            public void toServer(Object param) {
                NetWorkManager.getInstance().queryAlertStatusList((String) param, new RequestCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        mGetAlertList.resetCount();
                        if (response instanceof String) {
                            // mAlertListBean is replaced by whatever the parser returns, null
                            // included, so getAlertListBean can go back to null after a bad reply.
                            mAlertListBean = ParserUtils.getAlertList((String) response);
                            // The trigger index is stored per serial number as "triggerci_" + mSn,
                            // the key getCrashIndex reads.
                            if (mAlertListBean != null)
                                SPUtils.put(mApp, "triggerci_" + mSn, mAlertListBean.getTriggerci());
                        }
                    }

                    @Override
                    public void onFail(ServerError error) {
                        mGetAlertList.resentToServer();
                    }
                });
            }
        };
    }

    public int getCrashIndex(String mSn) {
        // Returns 0 when no alert list has been saved for this serial number.
        return SPUtils.getIntValue(mApp, "triggerci_" + mSn, 0);
    }

    public AlertListBean getAlertListBean() {
        return mAlertListBean;
    }


    /**
     * 查询呼救设备是否是在SIM通信
     */
    public void queryDeviceBind(String mSn, final OnNetDataCallback listener) {
        queryDeviceBindRequest = new RequestAndResend(mSn) {
            @Override
            public void toServer(Object param) {
                // The request sends the serial number as curSn along with this app's package name.
                HashMap<String, String> params = new HashMap<>();
                params.put("curSn", (String) param);
                params.put("appPackName", getPackageName());
                NetWorkManager.getInstance().getUserInfo(params, new RequestCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        queryDeviceBindRequest.resetCount();
                        if (response instanceof String) {
                            try {
                                UserDetailBean mGetUserInfoBean = ParserUtils.getUserDetail((String) response);
                                // The listener hears back only when retCode is 0. Other codes,
                                // parse errors and network failures never call it.
                                if (mGetUserInfoBean != null && mGetUserInfoBean.getBaseBean() != null && mGetUserInfoBean.getBaseBean().getRetCode() == 0) {
                                    // The user singleton is refreshed from the reply before the
                                    // listener runs, so the listener already sees the new binding
                                    // state through UserBean.
                                    UserBean.getInstance().init(mGetUserInfoBean);
                                    if (listener != null)
                                        listener.onResult(mGetUserInfoBean.getDeviceList());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFail(ServerError error) {
                        // Unlike the order queries, a failure here gives the listener no null
                        // result; only the retry is queued.
                        queryDeviceBindRequest.resentToServer();
                    }
                });
            }
        };
    }

    /**
     * 获取菜单的配置列表
     */
    public void queryMenuConfList() {
        // The empty-string parameter is not read by toServer, which calls queryList with no
        // arguments.
        queryMenuConfListRequest = new RequestAndResend("") {
            @Override
            public void toServer(Object param) {
                NetWorkManager.getInstance().queryList(new RequestCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        queryMenuConfListRequest.resetCount();
                        if (response instanceof String) {
                            MenuConfListBean mMenuConfListBean = ParserUtils.queryList((String) response);
                            if (mMenuConfListBean != null && mMenuConfListBean.getBaseBean() != null && mMenuConfListBean.getBaseBean().getRetCode() == 0) {
                                // Goes through setMenuConfList, so only entries with non-empty
                                // URLs replace the stored menu URLs.
                                self().setMenuConfList(mMenuConfListBean.getList());
                            }
                        }
                    }

                    @Override
                    public void onFail(ServerError error) {
                        queryMenuConfListRequest.resentToServer();
                    }
                });
            }
        };
    }


    public List<ResuceServiceBean> getCacheResuceServiceList() {
        return mResuceServiceBeanList;
    }

    public void getResuceService(final OnNetDataCallback listener) {
        // The parameter is taken when this object is built, so the device serial is the one bound
        // at that moment, not at retry time.
        mGetResuceService = new RequestAndResend(UserBean.getInstance().getBindDeviceSnNotBt()) {
            @Override
            public void toServer(Object param) {
                NetWorkManager.getInstance().queryUserResuceService((String) param, new RequestCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        mGetResuceService.resetCount();
                        ResuceServiceListBean mResuceServiceListBean = ParserUtils.getResuceServiceList((String) response);
                        if (mResuceServiceListBean != null && mResuceServiceListBean.getBaseBean() != null && mResuceServiceListBean.getBaseBean().getRetCode() == 0) {
                            if (listener != null) {
                                // The cached list is replaced only when a listener was passed;
                                // without one, a successful reply leaves the cache as it was.
                                mResuceServiceBeanList = mResuceServiceListBean.getList();
                                listener.onResult(mResuceServiceListBean.getList());
                            }
                        } else {
                            // A non-zero retCode or an unparsable reply gives the listener null
                            // and does not retry.
                            if (listener != null)
                                listener.onResult(null);
                        }
                    }

                    @Override
                    public void onFail(ServerError error) {
                        mGetResuceService.resentToServer();
                        if (listener != null) {
                            listener.onResult(null);
                        }
                    }
                });
            }
        };
    }


    public void clearCache(String mOldUserId) {
        // Turns off four home switches stored under the old user id. Because getCacheHomeSwitch
        // defaults to true, writing false differs from leaving the key unset.
        SPUtils.put(this, "home_lpzs_switch_" + mOldUserId, false);
        SPUtils.put(this, "home_sgzs_switch_" + mOldUserId, false);
        SPUtils.put(this, "home_bcall_switch_" + mOldUserId, false);
        SPUtils.put(this, "home_ecall_switch_" + mOldUserId, false);
    }

    public void setCacheHomeSwitch(String mSn, String mType, boolean mFlag) {
        // Example: type "bcall" and serial "S9" give key "home_bcall_switch_S9".
        SPUtils.put(this, "home_" + mType + "_switch_" + mSn, mFlag);
    }

    /**
     * 默认为true
     * @param mSn
     * @return
     */
    public boolean getCacheHomeSwitch(String mSn, String mType) {
        // A switch that was never written reads as true.
        return SPUtils.getBooleanValue(this, "home_" + mType + "_switch_" + mSn, true);
    }


    public static App self() {
        return mApp;
    }

    public void setAccidentTriggerType(String mAccidentTriggerType) {
        this.mAccidentTriggerType = mAccidentTriggerType;
    }

    public String getAccidentTriggerType() {
        return mAccidentTriggerType;
    }

    private void initLocation() {
        mLocationClient = new LocationClient(getApplicationContext());
        //声明LocationClient类
        LocationClientOption option = new LocationClientOption();
        // High-accuracy mode with GPS enabled, BD09LL coordinates and address lookup on, so fixes
        // carry the city and address used by MyLocationListener.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        int span = 10000;
        option.setOpenGps(true);
        // Requests a fix every 10000 ms, that is every 10 seconds, while the client runs.
        option.setScanSpan(span);
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(myListener); //注册监听函数
        // Starts continuous tracking; callers pass true to startLocation to get a single fix.
        startLocation(false);
    }

    public void startLocation(boolean isOnceStart) {
        synchronized (mLock) {
            // The flag is set even when the client is already running, so a one-shot request also
            // stops an ongoing continuous session after its next fix.
            isOneTimes = isOnceStart;
            // Starting only when not started avoids restarting a running client; a second call
            // just updates isOneTimes.
            if (!mLocationClient.isStarted())
                mLocationClient.start();
        }
    }

    public void stopLocation() {
        synchronized (mLock) {
            // Clears the one-shot flag so that a later startLocation with no argument change is
            // not cut short by a stale true.
            isOneTimes = false;
            if (mLocationClient.isStarted())
                mLocationClient.stop();
        }
    }

    public void regestMyLocationListenerHandler(Handler mylisener) {
        // Handlers are added without a duplicate check, so registering the same Handler twice
        // makes it receive each fix twice until it is removed once per registration.
        locationListenerHandler.add(mylisener);
    }

    public void unRegestMyLocationListenerHandler(Handler mylisener) {
        locationListenerHandler.remove(mylisener);
    }

    /**
     * Read in onReceiveLocation and written in startLocation and stopLocation, always under mLock.
     */
    boolean isOneTimes;

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only GPS, network and offline fixes are accepted; a null location or any other
            // result type is ignored, so failed fixes never overwrite the last good one.
            if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocation)) {
                synchronized (mLock) {
                    if (mLocationInfo == null)
                        mLocationInfo = new LocationInfo();
                    double mLongitude = location.getLongitude();
                    double mLatitude = location.getLatitude();
                    mLocationInfo.city = location.getCity();
                    mLocationInfo.addr = location.getAddrStr();
                    mLocationInfo.radius = location.getRadius();
                    mLocationInfo.lat = mLatitude;
                    mLocationInfo.lon = mLongitude;
                    mLocationInfo.locType = location.getLocType();
                    LogUtils.d(TAG, "mLocationInfo = " + mLocationInfo.toString());
                    for (Handler curListener : locationListenerHandler) {
                        // Every Handler receives the same LocationInfo object, so a Handler that
                        // keeps it sees its fields change when the next fix arrives.
                        curListener.obtainMessage(ACTION_LOCATION_CHANGE, mLocationInfo).sendToTarget();
                    }
                    LocationModel model = new LocationModel();
                    MGps mGps = new MGps();
                    // Converts the Baidu coordinates to GPS; index 0 is latitude and index 1 is
                    // longitude.
                    Double[] point = CoordinateConverterUtils.BaiDuToGps(mLatitude, mLongitude);
                    // Nothing is uploaded if the conversion returns null or an array of any other
                    // length, but the Handlers have already been notified at this point.
                    if (point != null && point.length == 2) {
                        mGps.lat = String.valueOf(point[0]);
                        mGps.lon = String.valueOf(point[1]);
                        model.gps = mGps;
                        DataUploader.getInstance(getApplicationContext()).upload(model);
                    }
                    // In one-shot mode the client stops after the first accepted fix; isOneTimes
                    // stays true until the next startLocation or stopLocation.
                    if (isOneTimes)
                        mLocationClient.stop();
                }
            }
        }
    }

    /**
     * Result codes for OnUnbindBtListener; this class reports only UNBIND_STATE_BT_DISCONNECT and
     * UNBIND_STATE_BT_MAC_DIFFERENT itself.
     */
    public static final int UNBIND_STATE_SUCCESS = 0;
    public static final int UNBIND_STATE_FAIL_MQTT = 1;
    public static final int UNBIND_STATE_FAIL_RESET = 2;
    public static final int UNBIND_STATE_BT_DISCONNECT = 3;
    public static final int UNBIND_STATE_BT_MAC_DIFFERENT = 4;
    /**
     * Holds the listener from the latest unbindDevice call; a new call replaces the previous
     * listener.
     */
    OnUnbindBtListener mUnbindListener;

    public OnUnbindBtListener getOnUnbindBtListener() {
        return mUnbindListener;
    }

    public void unbindDevice(String mac, OnUnbindBtListener listener) {
        // The listener is stored before any check. When the unbind packet is sent, no result is
        // reported here, so it stays readable through getOnUnbindBtListener.
        this.mUnbindListener = listener;
        if (HomeManagerImp.getInstance().isConnected()) {
            // The MAC passed in must match the bound device's Android or iOS MAC, ignoring case;
            // otherwise no packet is sent.
            if (UserBean.getInstance().getBindDeviceAndroidMac().equalsIgnoreCase(mac) || UserBean.getInstance().getBindDeviceIosMac().equalsIgnoreCase(mac)) {
                // Send the unbind command to the connected device
                BluetoothManager.getInstance().sendMessage(PacketManager.getInstance().mqttConnect((byte) 72, (byte) 9, "012345AB", Integer.MAX_VALUE, 12345678L));
            } else {
                // Reached when a device is connected but it is not the bound one.
                if (mUnbindListener != null)
                    mUnbindListener.onResult(UNBIND_STATE_BT_MAC_DIFFERENT);

            }
        } else {
            // Reached when no device is connected; no MAC comparison is done in that case.
            if (mUnbindListener != null)
                mUnbindListener.onResult(UNBIND_STATE_BT_DISCONNECT);
        }
    }

    /**
     * Shared holder for one DigitalDialogInput; this class only stores it for other code to get
     * and set.
     */
    public DigitalDialogInput getDigitalDialogInput() {
        return digitalDialogInput;
    }

    public void setDigitalDialogInput(DigitalDialogInput digitalDialogInput) {
        this.digitalDialogInput = digitalDialogInput;
    }

    /**
     * Null until setBtSettingBeanList is called; the list reference is stored as given.
     */
    public List<BtSettingBean> getBtSettingBeanList() {
        return btSettingBeanList;
    }

    public void setBtSettingBeanList(List<BtSettingBean> btSettingBeanList) {
        this.btSettingBeanList = btSettingBeanList;
    }
}
