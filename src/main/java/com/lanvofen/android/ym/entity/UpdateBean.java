/*
 * Holds one app-version record in twenty-four fields that describe the package (file name, path,
 * size, md5, versions) and how it is rolled out (strategy, forced flag, area, status). Only flag,
 * fileName, id, packPath and status have getters. A caller can therefore read the flag and where
 * to fetch the package and what to name it, but not its version, size or checksum.
 */
package com.lanvofen.android.ym.entity;

/**
 * An app version on the server: flag 0 means an update is available.
 */
public class UpdateBean {
    private int crrVersion;
    /**
     * Defaults to 0 if setFlag is never called. The class comment gives 0 as the value for an
     * available update, so a record whose flag was never set reads the same as one that offers an
     * update.
     */
    private int flag;
    private String addBy;
    private String areaId;
    private String cityName;
    private String createTime;
    private String deviceType;
    private String fileName;
    private int id;
    /**
     * isforced and crrVersion can only be set, so whether an update is forced cannot be read from
     * this class.
     */
    private int isforced;
    private String lastUpdate;
    private String md5;
    private String packageTypeName;
    private String packAssort;
    private String packPath;
    /**
     * packSize is an int, so it holds at most 2147483647; its unit is not stated here.
     */
    private int packSize;
    private int packType;
    private String pass;
    private String status;
    private String strategy;
    private String updateBy;
    private int version;
    private String versionDesc;
    private String versionName;

    public void setCrrVersion(int crrVersion) {
        this.crrVersion = crrVersion;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setAddBy(String addBy) {
        this.addBy = addBy;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsforced(int isforced) {
        this.isforced = isforced;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setPackageTypeName(String packageTypeName) {
        this.packageTypeName = packageTypeName;
    }

    public void setPackAssort(String packAssort) {
        this.packAssort = packAssort;
    }

    public String getPackPath() {
        return packPath;
    }

    public void setPackPath(String packPath) {
        this.packPath = packPath;
    }

    public void setPackSize(int packSize) {
        this.packSize = packSize;
    }

    public void setPackType(int packType) {
        this.packType = packType;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
