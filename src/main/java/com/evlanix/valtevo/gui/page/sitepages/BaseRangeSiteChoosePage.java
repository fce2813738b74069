/*
 * Extends the site-choosing map page so the user can also pick any point on the map. Map taps, POI
 * taps and the my-location button lead to reverse geocoding through MapSearchManager. Its result
 * comes back later through onGotReverseGeoCodeResult. Addresses picked elsewhere arrive through
 * onAddressChoosed. Marker selections, geocode results and chosen addresses all go to
 * updateChoosedMarker, which moves a pin, recenters the map and stores the PoiInfo that
 * getChoosedPoiInfo returns. The listeners registered in initMap stay on the shared
 * MapSearchManager until onDestroyView removes them. A separate list of RangeSitesInformation is
 * drawn as circles after the ordinary site markers.
 */
package com.evlanix.valtevo.gui.page.sitepages;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.evlanix.android.gui.map.Utility;
import com.evlanix.android.utils.T;
import com.evlanix.android.utils.ThreadUtility;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.MapSearchManager;
import com.evlanix.valtevo.model.beans.RangeSitesInformation;
import com.evlanix.valtevo.model.beans.SiteInformation;
import com.evlanix.valtevo.view.sites.RangeSiteCircleView;
import com.evlanix.valtevo.view.sites.SitesUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseRangeSiteChoosePage extends BaseSiteChoosePage implements MapSearchManager.OnAddressChoosedListener, MapSearchManager.OnGotReverseGeoCodeResultListener {

    // 用来标识用户从地图上选择的addr, id从5000开始递增
    private static final AtomicInteger SITE_ID_GENERATOR = new AtomicInteger(5000);
    /**
     * Holds the last choice that passed validateChoosedPoi, or null after a failed one;
     * getChoosedPoiInfo returns it.
     */
    PoiInfo choosedPoiInfo;

    /**
     * Entries are stored even before a map view exists, and their circles are drawn when
     * initMarkersByRangeSiteInformations runs.
     */
    protected final ArrayList<RangeSitesInformation> mRangeSitesInfomations = new ArrayList<RangeSitesInformation>();
    // 用户选择位置的图标
    protected boolean showUserChoosedMarker = true;
    /**
     * Read only when addOrMoveSelectedMarker first creates the pin, so a subclass must set it
     * before the first choice.
     */
    protected int userChoosedMarkerResId = R.drawable.ic_use_selected_site_center_mark;
    /**
     * A single pin is reused for every choice; it is null until the first choice and again after
     * clearUpViews.
     */
    protected Marker userChoosedPosMarker;

    @Override
    protected void initMap() {
        super.initMap();
        // Runs after super.initMap has cleared the map, and registers this page for address and
        // reverse-geocode callbacks.
        initRangeSites();
    }

    @Override
    protected void initMarkersBySiteInformations() {
        super.initMarkersBySiteInformations();
        // 初始化范围圆圈
        initMarkersByRangeSiteInformations();
    }

    protected void initRangeSites() {
        // Paired with the two removals in onDestroyView.
        MapSearchManager.instance().addOnAddressChoosedListener(this);
        MapSearchManager.instance().addOnGotReverseGeoCodeListener(this);
        RangeSiteCircleView.initialize();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 取消地址选择与反向地理编码的回调
        MapSearchManager.instance().removeOnAddressChoosedListener(this);
        MapSearchManager.instance().removeOnGotReverseGeoCodeListener(this);
        // Dropping the pin reference makes the next view build a new marker on its cleared map
        // instead of moving the old one.
        clearUpViews();
    }

    protected static int getUserSetAddrId() {
        // Setting the sign bit makes every generated id negative: the first call gives 5001 |
        // 0x80000000 = -2147478647.
        return SITE_ID_GENERATOR.incrementAndGet() | (1 << 31);
    }

    protected void clearUpViews() {
        userChoosedPosMarker = null;
    }

    protected void initMarkersByRangeSiteInformations() {
        if (mRangeSitesInfomations.size() != 0) {
            // Loops over a shallow copy, so changes made to the list while circles are being added
            // cannot disturb the iteration.
            List<RangeSitesInformation> infomations = (List<RangeSitesInformation>) mRangeSitesInfomations.clone();
            for (RangeSitesInformation rangeSitesInfomation : infomations) {
                addRangeSiteCircle(rangeSitesInfomation);
            }
        }
    }

    protected RangeSiteCircleView addRangeSiteCircle(RangeSitesInformation rangeSitesInfomation) {
        // Null or deleted entries get no circle and yield null, although a deleted entry stays in
        // the list.
        return (rangeSitesInfomation != null && !rangeSitesInfomation.isDeleted())
                ? RangeSiteCircleView.addRangeSiteOnMap(mBaiduMap, rangeSitesInfomation, false, false)
                : null;
    }

    public RangeSiteCircleView addRangeSitesInfomation(RangeSitesInformation infomation) {
        RangeSiteCircleView rangeSiteView = null;
        // Duplicates are found with contains, that is by equals, and are ignored with a null
        // result.
        if (infomation != null && !mRangeSitesInfomations.contains(infomation)) {
            mRangeSitesInfomations.add(infomation);
            // Before the view exists the entry is only stored; its circle appears later through
            // initMarkersByRangeSiteInformations.
            if (mMapView != null) {
                rangeSiteView = addRangeSiteCircle(infomation);
            }
        }
        return rangeSiteView;
    }

    public void addRangeSitesInfomation(Collection<RangeSitesInformation> infomations) {
        if (infomations != null) {
            for (RangeSitesInformation rangeSitesInfomation : infomations) {
                addRangeSitesInfomation(rangeSitesInfomation);
            }
        }
    }

    public void removeRangeSitesInfomation(RangeSitesInformation infomation) {
        if (infomation != null && mRangeSitesInfomations.contains(infomation)) {
            mRangeSitesInfomations.remove(infomation);
        }
    }

    @Override
    public boolean onMyLocationClick() {
        // When Utility.getLocatoin(0l) gives a location, the location is handled like a map tap at
        // that point, posted to the UI thread 5 ms later; the click is reported as handled either
        // way.
        BDLocation location = Utility.getLocatoin(0l);
        if (location != null) {
            ThreadUtility.postOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    onMapClick(new LatLng(location.getLatitude(), location.getLongitude()));
                }
            }, 5);
        }
        return true;
    }

    @Override
    public void onMapClick(LatLng point) {
        // Super hides the info view first, then geocoding starts (its answer comes back in
        // onGotReverseGeoCodeResult), and then any selected site marker is deselected.
        super.onMapClick(point);
        doReverseGeoCode(point);
        deSelectCurMarker();
    }

    @Override
    public boolean onMapPoiClick(MapPoi poi) {
        // The POI's own name is not used; the choice comes from reverse geocoding the POI's
        // position.
        doReverseGeoCode(poi.getPosition());
        deSelectCurMarker();
        return super.onMapPoiClick(poi);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Super returns true only when the marker has just become selected, so a tap that
        // deselects leaves the current choice unchanged.
        boolean clickedResult = super.onMarkerClick(marker);
        if (clickedResult) {
            // Null when the marker carries no SiteInformation.
            PoiInfo info = marker2PoiInfo(marker);
            if (info != null) {
                updateChoosedMarker(info);
            }
        }
        return clickedResult;
    }

    protected void doReverseGeoCode(LatLng position) {
        MapSearchManager.instance().doReverseGeoCode(position);
    }

    protected void updateChoosedMarker(PoiInfo info) {
        if (info != null) {
            // With the pin turned off the map neither moves nor shows the choice, but the choice
            // is still validated and stored.
            if (showUserChoosedMarker) {
                addOrMoveSelectedMarker(info.location);
                setCenter(info.location);
            }
            if (validateChoosedPoi(info)) {
                choosedPoiInfo = info;
            } else {
                choosedPoiInfo = null;
                // A rejected choice clears the stored one and shows a short toast.
                T.showShort(R.string.range_site_selected_invalid_addr);
            }
        }
    }

    protected boolean validateChoosedPoi(PoiInfo info) {
        // Hands the choice to MapSearchManager with a fixed flag value and accepts every choice,
        // so in this class choosedPoiInfo always takes the new info.
        MapSearchManager.instance().doValidatedPoi(info, 0x80000001);
        return true;
    }


    protected PoiInfo marker2PoiInfo(Marker marker) {
        SiteInformation information = getSiteInformationFromMarker(marker);
        return (information == null) ? null : SitesUtils.siteInfomation2PoiInfo(information);
    }

    protected static PoiInfo reverseGeoCodeResult2PoiInfo(ReverseGeoCodeResult result) {
        PoiInfo info = null;
        if (result == null) {
            info = null;
        } else {
            info = new PoiInfo();
            info.location = result.getLocation();
            // The business-circle text becomes the name, and the uid is a freshly generated
            // negative id, so each geocode result counts as a new user-set address.
            info.name = result.getBusinessCircle();
            info.address = result.getAddress();
            info.uid = String.valueOf(getUserSetAddrId());
        }
        return info;
    }

    protected void addOrMoveSelectedMarker(LatLng position) {
        if (userChoosedPosMarker == null) {
            // With no map yet nothing is drawn, and the next call tries again because the pin is
            // still null.
            if (mBaiduMap != null) {
                // The icon is anchored at its horizontal middle and bottom edge so the pin's tip
                // marks the position; z-index 101 matches the site markers.
                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(userChoosedMarkerResId);
                //构建MarkerOption，用于在地图上添加Marker
                MarkerOptions options = new MarkerOptions().anchor(0.5f, 1.0f).icon(icon).position(position)
                        .zIndex(101);
                //在地图上添加Marker，并显示
                userChoosedPosMarker = (Marker) mBaiduMap.addOverlay(options);
            }
        } else {
            userChoosedPosMarker.setPosition(position);
        }
    }

    public PoiInfo getChoosedPoiInfo() {
        return choosedPoiInfo;
    }

    @Override
    public void onAddressChoosed(PoiInfo choosed) {
        updateChoosedMarker(choosed);
    }

    @Override
    public void onGotReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A null result becomes a null PoiInfo, which updateChoosedMarker ignores.
        updateChoosedMarker(reverseGeoCodeResult2PoiInfo(result));
    }

    public void setShowUserChoosedMarker(boolean showUserChoosedMarker) {
        // Takes effect on the next choice; a pin already on the map is neither hidden nor removed.
        this.showUserChoosedMarker = showUserChoosedMarker;
    }
}
