// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptor: a marker image.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    /** Host: the drawable resource this image was made from. */
    public int getResourceId() {
        return mResourceId;
    }
}
