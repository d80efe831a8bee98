/*
 * Pairs a list of CarTypeBean with a ServerBaseBean; both fields start as null and their setters
 * store the references they receive.
 */
package com.lanvofen.android.ym.entity;

import java.util.List;

public class CarTypeListBean{
	
	private List<CarTypeBean> carTypeBean;

	public List<CarTypeBean> getCarTypeBean() {
		return carTypeBean;
	}

	public void setCarTypeBean(List<CarTypeBean> carTypeBean) {
		this.carTypeBean = carTypeBean;
	}
	
	private ServerBaseBean baseBean;
	
	public ServerBaseBean getBaseBean() {
		return baseBean;
	}

	public void setBaseBean(ServerBaseBean baseBean) {
		this.baseBean = baseBean;
	}
	
}
