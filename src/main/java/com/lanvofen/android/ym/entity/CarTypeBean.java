/*
 * Plain holder for one car type row, with the same fields as CarBrandBean except that carId is a
 * String.
 */
package com.lanvofen.android.ym.entity;

/**
 * One car type/name row.
 */
public class CarTypeBean {
    private String carBrand;
    private String carFactory;
    /**
     * Holding carId as a String matches CarBean, so it can be copied there without a conversion.
     */
    private String carId;
    private String carName;
    private String carType;
    /**
     * typeId is an int that stays 0 until setTypeId is called.
     */
    private int typeId;

    public String getCarBrand() {
        return carBrand;
    }

    public void setCarBrand(String carBrand) {
        this.carBrand = carBrand;
    }

    public String getCarFactory() {
        return carFactory;
    }

    public void setCarFactory(String carFactory) {
        this.carFactory = carFactory;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }
}
