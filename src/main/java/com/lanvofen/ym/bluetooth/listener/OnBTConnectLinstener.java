package com.lanvofen.ym.bluetooth.listener;

import com.lanvofen.android.ym.entity.BtDevice;

/**
 * 蓝牙连接状态监听
 */
public interface OnBTConnectLinstener {
    /**
     * 0: 无, 1: 监听, 2: 正在连接, 3: 已连接
     */
    void onBtStatusChanage(int status);

    /**
     * 0: 连接失败, 1: 连接丢失
     */
    void onDisConnect(int errorCode);

    void onConnected(BtDevice device);
}
