/*
 * Plaza banner or menu item in which every field is a string, coordinates included. So longitude
 * and latitude need parsing before map use, and url and detailUrl are kept as separate links.
 */
package com.lanvofen.android.ym.entity;

/****************************************************
 * @logo 城市广场图片轮播和菜单选项
 ****************************************************/
public class PlazaBannerBean {

    public String id;           //id标识
    public String imgurl;       //图片地址
    public String type;
    public String url;          //链接地址
    public String detailUrl;
    public String topic;
    public String detail;
    public String partnerid;
    public String joinProcess;
    public String activitydate;
    public String status;
    public String address;
    public String longitude;
    public String latitude;
    public String ishome;
    public String packname;
    public String showPlatform;
    public String systemType;
}
