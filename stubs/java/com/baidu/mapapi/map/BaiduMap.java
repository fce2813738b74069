// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap: the map model behind a MapView.
// It keeps the overlays added to it, and a run or test "taps" the map through the perform* methods.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMyLocationClickListener {
        boolean onMyLocationClick();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private MapStatus mMapStatus = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private OnMarkerClickListener mMarkerClickListener;
    private OnMapClickListener mMapClickListener;
    private OnMyLocationClickListener mMyLocationClickListener;
    private OnMapStatusChangeListener mMapStatusChangeListener;
    private boolean mMyLocationEnabled;
    private MyLocationConfiguration mMyLocationConfiguration;
    private MyLocationData mMyLocationData;

    BaiduMap() {
    }

    /** Adds the overlay the options describe; callers cast the result to Marker or Circle. */
    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.mMap = this;
        mOverlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        mOverlays.remove(overlay);
        overlay.mMap = null;
    }

    /** Removes every overlay. */
    public void clear() {
        for (Overlay overlay : mOverlays) {
            overlay.mMap = null;
        }
        mOverlays.clear();
    }

    /** Moves the map at once, reporting start, change and finish as the SDK does after an animation. */
    public void animateMapStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        OnMapStatusChangeListener l = mMapStatusChangeListener;
        if (l != null) {
            l.onMapStatusChangeStart(mMapStatus);
        }
        // Listeners see the status once before and once after the jump, on the caller's thread,
        // while the SDK reports changes across the frames of its animation.
        mMapStatus = update.applyTo(mMapStatus);
        if (l != null) {
            l.onMapStatusChange(mMapStatus);
            l.onMapStatusChangeFinish(mMapStatus);
        }
    }

    public MapStatus getMapStatus() {
        return mMapStatus;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
        mMyLocationClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mMapStatusChangeListener = listener;
    }

    /**
     * This is only a flag read by performMyLocationClick, while the SDK shows or hides its
     * my-location layer with it.
     */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    /**
     * The configuration is only stored, while the SDK uses it to draw the my-location dot, which
     * nothing here draws.
     */
    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        mMyLocationConfiguration = configuration;
    }

    public void setMyLocationData(MyLocationData data) {
        mMyLocationData = data;
    }

    public MyLocationData getLocationData() {
        return mMyLocationData;
    }

    // ---- host side: what a run or test uses to look at and tap the map ----

    /** Host: the overlays now on the map, in the order they were added. */
    public List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(mOverlays);
    }

    /** Host: the visible markers now on the map. */
    public List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<Marker>();
        for (Overlay overlay : mOverlays) {
            if (overlay instanceof Marker && overlay.isVisible()) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    /**
     * Host: taps a marker. Only a visible marker on this map reaches the OnMarkerClickListener;
     * returns what the listener returns, or false when nothing received the tap.
     */
    public boolean performMarkerClick(Marker marker) {
        if (marker == null || marker.mMap != this || !marker.isVisible() || mMarkerClickListener == null) {
            return false;
        }
        return mMarkerClickListener.onMarkerClick(marker);
    }

    /** Host: taps an empty point of the map. */
    public void performMapClick(LatLng point) {
        if (mMapClickListener != null) {
            mMapClickListener.onMapClick(point);
        }
    }

    /** Host: taps a labelled place of the base map. */
    public boolean performMapPoiClick(MapPoi poi) {
        return mMapClickListener != null && mMapClickListener.onMapPoiClick(poi);
    }

    /** Host: taps the my-location dot; it only reacts while my-location is enabled and has data. */
    public boolean performMyLocationClick() {
        return mMyLocationEnabled && mMyLocationData != null && mMyLocationClickListener != null
                && mMyLocationClickListener.onMyLocationClick();
    }
}
