/*
 * Plain record for one meetup activity: its creator, name, description, photo, address,
 * coordinates, and joined and total participant counts, all kept as strings.
 */
package com.lanvofen.android.ym.entity;

public class YuebaBean{

	/**
	 * "id":"";//id 
	 * "userid":"";//发起者id 
	 * "activityaddr":"";//活动地址 
	 * "hadjoinnum":"";//已参加人数 
	 * "joinnum":"";//参加人数 
	 * "createtime":"";//创建时间 
	 * "activitylon":"";//活动经度 
	 * "activitylat":"";//活动纬度 
	 * "desction":"";//约吧描述 
	 * "photourl":"";//约吧图片 
	 * "name":"";//约吧名称
	 */
	public String id;
	public String userid;
	public String joinnum;
	public String activitylat;
	public String desction;
	public String photourl;
	public String name;
	public String hadjoinnum;
	public String activityaddr;
	public String createtime;
	public String activitylon;
}
