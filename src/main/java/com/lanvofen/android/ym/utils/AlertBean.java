package com.lanvofen.android.ym.utils;

/**
 * One crash alert level: the range beginci..endci and its text.
 */
public class AlertBean {
    private int id;
    private String type;
    private int status;
    private String statusname;
    private int beginci;
    private int endci;
    private String createtime;
    private int isalert;
    private String alerttext;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusname() {
        return statusname;
    }

    public void setStatusname(String statusname) {
        this.statusname = statusname;
    }

    public int getBeginci() {
        return beginci;
    }

    public void setBeginci(int beginci) {
        this.beginci = beginci;
    }

    public int getEndci() {
        return endci;
    }

    public void setEndci(int endci) {
        this.endci = endci;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getIsalert() {
        return isalert;
    }

    public void setIsalert(int isalert) {
        this.isalert = isalert;
    }

    public String getAlerttext() {
        return alerttext;
    }

    public void setAlerttext(String alerttext) {
        this.alerttext = alerttext;
    }
}
