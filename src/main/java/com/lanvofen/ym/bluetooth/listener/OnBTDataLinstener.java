/*
 * Callbacks for bytes sent and bytes received on the Bluetooth link.
 */
package com.lanvofen.ym.bluetooth.listener;

/**
 * 蓝牙数据监听
 */
public interface OnBTDataLinstener {
    void onBtWrite(byte[] buffer);

    void onBtRead(int len, byte[] buffer);
}
