/*
 * Links one meetup to one sport label, with both names and a creation time, all as strings.
 */
package com.lanvofen.android.ym.entity;

public class YuebaDetailLableBean {

	/**
	 * "id":"";//id
				"sportlabelid":"";//运动标签id  
				"appointmentid":"";//约吧id 
				"labelname":"";//约吧名称
				"appointmentname":"";//活动名称 
				"createtime":"";//创建时间
	 */
	public String id;
	public String sportlabelid;
	public String createtime;
	public String appointmentname;
	public String labelname;
	public String appointmentid;
}
