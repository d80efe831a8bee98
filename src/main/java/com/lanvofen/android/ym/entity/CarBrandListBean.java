/*
 * Pairs a ServerBaseBean with a list of CarBrandBean; the list field is declared after its
 * accessors, and both fields are null until set.
 */
package com.lanvofen.android.ym.entity;

import java.util.List;

public class CarBrandListBean {
	
	private ServerBaseBean baseBean;
	public ServerBaseBean getBaseBean() {
		return baseBean;
	}

	public void setBaseBean(ServerBaseBean baseBean) {
		this.baseBean = baseBean;
	}

	public List<CarBrandBean> getCarBrandBean() {
		return carBrandBean;
	}

	public void setCarBrandBean(List<CarBrandBean> carBrandBean) {
		this.carBrandBean = carBrandBean;
	}

	private List<CarBrandBean> carBrandBean ;
}
