/*
 * Login presenter that shows progress, starts a login through its LoginManagerImpl and acts as
 * that manager's listener. Each callback hides the progress and then shows an error or moves to
 * the home screen. The manager's broadcast receiver lives as long as this presenter, so onDestroy
 * must be forwarded to release it.
 */
package com.lanvofen.android.ym.mvp.parsenter;

import android.app.Activity;

import com.lanvofen.android.ym.mvp.manager.LoginManagerImpl;
import com.lanvofen.android.ym.mvp.view.LoginView;
import com.lanvofen.android.ym.utils.Global;

public class LoginParsenterImpl implements LoginParsenter,OnLoginFinishedListener{

    LoginView mLoginView;
    LoginManagerImpl mLoginManager;
    public LoginParsenterImpl(LoginView mLoginView,Activity activity){
        this.mLoginView=mLoginView;
        mLoginManager=new LoginManagerImpl(activity);
    }

    @Override
    public void validateCredentials(String userName, String password) {
        // Progress is shown before validation, so even an immediate field error arrives after it
        // and hides it again.
        mLoginView.showProgress();
        mLoginManager.login(userName,password,this);
    }

    @Override
    public void onUserNameError(Global.LoginToast mLoginToast) {
        mLoginView.hideProgress();
        mLoginView.setUserNameError(mLoginToast);
    }

    @Override
    public void onPasswordError(Global.LoginToast mLoginToast) {
        mLoginView.hideProgress();
        mLoginView.setPasswordError(mLoginToast);
    }

    @Override
    public void onSuccess() {
        mLoginView.hideProgress();
        mLoginView.navigateToHome();
    }

    @Override
    public void onFail(String message) {
        mLoginView.hideProgress();
        mLoginView.setFailMessageShow(message);
    }

    /**
     * Must be called when the screen ends, or the manager's receiver stays registered on the
     * activity.
     */
    public void onDestroy(){
        mLoginManager.onDestroy();
    }

    @Override
    public void validateAutoLogin() {
        // No progress is shown for auto-login, though onSuccess and onFail still call
        // hideProgress.
        mLoginManager.autoLogin(this);
    }


    @Override
    public void validateThirdPartyLogin(String thirdPartyName) {
        mLoginManager.thirdPartyLogin(thirdPartyName, this);
    }
}
