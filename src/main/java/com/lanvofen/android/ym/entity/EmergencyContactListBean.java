/*
 * Pairs a ServerBaseBean with an ArrayList of EmergencyContact; both stay null until set, and the
 * setters keep the passed references.
 */
package com.lanvofen.android.ym.entity;

import java.util.ArrayList;

public class EmergencyContactListBean {

    private ServerBaseBean baseBean;
    private ArrayList<EmergencyContact> list;

    public ServerBaseBean getBaseBean() {
        return baseBean;
    }

    public void setBaseBean(ServerBaseBean baseBean) {
        this.baseBean = baseBean;
    }

    public ArrayList<EmergencyContact> getList() {
        return list;
    }

    public void setList(ArrayList<EmergencyContact> list) {
        this.list = list;
    }
}
