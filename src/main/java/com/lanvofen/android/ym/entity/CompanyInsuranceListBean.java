/*
 * Pairs a ServerBaseBean with an ArrayList of CompanyInsuranceBean; because the getter and setter
 * use the concrete ArrayList type, callers cannot pass another List implementation.
 */
package com.lanvofen.android.ym.entity;

import java.util.ArrayList;

public class CompanyInsuranceListBean {
   private ServerBaseBean baseBean;
    private ArrayList<CompanyInsuranceBean> list;

    public ServerBaseBean getBaseBean() {
        return baseBean;
    }

    public void setBaseBean(ServerBaseBean baseBean) {
        this.baseBean = baseBean;
    }

    public ArrayList<CompanyInsuranceBean> getList() {
        return list;
    }

    public void setList(ArrayList<CompanyInsuranceBean> list) {
        this.list = list;
    }
}
