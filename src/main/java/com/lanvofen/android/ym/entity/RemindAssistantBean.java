package com.lanvofen.android.ym.entity;

/**
 * Fields ending in 1 hold maintenance data and fields ending in 2 hold insurance data; type says
 * which group applies.
 */
public class RemindAssistantBean{
	public int userid;// 用户ID
	public String sn;
	public int partnerid;// 合作商ID
	public String endtime;// 结束日期
	public String begintime;// 开始日期
	public String bindtime;// 绑定时间
	public String lastremindtime;// 最近提醒时间
	public int type; // 提醒类型:1-保养2-保险
						// "例如typeid1,drivemileage,maintainmileage,companytypeid1,companyid1发送类型=1,如果是类型2，typeid2,duedate2,effectivedate2,companytypeid2,companyid2
	public int id;
	public String duedate1;// 保养到期日期
	public int typeid1;// 保养单位类型
	public String drivemileage;// 行驶里程
	public String companyid1;// 保养单位ID
	public String companytypeid1;
	public String maintainmileage;// 保养里程
	public String companyname1;// 保养单位名称
	public String typename1;// 保养单位类型名称			
	public String effectivedate1;// 保养到期日期
	public int typeid2;// 保险类型
	public String duedate2;// 保险到期日期
	public String companyid2;// 保险公司ID
	public String companyname2;// 保险公司名称
	public String companytypeid2;// 保险公司类型
	public String typename2;// 保险类型名称
	public String effectivedate2;// 保险到期日期
}
