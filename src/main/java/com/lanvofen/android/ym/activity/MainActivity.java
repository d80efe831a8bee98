/*
 * Main screen that hosts three tab fragments and switches between them when MainTabView reports a
 * tab change. onCreate creates the fragments, selects the home tab, offers to open settings when
 * notifications are off, runs a server-driven phone-model check and asks for any missing runtime
 * permissions. The Back key shows an exit confirmation that broadcasts the logout action.
 * Permission and activity results for AppUpdater.REQUEST_CODE are forwarded to AppUpdater.
 */
package com.lanvofen.android.ym.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.entity.ServerBaseBean;
import com.lanvofen.android.ym.fragment.HomeFragment;
import com.lanvofen.android.ym.fragment.MineFragment;
import com.lanvofen.android.ym.fragment.MomentsFragment;
import com.lanvofen.android.ym.network.NetWorkManager;
import com.lanvofen.android.ym.update.AppUpdater;
import com.lanvofen.android.ym.utils.DialogUtil;
import com.lanvofen.android.ym.utils.Global;
import com.lanvofen.android.ym.utils.NotificationsUtils;
import com.lanvofen.android.ym.utils.ParserUtils;
import com.lanvofen.android.ym.utils.SPUtils;
import com.lanvofen.android.ym.view.MainTabView;
import com.lanvofen.android.quavator.App;
import com.lanvofen.android.quavator.BaseFragmentActivity;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity implements MainTabView.OnTabChangeListener {
    /**
     * Preference flag that defaults to true. It is cleared only when the user accepts the
     * phone-model dialog, so the check repeats on every onCreate until then.
     */
    private final String KEY_CHECK_PHONE_MODEL = "key_check_phone_model";
    /**
     * The fragments are static, so all instances of this activity share them. onDestroy nulls them
     * so a new instance builds fresh ones.
     */
    private static HomeFragment mHomeFragment;
    public static MomentsFragment mMomentsFragment;
    private static MineFragment mMineFragment;

    /**
     * Each getter creates its fragment only when the static field is null and otherwise returns
     * the existing one.
     */
    private HomeFragment getHomeFragment() {
        if (mHomeFragment == null) {
            mHomeFragment = new HomeFragment();
        }
        return mHomeFragment;
    }

    private MomentsFragment getMomentsFragment() {
        if (mMomentsFragment == null) {
            mMomentsFragment = new MomentsFragment();
        }
        return mMomentsFragment;
    }

    private MineFragment getMineFragment() {
        if (mMineFragment == null) {
            mMineFragment = new MineFragment();
        }
        return mMineFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The getters are called only for their side effect of filling the static fields.
        // onTabChange reads the fields directly, so they must be set before any tab change
        // arrives.
        getHomeFragment();
        getMomentsFragment();
        getMineFragment();
        tabView = (MainTabView) findViewById(R.id.main_bottom_layout);
        tabView.setOnTabChangeListener(this);
        tabView.selectCurTab(MainTabView.MainTabType.HOME);
        boolean isOpen = NotificationsUtils.isNotificationEnabled(getApplicationContext());
        if (!isOpen) {
            // Positive opens the general system settings screen rather than a
            // notification-specific page; negative only dismisses the dialog.
            DialogUtil.showMsgDialog(this, getString(R.string.notice_open_title), getString(R.string.notice_open_msg), getString(R.string.notice_open_submit), getString(R.string.notice_open_close), new DialogUtil.DialogClickListener() {
                @Override
                public void onPositiveClick(android.app.Dialog dialog) {
                    dialog.dismiss();
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                }

                @Override
                public void onNegativeClick(android.app.Dialog dialog) {
                    dialog.dismiss();
                }
            });
        }
        checkPhoneModel();
        initPermission();
    }

    /**
     * Runs only while KEY_CHECK_PHONE_MODEL is true. A dialog appears only for a String reply with
     * retCode 0 and non-empty data whose "backrun" equals 1; a missing backrun defaults to 2 and
     * shows nothing. Failures and malformed JSON are ignored.
     */
    private void checkPhoneModel() {
        boolean isChecked = SPUtils.getBooleanValue(getApplicationContext(), KEY_CHECK_PHONE_MODEL, true);
        if (isChecked) {
            NetWorkManager.getInstance().checkPhoneModel(new RequestCallback() {
                @Override
                public void onSuccess(Object object) {
                    if (object != null && object instanceof String) {
                        ServerBaseBean bean = ParserUtils.getServerBaseBean((String) object);
                        if (bean != null && bean.getRetCode() == 0 && !TextUtils.isEmpty(bean.getData())) {
                            try {
                                JSONObject job = new JSONObject(bean.getData());
                                int backrun = job.optInt("backrun", 2);
                                if (backrun == 1) {
                                    String titleTipMssg = job.optString("titletipmsg");
                                    String tipmsg = job.optString("tipmsg");
                                    String activity = job.optString("activity");
                                    showDialog(titleTipMssg, tipmsg, activity);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFail(ServerError error) {

                }

                // Positive-click targets by case: an empty activity opens settings. A value with
                // "/" is split into package and class suffix, so "com.a/.B" becomes package
                // "com.a" with class "com.a.B". Any other value is used as an intent action. A
                // failed start falls back to settings; for example, "com.a/" splits to one
                // element, arr[1] throws, and settings opens.
                private void showDialog(String title, String message, final String activity) {
                    DialogUtil.showMsgDialog(MainActivity.this, title, message, getString(R.string.notice_open_submit), getString(R.string.notice_open_close), new DialogUtil.DialogClickListener() {
                        @Override
                        public void onPositiveClick(android.app.Dialog dialog) {
                            dialog.dismiss();
                            if (TextUtils.isEmpty(activity)) {
                                startActivity(new Intent(Settings.ACTION_SETTINGS));
                            } else {
                                if (activity.contains("/")) {
                                    String[] arr = activity.split("/");
                                    try {
                                        startActivity(new Intent().setComponent(new ComponentName(arr[0], String.format("%s%s", arr[0], arr[1]))));
                                    } catch (Exception e) {
                                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                                    }
                                } else {
                                    try {
                                        startActivity(new Intent(activity));
                                    } catch (Exception e) {
                                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                                    }
                                }
                            }
                            // The check is switched off after the positive choice whatever was
                            // started. Dismissing with the negative button keeps it on.
                            SPUtils.setBooleanValue(getApplicationContext(), KEY_CHECK_PHONE_MODEL, false);
                        }

                        @Override
                        public void onNegativeClick(android.app.Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHomeFragment = null;
        mMineFragment = null;
        mMomentsFragment = null;
        // Also stops location updates on the App instance when this activity is destroyed.
        App.self().stopLocation();
    }


    @Override
    public void onTabChange(MainTabView.MainTabType type) {
        switch (type) {
            case MOMENTS: {
                // The moments tab switches only when Global.checkDeviceConnected returns true.
                // Otherwise the current content stays on screen.
                if (Global.checkDeviceConnected(this, DeviceManagementActivity.FromAction.FOUND)) {
                    switchContent(mContent, mMomentsFragment);
                }
            }
            break;
            case HOME: {
                switchContent(mContent, mHomeFragment);
            }
            break;
            case MINE: {
                // Choosing the mine tab also refreshes the connected Bluetooth device name shown
                // in that fragment.
                switchContent(mContent, mMineFragment);
                updateBTConnectStatus();
            }
            break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogUtil.showMsgDialog(MainActivity.this, getResources().getString(R.string.exit_app), getResources().getString(R.string.is_exit_app), getResources().getString(R.string.yes), getResources().getString(R.string.no), new DialogUtil.DialogClickListener() {
                @Override
                public void onPositiveClick(Dialog dialog) {
                    // Exit is requested by broadcasting HomeFragment.ACTION_LOGINOUT with
                    // isforwardLogin false, and the receivers of that action carry out the exit.
                    Intent intent = new Intent(HomeFragment.ACTION_LOGINOUT);
                    intent.putExtra("isforwardLogin", false);
                    sendBroadcast(intent);
                }

                @Override
                public void onNegativeClick(Dialog dialog) {
                    dialog.dismiss();
                }
            });
            // The dialog decides; BACK must not also close the screen behind it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The null check covers calls made after onDestroy has cleared the static fragment.
     */
    public void updateBTConnectStatus() {
        if (mMineFragment != null) {
            mMineFragment.refreshConnectedBTDeviceName();
        }
    }


    /**
     * Only permissions not yet granted are requested, in one batch with request code 123. When all
     * are granted, no request is made.
     */
    private void initPermission() {
        String permissions[] = {
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.REQUEST_INSTALL_PACKAGES
        };
        ArrayList<String> toApplyList = new ArrayList<String>();

        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                toApplyList.add(perm);
                //进入到这里代表没有权限.

            }
        }
        // The array is sized to the list, so toArray fills it in place.
        String tmpList[] = new String[toApplyList.size()];
        if (!toApplyList.isEmpty()) {
            ActivityCompat.requestPermissions(MainActivity.this, toApplyList.toArray(tmpList), 123);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only AppUpdater.REQUEST_CODE is forwarded. Results for the 123 startup request reach
        // only the superclass.
        if (requestCode == AppUpdater.REQUEST_CODE) {
            AppUpdater.getAppUpdater().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded under the same single request code as the permission
        // results.
        if (requestCode == AppUpdater.REQUEST_CODE) {
            AppUpdater.getAppUpdater().onActivityResult(requestCode, resultCode, data);
        }
    }
}
