/*
 * Holds one repair-shop entry: name, logo path, phone, position, distance, brands, service items
 * and a detail address. It implements Serializable, and every field is a String or an int, so an
 * instance can go through Java serialization without any custom handling. serBrand has only a
 * setter; serBrandName is the readable brand field.
 */
package com.lanvofen.android.ym.entity;

import java.io.Serializable;

/**
 * A repair shop near a place.
 */
public class RepairBean implements Serializable {
    private int id;
    private String userid;
    private String sn;
    private String logoPath;
    private String partnerName;
    private String telephone;
    /**
     * lat and lng are strings, and getLat and getLng return them without parsing.
     */
    private String lat;
    private String lng;
    /**
     * distance is kept as text, so sorting by it needs a numeric parse first; compared as strings,
     * "10" sorts before "9".
     */
    private String distance;
    private String serBrand;
    private String serBrandName;
    private String serItem;
    /**
     * Every getter returns null for a field whose setter was never called, and id returns 0.
     */
    private String detailurl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setSerBrand(String serBrand) {
        this.serBrand = serBrand;
    }

    public String getSerBrandName() {
        return serBrandName;
    }

    public void setSerBrandName(String serBrandName) {
        this.serBrandName = serBrandName;
    }

    public String getSerItem() {
        return serItem;
    }

    public void setSerItem(String serItem) {
        this.serItem = serItem;
    }

    public String getDetailurl() {
        return detailurl;
    }

    public void setDetailurl(String detailurl) {
        this.detailurl = detailurl;
    }
}
