/*
 * Serializable record of one step-count entry, holding step, distance, heart rate, calorie,
 * ranking and target values as strings.
 */
package com.lanvofen.android.ym.entity;

import java.io.Serializable;

public class StepBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id;
	public String tid;
	public String stepDistance;//步距
	public String createTime;
	public String ranking;// 排名
	public String heartrate;//心律
	public String hearttime;//心率时间
	public String stepNum;//计步数
	public String calorie;//卡路里
	public String day;//日期
	public String target;//目标
	public String steptime;//计步时间

}
