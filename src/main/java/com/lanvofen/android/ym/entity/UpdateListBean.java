/*
 * Pairs a server base response with a list of update records; both fields stay null until their
 * setters run.
 */
package com.lanvofen.android.ym.entity;

import java.util.List;

public class UpdateListBean {
	
	private ServerBaseBean baseBean;
	
	private List<UpdateBean> updateBeans;

	public List<UpdateBean> getUpdateBeans() {
		return updateBeans;
	}

	public void setUpdateBeans(List<UpdateBean> updateBeans) {
		this.updateBeans = updateBeans;
	}

	public ServerBaseBean getBaseBean() {
		return baseBean;
	}

	public void setBaseBean(ServerBaseBean baseBean) {
		this.baseBean = baseBean;
	}
	
	
	
	

}
