/*
 * Contract the Bluetooth facade implements: init is called first to set up the adapter, then
 * listeners, connection, data sending and state queries go through the other methods.
 */
package com.lanvofen.ym.bluetooth.center;

import android.bluetooth.BluetoothDevice;

import com.lanvofen.ym.bluetooth.listener.OnBTConnectLinstener;
import com.lanvofen.ym.bluetooth.listener.OnBTDataLinstener;
import com.lanvofen.ym.bluetooth.listener.OnInitBluetoothState;

/**
 * @Title:IBluetoothManager
 * @Package com.lanvofen.ym.bluetooth.center
 */

public interface IBluetoothManager {

    void init(OnInitBluetoothState listener);

    void setOnBTDataLinstener(OnBTDataLinstener listener);

    void start();

    /**
     * userDisconnect marks the stop as user-requested and is read back by isUserDisconnect.
     */
    void stop(boolean userDisconnect);

    /**
     * In BluetoothManager, true means a connect request was issued, not that the link is up.
     */
    boolean connectDevice(String address, boolean secure);

    void setOnBTConnectLinstener(OnBTConnectLinstener listener);

    BluetoothDevice getBluetoothDevice();

    boolean sendMessage(byte[] data);

    int getState();

    int getScanMode();

    boolean isUserDisconnect();
}
