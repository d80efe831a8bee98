package com.lanvofen.android.ym.entity;

import java.io.Serializable;

/**
 * 百度地图定位信息对象
 */
public class LocationInfo implements Serializable{
	
	/**
	 * A fixed UID keeps serialized instances compatible across compatible field changes. Primitive
	 * fields default to 0, so an unset lat or lon reads the same as a real zero.
	 */
	private static final long serialVersionUID = 4019861593241923427L;
	
	/**
	 * 纬度
	 */
	public double lat;
	
	/**
	 * 经度
	 */
	public double lon;
	
	/**
	 * 城市
	 */
	public String city;
	
	/**
	 * 地址
	 */
	public String addr;
	
	/**
	 * 地址可信度半径
	 */
	public float radius;
	
	/**
	 * 结果类型
	 * 
	 * @see com.baidu.location.BDLocation#TypeGpsLocation	GPS定位结果，GPS定位成功
	 * @see com.baidu.location.BDLocation#TypeNetWorkLocation NETWORK_LOCATION_TYPE	网络定位结果，网络定位成功
	 * @see com.baidu.location.BDLocation#TypeOffLineLocation	 OFFLINE_LOCATION_TYPE 离线定位结果，离线定位成功
	 * @see com.baidu.location.BDLocation#TypeServerError SERVER_ERROR_LOCATION_TYPE 服务端网络定位失败
	 * @see com.baidu.location.BDLocation#TypeNetWorkException	 NETWORK_EXCEPTION_LOCATION_TYPE  网络不同导致定位失败，请检查网络是否通畅
	 * @see com.baidu.location.BDLocation#TypeCriteriaException	 CRITERIA_EXCEPTION_LOCATION_TYPE  无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机
	 */
	public int locType;

	/**
	 * Writes coordinates, city and address on one line, so logging this records the user's
	 * location.
	 */
	@Override
	public String toString(){
		return "{[lat:"+lat+"],[lon:"+lon+"],[addr:"+addr+"],[city:"+city+"],[radius:"+radius+"],[locType:"+locType+"]}";
	}
}
