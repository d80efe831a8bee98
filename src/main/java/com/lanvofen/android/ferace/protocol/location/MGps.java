/*
 * Holds one GPS reading as strings; toString joins latitude, longitude, satellite count, speed,
 * elevation, direction and time with spaces, printing null for unset fields.
 */
package com.lanvofen.android.ferace.protocol.location;

/**
 * gps model
 */
public class MGps {

	/** 纬度 */
	public String lat;
	/** 经度 */
	public String lon;
	/** 速度 */
	public String speed;
	/** 方向角度 */
	public String direction;
	/** 高度 */
	public String elevation;
	public String time;
	/** 可见卫星数 */
	public String satelliteNum;

	@Override
	public String toString() {
		StringBuffer bf = new StringBuffer();
		bf.append(lat).append(" ");
		bf.append(lon).append(" ");
		bf.append(satelliteNum).append(" ");
		bf.append(speed).append(" ");
		bf.append(elevation).append(" ");
		bf.append(direction).append(" ");
		bf.append(time);
		return bf.toString();
	}
}
