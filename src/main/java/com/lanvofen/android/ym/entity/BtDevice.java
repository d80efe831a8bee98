/*
 * Serializable device record with sixteen string fields, each exposed through a getter and setter
 * pair, plus a toString that prints every field. Dates, the service window and identifiers are all
 * kept as raw text with no parsing or validation here. No serialVersionUID is declared, so Java
 * computes one from the class shape; adding, removing or retyping a field changes it and stops
 * earlier serialized instances from loading.
 */
package com.lanvofen.android.ym.entity;

import java.io.Serializable;

/**
 * 设备模型 .
 */
public class BtDevice implements Serializable {
    private String id;
    private String sn;
    private String imei;
    private String meid;
    private String simphone;
    /**
     * checkOutDate and bindDate are free-form strings; nothing here enforces a format.
     */
    private String checkOutDate;
    private String bindDate;
    private String userId;
    /**
     * androidAddress and iosAddress are stored separately, and neither is derived from the other.
     */
    private String androidAddress;
    private String iosAddress;
    private String max;
    /**
     * serviceBeginTime and serviceEndTime are independent strings; nothing here checks that the
     * begin value comes before the end value.
     */
    private String serviceBeginTime;
    private String serviceEndTime;
    private String deviceTypeName;
    private String categoryName;
    private String nicname;

    public String getServiceBeginTime() {
        return serviceBeginTime;
    }

    public void setServiceBeginTime(String serviceBeginTime) {
        this.serviceBeginTime = serviceBeginTime;
    }

    public String getServiceEndTime() {
        return serviceEndTime;
    }

    public void setServiceEndTime(String serviceEndTime) {
        this.serviceEndTime = serviceEndTime;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getMeid() {
        return meid;
    }

    public void setMeid(String meid) {
        this.meid = meid;
    }

    public String getSimphone() {
        return simphone;
    }

    public void setSimphone(String simphone) {
        this.simphone = simphone;
    }

    public String getCheckOutDate() {
        return checkOutDate;
    }

    public void setCheckOutDate(String checkOutDate) {
        this.checkOutDate = checkOutDate;
    }

    public String getBindDate() {
        return bindDate;
    }

    public void setBindDate(String bindDate) {
        this.bindDate = bindDate;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAndroidAddress() {
        return androidAddress;
    }

    /**
     * The parameter is named address, but it is written to androidAddress.
     */
    public void setAndroidAddress(String address) {
        this.androidAddress = address;
    }

    public String getIosAddress() {
        return iosAddress;
    }

    public void setIosAddress(String iosAddress) {
        this.iosAddress = iosAddress;
    }

    public String getDeviceTypeName() {
        return deviceTypeName;
    }

    public void setDeviceTypeName(String deviceTypeName) {
        this.deviceTypeName = deviceTypeName;
    }

    public String getNicname() {
        return nicname;
    }

    public void setNicname(String nicname) {
        this.nicname = nicname;
    }

    @Override
    public String toString() {
        // Null fields print as the text null inside the quotes, e.g. id='null'; the printed order
        // differs from the declaration order.
        return "BtDevice{" +
                "id='" + id + '\'' +
                ", sn='" + sn + '\'' +
                ", imei='" + imei + '\'' +
                ", meid='" + meid + '\'' +
                ", simphone='" + simphone + '\'' +
                ", checkOutDate='" + checkOutDate + '\'' +
                ", bindDate='" + bindDate + '\'' +
                ", userId='" + userId + '\'' +
                ", deviceTypeName='" + deviceTypeName + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", nicname='" + nicname + '\'' +
                ", androidAddress='" + androidAddress + '\'' +
                ", iosAddress='" + iosAddress + '\'' +
                ", max='" + max + '\'' +
                ", serviceBeginTime='" + serviceBeginTime + '\'' +
                ", serviceEndTime='" + serviceEndTime + '\'' +
                '}';
    }
}
