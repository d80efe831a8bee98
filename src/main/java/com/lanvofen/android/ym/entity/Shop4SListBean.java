/*
 * Pairs a server base response with a list of 4S shop records; both fields stay null until their
 * setters run.
 */
package com.lanvofen.android.ym.entity;

import java.util.ArrayList;

/**
 * 4S店集合
 */
public class Shop4SListBean {

	private ServerBaseBean baseBean ;
	
	private ArrayList<Shop4SBean> list ;
	
	public ServerBaseBean getBaseBean() {
		return baseBean;
	}
	public void setBaseBean(ServerBaseBean baseBean) {
		this.baseBean = baseBean;
	}
	public ArrayList<Shop4SBean> getList() {
		return list;
	}
	public void setList(ArrayList<Shop4SBean> list) {
		this.list = list;
	}
	
}
