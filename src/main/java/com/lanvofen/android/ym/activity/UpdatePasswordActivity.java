/*
 * Lets a user set, reset or change an account password on one screen whose labels and behaviour
 * depend on an integer mode read from the launching Intent. onCreate reads the mode, account and
 * code extras, binds the views, then picks the title, the field labels and whether the
 * old-password row shows. Confirm checks both new-password fields and sends either a registration
 * request (register mode) or a password-update request (change and forget modes). On a zero return
 * code it hands the account and new password back with RESULT_OK and finishes. In first-login
 * mode, leaving through the title bar or back key shows a notice and logs out.
 */
package com.lanvofen.android.ym.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.entity.ServerBaseBean;
import com.lanvofen.android.ym.entity.UserBean;
import com.lanvofen.android.ym.network.NetWorkManager;
import com.lanvofen.android.ym.utils.DesUtil;
import com.lanvofen.android.ym.utils.ParserUtils;
import com.lanvofen.android.ym.utils.RulesUtil;
import com.lanvofen.android.ym.utils.SPUtils;
import com.lanvofen.android.ym.utils.ToastUtils;
import com.lanvofen.android.quavator.App;
import com.lanvofen.android.quavator.BaseActivity;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.HashMap;

import org.json.JSONObject;

public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key holding one of the four FLAG_ modes below; a missing extra makes initVar
     * fall back to FLAG_UPDATE_PWD.
     */
    public static final String FLAG_NAME = "registPwdOrUpdatePwd";
    public static final int FLAG_REGISTER_PWD = 1; // 注册
    public static final int FLAG_UPDATE_PWD = 2; // 普通登陆修改
    public static final int FLAG_FORGET_PWD = 3; // 忘记密码
    public static final int FLAG_SETPASS_PWD = 4; // 初次登录

    private LinearLayout oldPwdLayout;
    private TextView tvFirstPwd;
    private TextView tvSecondPwd;
    private EditText etOldPwd;
    private EditText etFirstPwd;
    private EditText etSecondPwd;
    private Button btnConfirm;
    /**
     * Current mode, set once in initVar and read by onCreate, onClick, updatePassword and
     * onBackPressed.
     */
    private int mCurFlag;
    /**
     * Account passed in by the caller; sent as the phone number on registration and as the user id
     * in forget mode, and returned in the result Intent.
     */
    private String mAccount;
    /**
     * Verification code from the "code" extra; only the registration request sends it.
     */
    private String verCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        // initVar must run before the mode branches below, and initView before any label or
        // visibility is set, or the view fields would still be null.
        initVar(getIntent());
        initView();
        // Register and forget modes hide the old-password row and use plain password labels;
        // first-login and change modes show it and use new-password labels.
        if (mCurFlag == FLAG_REGISTER_PWD) {
            initTitleBar(R.string.settings_pwd);
            tvFirstPwd.setText(R.string.empty_pwd);
            tvSecondPwd.setText(R.string.confirm_pwd);
            oldPwdLayout.setVisibility(View.GONE);
        } else if (mCurFlag == FLAG_FORGET_PWD) {
            initTitleBar(R.string.reset_pwd);
            tvFirstPwd.setText(R.string.empty_pwd);
            tvSecondPwd.setText(R.string.confirm_pwd);
            oldPwdLayout.setVisibility(View.GONE);
        } else if(mCurFlag == FLAG_SETPASS_PWD){
            // In first-login mode the title bar gets its own click handler, which shows a notice
            // and logs the user out.
            initTitleBar(R.string.settings_pwd, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.show(mContext, R.string.bindings_not_fulfil, 3);
                    logout();
                }
            });
            tvFirstPwd.setText(R.string.empty_new_pwd);
            tvSecondPwd.setText(R.string.confirm_new_pwd);
            oldPwdLayout.setVisibility(View.VISIBLE);
        } else {
            initTitleBar(R.string.update_pwd);
            tvFirstPwd.setText(R.string.empty_new_pwd);
            tvSecondPwd.setText(R.string.confirm_new_pwd);
            oldPwdLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initVar(Intent intent) {
        mCurFlag = intent.getIntExtra(FLAG_NAME, FLAG_UPDATE_PWD);
        mAccount = intent.getStringExtra("account");
        verCode = getIntent().getStringExtra("code");
    }

    private void initView() {
        oldPwdLayout = (LinearLayout) findViewById(R.id.old_pwd_layout);
        tvFirstPwd = (TextView) findViewById(R.id.first_pwd_tv);
        tvSecondPwd = (TextView) findViewById(R.id.second_pwd_tv);
        etOldPwd = (EditText) findViewById(R.id.old_pwd_et);
        etFirstPwd = (EditText) findViewById(R.id.first_pwd_et);
        etSecondPwd = (EditText) findViewById(R.id.second_pwd_et);
        btnConfirm = (Button) findViewById(R.id.confirm_btn);
        btnConfirm.setOnClickListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Confirm dispatches by mode: register creates the account, first-login ignores the click,
        // every other mode goes through updatePassword; cancel closes the screen without setting a
        // result.
        switch (v.getId()) {
            case R.id.confirm_btn:
                if (mCurFlag == FLAG_REGISTER_PWD) {
                    setPassword();
                } else if(mCurFlag == FLAG_SETPASS_PWD ){
                    // 初次登录时确认按钮不做处理
                } else {
                    updatePassword();
                }
                break;
            case R.id.cancel_btn:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Validates the two entries, then registers the account with the caller's phone number and
     * verification code. Checks stop at the first failure, each with its own toast: first field
     * empty, first field rejected by RulesUtil.checkedPassword, second empty, second rejected,
     * then the two differing. A reply whose retCode is "0" returns account and password to the
     * caller; any other code shows the server's message.
     */
    private void setPassword() {
        final String firstStr = etFirstPwd.getText().toString();
        final String secondStr = etSecondPwd.getText().toString();

        if (TextUtils.isEmpty(firstStr)) {
            ToastUtils.showShort(mContext, R.string.please_empty_pwd);
            return;
        }
        if (!RulesUtil.checkedPassword(firstStr)) {
            ToastUtils.showShort(mContext, R.string.pwd_length_err);
            return;
        }
        if (TextUtils.isEmpty(secondStr)) {
            ToastUtils.showShort(mContext, R.string.please_confirm_pwd);
            return;
        }
        if (!RulesUtil.checkedPassword(secondStr)) {
            ToastUtils.showShort(mContext, R.string.pwd_length_err);
            return;
        }
        if (!firstStr.equals(secondStr)) {
            ToastUtils.showShort(mContext, R.string.pwd_different_please_confirm);
            return;
        }
        // Request body; "company" is a fixed value and appPackName carries this app's package
        // name.
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", mAccount);
        map.put("verifyCode", verCode);
        map.put("company", "jjx");
        map.put("password", firstStr);
        map.put("appPackName", getPackageName());
        NetWorkManager.getInstance().regUser(map, new RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Only a String reply is handled, and it is read as a JSON object with retCode and
                // message fields.
                if(obj instanceof String){
                    try {
                        JSONObject json = new JSONObject((String) obj);
                        String retCode = json.optString("retCode");
                        if("0".equals(retCode)){
                            Intent intent = new Intent();
                            intent.putExtra("account", mAccount);
                            intent.putExtra("password", firstStr);
                            setResult(RESULT_OK, intent);
                            UpdatePasswordActivity.this.finish();
                        } else {
                            ToastUtils.showShort(mContext, json.optString("message"));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        ToastUtils.showShort(mContext, R.string.send_fail);
                    }
                }
            }

            @Override
            public void onFail(ServerError serverError) {

            }
        });
    }

    /**
     * Validates the entries like setPassword, but change mode first also requires the old
     * password, then sends an update request. Change mode identifies the user by the logged-in
     * UserBean id plus the old password, forget mode by the account passed in; any other flag
     * sends neither, only the new password and package name.
     */
    private void updatePassword() {
        final String oldPwd = etOldPwd.getText().toString();
        final String firstStr = etFirstPwd.getText().toString();
        final String secondStr = etSecondPwd.getText().toString();
        // The old-password check applies only to change mode; forget mode hides that row, so its
        // field is not checked.
        if (mCurFlag == FLAG_UPDATE_PWD && TextUtils.isEmpty(oldPwd)) {
            ToastUtils.showLong(mContext, R.string.please_empty_old_pwd);
            return;
        }
        if (TextUtils.isEmpty(firstStr)) {
            ToastUtils.showShort(mContext, R.string.please_empty_pwd);
            return;
        }
        if (!RulesUtil.checkedPassword(firstStr)) {
            ToastUtils.showLong(mContext, R.string.pwd_length_err);
            return;
        }
        if (TextUtils.isEmpty(secondStr)) {
            ToastUtils.showShort(mContext, R.string.please_confirm_pwd);
            return;
        }
        if (!RulesUtil.checkedPassword(secondStr)) {
            ToastUtils.showLong(mContext, R.string.pwd_length_err);
            return;
        }
        if (!firstStr.equals(secondStr)) {
            ToastUtils.showShort(mContext, R.string.pwd_different_please_confirm);
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        if (mCurFlag == FLAG_UPDATE_PWD) {
            map.put("userId", UserBean.getInstance().userid);
            map.put("oldPassword", oldPwd);
        } else if (mCurFlag == FLAG_FORGET_PWD) {
            map.put("userId", mAccount);
        }
        map.put("newPassword", firstStr);
        map.put("appPackName", getPackageName());
        NetWorkManager.getInstance().updPassword(map, new RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (obj instanceof String) {
                    // The reply is parsed into a ServerBaseBean; retCode 0 means success, and any
                    // other value shows the bean's message as a toast.
                    ServerBaseBean serBean = ParserUtils.getServerBaseBean((String) obj);
                    if (serBean.getRetCode() == 0) {
                        // On success the new password is stored DES-encrypted under "pwd", the
                        // stored account is decrypted and used to log in again with the new
                        // password, and then the result goes back to the caller.
                        Intent intent = new Intent();
                        intent.putExtra("account", mAccount);
                        intent.putExtra("password", firstStr);
                        SPUtils.setStringValue(mContext, "pwd", DesUtil.encrypt(firstStr, DesUtil.DES_KEY));
                        String user = SPUtils.getStringValue(mContext, "account");
                        // A failure to decrypt the stored account or to log in is only printed;
                        // the result is still set and the screen still closes.
                        try{
                            String account = DesUtil.decrypt(user, DesUtil.DES_KEY);
                            App.mHoinIOT.loginByUid(account, firstStr);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        setResult(RESULT_OK, intent);
                        UpdatePasswordActivity.this.finish();
                    } else {
                        ToastUtils.showShort(mContext, serBean.getMessage());
                    }
                }
            }

            @Override
            public void onFail(ServerError serverError) {

            }
        });
    }


    /**
     * The default back handling runs first; in first-login mode leaving this way also shows the
     * notice and logs out, matching the title-bar handler.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(mCurFlag == FLAG_SETPASS_PWD){
            ToastUtils.show(mContext, R.string.bindings_not_fulfil, 3);
            logout();
        }
    }
}
