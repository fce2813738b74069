// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation: one location fix.
package com.baidu.location;

public class BDLocation {
    private double mLatitude;
    private double mLongitude;
    private String mAddrStr;
    private String mCity;

    public BDLocation() {
    }

    /** Host: a fix a run or test hands to LocationClient.setMockLocation. */
    public BDLocation(double latitude, double longitude, String city, String addrStr) {
        mLatitude = latitude;
        mLongitude = longitude;
        mCity = city;
        mAddrStr = addrStr;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public String getAddrStr() {
        return mAddrStr;
    }

    public void setAddrStr(String addrStr) {
        mAddrStr = addrStr;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }
}
