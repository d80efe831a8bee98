package com.lanvofen.android.ferace.protocol.location;

/**
 * WLAN工作站
 */
public class WLANStation{

	/** 接入点名称 */
	public String Ssid;
	/** MAC地址 */
	public String mac;
	/** 信号强度 */
	public String sign;
	
}
