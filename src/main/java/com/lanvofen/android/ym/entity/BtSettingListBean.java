/*
 * Holds a ServerBaseBean and a list of BtSettingBean entries; both stay null until their setters
 * run, and the setter stores the caller's list reference as given.
 */
package com.lanvofen.android.ym.entity;

import java.util.List;

public class BtSettingListBean {
    private ServerBaseBean baseBean;
    private List<BtSettingBean> btSettingBeans;

    public ServerBaseBean getBaseBean() {
        return baseBean;
    }

    public void setBaseBean(ServerBaseBean baseBean) {
        this.baseBean = baseBean;
    }

    public List<BtSettingBean> getBtSettingBeans() {
        return btSettingBeans;
    }

    public void setBtSettingBeans(List<BtSettingBean> btSettingBeans) {
        this.btSettingBeans = btSettingBeans;
    }
}
