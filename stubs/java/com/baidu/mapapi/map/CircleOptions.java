// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.CircleOptions: describes a Circle to add.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class CircleOptions extends OverlayOptions {
    private LatLng mCenter;
    private int mRadius;
    private int mFillColor = 0xff000000;

    public CircleOptions center(LatLng center) {
        mCenter = center;
        return this;
    }

    public CircleOptions radius(int radius) {
        mRadius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        mFillColor = color;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (mCenter == null) {
            throw new IllegalStateException("when you add circle, you must set the center");
        }
        Circle circle = new Circle();
        circle.mCenter = mCenter;
        circle.mRadius = mRadius;
        circle.mFillColor = mFillColor;
        return circle;
    }
}
