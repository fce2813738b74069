/*
 * Map page that shows the user's range sites as circles, with at most one selected at a time and
 * its details shown in rangeSiteInfoView. The constructor sets base-class options for single
 * selection, no user marker and the layouts. initMap then loads the recommended sites for the
 * user's city and, in the background, the range sites, which go to addRangeSitesInfomation.
 * addRangeSiteCircle records each site's operator in a map used for hit testing. A map, POI or
 * marker click looks for a non-deleted circle at the point, preferring lower site_type, and
 * selects it; otherwise the base handling runs. When a reverse geocode result arrives, a new
 * circle is created there and selected. Switching the selection deals with unsaved edits to the
 * previous circle, sometimes through a blocking yes/no dialog.
 */
package com.evlanix.valtevo.gui.page.personalcenter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.evlanix.android.gui.CheckableLinearLayout;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.gui.page.sitepages.BaseRangeSiteChoosePage;
import com.evlanix.valtevo.interfaces.RangeSiteCircleViewOperator;
import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.valtevo.model.SiteManager;
import com.evlanix.valtevo.model.beans.RangeSitesInformation;
import com.evlanix.valtevo.model.beans.SiteInformation;
import com.evlanix.valtevo.task.RetrieveInfoTask;
import com.evlanix.valtevo.view.CommonSelectorDialog;
import com.evlanix.valtevo.view.sites.RangeSiteCircleView;
import com.evlanix.valtevo.view.sites.RangeSiteInfoView;
import com.evlanix.valtevo.view.sites.SitesUtils;
import com.evlanix.net.JSONResultObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EFragment;

/**
 * This page manages user's sites
 */
@EFragment
public class MySitesPage extends BaseRangeSiteChoosePage {
    /**
     * Filled only by addRangeSiteCircle. As a HashMap it finds operators through
     * RangeSitesInformation's equals and hashCode, so the same instance (or an equal one) must be
     * used for lookups.
     */
    protected final Map<RangeSitesInformation, RangeSiteCircleViewOperator> mRangeSiteInfosToViewMap
            = new HashMap<RangeSitesInformation, RangeSiteCircleViewOperator>();
    protected RangeSiteInfoView rangeSiteInfoView;
    /**
     * Null until the first selection; replaced only in setSelectedCircleView.
     */
    protected RangeSiteCircleViewOperator selectedCircleView;
    protected boolean showSiteInformations = true;
    private CheckableLinearLayout showSiteInformationsButton;

    /**
     * These fields are set before the base class builds the page, so they take effect for the map
     * and the action bar.
     */
    public MySitesPage() {
        isMutiSelectable = false;
        showUserChoosedMarker = false;
        mActionBarLayoutId = R.layout.action_bar_common;
        mRightImageButtonResourceId = 0;
        mResId = R.layout.fragment_my_sites;
    }

    @Override
    public void onSetuptActionBar(ActionBar actionBar) {
        getActivity().setTitle(getString(R.string.mysites_page_title));
        super.onSetuptActionBar(actionBar);
    }

