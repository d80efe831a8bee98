package com.lanvofen.commcenter.service;

/**
 * The Device of the current check-in (sn, comm server address).
 */
public class LoginDataSource {
	private static LoginDataSource instance;
	private Device mDevice;

	public static synchronized LoginDataSource getInstance() {
		if (instance == null) {
			instance = new LoginDataSource();
		}
		return instance;
	}

	public Device getDevice() {
		return mDevice;
	}

	public void setDevice(Device device) {
		mDevice = device;
	}
}
