// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatusUpdate: a change of MapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
    private final LatLng mTarget;
    private final float mZoom;

    MapStatusUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    /** The status after this update; zoom is kept within the SDK's 3..21 range. */
    MapStatus applyTo(MapStatus status) {
        LatLng target = mTarget != null ? mTarget : status.target;
        float zoom = Float.isNaN(mZoom) ? status.zoom : Math.max(3f, Math.min(21f, mZoom));
        return new MapStatus(target, zoom);
    }
}