    @Override
    protected void initMap() {
        super.initMap();
        // The site load starts only after the base map setup has run, since adding circles draws
        // on mBaiduMap.
        loadRangeSiteInBgTask();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call must come first because it provides mRootView, which the button lookup
        // uses.
        super.onCreatePageView(inflater, container, savedInstanceState);
        showSiteInformationsButton = (CheckableLinearLayout) mRootView.findViewById(R.id.showRecommendSitesButton);
        showSiteInformationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the button's checked state at click time and re-applies it to the field
                // and the map.
                showSiteInformations = showSiteInformationsButton.isChecked();
                syncShowRecommendSiteStatus();
            }
        });
        // Applies the initial state, which is true unless changed before the view is created.
        syncShowRecommendSiteStatus();
        return mRootView;
    }

    protected void syncShowRecommendSiteStatus() {
        if (showSiteInformationsButton != null) {
            showSiteInformationsButton.setChecked(showSiteInformations);
        }
        if (showSiteInformations) {
            showSiteInformations();
        } else {
            hideSiteInformations();
        }
    }

    @Override
    protected void initSiteInfomationFloatView() {
        // setSelectedCircleView writes to this view, so it must be found before any circle can be
        // selected.
        rangeSiteInfoView = (RangeSiteInfoView) mRootView.findViewById(R.id.rangeSiteInforView);
    }

    @Override
    protected RangeSiteCircleView addRangeSiteCircle(RangeSitesInformation circle) {
        RangeSiteCircleView circleView = null;

        // A null site adds nothing and returns null, so no map entry is created.
        if (circle != null) {
            circleView = RangeSiteCircleView.addRangeSiteOnMap(mBaiduMap, circle, false, true);
            putRangeSiteCircleView(circle, circleView.getCircleViewOperator());
        }
        return circleView;
    }

    @Override
    public void onMapClick(LatLng latlng) {
        // Non-strict lookup: any circle whose area contains the tapped point counts as a hit.
        RangeSiteCircleViewOperator clickedCircleView = getClickedCircleViewOperator(latlng, false);
        if (clickedCircleView != null) {
            setSelectedCircleView(clickedCircleView);
        } else {
            super.onMapClick(latlng);
        }
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        boolean result = false;
        RangeSiteCircleViewOperator clickedCircleView = getClickedCircleViewOperator(mapPoi.getPosition(), false);
        if (clickedCircleView != null) {
            setSelectedCircleView(clickedCircleView);
            result = true;
        } else {
            result = super.onMapPoiClick(mapPoi);
        }
        return result;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Strict lookup: the marker must sit at the same geo point as a circle's stored position.
        // The method always returns true, so the click is consumed either way, and a miss is
        // handled as a plain map click at the marker's position.
        RangeSiteCircleViewOperator clickedCircleView = getClickedCircleViewOperator(marker.getPosition(), true);
        if (clickedCircleView != null) {
            setSelectedCircleView(clickedCircleView);
        } else {
            super.onMapClick(marker.getPosition());
        }
        return true;
    }

    protected SiteInformation reverseLatLngInRecommentSites(LatLng latLng) {
        // Linear scan of the recommended sites that returns the first one at the same point, or
        // null if none matches.
        for (SiteInformation siteInformation : mSiteInformations) {
            if (SitesUtils.isSameGeoPoi(latLng, siteInformation.getLatLng())) {
                return siteInformation;
            }
        }
        return null;
    }

    @Override
    public void onGotReverseGeoCodeResult(ReverseGeoCodeResult result) {
        SiteInformation siteInformation = reverseLatLngInRecommentSites(result.getLocation());

        RangeSiteCircleView circleView = null;
        // If the geocoded point matches a recommended site, that site's POI data is used;
        // otherwise the geocode result itself is converted.
        if (siteInformation == null) {
            PoiInfo poiInfo = reverseGeoCodeResult2PoiInfo(result);
            circleView = addRangeSitesInfomation(createNewRangeSitesInformation(poiInfo));
        } else
            circleView = addRangeSitesInfomation(createNewRangeSitesInformation(SitesUtils.siteInfomation2PoiInfo(siteInformation)));

        // setSelectedCircleView ignores null, so if no circle view comes back, the current
        // selection stays.
        setSelectedCircleView(circleView);
    }

    protected static RangeSitesInformation createNewRangeSitesInformation(PoiInfo poiInfo) {
        RangeSitesInformation circle = new RangeSitesInformation();
        // Id -1 marks a site that has not been stored yet. The radius of 500 and site_type 100 are
        // the fixed starting values for every new circle.
        circle.setId(-1);
        circle.setAddress(poiInfo.address);

        circle.setLatitude(poiInfo.location.latitude);
        circle.setLongitude(poiInfo.location.longitude);
        circle.setRadius(500);
        circle.setSite_type(100);

        return circle;
    }

    protected void setSelectedCircleView(RangeSiteCircleViewOperator selectedCircleViewIn) {
        // Does nothing for null or for the circle that is already selected.
        if (selectedCircleViewIn != null && selectedCircleView != selectedCircleViewIn) {
            if (selectedCircleView != null) {
                if (selectedCircleView.hasUnsavedChanges()) {
                    // Thanks to short-circuiting, the dialog appears only for a circle that was
                    // saved before. Edits to a never-saved circle, or a "no" answer, are discarded
                    // by reset.
                    if (selectedCircleView.hasSaved() && queryWhetherSaveChange()) {
                        selectedCircleView.update(null);
                    } else {
                        selectedCircleView.reset();
                    }
                }
                selectedCircleView.setSelected(false);
            }
            selectedCircleView = selectedCircleViewIn;

            selectedCircleViewIn.setSelected(true);
            // Requires initSiteInfomationFloatView to have set rangeSiteInfoView.
            rangeSiteInfoView.setCircleViewOperator(selectedCircleViewIn);
        }
    }

    protected boolean queryWhetherSaveChange() {
        CommonSelectorDialog saveChangeSelectorDialog = new CommonSelectorDialog(R.string.mysite_save_cur_information_tips,
                R.string.string_yes, R.string.string_no);
        // doModal returns the id of the pressed button, and only positiveButton counts as yes.
        int buttonId = saveChangeSelectorDialog.doModal();
        return buttonId == R.id.positiveButton;
    }

    protected RangeSiteCircleViewOperator getClickedCircleViewOperator(LatLng latlng, boolean strictMode) {
        if (latlng != null) {
            // Sorts a clone so the shared list keeps its order. The ascending site_type order
            // means overlapping circles resolve to the lower type: with types 1 and 100 both
            // containing the point, the type 1 circle is returned.
            List<RangeSitesInformation> rangeSitesInfomationsCopy = (List<RangeSitesInformation>) mRangeSitesInfomations.clone();
            Collections.sort(rangeSitesInfomationsCopy, new Comparator<RangeSitesInformation>() {
                @Override
                public int compare(RangeSitesInformation lhs, RangeSitesInformation rhs) {
                    return lhs.getSite_type() - rhs.getSite_type();
                }
            });

            if (strictMode) {
                for (RangeSitesInformation circle : rangeSitesInfomationsCopy) {
                    if (!circle.isDeleted() && SitesUtils.isSameGeoPoi(circle.getLatLng(), latlng)) {
                        // Returns null if this site was never registered through
                        // addRangeSiteCircle, since the map has no entry for it.
                        return getRangeSiteCircleView(circle);
                    }
                }
            } else {
                for (RangeSitesInformation circle : rangeSitesInfomationsCopy) {
                    if (!circle.isDeleted() && circle.contains(latlng)) {
                        return getRangeSiteCircleView(circle);
                    }
                }
            }
        }
        return null;
    }

    protected RangeSiteCircleViewOperator getRangeSiteCircleView(RangeSitesInformation infomation) {
        return mRangeSiteInfosToViewMap.get(infomation);
    }

    protected void putRangeSiteCircleView(RangeSitesInformation infomation, RangeSiteCircleViewOperator VO) {
        mRangeSiteInfosToViewMap.put(infomation, VO);
    }

    protected void loadRangeSiteInBgTask() {
        // Recommended sites are loaded only when the current user's info is available, and the
        // city comes from a recursive "city_id" lookup.
        if (AccountRequest.getCurrentSelfInfo() != null) {
            int cityId = JSONResultObject.getIntRecursive(AccountRequest.getCurrentSelfInfo(), "city_id");
            setSiteInformations(SiteManager.sTheOne.getSiteListInCity(cityId));
        }

        RangeSitesInformation.loadRangeSites(new RetrieveInfoTask.OnRetrieveFinishedListener<List<RangeSitesInformation>>() {
            @Override
            public void onRetrieveFinished(List<RangeSitesInformation> result) {
                // An empty result adds nothing, and the existing circles are left as they are.
                if (result.size() > 0) {
                    addRangeSitesInfomation(result);
                }
            }
        }, true);
    }

}
