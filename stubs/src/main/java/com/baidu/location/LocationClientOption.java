// Stand-in for the location SDK, written for this project.
package com.baidu.location;

/**
 * Settings of a {@link LocationClient}; it keeps every value, the client reads only the scan
 * span and whether an address is needed.
 */
public class LocationClientOption {

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    int scanSpan;
    String coorType;
    boolean openGps;
    boolean isNeedAltitude;
    boolean isNeedAddress;
    boolean enableSimulateGps;
    boolean ignoreKillProcess;
    boolean ignoreCacheException;
    boolean isNeedLocationDescribe;
    String prodName;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    /** Interval of repeated fixes in milliseconds; below 1000 the client locates once per start. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAltitude(boolean need) {
        isNeedAltitude = need;
    }

    public void setIsNeedAddress(boolean need) {
        isNeedAddress = need;
    }

    public boolean isNeedAddress() {
        return isNeedAddress;
    }

    public void setEnableSimulateGps(boolean enable) {
        enableSimulateGps = enable;
    }

    public void setIgnoreKillProcess(boolean ignore) {
        ignoreKillProcess = ignore;
    }

    public void SetIgnoreCacheException(boolean ignore) {
        ignoreCacheException = ignore;
    }

    public void setIsNeedLocationDescribe(boolean need) {
        isNeedLocationDescribe = need;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    /**
     * Positioning mode: high accuracy, battery saving or device (GPS) only.
     */
    public enum LocationMode {
        Hight_Accuracy,
        Battery_Saving,
        Device_Sensors
    }
}
