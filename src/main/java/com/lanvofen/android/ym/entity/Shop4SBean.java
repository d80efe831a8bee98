/*
 * Serializable record for one 4S shop, carrying its name, contact, brand, location and distance.
 */
package com.lanvofen.android.ym.entity;

import java.io.Serializable;

public class Shop4SBean implements Serializable {

	private static final long serialVersionUID = -3121642390278824257L;
	
	public int id ;           //4s店ID
	public String partnerName;  //4s店名称
	public String telephone;    //电话
	public String logoPath ;     //logo图片名称
	public String serBrandName; //品牌名称
	public String serItem ;     //服务车型
	public String detailurl;	   //4s店网址
	public double lng;			//4s店经度
	public double lat;			//4s店纬度
	public double distance;	   //4s店距离
	
	
	/**
	 * Returns this so the id and name setters can be chained, e.g. new
	 * Shop4SBean().setId(3).setPartnerName(name).
	 */
	public Shop4SBean setId(int id) {
		this.id = id;
		return this;
	}
	
	public Shop4SBean setPartnerName(String partnerName) {
		this.partnerName = partnerName;
		return this;
	}
	
	
}
