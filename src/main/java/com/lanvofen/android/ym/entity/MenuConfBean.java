/*
 * Carries one menu entry; id, code and menuurl can be read back, while menuname, description and
 * createtime can only be set. A caller that looks up an entry by its code and opens its menuurl
 * gets null for either one if that setter never ran.
 */
package com.lanvofen.android.ym.entity;

/**
 * A menu page: code and the web address it opens.
 */
public class MenuConfBean {
    private int id;
    private String menuname;
    private String menuurl;
    private String description;
    private String code;
    private String createtime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMenuname(String menuname) {
        this.menuname = menuname;
    }

    public String getMenuurl() {
        return menuurl;
    }

    public void setMenuurl(String menuurl) {
        this.menuurl = menuurl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
}
