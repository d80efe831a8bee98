/*
 * Plain data holder with two name strings and a list of artists; each is exposed by an unchecked
 * getter and setter, so any of them may be null.
 */
package com.lanvofen.speech.entity;

import java.util.List;

/**
 * 音乐技能的语义数据
 */
public class MusicBean {

    private String _name;
    private String name;
    private List<String> byartist;

    public String get_name() {
        return _name;
    }

    public void set_name(String _name) {
        this._name = _name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getByartist() {
        return byartist;
    }

    public void setByartist(List<String> byartist) {
        this.byartist = byartist;
    }
}
