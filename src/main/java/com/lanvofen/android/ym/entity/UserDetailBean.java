/*
 * Holds a user profile together with the ServerBaseBean head of the answer it came in, so retCode
 * and message travel with the profile data. Personal fields such as height, weight and birthday
 * are strings kept as sent. The three lists hold the user's BtDevice, CarBean and EmergencyContact
 * entries. Every field has both a getter and a setter, and the lists are stored and returned by
 * reference, so changing a list obtained from a getter changes this object.
 */
package com.lanvofen.android.ym.entity;

import java.util.List;

/**
 * The user profile as the server sends it, with the bound devices, cars and emergency contacts.
 */
public class UserDetailBean {
    /**
     * baseBean is null until setBaseBean runs; check it and its retCode before relying on the
     * other fields.
     */
    private ServerBaseBean baseBean;
    private String mobileNo;
    private String photoId;
    private String nickName;
    /**
     * height and weight are text, so arithmetic needs a parse, and Integer.parseInt throws
     * NumberFormatException on non-numeric text.
     */
    private String height;
    private String sex;
    private String userId;
    private String weight;
    private String signature;
    private String birthday;
    private List<BtDevice> deviceList;
    private List<CarBean> carList;
    /**
     * Each list is null if its setter was never called, which is different from an empty list.
     */
    private List<EmergencyContact> contactList;

    public ServerBaseBean getBaseBean() {
        return baseBean;
    }

    public void setBaseBean(ServerBaseBean baseBean) {
        this.baseBean = baseBean;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public List<BtDevice> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<BtDevice> deviceList) {
        this.deviceList = deviceList;
    }

    public List<CarBean> getCarList() {
        return carList;
    }

    public void setCarList(List<CarBean> carList) {
        this.carList = carList;
    }

    public List<EmergencyContact> getContactList() {
        return contactList;
    }

    public void setContactList(List<EmergencyContact> contactList) {
        this.contactList = contactList;
    }
}
