/*
 * Groups a ServerBaseBean result head, a PageBean paging block and a list of OrderBean entries,
 * each with a getter and a setter. Each of the three stays null until its setter runs.
 */
package com.lanvofen.android.ym.entity;

import java.util.List;

/**
 * A page of rescue orders.
 */
public class OrderListBean {
    private ServerBaseBean baseBean;
    private PageBean pageBean;
    private List<OrderBean> orderBean;

    public ServerBaseBean getBaseBean() {
        return baseBean;
    }

    public void setBaseBean(ServerBaseBean baseBean) {
        this.baseBean = baseBean;
    }

    public PageBean getPageBean() {
        return pageBean;
    }

    public void setPageBean(PageBean pageBean) {
        this.pageBean = pageBean;
    }

    public List<OrderBean> getOrderBean() {
        return orderBean;
    }

    public void setOrderBean(List<OrderBean> orderBean) {
        this.orderBean = orderBean;
    }
}
