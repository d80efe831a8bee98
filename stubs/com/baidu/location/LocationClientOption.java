// Stand-in for the Baidu location SDK's client options (kept and read by LocationClient).
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    /**
     * The Baidu SDK locates by this mode, but this stub never reads it.
     */
    LocationMode mode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    boolean openGps;
    int scanSpan;
    boolean needAddress;

    public void setLocationMode(LocationMode mode) { this.mode = mode; }
    public void setCoorType(String coorType) { this.coorType = coorType; }
    public void setOpenGps(boolean openGps) { this.openGps = openGps; }
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
    public void setIsNeedAddress(boolean needAddress) { this.needAddress = needAddress; }
}
