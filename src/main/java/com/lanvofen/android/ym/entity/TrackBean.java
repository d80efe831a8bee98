/*
 * Holds one track point as strings, along with step and sleep fields, and converts its GPS
 * position to a map LatLng on demand, caching the result in latitude and longitude.
 */
package com.lanvofen.android.ym.entity;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.lanvofen.android.ym.utils.ContextUtil;

public class TrackBean {

	public String lng;
	public String lat;
	public String time;
	public String speed;
	public String high;
	public String heartRate;

	public String stepNum;
	public String stepRate;
	public String stepPerDis;
	public String stepDistance;
	public String stepCalorie;

	/**
	 * When both are -1, no converted position is cached yet; getLatLng fills them in.
	 */
	public double latitude = -1;
	public double longitude = -1;

	// 睡觉数据专用
	public String sleepStartTime;
	public String sleepEndTime;
	public String sleepMinit;
	public String deepSleepMinit;
	public String lightSleepMinit;
	public String wakeMinit;

	public String type;// 1-走、跑 2-骑行
	public String createTime;

	public LatLng getLatLng() {
		LatLng latLng;
		// The conversion runs only on the first call; later calls rebuild the LatLng from the
		// cached values, so changing lat or lng afterwards has no effect.
		if (latitude == -1 && longitude == -1) {
			CoordinateConverter converter = new CoordinateConverter();
			double cu_lat = ContextUtil.toDouble(lat);
			double cu_lng = ContextUtil.toDouble(lng);
			converter.from(CoordinateConverter.CoordType.GPS);
			// 待转换坐标
			converter.coord(new LatLng(cu_lat, cu_lng));
			latLng = converter.convert();
			latitude = latLng.latitude;
			longitude = latLng.longitude;
		} else {
			latLng = new LatLng(latitude, longitude);
		}
		return latLng;
	}

}
