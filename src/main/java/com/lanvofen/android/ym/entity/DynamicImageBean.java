/*
 * Media item with a state flag, a type, local and temporary paths, and a remote URL.
 */
package com.lanvofen.android.ym.entity;

public class DynamicImageBean {
    public boolean state;
    public String type;  //类型（图片或视频）
    public String localPath;
    public String localTmpPath;
    public String url;
}
