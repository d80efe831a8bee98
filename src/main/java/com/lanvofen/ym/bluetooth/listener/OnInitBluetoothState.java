package com.lanvofen.ym.bluetooth.listener;

/**
 * 蓝牙初始化状态 0: 不支持蓝牙, 1: 蓝牙已打开, 2: 蓝牙未打开
 */
public interface OnInitBluetoothState {
    void onState(int state);
}
