// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.core.PoiInfo: one place found by a search.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String uid;
    public String address;
    public String city;
    public String phoneNum;
    public String postCode;
    public int type;
    public boolean isPano;
    public boolean hasCaterDetails;
    public LatLng location;
}
