/*
 * Holds one rescue type: id, name, code and a list of phone numbers, all readable except
 * createtime.
 */
package com.lanvofen.android.ym.entity;

import java.util.List;

/**
 * A rescue type (code such as ecall, sgzs, bcall) with its phone numbers.
 */
public class ResuceTypeItemBean {
    private int id;
    private String name;
    private String code;
    /**
     * A list, so one type can carry several numbers. getPhoneno returns the stored reference,
     * which is null if never set and may be empty.
     */
    private List<String> phoneno;
    private String createtime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<String> getPhoneno() {
        return phoneno;
    }

    public void setPhoneno(List<String> phoneno) {
        this.phoneno = phoneno;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
}
