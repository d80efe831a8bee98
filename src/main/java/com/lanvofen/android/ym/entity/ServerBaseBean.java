package com.lanvofen.android.ym.entity;

/**
 * Common head of every server answer: retCode (0 = success), message, and the raw text of data and page.
 */
public class ServerBaseBean {
    private int retCode;
    private String message;
    private String data;
    private String page;

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }
}
