/*
 * Plain holder for one capital row: id, name and car number.
 */
package com.lanvofen.android.ym.db;

/**
 * 缓存的bean描述
 *
 */
public class PrivinceCapital {

    public int id;
    public String capitalName;
    public String carNo;
}
