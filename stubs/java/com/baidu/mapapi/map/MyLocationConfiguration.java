// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MyLocationConfiguration.
package com.baidu.mapapi.map;

public final class MyLocationConfiguration {
    /**
     * This stub has only NORMAL, while the SDK also has following and compass modes.
     */
    public enum LocationMode {
        NORMAL
    }

    public final LocationMode locationMode;
    public final boolean enableDirection;
    public final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = mode == null ? LocationMode.NORMAL : mode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }
}
