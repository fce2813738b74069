// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapPoi: a labelled place the user tapped.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapPoi {
    private final String mName;
    private final LatLng mPosition;

    /** Host: a run builds one to pass to BaiduMap.performMapPoiClick. */
    public MapPoi(String name, LatLng position) {
        mName = name;
        mPosition = position;
    }

    public String getName() {
        return mName;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
