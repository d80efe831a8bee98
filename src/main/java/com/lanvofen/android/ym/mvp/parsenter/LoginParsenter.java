/*
 * Presenter entry points for the login screen's three login paths.
 */
package com.lanvofen.android.ym.mvp.parsenter;

public interface LoginParsenter {
    public abstract void validateCredentials(String userName,String password);
    public abstract void validateAutoLogin();
    public abstract void validateThirdPartyLogin(String thirdPartyName);
}
