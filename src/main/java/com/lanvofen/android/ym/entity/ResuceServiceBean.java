/*
 * Holds one rescue-service entry for a device, keyed by sn, with two time ranges,
 * beginTime/endTime and buildBeginTime/buildEndTime, stored as text. Only sn, detail, rescueCode
 * and rescueTypeName have getters; the ranges, tagName, itemName and itemDetail can be set but not
 * read back here.
 */
package com.lanvofen.android.ym.entity;

/**
 * A rescue service the device has bought, with its period.
 */
public class ResuceServiceBean {
    private String sn;
    private String tagName;
    /**
     * Neither range is parsed here, and nothing checks that a begin time comes before its end
     * time.
     */
    private String beginTime;
    private String endTime;
    private String detail;
    private String buildBeginTime;
    private String buildEndTime;
    private String rescueCode;
    private String rescueTypeName;
    private String itemName;
    private String itemDetail;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setBuildBeginTime(String buildBeginTime) {
        this.buildBeginTime = buildBeginTime;
    }

    public void setBuildEndTime(String buildEndTime) {
        this.buildEndTime = buildEndTime;
    }

    public String getRescueCode() {
        return rescueCode;
    }

    public void setRescueCode(String rescueCode) {
        this.rescueCode = rescueCode;
    }

    public String getRescueTypeName() {
        return rescueTypeName;
    }

    public void setRescueTypeName(String rescueTypeName) {
        this.rescueTypeName = rescueTypeName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemDetail(String itemDetail) {
        this.itemDetail = itemDetail;
    }
}
