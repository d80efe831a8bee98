package com.lanvofen.android.ym.mvp.view;

/**
 * The home page as its presenter sees it: the bound device's state and the home dialogs.
 */
public interface HomeView {
    void showUnbind();

    void disConnect(int errorCode);

    void showDisclaimeDialog(String key);

    void showCallphoneDialog(String key, String phoneNo);

    void onConnecting(String deviceName);

    void onConnected(String deviceName);

    void onConnectNone(String deviceName);
}
