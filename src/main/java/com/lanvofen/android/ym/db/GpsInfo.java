/*
 * Holds one cached GPS row: its _id and the stored content string.
 */
package com.lanvofen.android.ym.db;

/**
 * GPS缓存信息
 *
 */
public class GpsInfo {

    public int id;
    public String content;
}
