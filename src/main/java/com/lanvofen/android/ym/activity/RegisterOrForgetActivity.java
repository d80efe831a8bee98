/*
 * Runs one phone-verification screen in four modes chosen by an int Intent extra: forget password,
 * register, bind and change phone. Each mode sets its own title, button text and visible rows.
 * Requesting a code sends the phone (and, when registering, the account) to the server. On success
 * the phone and an elapsedRealtime stamp are saved with SPUtils and a 60-second resend countdown
 * runs on mHandler. Confirm accepts only that same phone within five minutes, then asks the server
 * to compare the code; a change-phone match returns the new number, and other modes go on to
 * SetPasswordActivity and pass its OK result back. Editing the phone or account clears the stamp,
 * so a fresh code is needed.
 */
package com.lanvofen.android.ym.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.entity.ServerBaseBean;
import com.lanvofen.android.ym.network.NetWorkManager;
import com.lanvofen.android.ym.utils.Global;
import com.lanvofen.android.ym.utils.ParserUtils;
import com.lanvofen.android.ym.utils.ToastUtils;
import com.lanvofen.android.ym.utils.ValidationUtils;
import com.lanvofen.android.quavator.BaseActivity;
import com.lanvofen.commcenter.utils.SPUtils;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import org.json.JSONObject;

/**
 * 注册 、忘记密码界面
 */
public class RegisterOrForgetActivity extends BaseActivity implements View.OnClickListener {

    // 忘记
    public static final int FLAG_FORGET_PWD = 1;
    // 注册
    public static final int FLAG_REGISTER_PWD = 2;
    // 绑定
    public static final int FLAG_BIND_PWD = 3;
    // 修改手机
    public static final int FLAG_UPDATE_PHONE = 4;

    /**
     * Mode read from the KEY extra; it picks the layout in onCreate, the type sent with the code
     * request and the extras given to SetPasswordActivity.
     */
    private int mCurFlag;
    public static final String KEY = "registOrForget";

    public static final String WECHAT = "WECHAT";

    private EditText etPhoneNum, etVerCode;
    private TextView tvGetVerCode;
    private TextView en_title_tv;
    /**
     * Set by the phone field's watcher on each edit; both the confirm button state and the
     * get-code click depend on it.
     */
    private boolean isMobile = false;
    private Button btnConfirm;
    /**
     * Seconds left on the resend countdown; setResend counts it down and it is set back to 60 when
     * the countdown ends or clearCode runs.
     */
    private int times = 60;
    private Handler mHandler;
    /**
     * Created by setResend and reposted every second; clearCode removes it to stop a running
     * countdown.
     */
    private Runnable reSendRunnable;

    private int isRegister = -1;

    // 注册 账号
    private EditText etAccountNum;
    View accountView;
    /**
     * Saved on the get-code click; accountNumber is read again by toSetPassword in register mode,
     * so it holds the account as it was when the code was requested.
     */
    private String phoneNumber = null;
    private String accountNumber = null;

