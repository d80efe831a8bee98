package com.lanvofen.tool;

/** What NetworkUtil detected of the current network. */
public class NetInfo {
	public APN apn = APN.UN_DETECT;
	public String bssid;
	public String ssid;
	public boolean isWap;
	public String networkOperator;
	public int networkType;
}
