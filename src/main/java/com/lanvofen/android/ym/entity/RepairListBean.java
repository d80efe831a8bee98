/*
 * Pairs a server base response with a list of repair records; both fields stay null until their
 * setters run.
 */
package com.lanvofen.android.ym.entity;

import java.util.ArrayList;

public class RepairListBean {
	private ServerBaseBean baseBean;
	private ArrayList<RepairBean> list;

	public ServerBaseBean getBaseBean() {
		return baseBean;
	}

	public void setBaseBean(ServerBaseBean baseBean) {
		this.baseBean = baseBean;
	}

	public ArrayList<RepairBean> getList() {
		return list;
	}

	public void setList(ArrayList<RepairBean> list) {
		this.list = list;
	}
}
