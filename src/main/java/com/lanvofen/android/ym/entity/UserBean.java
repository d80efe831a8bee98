/*
 * Keeps the signed-in user's profile, devices, cars and emergency contacts in one lazily created
 * shared instance. init refills it from a UserDetailBean. The bound-device getters find the stored
 * device whose Android address matches the home manager's bound device, then format its fields.
 * destory drops the instance.
 */
package com.lanvofen.android.ym.entity;

import android.text.TextUtils;

import com.lanvofen.android.ym.mvp.manager.HomeManagerImp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserBean {
	private static UserBean userBean = null;
	// 用户信息
	public String userid;
	public String mobileNo;// 登陆的手机号
	public String userName;// 用户昵称
	public String photoUrl;
	public String sex;// 0(未知)1(男)2(女)
	public String birthday;// 生日
	public String height;
	public String weight;
	public String signature;
	public String sn;// 已绑定手表的id

	// 设备
	public List<BtDevice> deviceList = Collections.synchronizedList(new ArrayList<BtDevice>());
	// 车辆
	public List<CarBean> carList = Collections.synchronizedList(new ArrayList<CarBean>());
	// 紧急联系人
	public List<EmergencyContact> contactList = Collections.synchronizedList(new ArrayList<EmergencyContact>());

	/**
	 * Returns the same instance until destory clears it, then builds a fresh, empty one.
	 */
	public static UserBean getInstance() {
		if (userBean == null) {
			userBean = new UserBean();

		}
		return userBean;
	}

	private UserBean() {
	}

	/**
	 * A null argument changes nothing. Otherwise the fields are overwritten and each list is
	 * cleared, then refilled only from a non-null, non-empty source list.
	 */
	public void init(UserDetailBean userDetailBean) {
		if (userDetailBean != null) {
			userid = userDetailBean.getUserId();
			mobileNo = userDetailBean.getMobileNo();
			userName = userDetailBean.getNickName();
			photoUrl = userDetailBean.getPhotoId();
			height = userDetailBean.getHeight();
			sex = userDetailBean.getSex();
			weight = userDetailBean.getWeight();
			signature = userDetailBean.getSignature();
			birthday = userDetailBean.getBirthday();
			deviceList.clear();
			carList.clear();
			contactList.clear();
			if (userDetailBean.getDeviceList() != null && userDetailBean.getDeviceList().size() > 0) {
				deviceList.addAll(userDetailBean.getDeviceList());
			}
			if (userDetailBean.getCarList() != null && userDetailBean.getCarList().size() > 0) {
				carList.addAll(userDetailBean.getCarList());
			}
			if (userDetailBean.getContactList() != null && userDetailBean.getContactList().size() > 0) {
				contactList.addAll(userDetailBean.getContactList());
			}
		}
	}

	/**
	 * A null argument keeps the list as it is, while an empty list clears it.
	 */
	public void addDevice(List<BtDevice> devices) {
		if (devices != null) {
			deviceList.clear();
			deviceList.addAll(devices);
		}
	}

	public void addCarBean(CarBean car) {
		if (car != null) {
			carList.clear();
			carList.add(car);
		}
	}

	/**
	 * Returns an empty string whenever the home manager reports no connection.
	 */
	public String getBindDeviceSn() {
		return HomeManagerImp.getInstance().isConnected()?getBindDeviceSnNotBt():"";
	}

	public String getBindDeviceSnNotBt() {
		BtDevice device = getBindDeviceNotBt();
		return device == null ? "" : device.getSn();
	}

	public String getBindDeviceMax() {
		BtDevice device = getBindDeviceNotBt();
		return device == null ? "" : device.getMax();
	}

	public String getBindDeviceAndroidMac() {
		BtDevice device = getBindDeviceNotBt();
		return device == null ? "" : getCompAdress(device.getAndroidAddress());
	}

	public String getBindDeviceIosMac() {
		BtDevice device = getBindDeviceNotBt();
		return device == null ? "" : getCompAdress(device.getIosAddress());
	}

	/**
	 * Compares Android addresses, ignoring case. With no match it falls back to the first device,
	 * or to null for an empty list. Any exception, such as one from a null address, is printed and
	 * yields null.
	 */
	public BtDevice getBindDeviceNotBt() {
		BtDevice device = null;
		try {
			List<BtDevice> list = getInstance().deviceList;
			for (BtDevice btDevice : list) {
				if (btDevice.getAndroidAddress().equalsIgnoreCase(HomeManagerImp.getInstance().getBindDevice().getAndroidAddress())) {
					return btDevice;
				}
			}
			// 未匹配到绑定设备时取第一个
			device = list.size() > 0 ? list.get(0) : null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return device;
	}

	public void destory() {
		userBean = null;
	}
	/**
	 * Puts a colon after every two characters and upper-cases the result, e.g. a1b2c3 gives
	 * A1:B2:C3. Text that already holds a colon is returned as is. Odd-length, empty or null input
	 * throws internally and returns an empty string.
	 */
	public String getConnAddress(String address){
		String result = "";
		try {
			StringBuffer sb = new StringBuffer();
			if (!address.contains(":")) {
				for (int i = 0; i < address.length(); i = i + 2) {
					sb.append(address.substring(i, i + 2)).append(":");
				}
				result = sb.substring(0, sb.length() - 1).toUpperCase();
			}else{
				result = address;
			}
		} catch (Exception  e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Reverses that format, e.g. A1:B2:C3 gives a1b2c3; null or empty input gives an empty string.
	 */
	public String getCompAdress(String address) {
		return TextUtils.isEmpty(address) ? "" : address.replaceAll(":", "").toLowerCase();
	}
}
