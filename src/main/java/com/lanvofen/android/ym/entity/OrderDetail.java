/*
 * Holds one handling step of a rescue order in twelve String fields. status and statusname are the
 * only fields with getters; the rest, including the car fields, cancleReason and the service
 * fields, can only be set.
 */
package com.lanvofen.android.ym.entity;

/**
 * One handling step of a rescue order.
 */
public class OrderDetail {
    private String cancleReason;
    private String carCode;
    /**
     * Car status is held twice, as carStatus and carStatusname, in the same code-and-text pairing
     * as status and statusname.
     */
    private String carStatus;
    private String carStatusname;
    /**
     * createtime, currentDatetime and disposeTime are plain text and are not parsed or ordered
     * here.
     */
    private String createtime;
    private String currentDatetime;
    private String disposeTime;
    private String ordernum;
    private String serivceStatus;
    private String serviceContent;
    private String status;
    private String statusname;

    public void setCancleReason(String cancleReason) {
        this.cancleReason = cancleReason;
    }

    public void setCarCode(String carCode) {
        this.carCode = carCode;
    }

    public void setCarStatus(String carStatus) {
        this.carStatus = carStatus;
    }

    public void setCarStatusname(String carStatusname) {
        this.carStatusname = carStatusname;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setCurrentDatetime(String currentDatetime) {
        this.currentDatetime = currentDatetime;
    }

    public void setDisposeTime(String disposeTime) {
        this.disposeTime = disposeTime;
    }

    public void setOrdernum(String ordernum) {
        this.ordernum = ordernum;
    }

    public void setSerivceStatus(String serivceStatus) {
        this.serivceStatus = serivceStatus;
    }

    public void setServiceContent(String serviceContent) {
        this.serviceContent = serviceContent;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusname() {
        return statusname;
    }

    public void setStatusname(String statusname) {
        this.statusname = statusname;
    }
}
