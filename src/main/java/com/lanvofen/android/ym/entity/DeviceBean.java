/*
 * Serializable device record with public fields and a selection status that holds one of two
 * constants, starting as UNCHOOSE_STATUS.
 */
package com.lanvofen.android.ym.entity;

import java.io.Serializable;

/**
 * 设备模型 .
 */
public class DeviceBean implements Serializable {

	/**
	 * 取消 .
	 */
	public static final int UNCHOOSE_STATUS = 0;

	/**
	 * 选中 .
	 */
	public static final int CHOOSE_STATUS = 1;

	/**
	 * A fixed serialVersionUID keeps stored instances readable across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * status is a plain int, so nothing here prevents values other than 0 or 1.
	 */
	public int status = UNCHOOSE_STATUS;

	/**
	 * 设备IMEI号 .
	 */
	public String imei;

	/**
	 * 设备SIM的号码 .
	 */
	public String simPhone;

	/**
	 * 设备序列号 .
	 */
	public String sn;

	/**
	 * 设备别名 .
	 */
	public String deviceNickName;

	/**
	 * 设备版本 .
	 */
	public String deviceVersion;

	/**
	 * 紧急联系人 .
	 */
	public String emergencyContacts;

	/**
	 * 设备用户ID .
	 */
	public String userId;

	/**
	 * 设备人的昵称 .
	 */
	public String userName;

	/**
	 * 设备头像URL .
	 */
	public String headImage;
	
}
