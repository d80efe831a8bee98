/*
 * Holds one marketing-activity record in sixteen private fields, each with its own setter. Only
 * startpicUrl and status can be read back, through getStartpicUrl and getStatus, so every other
 * field is write-only from outside the class. No setter checks or converts its value, so whatever
 * is passed in is stored exactly.
 */
package com.lanvofen.android.ym.entity;

/**
 * A marketing activity; its start picture is shown at app start.
 */
public class MarkerBean {
    private String activityName;
    private int activityType;
    private int adminId;
    private String adminName;
    private String apppackname;
    private int auditStatus;
    private String devicetypeid;
    private String devicetypename;
    /**
     * Start and end times are kept as the text passed to setStartTime and setEndTime; nothing here
     * parses or compares them, so any check against the activity window must parse them first.
     */
    private String endTime;
    private int marketingActivityId;
    private int osType;
    private String packtypeid;
    /**
     * sendCount is held as text, while the ids and type codes beside it are int.
     */
    private String sendCount;
    private String startpicUrl;
    private String startTime;
    private int status;

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public void setAdminId(int adminId) {
        this.adminId = adminId;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public void setApppackname(String apppackname) {
        this.apppackname = apppackname;
    }

    public void setAuditStatus(int auditStatus) {
        this.auditStatus = auditStatus;
    }

    public void setDevicetypeid(String devicetypeid) {
        this.devicetypeid = devicetypeid;
    }

    public void setDevicetypename(String devicetypename) {
        this.devicetypename = devicetypename;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setMarketingActivityId(int marketingActivityId) {
        this.marketingActivityId = marketingActivityId;
    }

    public void setOsType(int osType) {
        this.osType = osType;
    }

    public void setPacktypeid(String packtypeid) {
        this.packtypeid = packtypeid;
    }

    public void setSendCount(String sendCount) {
        this.sendCount = sendCount;
    }

    /**
     * Returns null until setStartpicUrl has been called, because the field has no initial value.
     */
    public String getStartpicUrl() {
        return startpicUrl;
    }

    public void setStartpicUrl(String startpicUrl) {
        this.startpicUrl = startpicUrl;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * Returns 0 when setStatus was never called, so an unset status cannot be told apart from a
     * status of 0.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
