package com.lanvofen.android.ym.utils;

import com.lanvofen.android.ym.entity.ServerBaseBean;
import java.util.List;

/**
 * Crash thresholds of a device: triggerci and the alert levels.
 */
public class AlertListBean {
    private ServerBaseBean bean;
    private int triggerci;
    private List<AlertBean> list;

    public void setBean(ServerBaseBean bean) {
        this.bean = bean;
    }

    public int getTriggerci() {
        return triggerci;
    }

    public void setTriggerci(int triggerci) {
        this.triggerci = triggerci;
    }

    public List<AlertBean> getList() {
        return list;
    }

    public void setList(List<AlertBean> list) {
        this.list = list;
    }
}
