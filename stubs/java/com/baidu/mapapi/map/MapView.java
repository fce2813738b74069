// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView: a real ViewGroup that layouts can
// hold, owning one BaiduMap. It draws no tiles.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap mMap = new BaiduMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    /** The stand-in draws no zoom buttons, so there is nothing to show or hide. */
    public void showZoomControls(boolean show) {
    }

    /**
     * This is empty here, while the SDK pauses map rendering in onPause and resumes it in
     * onResume.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    /** Releases the map: all overlays are removed. */
    public void onDestroy() {
        mMap.clear();
    }
}