    View oldPhoneView;
    TextView tvOldPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_forget);

        mHandler = new Handler();

        // With no KEY extra, the screen opens in register mode.
        mCurFlag = getIntent().getIntExtra(KEY, FLAG_REGISTER_PWD);
        btnConfirm = (Button) findViewById(R.id.confirm_btn);

        accountView = findViewById(R.id.ll_account);
        oldPhoneView = findViewById(R.id.ll_old_phone);
        tvOldPhone = (TextView) findViewById(R.id.tv_old_phone);

        etVerCode = (EditText) findViewById(R.id.vercode_et);
        tvGetVerCode = (TextView) findViewById(R.id.get_vercode_tv);
        en_title_tv = (TextView) findViewById(R.id.en_title_tv);

        tvGetVerCode.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        if (mCurFlag == FLAG_FORGET_PWD) {
            initTitleBar(R.string.forget);
            en_title_tv.setText(R.string.en_forget);
            btnConfirm.setText(R.string.next_step);
            accountView.setVisibility(View.GONE);
            oldPhoneView.setVisibility(View.GONE);

        } else if (mCurFlag == FLAG_UPDATE_PHONE) {

            initTitleBar(R.string.update_phone);
            en_title_tv.setText(R.string.en_update_phone);
            btnConfirm.setText(R.string.vercode);
            accountView.setVisibility(View.GONE);
            oldPhoneView.setVisibility(View.VISIBLE);

            String oldPhone = getIntent().getStringExtra("oldPhone");
            // Change-phone mode shows the current number, taken from the "oldPhone" extra, through
            // a formatted string resource.
            tvOldPhone.setText(getString(R.string.old_phone_number, oldPhone));

        } else if (mCurFlag == FLAG_REGISTER_PWD) {

            initTitleBar(R.string.register);
            en_title_tv.setText(R.string.en_register);
            btnConfirm.setText(R.string.next_step);
            accountView.setVisibility(View.VISIBLE);
            oldPhoneView.setVisibility(View.GONE);

        } else if (mCurFlag == FLAG_BIND_PWD) {

            // In bind mode the title bar's back action is replaced: it shows a toast and calls
            // logout, as onBackPressed also does.
            initTitleBar(R.string.bindings, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToastUtils.show(mContext, R.string.bindings_not_fulfil, 3);
                    logout();
                }
            });

            btnConfirm.setText(R.string.bindings);
            accountView.setVisibility(View.GONE);
            oldPhoneView.setVisibility(View.GONE);
        }

        etPhoneNum = (EditText) findViewById(R.id.phone_number_et);
        etPhoneNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An empty field is no number, so no code can be requested for it.
                isMobile = ValidationUtils.isMobileNO(s.toString());
                // Confirm can be pressed only while the field holds a valid mobile number.
                btnConfirm.setEnabled(isMobile);

                // Any edit invalidates a code already requested, because clearCode empties the
                // stored timestamp that compareVerifyCode needs.
                clearCode();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etAccountNum = (EditText) findViewById(R.id.account_number_et);
        etAccountNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Changing the account after asking for a code also forces a new request, since
                // the code was sent for the old account.
                clearCode();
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
     * 清除
     */
    private void clearCode() {
        // An empty timestamp fails the TextUtils.isEmpty check in compareVerifyCode, so confirming
        // shows "please get code" until getVerCode stores a new one.
        SPUtils.setStringValue(getApplicationContext(), "_getcode_time", "");

        // Stops a pending countdown tick, which would otherwise overwrite the label restored below
        // and keep the control unclickable.
        mHandler.removeCallbacks(reSendRunnable);
        etVerCode.setText("");
        tvGetVerCode.setText(R.string.get_vercode);
        tvGetVerCode.setClickable(true);
        times = 60;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_vercode_tv:
                // A rejected number shows a toast and sends no request.
                if (isMobile) {
                    phoneNumber = etPhoneNum.getText().toString();

                    if (mCurFlag == FLAG_REGISTER_PWD) {
                        accountNumber = etAccountNum.getText().toString();

                        // Registration also needs the account to pass Global.isSzAndZm; if it
                        // fails, a toast is shown and no code is requested.
                        if (Global.isSzAndZm(accountNumber)) {
                            getVerCode(phoneNumber, String.valueOf(mCurFlag), accountNumber);
                        } else {
                            ToastUtils.showShort(mContext, R.string.input_correct_account);
                        }

                    } else if (mCurFlag == FLAG_UPDATE_PHONE) {
                        // Change-phone mode sends FLAG_REGISTER_PWD ("2") as the request type, not
                        // its own flag.
                        getVerCode(phoneNumber, String.valueOf(FLAG_REGISTER_PWD), "");
                    } else {
                        // Forget and bind send their own flag values as the type, "1" or "3".
                        getVerCode(phoneNumber, String.valueOf(mCurFlag), "");
                    }

                } else {
                    ToastUtils.showShort(mContext, R.string.empty_correct_phone_number);
                }
                break;

            case R.id.confirm_btn:
                String verCode = etVerCode.getText().toString();
                compareVerifyCode(verCode);
                break;

            default:
                break;

        }

    }

    private void compareVerifyCode(final String verCode) {

        // The phone field's text serves as the account for the server comparison and for
        // SetPasswordActivity.
        final String account = etPhoneNum.getText().toString();

        String phone = SPUtils.getStringValue(getApplicationContext(), "_getcode_phone");
        String time = SPUtils.getStringValue(getApplicationContext(), "_getcode_time");

        // Example: code stamped at 1,000,000 ms, confirm at 1,250,000 ms gives 250,000, under the
        // 300,000 ms limit, so it goes on; at 1,400,000 ms it is rejected. The phone must also
        // equal the one the code was sent to.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(time) && account.equals(phone)
                && (SystemClock.elapsedRealtime() - Long.parseLong(time)) < 1000 * 60 * 5) {

            // The window check runs first, so with no valid request the user is told to get a code
            // even if the field is empty.
            if (TextUtils.isEmpty(verCode)) {
                ToastUtils.showShort(mContext, R.string.empty_vercode);
                return;
            }

            NetWorkManager.getInstance().compareVerifyCode(account, verCode, new RequestCallback() {
                @Override
                public void onSuccess(Object object) {

                    if (object instanceof String) {

                        ServerBaseBean localBaseBean = ParserUtils.getServerBaseBean((String) object);
                        // A return code of 0 means the server accepted the code; any other value
                        // shows the server's message.
                        if (localBaseBean.getRetCode() == 0) {

                            // In change-phone mode no password step follows; the new number goes
                            // back to the caller as "phoneNumber" with RESULT_OK.
                            if (mCurFlag == FLAG_UPDATE_PHONE) {

                                Intent data = new Intent();
                                data.putExtra("phoneNumber", etPhoneNum.getText().toString());
                                setResult(Activity.RESULT_OK, data);
                                finish();
                            } else {
                                toSetPassword(account, verCode);
                            }
                        } else {
                            ToastUtils.showShort(mContext, localBaseBean.getMessage());
                        }
                    }
                }

                @Override
                public void onFail(ServerError error) {

                    ToastUtils.showShort(mContext, R.string.send_fail);
                }
            });
        } else {
            ToastUtils.showShort(mContext, R.string.please_get_vercode);

        }

    }

    private void getVerCode(final String phoneNumber, String type, String accountNumber) {

        NetWorkManager.getInstance().validatePhoneOrMail(phoneNumber, type, accountNumber, new RequestCallback() {
            @Override
            public void onSuccess(Object object) {
                if (object instanceof String) {

                    try {
                        JSONObject jo = new JSONObject((String) object);
                        // optString yields an empty string when the key is absent, so a reply
                        // without retCode is handled as a failure and its message is shown.
                        String retCode = jo.optString("retCode");
                        String message = jo.optString("message");


                        if ("0".equals(retCode)) {

                            // compareVerifyCode reads these two values back; the stamp uses
                            // elapsedRealtime, the same clock it is later compared against.
                            SPUtils.setStringValue(getApplicationContext(), "_getcode_phone", phoneNumber);
                            SPUtils.setStringValue(getApplicationContext(), "_getcode_time", String.valueOf(SystemClock.elapsedRealtime()));
                            // The countdown starts only after the server confirms the send, so a
                            // failed request leaves the get-code control clickable.
                            setResend();

                            ToastUtils.showLong(mContext, R.string.send_succeed);

                        } else {
                            ToastUtils.showLong(mContext, message);
                        }

                    } catch (Exception e) {
                        // A reply that is not valid JSON is only printed; the user sees no toast.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(ServerError error) {
            }
        });
    }

    private void setResend() {

        // The label shows the full 60 at once; the first decrement comes one second later.
        tvGetVerCode.setText(getResources().getString(R.string.verification_code_down, times));
        tvGetVerCode.setClickable(false);

        // Each tick lowers times by one and reposts itself: 60 shows at once, 59 after one second,
        // and so on, until at 60 seconds times reaches 0, the label is restored, the control is
        // clickable again and times is reset to 60.
        reSendRunnable = new Runnable() {
            @Override
            public void run() {
                times--;

                if (times <= 0) {
                    tvGetVerCode.setText(R.string.get_vercode);
                    tvGetVerCode.setClickable(true);
                    times = 60;
                } else {
                    tvGetVerCode.setText(getResources().getString(R.string.verification_code_down, times));
                    tvGetVerCode.setClickable(false);
                    mHandler.postDelayed(this, 1000);
                }
            }
        };

        mHandler.postDelayed(reSendRunnable, 1000);
    }

    private void toSetPassword(String account, String verCode) {

        // Picks the SetPasswordActivity mode to match this screen; register mode also passes the
        // account saved when the code was requested.
        Intent intent = new Intent(mContext, SetPasswordActivity.class);

        if (mCurFlag == FLAG_FORGET_PWD) {
            // FLAG_NAME tells SetPasswordActivity the mode: forget, register or
            // bind.
            intent.putExtra(SetPasswordActivity.FLAG_NAME, SetPasswordActivity.FLAG_FORGET_PWD);
        } else if (mCurFlag == FLAG_REGISTER_PWD) {
            intent.putExtra(SetPasswordActivity.FLAG_NAME, SetPasswordActivity.FLAG_REGISTER_PWD);
            intent.putExtra(SetPasswordActivity.FLAG_REGISTER_ACCOUNT, accountNumber);

        } else if (mCurFlag == FLAG_BIND_PWD) {

            // In bind mode, when isRegister equals 1, the method returns before starting
            // SetPasswordActivity.
            if (isRegister == 1) return;

            intent.putExtra(SetPasswordActivity.FLAG_NAME, SetPasswordActivity.FLAG_SETPASS_PWD);
        }

        // The verified phone and code are passed on; request code 2 is the value onActivityResult
        // checks for.
        intent.putExtra("account", account);
        intent.putExtra("code", verCode);

        startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2) { // 设置密码结果
            if (resultCode == Activity.RESULT_OK) {

                // Passes SetPasswordActivity's result data on to this screen's caller and closes,
                // so both screens leave together.
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * 返回事件监听
     */
    @Override
    public void onBackPressed() {
        // In bind mode, leaving by the back key also shows the "binding not finished" toast and
        // calls logout after the default back handling.
        super.onBackPressed();

        if (mCurFlag == FLAG_BIND_PWD) {
            ToastUtils.show(mContext, R.string.bindings_not_fulfil, 3);
            logout();
        }
    }
}
