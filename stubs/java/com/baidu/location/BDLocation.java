// Stand-in for the location SDK's position: the city and the address text of a fix.
package com.baidu.location;

/**
 * This location has no coordinates or result type, unlike the SDK's.
 */
public class BDLocation {
    private final String city;
    private final String addrStr;

    BDLocation(String city, String addrStr) {
        this.city = city;
        this.addrStr = addrStr;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }

    @Override
    public String toString() {
        return "BDLocation{city=" + city + ", addr=" + addrStr + "}";
    }
}
