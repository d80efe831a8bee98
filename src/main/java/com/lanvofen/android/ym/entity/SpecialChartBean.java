package com.lanvofen.android.ym.entity;

/**
 * Every chart value is a string and must be parsed before numeric use.
 */
public class SpecialChartBean {

	public String day;//哪一天
	public String heartRate;//心律
	public String speed;//配速
	public String high;//海拔高度
	public String time;//时间
	
}
