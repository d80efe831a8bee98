package com.lanvofen.android.ferace.protocol.location;

/**
 * 基站信息
 */
public class CellIDInfo {
	/**
	 * Numeric fields are decimal strings parsed by LocationModel. lat and lng are not sent.
	 */
	public String cellid;//基站ID号(小区号、小区识别码)
	public String radioType; //网络标识：
	public String mcc;//国家代码
	public String mnc;//运营商代码
	public String lac;//位置编码
	public double lat;//纬度
	public double lng;//经度
	public String sign;//RSSI 信号强度
}
