/*
 * Pairs a server base response with the list of rescue type items; neither field is initialised,
 * so the getters return null until the setters are called.
 */
package com.lanvofen.android.ym.entity;

import java.util.List;

public class ResuceTypeBean {
	private ServerBaseBean baseBean ;
	
	private List<ResuceTypeItemBean> resuceTypeList ;

	public ServerBaseBean getBaseBean() {
		return baseBean;
	}

	public void setBaseBean(ServerBaseBean baseBean) {
		this.baseBean = baseBean;
	}

	public List<ResuceTypeItemBean> getResuceTypeList() {
		return resuceTypeList;
	}

	public void setResuceTypeList(List<ResuceTypeItemBean> resuceTypeList) {
		this.resuceTypeList = resuceTypeList;
	}
	
	
	
}
