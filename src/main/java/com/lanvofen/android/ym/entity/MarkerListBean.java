package com.lanvofen.android.ym.entity;

import java.util.List;

/**
 * Pairs a ServerBaseBean with a list of MarkerBean; both stay null until their setters run.
 */
public class MarkerListBean {
	
	private ServerBaseBean baseBean;

	public ServerBaseBean getBaseBean() {
		return baseBean;
	}

	public void setBaseBean(ServerBaseBean baseBean) {
		this.baseBean = baseBean;
	}
	
	private List<MarkerBean > markerBean;

	public List<MarkerBean> getMarkerBean() {
		return markerBean;
	}

	public void setMarkerBean(List<MarkerBean> markerBean) {
		this.markerBean = markerBean;
	}
}
