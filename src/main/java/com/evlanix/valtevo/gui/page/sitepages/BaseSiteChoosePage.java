/*
 * Map page on which the user picks one or several known sites. Each site is a Baidu map marker
 * that carries its SiteInformation in a bundle. onCreatePageView builds the view in a fixed order:
 * map setup with marker icons, the floating info view, the my-location layer, then one marker per
 * site; addSite needs the icons that initMap creates. The selection lives in
 * mSelectedSiteInforsMap, keyed by site id. Marker clicks change it through setMarkerSelect, and
 * refreshMarkers redraws every marker to match it. Leaving with the right tick button keeps the
 * selection for the caller, while onGoPreviousPage without that flag clears it.
 */
package com.evlanix.valtevo.gui.page.sitepages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.evlanix.android.gui.map.Utility;
import com.evlanix.android.gui.map.ViewPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.SiteInformation;
import com.evlanix.valtevo.view.SiteInfoView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class BaseSiteChoosePage extends ViewPage implements BaiduMap.OnMarkerClickListener, BaiduMap.OnMapClickListener, BaiduMap.OnMyLocationClickListener {
    /**
     * Bundle key under which addSite stores each marker's SiteInformation and
     * getSiteInformationFromMarker reads it back.
     */
    protected static final String SITE_INFO_KEY = "site_info";
    protected BitmapDescriptor mSelectedMarkerDescriptor, mUnSelectedMarkerDescriptor;
    protected final ArrayList<SiteInformation> mSiteInformations = new ArrayList<SiteInformation>();
    /**
     * Markers created by addSite, kept so that refreshMarkers can remove them and their visibility
     * can be switched together.
     */
    private final ArrayList<Marker> mSiteMarkers = new ArrayList<Marker>();
    /**
     * Keyed by getId(), so two SiteInformation objects with the same id count as one selection.
     */
    protected final HashMap<Integer, SiteInformation> mSelectedSiteInforsMap =
            new HashMap<Integer, SiteInformation>();

    // 站点信息提示简单message显示view
    protected SiteInfoView mSiteInfoView = null;

    protected boolean isMutiSelectable = false;
    /**
     * The marker selected most recently, or null after a deselection; single-select mode uses it
     * to undo the previous choice.
     */
    protected Marker mLastSelectedMarker = null;
    /**
     * Set by the action-bar buttons and read once by onGoPreviousPage, which resets it to false.
     */
    protected boolean returnChoosedPoiInfo = false;

    public BaseSiteChoosePage() {
        mResId = R.layout.fragment_base_site_choose_page;
        mActionBarLayoutId = R.layout.action_bar_lesson_range_site_choose_page;
        mRightImageButtonResourceId = R.drawable.tick_enabled;
        Utility.startLocationServiceOnce();
    }

    @Override
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        getActivity().setTitle(getString(R.string.choose_a_location));
        super.onCreatePageView(inflater, container, b);
        initMap();
        initSiteInfomationFloatView();
        initMyCurrentPosition();
        initMarkersBySiteInformations();
        return mRootView;
    }

    protected void initMap() {
        mMapView.setVisibility(View.VISIBLE);
        // Clearing removes every overlay left by an earlier view, so mLastSelectedMarker is reset
        // to match.
        mBaiduMap.clear();
        mBaiduMap.setOnMarkerClickListener(this);
        mBaiduMap.setOnMapClickListener(this);
        mLastSelectedMarker = null;
        mSelectedMarkerDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.site_marker_selected);
        mUnSelectedMarkerDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.site_marker);
    }

    protected void initSiteInfomationFloatView() {
        mSiteInfoView = (SiteInfoView) mRootView.findViewById(R.id.siteInfoView);
    }

    protected void initMyCurrentPosition() {
        // Without a location the my-location layer stays off and no my-location click listener is
        // set, so onMyLocationClick is not called.
        BDLocation bl = Utility.getLocatoin(0l);
        if (bl != null) {
            mBaiduMap.setMyLocationEnabled(true);
            mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
            // Accuracy is fixed at 10 and not taken from the location.
            MyLocationData data = new MyLocationData.Builder().accuracy(10f)
                    .latitude(bl.getLatitude())
                    .longitude(bl.getLongitude()).build();
            mBaiduMap.setMyLocationData(data);
            mBaiduMap.setOnMyLocationClickListener(this);
        }
    }

    protected void initMarkersBySiteInformations() {
        for (SiteInformation siteInformation : mSiteInformations) {
            addSite(siteInformation);
        }
    }

    @Override
    public void onResumePage() {
        super.onResumePage();
        showInitSiteInfoViewIfNeed();
        setInitCenterPosition();
    }

    protected void setInitCenterPosition() {
        // Centering order: the first selected site, else the first site in the list, else the GPS
        // position.
        SiteInformation information = getFirstSelectedSiteInformation();
        if (information == null) {
            information = (mSiteInformations.size() > 0) ? mSiteInformations.get(0) : null;
        }
        if (information != null) {
            setCenter(information.getLatLng());
        } else {
            centerByGps();
        }
    }

    protected void showInitSiteInfoViewIfNeed() {
        // Brings back the info bubble that onPause hid, for a marker that is still selected.
        if (mLastSelectedMarker != null) {
            showSiteInfoView(mLastSelectedMarker);
        }
    }

    @Override
    protected void onActionBarLeftButtonClicked(View v) {
        // Clearing the flag first makes the back button discard the selection in onGoPreviousPage.
        setReturnChoosedPoiInfo(false);
        super.onActionBarLeftButtonClicked(v);
    }

    @Override
    protected void onAciontBarRightButtonClicked(View v) {
        setReturnChoosedPoiInfo(true);
        // The flag tells onGoPreviousPage to keep the selection for the caller.
        PageActivity.goPreviousPage();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideSiteInfoView();
    }

    @Override
    public boolean onGoPreviousPage() {
        // 如果不是返回选择的poiInfo 那么就重置selected site
        if (!isReturnChoosedPoiInfo()) {
            clearAllSelectedSiteInfo();
        }
        // Reset after use, so the next exit discards the selection unless the tick sets the flag
        // again.
        setReturnChoosedPoiInfo(false);
        hideSiteInfoView();
        return super.onGoPreviousPage();
    }

    @Override
    public boolean onMyLocationClick() {
        // Does nothing in this class, and the click is not consumed.
        return false;
    }

    @Override
    public void onMapClick(LatLng point) {
        hideSiteInfoView();
    }

    @Override
    public boolean onMapPoiClick(MapPoi poi) {
        hideSiteInfoView();
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        boolean isSelected = false;
        // Markers without extra info, such as pins added without a site bundle, are ignored and
        // return false.
        if (marker != null && marker.getExtraInfo() != null) {
            // In single-select mode, deselecting the previous marker also empties the selection
            // map, so the clicked marker then reads as unselected and becomes selected.
            if (!isMutiSelectable()) {
                boolean sameMarker = (mLastSelectedMarker == marker);
                // 恢复上一个被选中的marker
                setMarkerSelect(mLastSelectedMarker, false);
                hideSiteInfoView();
                // 避免相同marker的重复选择
                if (sameMarker) {
                    return isSelected;
                }
            }
            // 标记此marker是否被选中
            isSelected = !isSelected(marker);
            setMarkerSelect(marker, isSelected);
            if (isSelected) {
                showSiteInfoView(marker);
            } else {
                hideSiteInfoView();
            }
        }
        return isSelected;
    }

    protected void deSelectCurMarker() {
        // Goes through onMarkerClick so the selection, icon and info view change as on a real tap:
        // the same-marker branch deselects it in single-select mode, and the toggle turns it off
        // in multi-select mode.
        if (mLastSelectedMarker != null) {
            onMarkerClick(mLastSelectedMarker);
        }
    }

    protected void addSite(SiteInformation siteInformation) {
        LatLng point = siteInformation.getLatLng();
        Bundle bundle = new Bundle();
        bundle.putSerializable(SITE_INFO_KEY, siteInformation);
        // Decided from the id map before the marker exists. In single-select mode setMarkerSelect
        // empties that map, so only the first selected site in list order stays selected: selected
        // ids {3, 7} with sites [3, 7] leave only 3.
        boolean selected = isSelected(siteInformation);
        // 构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions().position(point).icon(mUnSelectedMarkerDescriptor)
                .extraInfo(bundle);
        // 在地图上添加Marker，并显示
        Marker marker = (Marker) mBaiduMap.addOverlay(option);
        // 提升marker的z index 使其省去与polygon的点击冲突
        marker.setZIndex(101);
        if (selected) {
            setMarkerSelect(marker, selected);
        }
        mSiteMarkers.add(marker);
    }

    /**
     * 刷新所有的标记物
     */
    protected void refreshMarkers() {
        // Before the view exists nothing happens, and onCreatePageView builds the markers later.
        if (mBaiduMap != null) {
            // Every old marker comes off the map before the list is rebuilt from
            // mSiteInformations, so the icons match the current selection map.
            for (Marker marker : mSiteMarkers) {
                if (marker != null) {
                    marker.remove();
                }
            }
            mSiteMarkers.clear();
            initMarkersBySiteInformations();
        }
    }

    protected void setMarkerSelect(Marker marker, boolean isSelected) {
        if (marker != null) {
            if (isMutiSelectable()) {
                if (isSelected) {
                    addSelectedSiteInformation(getSiteInformationFromMarker(marker));
                    marker.setIcon(mSelectedMarkerDescriptor);
                } else {
                    removeSelectedSiteInformation(getSiteInformationFromMarker(marker));
                    marker.setIcon(mUnSelectedMarkerDescriptor);
                }
            } else {
                // The map is emptied on both branches, so deselecting a marker clears the whole
                // selection in single-select mode.
                clearAllSelectedSiteInfo();
                if (isSelected) {
                    addSelectedSiteInformation(getSiteInformationFromMarker(marker));
                    marker.setIcon(mSelectedMarkerDescriptor);
                } else {
                    marker.setIcon(mUnSelectedMarkerDescriptor);
                }
            }
            // Run after every change so that subclasses can react through the hook below.
            mLastSelectedMarker = isSelected ? marker : null;
            updateActionBarButtonStatus();
        }
    }

    /**
     * Empty hook here, called at the end of every setMarkerSelect.
     */
    protected void updateActionBarButtonStatus() {

    }

    protected void addSelectedSiteInformations(List<SiteInformation> siteInformations) {
        if (siteInformations != null) {
            for (SiteInformation information : siteInformations) {
                addSelectedSiteInformation(information);
            }
        }
    }

    protected void clearAllSelectedSiteInfo() {
        mSelectedSiteInforsMap.clear();
    }

    protected SiteInformation getSiteInformationFromMarker(Marker marker) {
        SiteInformation information = null;
        // Any failure, such as missing extra info or a value of another type, gives null instead
        // of throwing.
        try {
            information = (SiteInformation) marker.getExtraInfo().getSerializable(SITE_INFO_KEY);
        } catch (Exception e) {

        }
        return information;
    }

    protected boolean isSelected(Marker marker) {
        return (marker == null) ? false : isSelected(getSiteInformationFromMarker(marker));
    }

    protected boolean isSelected(SiteInformation siteInformation) {
        // Membership is decided by id alone.
        return (siteInformation == null) ? false : mSelectedSiteInforsMap.containsKey(siteInformation.getId());
    }

    protected void showSiteInfoView(Marker marker) {
        if (mSiteInfoView != null && marker != null) {
            SiteInformation siteInformation = getSiteInformationFromMarker(marker);
            if (siteInformation != null) {
                showSiteInfoView(siteInformation);
            }
        }
    }

    protected void showSiteInfoView(SiteInformation siteInformation) {
        if (mSiteInfoView != null && siteInformation != null) {
            mSiteInfoView.setSiteInfo(siteInformation);
            mSiteInfoView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideSiteInfoView() {
        if (mSiteInfoView != null) {
            mSiteInfoView.setVisibility(View.GONE);
        }
    }

    protected boolean isSiteInfoShown() {
        return (mSiteInfoView != null) && (mSiteInfoView.getVisibility() == View.VISIBLE);
    }

    public boolean isMutiSelectable() {
        return isMutiSelectable;
    }

    public void setMutiSelectable(boolean isMutiSelectable) {
        this.isMutiSelectable = isMutiSelectable;
    }

    /**
     * Replaces the site list and redraws all markers; a null list leaves the page empty.
     */
    public void setSiteInformations(List<SiteInformation> siteInformations) {
        mSiteInformations.clear();
        if (siteInformations != null) {
            mSiteInformations.addAll(siteInformations);
        }
        refreshMarkers();
    }

    /**
     * 需要在setSiteInformations之后调用
     *
     * @param selectedSiteInformation
     */
    public void setSeletedSiteInformation(SiteInformation selectedSiteInformation) {
        // Adds to the current selection instead of replacing it, then redraws; null clears the
        // selection without a redraw.
        if (selectedSiteInformation != null) {
            addSelectedSiteInformation(selectedSiteInformation);
            refreshMarkers();
        } else {
            clearAllSelectedSiteInfo();
        }
    }

    /**
     * 需要在setSiteInformations之后调用
     *
     * @param selectedSiteInformations
     */
    public void setSeletedSiteInformations(List<SiteInformation> selectedSiteInformations) {
        // An empty list acts like null and clears the selection without a redraw.
        if (selectedSiteInformations != null && selectedSiteInformations.size() != 0) {
            addSelectedSiteInformations(selectedSiteInformations);
            refreshMarkers();
        } else {
            clearAllSelectedSiteInfo();
        }
    }

    protected void removeSelectedSiteInformation(SiteInformation siteInformation) {
        if (siteInformation != null) {
            mSelectedSiteInforsMap.remove(siteInformation.getId());
        }
    }

    protected void addSelectedSiteInformation(SiteInformation siteInformation) {
        if (siteInformation != null) {
            mSelectedSiteInforsMap.put(siteInformation.getId(), siteInformation);
        }
    }

    protected void hideSiteInformations() {
        for (Marker marker : mSiteMarkers) {
            if (marker != null) {
                // Hides the markers without removing them, so showSiteInformations can bring the
                // same markers back.
                marker.setVisible(false);
            }
        }
    }

    protected void showSiteInformations() {
        for (Marker marker : mSiteMarkers) {
            if (marker != null) {
                marker.setVisible(true);
            }
        }
    }

    protected void updateActionBarRightButton(boolean enable) {
        // Does nothing when the action bar has no right button.
        if (getRightImageButton() != null) {
            getRightImageButton().setImageResource(
                    enable ? R.drawable.tick_enabled : R.drawable.tick_disabled);
        }
    }

    public Collection<SiteInformation> getSelectedSiteInformations() {
        // Returns the map's live values view, which follows later selection changes.
        return mSelectedSiteInforsMap.values();
    }

    public SiteInformation getFirstSelectedSiteInformation() {
        // With several entries, the first one follows HashMap iteration order, not the order in
        // which sites were selected.
        return (mSelectedSiteInforsMap == null || mSelectedSiteInforsMap.size() == 0) ? null
                : (SiteInformation) (mSelectedSiteInforsMap.values().toArray())[0];
    }

    public boolean isReturnChoosedPoiInfo() {
        return returnChoosedPoiInfo;
    }

    public void setReturnChoosedPoiInfo(boolean returnChoosedPoiInfo) {
        this.returnChoosedPoiInfo = returnChoosedPoiInfo;
    }
}
