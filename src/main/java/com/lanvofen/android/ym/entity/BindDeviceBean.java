/*
 * Pairs a ServerBaseBean with a list of BtDevice records; the list's accessors are named
 * getmDeviceList and setmDeviceList, and the setter stores the given reference.
 */
package com.lanvofen.android.ym.entity;

import java.util.List;

public class BindDeviceBean {
    private ServerBaseBean baseBean;
    private List<BtDevice> deviceList;

    public ServerBaseBean getBaseBean() {
        return baseBean;
    }

    public void setBaseBean(ServerBaseBean baseBean) {
        this.baseBean = baseBean;
    }

    public List<BtDevice> getmDeviceList() {
        return deviceList;
    }

    public void setmDeviceList(List<BtDevice> mDevice) {
        this.deviceList = mDevice;
    }
}
