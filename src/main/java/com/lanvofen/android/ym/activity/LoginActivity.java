/*
 * Login screen that collects an account and password and hands them to LoginParsenterImpl, which
 * calls back through the LoginView methods below to show progress, report input errors or open the
 * next screen. Stored credentials are decrypted and prefilled when the screen is built, and the
 * "autoLogin" intent extra lets the presenter log in at once. The register and forgot-password
 * screens share request code 1, and a password they return triggers validation straight away. Text
 * watchers show or hide each field's clear icon.
 */
package com.lanvofen.android.ym.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.entity.ResuceTypeBean;
import com.lanvofen.android.ym.mvp.parsenter.LoginParsenterImpl;
import com.lanvofen.android.ym.mvp.view.LoginView;
import com.lanvofen.android.ym.network.NetWorkManager;
import com.lanvofen.android.ym.network.RequestAndResend;
import com.lanvofen.android.ym.utils.AlertListBean;
import com.lanvofen.android.ym.utils.DesUtil;
import com.lanvofen.android.ym.utils.DialogUtil;
import com.lanvofen.android.ym.utils.Global;
import com.lanvofen.android.ym.utils.ParserUtils;
import com.lanvofen.android.ym.utils.SPUtils;
import com.lanvofen.android.ym.utils.ToastUtils;
import com.lanvofen.android.quavator.BaseActivity;
import com.lanvofen.tool.XLog;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements LoginView, View.OnClickListener {

    private static final String TAG = LoginActivity.class.getSimpleName();

    private EditText etAccount, etPassword;
    private ImageView btn_account_del, btn_pwd_del;
    private Button btnLogin;
    private String mAccount;
    private String mPwd;
    LoginParsenterImpl mLoginParsenter;
    /**
     * Assigned in test case 1. The callbacks inside read it later to reset or repeat the send, so
     * they depend on this field still holding that same object.
     */
    RequestAndResend request;
    /**
     * Shared callback for most of the sample requests in test; it only logs the success object or
     * error under the "httptext" tag.
     */
    RequestCallback listener = new RequestCallback() {
        @Override
        public void onSuccess(Object object) {
            Log.e("httptext",object.toString());
        }

        @Override
        public void onFail(ServerError error) {
            Log.e("httptext",error.toString());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The presenter must exist before initView, because initView may call validateAutoLogin.
        mLoginParsenter = new LoginParsenterImpl(this, this);
        initView();

    }

    /**
     * Dispatches every click registered in initView by view id; unknown ids fall through and do
     * nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_account_del:
                etAccount.setText("");
                break;
            case R.id.btn_pwd_del:
                etPassword.setText("");
                break;
            case R.id.login_btn:
                // The raw, untrimmed field text is stored and passed on. The presenter reports
                // problems through setUserNameError or setPasswordError, and success through one
                // of the navigate methods.
                mAccount = etAccount.getText().toString();
                mPwd = etPassword.getText().toString();
                mLoginParsenter.validateCredentials(mAccount, mPwd);
                break;
            case R.id.forget_tv: {
                // Both this branch and the register branch use request code 1, the only code
                // onActivityResult handles.
                Intent intent = new Intent(mContext, RegisterOrForgetActivity.class);
                //1-忘记密码  2-注册
                intent.putExtra(RegisterOrForgetActivity.KEY, RegisterOrForgetActivity.FLAG_FORGET_PWD);
                startActivityForResult(intent,1);
                break;
            }
            case R.id.regist_tv: {
                Intent intent = new Intent(mContext, RegisterOrForgetActivity.class);
                intent.putExtra(RegisterOrForgetActivity.KEY, RegisterOrForgetActivity.FLAG_REGISTER_PWD);
                startActivityForResult(intent,1);
                break;
            }
            // The three third-party buttons differ only in the platform name constant passed to
            // the presenter.
            case R.id.login_qq_iv:
                mLoginParsenter.validateThirdPartyLogin(QQ.NAME);
                break;
            case R.id.login_wx_iv:
                mLoginParsenter.validateThirdPartyLogin(Wechat.NAME);
                break;
            case R.id.login_sina_iv:
                mLoginParsenter.validateThirdPartyLogin(SinaWeibo.NAME);
                break;
        }
    }

    /**
     * Sends sample requests to NetWorkManager endpoints using a fixed user id and serial. Cases 1
     * to 9 and 11 to 14 each make one call; any other value does nothing.
     */
    private void test(int i) {
        String userid = "20819";
        String sn = "1010023805030002024";
        switch (i) {
            case 1:
                {
                    List<String> list = new ArrayList<>();
                    list.add(userid);
                    list.add("01:02:03:04");
                    list.add("我测试的蓝牙BT");
                    list.add("123456789");
                    // Case 1 builds a RequestAndResend around a four-element list. Its toServer
                    // unpacks the list in the same order it was filled, so positions 0 to 3 must
                    // line up with the bindDevice parameters.
                    request = new RequestAndResend(list) {
                        @Override
                        public void toServer(Object object) {
                            List<String> list = (List<String>) object;
                            NetWorkManager.getInstance().bindDevice(list.get(0), list.get(1), list.get(2), list.get(3),
                                    new RequestCallback() {
                                        @Override
                                        public void onSuccess(Object object) {
                                            if (object instanceof String) {
                                                // Any String reply resets the repeat counter before
                                                // parsing, even when the retCode then marks a
                                                // failure.
                                                request.resetCount();
                                                try {
                                                    JSONObject jo = new JSONObject((String) object);
                                                    String retCode = jo.optString("retCode");
                                                    // Only a retCode of exactly "0" counts as success. A
                                                    // missing key gives "" from optString, so it is
                                                    // logged like any other failure.
                                                    if (!"0".equals(retCode)) {
                                                        String message = jo.optString("message");
                                                        XLog.e("HomeManager", message);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFail(ServerError error) {
                                            // A failed request asks the wrapper to send the same
                                            // list again.
                                            request.resentToServer();
                                        }
                                    });
                        }
                    };
                }
                break;
            case 2:
                NetWorkManager.getInstance().saveConnectRecord(userid, sn, "2017-04-27 09:20:20", "2017-04-27 10:05:20", listener);
                break;
            case 3: {
                // Batch saving takes the records as one JSON array string; here it holds a single
                // record.
                String str = "[{\"begintime\":\"2017-04-26 11:11:11\",\"endtime\":\"2017-04-26 14:14:14\",\"sn\":\"234232323\",\"type\":1,\"userid\":111}]";
                NetWorkManager.getInstance().batchSaveConnectRecord(str, listener);
            }
            break;
            case 4:
                NetWorkManager.getInstance().queryDeviceCategory("HEALTHLINK", listener);
                break;
            case 5:
                NetWorkManager.getInstance().queryResuceType(sn, new RequestCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        if (object instanceof String) {
                            ResuceTypeBean bean = ParserUtils.getResuceType((String) object);
                            // The null checks cover both a parse that returns nothing and a reply
                            // without a base bean, and retCode 0 is the only accepted value. The
                            // success branch is empty.
                            if (bean != null && bean.getBaseBean() != null && bean.getBaseBean().getRetCode() == 0) {
                                //获取到救援类型
                            }
                        }
                    }

                    @Override
                    public void onFail(ServerError error) {

                    }
                });

                break;
            case 6:
                NetWorkManager.getInstance().sendResuce(userid, sn, "0", "123", "0", "0", "la", "2017-04-27 10:05:20", "05", listener);
                break;
            case 7:
                NetWorkManager.getInstance().queryOrderList(userid, null, null, 0, 0, listener);
                break;
            case 8:
                NetWorkManager.getInstance().queryUserCarByUserId(userid, listener);
                break;
            case 9:
                NetWorkManager.getInstance().queryUserResuceService(sn, listener);
                break;
            case 11:
                NetWorkManager.getInstance().queryCompanyActivity("com.android.mltcode.ferace", listener);
                break;
            case 12:
                NetWorkManager.getInstance().getMarketActivity("com.android.mltcode.ferace", listener);
                break;
            case 13:
                NetWorkManager.getInstance().queryList(listener);
                break;
            case 14:
                // The query passes an empty string as its first argument, and a parsed
                // AlertListBean is only printed.
                NetWorkManager.getInstance().queryAlertStatusList("", new RequestCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        if(object instanceof String){
                            AlertListBean bean = ParserUtils.getAlertList((String)object);
                            System.out.println(bean);
                        }
                    }

                    @Override
                    public void onFail(ServerError error) {

                    }
                });
                break;
        }
    }


    /**
     * Handles only request code 1 with RESULT_OK and a non-null intent. The "account" and
     * "password" extras are copied into both the fields and the member copies. Validation starts
     * only when a password came back, so a result carrying just an account only fills the account
     * field.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1 && resultCode == RESULT_OK && data != null){
            mAccount = data.getStringExtra("account");
            mPwd = data.getStringExtra("password");
            etAccount.setText(mAccount);
            etPassword.setText(mPwd);
            if(!TextUtils.isEmpty(mPwd)){
                mLoginParsenter.validateCredentials(mAccount, mPwd);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter release what it holds once the view is gone.
        mLoginParsenter.onDestroy();
    }

    @Override
    public void initView() {
        btn_account_del = (ImageView) findViewById(R.id.btn_account_del);
        btn_pwd_del = (ImageView) findViewById(R.id.btn_pwd_del);

        btn_account_del.setOnClickListener(this);
        btn_pwd_del.setOnClickListener(this);

        etAccount = (EditText) findViewById(R.id.account_et);
        etPassword = (EditText) findViewById(R.id.password_et);

        btnLogin = (Button) findViewById(R.id.login_btn);
        btnLogin.setOnClickListener(this);

        findViewById(R.id.regist_tv).setOnClickListener(this);
        findViewById(R.id.forget_tv).setOnClickListener(this);
        findViewById(R.id.login_qq_iv).setOnClickListener(this);
        findViewById(R.id.login_wx_iv).setOnClickListener(this);
        findViewById(R.id.login_sina_iv).setOnClickListener(this);

        // Defaults to false, so only callers that set this extra trigger an automatic login.
        boolean isAuto = getIntent().getBooleanExtra("autoLogin", false);

        String account = SPUtils.getStringValue(mContext, "account");
        String pwd = SPUtils.getStringValue(mContext, "pwd");
        // Both stored values are decrypted before any field is filled. If either decryption
        // throws, the catch skips filling the fields and the auto-login as well, because both sit
        // inside this try block.
        try {
            account = DesUtil.decrypt(account, DesUtil.DES_KEY);
            pwd = DesUtil.decrypt(pwd, DesUtil.DES_KEY);
            etAccount.setText(account);
            etPassword.setText(pwd);
            if (isAuto) {
                mLoginParsenter.validateAutoLogin();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The watchers are added after the prefill above, so that text does not change either
        // clear icon; they react only to later edits. INVISIBLE keeps the icon's space in the
        // layout.
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    btn_pwd_del.setVisibility(View.INVISIBLE);
                } else {
                    btn_pwd_del.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same rule for the account field: the clear icon shows only while the field has text.
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    btn_account_del.setVisibility(View.INVISIBLE);
                } else {
                    btn_account_del.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Each time a login starts, the "_is_pwd_login" preference is also set to false before the
     * request goes out.
     */
    @Override
    public void showProgress() {
        DialogUtil.showProgress(this, R.string.loging);
        SPUtils.setBooleanValue(mContext, "_is_pwd_login", false);
    }

    @Override
    public void hideProgress() {
        DialogUtil.closeProgress();
    }

    @Override
    public void navigateToHome() {
        Intent intent = new Intent(mContext, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * empty_phone_number is the default, so USERNAME_EMPTY and any value other than
     * USERNAME_FORMAT_ERROR both show it.
     */
    @Override
    public void setUserNameError(Global.LoginToast mLoginToast) {
        int stringId = R.string.empty_phone_number;
        if (mLoginToast == Global.LoginToast.USERNAME_EMPTY) {
            stringId = R.string.empty_phone_number;
        } else if (mLoginToast == Global.LoginToast.USERNAME_FORMAT_ERROR) {
            stringId = R.string.input_phone_correct;
        }
        ToastUtils.showShort(mContext, stringId);
    }

    /**
     * Any value other than PASSWORD_EMPTY is reported as a password-length error.
     */
    @Override
    public void setPasswordError(Global.LoginToast mLoginToast) {
        if (mLoginToast == Global.LoginToast.PASSWORD_EMPTY) {
            ToastUtils.showShort(mContext, R.string.input_pwd_hint);
        } else {
            ToastUtils.showShort(mContext, R.string.pwd_length_err);
        }

    }

    @Override
    public void setFailMessageShow(String message) {
        ToastUtils.showShort(mContext, message);
    }

    @Override
    public void navigateToBind() {
        // Each navigate method finishes this screen after starting the next one, so Back does not
        // return to the login form.
        Intent intent = new Intent(mContext, BindDeviceActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void navigateToCar() {
        Intent intent = new Intent(mContext, MyCarActivity.class);
        // MyCarActivity receives toMyCarActivityFlag 1 to mark that it was opened from login.
        intent.putExtra("toMyCarActivityFlag", 1);
        startActivity(intent);
        finish();
    }
}
