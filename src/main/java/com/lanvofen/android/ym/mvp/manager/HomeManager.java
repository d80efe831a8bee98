/*
 * Contract for the home screen's model: reading and saving the bound Bluetooth device, connecting
 * to it, checking link state, rescue phone numbers and per-user disclaimer consent.
 */
package com.lanvofen.android.ym.mvp.manager;

import com.lanvofen.android.ym.entity.BtDevice;

public interface HomeManager {
    public abstract BtDevice getBindDevice();

    public abstract boolean connDevice(String address,boolean secure);

    public abstract void saveBindDevice(BtDevice mDevice);

    public boolean isConnected();

    public String  getPhoneNo(String key);

    public void agreeDisclaime(String key);

    public boolean getDiscalimeState(String key);
}
