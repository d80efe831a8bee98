package com.lanvofen.android.ym.entity;

import java.util.List;

/**
 * Pairs a ServerBaseBean with a list of RemindAssistantBean; both are null until set.
 */
public class MsgHlperListBean {
	
	private ServerBaseBean baseBean;

	public ServerBaseBean getBaseBean() {
		return baseBean;
	}

	public void setBaseBean(ServerBaseBean baseBean) {
		this.baseBean = baseBean;
	}

	public List<RemindAssistantBean> getList() {
		return list;
	}

	public void setList(List<RemindAssistantBean> list) {
		this.list = list;
	}

	private List<RemindAssistantBean> list;
}
