/*
 * Lists what the login presenter can do to its screen: show or hide progress, report username,
 * password or server errors, and move on to the home, bind or car page.
 */
package com.lanvofen.android.ym.mvp.view;

import com.lanvofen.android.ym.utils.Global;

/**
 * The login screen as its presenter sees it.
 */
public interface LoginView {
    void initView();

    void showProgress();

    void hideProgress();

    void navigateToHome();

    void setUserNameError(Global.LoginToast mLoginToast);

    void setPasswordError(Global.LoginToast mLoginToast);

    void setFailMessageShow(String message);

    void navigateToBind();

    void navigateToCar();
}
