// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.geocode.ReverseGeoCodeResult: the address
// found for a point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    private final LatLng mLocation;
    private final String mAddress;
    private final String mBusinessCircle;

    ReverseGeoCodeResult(LatLng location, String address, String businessCircle) {
        mLocation = location;
        mAddress = address;
        mBusinessCircle = businessCircle;
    }

    /** The point that was looked up; null when nothing was found. */
    public LatLng getLocation() {
        return mLocation;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getBusinessCircle() {
        return mBusinessCircle;
    }
}
