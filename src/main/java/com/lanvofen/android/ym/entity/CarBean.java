/*
 * Plain holder for one user's car. It pairs the car's fields with a ServerBaseBean, the type whose
 * return code FeedbackActivity reads, so one object can carry both the reply status and the car
 * data.
 */
package com.lanvofen.android.ym.entity;

/**
 * One car of the user: brand, type, plate, VIN and partner (4S shop).
 */
public class CarBean {
    /**
     * baseBean is null until setBaseBean is called, so code that reads its return code must check
     * for null first.
     */
    private ServerBaseBean baseBean;
    /**
     * id is held as a String while userId is an int, so the two can't be swapped without a
     * conversion.
     */
    private String id;
    private int userId;
    private String brandId;
    private String carBrand;
    /**
     * carId is a String here but an int in CarBrandBean, so copying between the two needs a
     * conversion.
     */
    private String carId;
    private String carTypeId;
    private String carType;
    private String carFactory;
    private String carNum;
    private String vin;
    private String partnerId;

    public ServerBaseBean getBaseBean() {
        return baseBean;
    }

    public void setBaseBean(ServerBaseBean baseBean) {
        this.baseBean = baseBean;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getCarBrand() {
        return carBrand;
    }

    public void setCarBrand(String carBrand) {
        this.carBrand = carBrand;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public void setCarTypeId(String carTypeId) {
        this.carTypeId = carTypeId;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getCarFactory() {
        return carFactory;
    }

    public void setCarFactory(String carFactory) {
        this.carFactory = carFactory;
    }

    public String getCarNum() {
        return carNum;
    }

    public void setCarNum(String carNum) {
        this.carNum = carNum;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }
}
