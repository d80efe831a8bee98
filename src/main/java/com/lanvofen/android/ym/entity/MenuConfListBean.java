/*
 * Pairs a ServerBaseBean with a list of MenuConfBean; both are null until set.
 */
package com.lanvofen.android.ym.entity;

import java.util.List;

/**
 * 菜单配置列表模型
 */
public class MenuConfListBean {
	
	private ServerBaseBean baseBean;

	public ServerBaseBean getBaseBean() {
		return baseBean;
	}

	public void setBaseBean(ServerBaseBean baseBean) {
		this.baseBean = baseBean;
	}

	private List<MenuConfBean> list;

	public List<MenuConfBean> getList() {
		return list;
	}

	public void setList(List<MenuConfBean> list) {
		this.list = list;
	}
}
