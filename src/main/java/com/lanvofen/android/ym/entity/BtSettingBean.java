/*
 * Plain holder for one Bluetooth alert setting, with accessors and no logic.
 */
package com.lanvofen.android.ym.entity;

/**
 * A Bluetooth alert setting: remind type, message, after how many triggers and how often.
 */
public class BtSettingBean {
    private int id;
    /**
     * remindType is a bare int code; this class defines no named values for it.
     */
    private int remindType;
    private String code;
    private String createTime;
    private String message;
    /**
     * triggerTimes is a plain int with no range check, so any value, including 0 or a negative
     * one, is stored as given.
     */
    private int triggerTimes;
    /**
     * The interval is a double, so fractional values such as 0.5 are kept as given; no unit is
     * fixed here.
     */
    private double timeinterval;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRemindType() {
        return remindType;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getTriggerTimes() {
        return triggerTimes;
    }

    public void setTriggerTimes(int triggerTimes) {
        this.triggerTimes = triggerTimes;
    }

    public double getTimeinterval() {
        return timeinterval;
    }

    public void setTimeinterval(double timeinterval) {
        this.timeinterval = timeinterval;
    }
}
