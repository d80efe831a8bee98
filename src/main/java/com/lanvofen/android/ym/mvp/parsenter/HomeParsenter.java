/*
 * Contract for the home screen presenter: device binding state, connecting, disclaimer consent and
 * aid-phone dialogs.
 */
package com.lanvofen.android.ym.mvp.parsenter;

import com.lanvofen.android.ym.entity.BtDevice;

public interface HomeParsenter {

    public BtDevice getBindDecive();

    public boolean connectDevice(String address,boolean secure);

    public void agreeDisclaime(String key);

    public void callAidPhone(String key);
}
