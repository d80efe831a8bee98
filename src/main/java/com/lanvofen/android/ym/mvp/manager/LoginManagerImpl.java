/*
 * Login model that starts password, auto and third-party logins through the shared HoinIOT client
 * and learns the outcome from broadcasts. The constructor registers a receiver on the given
 * activity, and onDestroy must be called to unregister it. The credentials from the last login
 * call are kept in fields so that a later login-success broadcast can encrypt and store them. The
 * listener is replaced by each login call, and broadcasts report to whichever listener was set
 * last.
 */
package com.lanvofen.android.ym.mvp.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.lanvofen.android.ym.entity.UserBean;
import com.lanvofen.android.ym.mvp.parsenter.OnLoginFinishedListener;
import com.lanvofen.android.ym.utils.DesUtil;
import com.lanvofen.android.ym.utils.Global;
import com.lanvofen.android.ym.utils.SPUtils;
import com.lanvofen.android.quavator.App;
import com.lanvofen.commcenter.iot.HoinIOT;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LoginManagerImpl implements LoginManager {

    /**
     * Set by every public login method; broadcasts that arrive later go to this most recent
     * listener.
     */
    private OnLoginFinishedListener listener;
    private Activity activity;
    /**
     * Kept only so the asynchronous LOGIN_SUCC broadcast can persist the account and password that
     * started it.
     */
    private String mAccount;
    private String mPwd;
    /**
     * Registration happens at construction, so each instance must be paired with onDestroy on the
     * same activity.
     */
    public LoginManagerImpl(Activity activity)
    {
        super();
        this.activity=activity;
        registerReceivers();
    }

    @Override
    public void login(String userName, String password, OnLoginFinishedListener listener) {
        this.mAccount=userName;
        this.mPwd=password;
        this.listener=listener;

        if(TextUtils.isEmpty(userName)){
            listener.onUserNameError(Global.LoginToast.USERNAME_EMPTY);
        }else if(userName.length()<=6){
            listener.onUserNameError(Global.LoginToast.USERNAME_FORMAT_ERROR);
        }else if(password.length()<6){
            listener.onPasswordError(Global.LoginToast.PASSWORD_FORMAT_ERROR);
        }else{
            // No result comes back here; success or failure arrives later as a HoinIOT broadcast.
            App.mHoinIOT.loginByUid(userName, password);
        }
    }

    public void onDestroy(){
        activity.unregisterReceiver(mReceiver);
    }
    private void registerReceivers() {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(HoinIOT.ACTION_ACCESS);
        mIntentFilter.addAction(HoinIOT.ACTION_LOGIN_SUCC);
        mIntentFilter.addAction(HoinIOT.ACTION_LOGIN_FAIL);
        mIntentFilter.addAction("ferace_action_user_info_change");
        activity.registerReceiver(mReceiver, mIntentFilter);
    }
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The final listener success comes from the user-info-change broadcast, not
            // LOGIN_SUCC, which only persists credentials.
            if (action.equals(HoinIOT.ACTION_ACCESS)) {
                // nothing to do
            } else if (action.equals(HoinIOT.ACTION_LOGIN_SUCC)) {
                // store the encrypted credentials
                String account = DesUtil.encrypt(mAccount, DesUtil.DES_KEY);
                String pwd = DesUtil.encrypt(mPwd, DesUtil.DES_KEY);
                // Credentials are stored only when both encryptions produced text, so a half-saved
                // pair is never written.
                if (!TextUtils.isEmpty(account)
                        && !TextUtils.isEmpty(pwd)) {
                    SPUtils.setStringValue(
                            context.getApplicationContext(),
                            "account", account);
                    SPUtils.setStringValue(
                            context.getApplicationContext(), "pwd",
                            pwd);
                }
            } else if (action.equals(HoinIOT.ACTION_LOGIN_FAIL)) {
                // The failure text comes from the broadcast's "message" extra and may be null if
                // the sender omitted it.
                String msg = intent.getStringExtra("message");
                if (listener!=null)
                listener.onFail(msg);
            }else if (action.equals("ferace_action_user_info_change"))
            {
                if (listener!=null)
                    listener.onSuccess();
            }

        }
    };

    @Override
    public void autoLogin(OnLoginFinishedListener listener) {
        this.listener=listener;
        // Short-circuits only when the client is connected and a user id is already loaded;
        // otherwise it falls through to a broadcast-driven auto-login.
        if (App.mHoinIOT.isConnect() && !TextUtils.isEmpty(UserBean.getInstance().userid)) {
            // FeraceService logged in at the start and the user info is here already
            listener.onSuccess();
            return;
        }
        App.mHoinIOT.autoLogin();
    }


    @Override
    public void thirdPartyLogin(String name, OnLoginFinishedListener listener) {
        this.listener=listener;
        // An empty name does nothing and never calls the listener.
        if(!TextUtils.isEmpty(name)){
            Log.e("LoginManagerImpl","----第三方登录-"+name);
            Platform platform = ShareSDK.getPlatform(activity, name);
            // Clearing an existing authorization forces a fresh sign-in instead of reusing a
            // cached one.
            if (platform.isValid()) {
                // 清除资料
                platform.removeAccount();
            }
            platform.setPlatformActionListener(new PlatformActionListener() {

                @Override
                public void onError(Platform platform, int action,
                                    Throwable t) {
                    // Errors and cancellations are only logged, so the listener hears nothing in
                    // these cases.
                    Log.e("LoginManagerImpl","-----onError");
                }

                @Override
                public void onComplete(Platform platform,
                                       int action, HashMap<String, Object> hashMap) {
                    // The oauthName tag comes from the platform name: QQ.NAME gives "QQ"; a name
                    // matching none of the three leaves it out entirely.
                    HashMap<String, String> dataMap = new HashMap<String, String>();
                    if (QQ.NAME.equals(name)) {
                        dataMap.put("oauthName", "QQ");
                    } else if (Wechat.NAME.equals(name)) {
                        dataMap.put("oauthName", "WECHAT");
                    } else if (SinaWeibo.NAME.equals(name)) {
                        dataMap.put("oauthName", "WEIBO");
                    }

                    Iterator<Map.Entry<String, Object>> iterator = hashMap
                            .entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, Object> next = iterator
                                .next();
                        // Every value is flattened with String.valueOf, so a null value becomes
                        // the string "null" and nested objects become their toString text.
                        String value = String.valueOf(next.getValue());
                        dataMap.put(next.getKey(), value);
                    }
                    // As with password login, the outcome reaches the listener through the
                    // registered broadcasts.
                    App.mHoinIOT.loginByThirdParty(dataMap);
                    SPUtils.setBooleanValue(activity,
                            "_is_pwd_login", true);

                }

                @Override
                public void onCancel(Platform platform, int action) {
                    Log.e("LoginManagerImpl","-----onCancel");
                }
            });
            platform.SSOSetting(true);
            // Requesting the user's own profile (null target) starts authorization and leads to
            // onComplete with the profile map.
            platform.showUser(null);
        }
    }
}
