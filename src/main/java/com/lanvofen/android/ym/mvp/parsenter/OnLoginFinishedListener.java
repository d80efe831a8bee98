/*
 * Callbacks through which the login model reports field errors, success or a failure message.
 */
package com.lanvofen.android.ym.mvp.parsenter;

import com.lanvofen.android.ym.utils.Global;

public interface OnLoginFinishedListener {

    public void onUserNameError(Global.LoginToast mLoginToast);

    public void onPasswordError(Global.LoginToast mLoginToast);

    public void onSuccess();

    public void onFail(String msg);
}
