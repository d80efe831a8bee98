/*
 * Contract for the login model: password login, auto-login and third-party login, each reporting
 * through a listener.
 */
package com.lanvofen.android.ym.mvp.manager;

import com.lanvofen.android.ym.mvp.parsenter.OnLoginFinishedListener;

public interface LoginManager {

    public void login(String userName, String password, OnLoginFinishedListener listener);

    public void autoLogin(OnLoginFinishedListener listener);

    public void thirdPartyLogin(String name, OnLoginFinishedListener listener);
}
