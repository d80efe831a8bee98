/*
 * Plain data holder for one alert record, with a getter and setter for every field and no logic of
 * its own.
 */
package com.lanvofen.android.ym.db;

/**
 * 报警(碰撞)记录
 */
public class AlertDBBean {
    /**
     * id is an int that stays 0 until setId is called.
     */
    private int id;
    /**
     * userId is a String here, while CarBean holds its userId as an int.
     */
    private String userId;
    private String sn;
    private int eventId;
    private int ci;
    private int cnt;
    private int cs;
    private int serverCs;
    /**
     * The insert time is kept as the string it is given; nothing here parses or checks its format.
     */
    private String insertTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public int getCi() {
        return ci;
    }

    public void setCi(int ci) {
        this.ci = ci;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public int getCs() {
        return cs;
    }

    public void setCs(int cs) {
        this.cs = cs;
    }

    public int getServerCs() {
        return serverCs;
    }

    public void setServerCs(int serverCs) {
        this.serverCs = serverCs;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }
}
