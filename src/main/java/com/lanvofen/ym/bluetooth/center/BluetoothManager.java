/*
 * Wraps the platform BluetoothAdapter and a shared BluetoothCenter behind one process-wide
 * instance. init must run first: it fetches the default adapter and creates the center only when
 * an adapter exists. Later calls hand connection, data transfer, state and listeners to the
 * center, and scan mode, disabling and unpairing to the adapter. The isUsreDisconnect flag is
 * shared by stop, connectDevice and isUserDisconnect.
 */
package com.lanvofen.ym.bluetooth.center;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.lanvofen.tool.XLog;
import com.lanvofen.ym.bluetooth.listener.OnBTConnectLinstener;
import com.lanvofen.ym.bluetooth.listener.OnBTDataLinstener;
import com.lanvofen.ym.bluetooth.listener.OnInitBluetoothState;

import java.lang.reflect.Method;

/**
 * @Title:BluetoothManager
 * @Package com.lanvofen.ym.bluetooth.center
 * @Description:蓝牙管理器,对外提供链接,发送数据,链接状态改变的接口
 */
@SuppressLint("NewApi")
public class BluetoothManager implements IBluetoothManager {

	private static BluetoothManager instance = null;

	private BluetoothAdapter mBluetoothAdapter = null;
	private BluetoothCenter mBluetoothCenter = null;

	/**
	 * Set by stop(userDisconnect) and cleared by connectDevice, so isUserDisconnect reports whether
	 * the last stop was requested as the user's.
	 */
	private boolean isUsreDisconnect = false;

	private BluetoothManager() {

	}

	/**
	 * Creates the instance on the first call and returns the same object afterwards, so the
	 * adapter and center set by init persist for every caller.
	 */
	public static BluetoothManager getInstance() {
		if (instance == null) {
			instance = new BluetoothManager();
		}
		return instance;
	}

	/*
	 * 初始化监听
	 * 0: 不支持蓝牙, 1: 蓝牙已打开, 2: 蓝牙未打开
	 */
	@Override
	public void init(OnInitBluetoothState listener) {
		// Adapter and center are fetched once and kept, so a second init only re-reads the enabled
		// state. With no adapter the center stays null, and the null-guarded methods below then do
		// nothing.
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		if (mBluetoothAdapter == null) {
			if (listener != null) {
				listener.onState(0);
			}
		} else {
			if (mBluetoothCenter == null) {
				mBluetoothCenter = BluetoothCenter.getInstance();
			}
			if (!mBluetoothAdapter.isEnabled()) {
				if (listener != null) {
					listener.onState(2);
				}
			} else {
				if (listener != null) {
					listener.onState(1);
				}
			}
		}
	}

	/*
	 * 发送数据
	 */
	@Override
	public boolean sendMessage(byte[] data) {
		// Check that we're actually connected before trying anything
		if (mBluetoothCenter.getState() != BluetoothCenter.STATE_CONNECTED) {
			return false;
		}

		// Check that there's actually something to send
		if (data != null && data.length > 0) {
			mBluetoothCenter.write(data);
		}
		// True means the link was connected, not that bytes went out: null or empty data also
		// returns true with nothing written. The center is read without a null check, so init must
		// have found an adapter first.
		return true;
	}

	/**
	 * 获取当前状态
	 * 
	 * @return
	 */
	@Override
	public int getState() {
		return mBluetoothCenter != null ? mBluetoothCenter.getState() : BluetoothCenter.STATE_NONE;
	}

	/**
	 * 获取是否已停止
	 * 
	 * @return
	 */
	public boolean getIsStop() {
		return mBluetoothCenter != null ? mBluetoothCenter.getIsStop() : false;
	}

	/*
	 * 设置蓝牙数据监听
	 */
	@Override
	public void setOnBTDataLinstener(OnBTDataLinstener listener) {
		if (mBluetoothCenter != null) {
			mBluetoothCenter.setOnBTDataLinstener(listener);
		} else {
			XLog.e("BluetoothManager", "mBluetoothCenter = null");
		}
	}

	/*
	 * 启动蓝牙
	 */
	@Override
	public void start() {
		if (mBluetoothCenter != null) {
			// Only starts from STATE_NONE; any other state is logged and left alone, so repeated
			// calls don't restart the center.
			if (mBluetoothCenter.getState() == BluetoothCenter.STATE_NONE) {
				mBluetoothCenter.start();
			} else {
				XLog.d("BlutoothManager", "BT Started Already");
			}
		}
	}

	/*
	 * 停止蓝牙
	 */
	@Override
	public void stop(boolean userDisconnect) {
		// The flag is recorded before stopping, even when no center exists.
		isUsreDisconnect = userDisconnect;
		if (mBluetoothCenter != null) {
			mBluetoothCenter.stop();
		}
	}

	/*
	 * 连接蓝牙
	 */
	@Override
	public boolean connectDevice(String address, boolean secure) {
		try {
			// getRemoteDevice rejects a malformed address by throwing, which the catch below turns
			// into false. True only means connect was requested, not that the link is up.
			isUsreDisconnect = false;
			BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
			mBluetoothCenter.connect(device, secure);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 获取蓝牙扫描模式
	 * 
	 * @return
	 */
	@Override
	public int getScanMode() {
		// -1 stands for no adapter and differs from the platform scan-mode constants.
		return mBluetoothAdapter != null ? mBluetoothAdapter.getScanMode() : -1;
	}

	/*
	 * 设置连接监听
	 */
	@Override
	public void setOnBTConnectLinstener(OnBTConnectLinstener listener) {
		if (mBluetoothCenter != null) {
			mBluetoothCenter.setOnBTConnectLinstener(listener);
		} else {
			XLog.e("BluetoothManager", "mBluetoothCenter = null");
		}
	}

	/*
	 * 获取当前连接成功的蓝牙设备信息
	 */
	@Override
	public BluetoothDevice getBluetoothDevice() {
		return mBluetoothCenter != null ? mBluetoothCenter.getConnectedDevice()
				: null;
	}

	/**
	 * 当前蓝牙是否为用户主动断开
	 * 
	 * @return
	 */
	@Override
	public boolean isUserDisconnect() {
		return isUsreDisconnect;
	}

	public boolean closeBt() {
		// Returns the result of disable, which says whether turning off began; false when there is
		// no adapter.
		return mBluetoothAdapter != null ? mBluetoothAdapter.disable() : false;
	}

	/**
	 * 取消配对
	 * 
	 * @param device
	 */
	public void unpairDevice(BluetoothDevice device) {
		if (device == null) {
			XLog.e("BluetoothManager", "Not connect BluetoothDevice");
		} else {
			try {
				// removeBond is looked up by reflection at runtime; any failure, including a
				// missing method, is only logged.
				Method m = device.getClass().getMethod("removeBond",
						(Class[]) null);
				m.invoke(device, (Object[]) null);
			} catch (Exception e) {
				XLog.e("BluetoothManager", e.getMessage());
			}
		}
	}
}
