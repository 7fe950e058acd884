// Stand-in for the location SDK's request options (GPS, coordinate type, interval, address).
package com.baidu.location;

/**
 * LocationClient here reads none of these, while the SDK's client acts on them.
 */
public class LocationClientOption {
    boolean openGps;
    String coorType;
    int scanSpan;
    String addrType;
    boolean needAddress;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
