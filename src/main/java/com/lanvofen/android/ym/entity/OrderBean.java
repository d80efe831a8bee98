/*
 * Holds one rescue order as mostly text fields plus its list of OrderDetail steps, with status and
 * statusname kept side by side as a code and its display text. Position is stored as lat and lon
 * strings, but only lat has a getter. detailList and rescuetypeid can be set but not read back
 * here.
 */
package com.lanvofen.android.ym.entity;

import java.util.List;

/**
 * One rescue order with its handling steps.
 */
public class OrderBean {
    private String userid;
    private String sn;
    /**
     * rescuetypeid is the only int field and has no getter, so readers get the type through
     * rescuetypename instead.
     */
    private int rescuetypeid;
    private String rescuetypename;
    private String ordernum;
    private String phoneno;
    /**
     * Coordinates stay as strings; turning them into numbers is left to the caller.
     */
    private String lat;
    private String lon;
    private String address;
    private String status;
    private String statusname;
    private String calltime;
    private List<OrderDetail> detailList;

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setRescuetypeid(int rescuetypeid) {
        this.rescuetypeid = rescuetypeid;
    }

    public String getRescuetypename() {
        return rescuetypename;
    }

    public void setRescuetypename(String rescuetypename) {
        this.rescuetypename = rescuetypename;
    }

    public void setOrdernum(String ordernum) {
        this.ordernum = ordernum;
    }

    public String getPhoneno() {
        return phoneno;
    }

    public void setPhoneno(String phoneno) {
        this.phoneno = phoneno;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public String getCalltime() {
        return calltime;
    }

    public void setCalltime(String calltime) {
        this.calltime = calltime;
    }

    /**
     * Keeps the given list reference itself and accepts null, so later changes to that list are
     * seen through this order.
     */
    public void setDetailList(List<OrderDetail> detailList) {
        this.detailList = detailList;
    }
}
