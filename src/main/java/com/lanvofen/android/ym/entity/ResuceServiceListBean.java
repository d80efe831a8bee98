/*
 * Pairs a server base response with a list of rescue service records; both fields stay null until
 * their setters run.
 */
package com.lanvofen.android.ym.entity;

import java.util.List;

public class ResuceServiceListBean {
	private ServerBaseBean baseBean;
	
	private List<ResuceServiceBean> list;

	public ServerBaseBean getBaseBean() {
		return baseBean;
	}

	public void setBaseBean(ServerBaseBean baseBean) {
		this.baseBean = baseBean;
	}

	public List<ResuceServiceBean> getList() {
		return list;
	}

	public void setList(List<ResuceServiceBean> list) {
		this.list = list;
	}

}
