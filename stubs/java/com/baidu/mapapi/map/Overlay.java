// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Overlay: something drawn on a BaiduMap.
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {
    BaiduMap mMap;
    Bundle mExtraInfo;
    int mZIndex;
    boolean mVisible = true;

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }

    public int getZIndex() {
        return mZIndex;
    }

    public void setZIndex(int zIndex) {
        mZIndex = zIndex;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    /** Takes this overlay off its map. */
    public void remove() {
        if (mMap != null) {
            mMap.removeOverlay(this);
        }
    }
}
