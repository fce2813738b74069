/*
 * Map page where the user picks one lesson location and sees whether it falls inside a teaching
 * range. Each pick goes through validateChoosedPoi. There the point is matched against range
 * circles (free ranges win) and tagged as an official site or a user address. It gets a transport
 * fee toast when its range is paid, and is passed on to MapSearchManager with its flags packed
 * into one int. Official sites come from the parent's mSiteInformations. The user's saved
 * addresses are fetched on each resume and used to tell a historical address from a new one.
 */
package com.evlanix.valtevo.gui.page.sitepages;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;
import com.evlanix.android.gui.CheckableLinearLayout;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskListenerChain;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.utils.ResUtils;
import com.evlanix.android.utils.T;
import com.evlanix.android.utils.ThreadUtility;
import com.evlanix.district.Utils;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.MapSearchManager;
import com.evlanix.valtevo.model.SiteRequest;
import com.evlanix.valtevo.model.beans.RangeSitesInformation;
import com.evlanix.valtevo.model.beans.SiteInformation;
import com.evlanix.valtevo.view.dialogs.DialogRangeSiteTips;
import com.evlanix.valtevo.view.sites.SitesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

public class LessonRangeSiteChooserPage extends BaseRangeSiteChoosePage {

    /**
     * Toggle that switches official site markers on and off; its checked state is copied into
     * showSiteInformations.
     */
    protected CheckableLinearLayout showSiteInformationsButton;

    /**
     * Starts true, so official sites are visible on first display; it also decides whether
     * isOfficialAddr can match at all.
     */
    protected boolean showSiteInformations = true;

    /**
     * Format string for the fee toast, filled with one Float.
     */
    protected String transportationFeeFormat;
    /**
     * Refilled on each successful load of the user's saved addresses and read by isHistoricalAddr.
     */
    protected final List<PoiInfo> selfDefinedPoiInfoList = new ArrayList<PoiInfo>();
    /**
     * Fee per km beyond the nearest free range: for example, 2500 m outside gives 6 × 2.5 = 15.0.
     */
    protected static final float TRANSPORT_FEE_PER_KM = 6;

    public LessonRangeSiteChooserPage() {
        // Single selection, so only choosedPoiInfo is tracked rather than a list.
        isMutiSelectable = false;
        this.mResId = R.layout.fragment_course_search_base_range_site_choose;
        this.mActionBarLayoutId = R.layout.action_bar_lesson_range_site_choose_page;
        // Starts with the disabled tick icon; validateChoosedPoi later passes its verdict to
        // updateActionBarRightButton.
        this.mRightImageButtonResourceId = R.drawable.tick_disabled;
        transportationFeeFormat = ResUtils
                .getString(R.string.lesson_range_site_transportation_fee_format);
    }

    @Override
    public void onResumePage() {
        super.onResumePage();
        // Refreshes the saved addresses on every resume, so a list changed elsewhere is picked up.
        retrieveOwnDefinedSites();
        showTipsDialogAutomatically();
    }

    protected void showTipsDialogAutomatically() {
        // Skipped once the user opted out of the tips; the 10 ms post lets the resume finish
        // before the modal opens.
        if (!DialogRangeSiteTips.isSetToNotShowNextTime()) {
            ThreadUtility.postOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    showTipsDialog();
                }
            }, 10);
        }
    }

    protected void showTipsDialog() {
        DialogRangeSiteTips dialog = new DialogRangeSiteTips();
        dialog.doModal();
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container,
                                 Bundle b) {
        // The return value is not kept because the parent stores the inflated root in mRootView,
        // which is used below.
        super.onCreatePageView(inflater, container, b);
        showSiteInformationsButton = (CheckableLinearLayout) mRootView.findViewById(R.id.showRecommendSitesButton);
        showSiteInformationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read inside the click handler, so it holds the toggle's new checked state.
                showSiteInformations = showSiteInformationsButton.isChecked();
                syncShowRecommendSiteStatus();
            }
        });

        View mapInfoButton = mRootView.findViewById(R.id.mapInfoButton);
        // Null-checked so that layouts without an info button still work.
        if (mapInfoButton != null) {
            mapInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTipsDialog();
                }
            });
        }

        // Applies the initial flag to both the toggle and the map before the page is first shown.
        syncShowRecommendSiteStatus();
        getActivity().setTitle(getString(R.string.choose_lesson_location));
        return mRootView;
    }

    protected void syncShowRecommendSiteStatus() {
        // Keeps the toggle in step when the flag changes in code rather than by a click.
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
    protected void onAciontBarRightButtonClicked(View v) {
        // With nothing chosen, the tick does nothing, so the page never returns an empty result.
        if (choosedPoiInfo != null) {
            super.onAciontBarRightButtonClicked(v);
        }
    }

    @Override
    public boolean onGoPreviousPage() {
        // Going back without a return request drops the pick, so the caller sees no selection.
        if (!isReturnChoosedPoiInfo()) {
            choosedPoiInfo = null;
        }
        return super.onGoPreviousPage();
    }

    @Override
    public SiteInformation getFirstSelectedSiteInformation() {
        SiteInformation ret = null;
        if (choosedPoiInfo == null) {
            ret = null;
        } else {
            // An official site at the same geo point takes priority over a plain conversion of the
            // POI, keeping that site's own data.
            ret = getSiteInformationByPoi(choosedPoiInfo);
            if (ret == null) {
                ret = SitesUtils.poiInfo2SiteInfomation(choosedPoiInfo);
            }
        }
        return ret;
    }

    @Override
    protected boolean validateChoosedPoi(final PoiInfo info) {
        boolean isValid = false;
        // A null pick skips the range logic and keeps the parent's verdict; the action bar button
        // is not updated on this path.
        if (info == null) {
            isValid = super.validateChoosedPoi(info);
        } else {
            // Null when no range circle contains the point.
            RangeSitesInformation rangeSiteInfo = findTopRangeSiteContainsThisPosition(info.location);
            isValid = rangeSiteInfo != null;
            // in-range flag
            int mark = 0;
            if (isValid) {
                // Sets the sign bit, so an in-range official pick sends 2 | Integer.MIN_VALUE,
                // while an out-of-range one sends just 1 or 2.
                mark = Integer.MIN_VALUE;
            }
            // 1: user set address, 2: official address
            int addrType = 1;
            // Counts as official only while official sites are shown and one sits at the same
            // point.
            if (isOfficialAddr(info)) {
                addrType = 2;
            }

            if (addrType != 2) {
                // A user address deselects any official marker, so two picks are not highlighted
                // at once.
                deSelectCurMarker();
                // A new address that is not among the saved ones gets its uid replaced by the
                // user-set id; saved addresses keep their uid.
                if (!isHistoricalAddr(info)) {
                    // override id as user set
                    info.uid = String.valueOf(getUserSetAddrId());
                }
            }

            if (isValid) {
                // The fee toast appears only when the pick moves to a new geo point, so validating
                // the same spot again stays silent.
                if (choosedPoiInfo == null
                        || !SitesUtils.isSameGeoPoi(info.location,
                        choosedPoiInfo.location)) {
                    // Only the paid range case shows a fee; inside a free range nothing is
                    // charged.
                    if (!rangeSiteInfo.isFree()) {
                        double distance = getDistanceFromNearestFreeRange(info.location);
                        // -1 from the helper means no free range edge was found; it is clamped so
                        // the fee becomes 0.
                        if (distance < 0) {
                            distance = 0;
                        }

                        // Converts metres to km and multiplies by the rate: 1200 m gives 6 × 1.2 =
                        // 7.2.
                        float fee = (float) (TRANSPORT_FEE_PER_KM * (distance / 1000.0));
                        T.showShort(String.format(transportationFeeFormat, Float.valueOf(fee)));
                    }
                }
            }

            final int validatedAddrType = addrType;
            final int i_mark = mark;
            // Posted 10 ms later, so the manager receives the validated POI after this method has
            // returned its verdict.
            ThreadUtility.postOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    MapSearchManager.instance().doValidatedPoi(info, validatedAddrType | i_mark);
                }
            }, 10);
            updateActionBarRightButton(isValid);
        }
        return isValid;
    }

    protected boolean updatedAffixAddrOnly(PoiInfo info) {
        // True when the two addresses match once the affix is stripped but their decoded affixes
        // differ, meaning only the affix part changed; false if either POI is null.
        return (info != null
                && choosedPoiInfo != null
                && TextUtils.equals(SitesUtils.removeAffixAddress(info.address)
                .trim(), SitesUtils
                .removeAffixAddress(choosedPoiInfo.address).trim())
                && !TextUtils.equals(
                SitesUtils.decodeAffixAddress(info.address).trim(),
                SitesUtils.decodeAffixAddress(choosedPoiInfo.address)
                        .trim()));
    }

    protected boolean isOfficialAddr(PoiInfo info) {
        // Hidden official sites are treated as not official.
        return showSiteInformations && getSiteInformationByPoi(info) != null;
    }

    protected boolean isHistoricalAddr(PoiInfo info) {
        boolean ret = false;
        for (PoiInfo poiInfo : selfDefinedPoiInfoList) {
            // Needs both the same geo point and identical address text, so the same place with
            // different text counts as new.
            if (SitesUtils.isSameGeoPoi(info.location, poiInfo.location)
                    && TextUtils.equals(poiInfo.address, info.address)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    protected Double getDistanceFromNearestFreeRange(LatLng postion) {
        // -1 stands for "none found"; only a positive distance can replace it.
        Double distance = -1.0;
        for (RangeSitesInformation siteInformation : mRangeSitesInfomations) {
            if (siteInformation.isFree()) {
                // Gives the distance from the free circle's edge: a centre 3000 m away with a 1000
                // m radius gives 2000, and negative values mean inside.
                double dis = DistanceUtil.getDistance(siteInformation.getLatLng(), postion) - siteInformation.getRadius();
                // While still at -1, only a positive edge distance is accepted; after that, any
                // smaller value replaces it.
                if (distance < 0) {
                    if (dis > 0) {
                        distance = dis;
                    }
                } else {
                    if (dis < distance) {
                        distance = dis;
                    }
                }
            }
        }
        return distance;
    }

    protected RangeSitesInformation findTopRangeSiteContainsThisPosition(
            LatLng postion) {
        RangeSitesInformation ret = null;
        List<RangeSitesInformation> candidate = new ArrayList<RangeSitesInformation>();
        for (RangeSitesInformation siteInformation : mRangeSitesInfomations) {
            if (siteInformation.contains(postion)) {
                candidate.add(siteInformation);
            }
        }

        if (candidate.size() == 0) {
            ret = null;
        } else {
            final LatLng theSame = postion;
            // Free ranges sort ahead of paid ones, and among paid ranges the one with the nearer
            // centre comes first, so index 0 is the preferred range.
            Collections.sort(candidate, new Comparator<RangeSitesInformation>() {
                @Override
                public int compare(RangeSitesInformation arg0,
                                   RangeSitesInformation arg1) {
                    if (arg0.isFree()) {
                        if (arg1.isFree()) {
                            return 0;
                        } else {
                            return -1;
                        }
                    } else {
                        if (arg1.isFree()) {
                            return 1;
                        } else {
                            return (int) (DistanceUtil.getDistance(theSame,
                                    arg0.getLatLng()) - DistanceUtil.getDistance(theSame, arg1
                                    .getLatLng()));
                        }
                    }
                }
            });
            ret = candidate.get(0);
        }
        return ret;
    }

    protected SiteInformation getSiteInformationByPoi(PoiInfo info) {
        SiteInformation ret = null;
        // Iterates over a clone, so the loop works on a snapshot of the official site list.
        List<SiteInformation> copyOfOfficialSites = (List<SiteInformation>) mSiteInformations
                .clone();
        for (SiteInformation siteInformation : copyOfOfficialSites) {
            // Matches by geo point only, not by name or address.
            if (SitesUtils.isSameGeoPoi(siteInformation.getLatLng(),
                    info.location)) {
                ret = siteInformation;
                break;
            }
        }
        return ret;
    }

    protected void retrieveOwnDefinedSites() {
        // Chains listeners so the default web handling and the list refresh below both see the
        // cached request's task messages.
        TaskListenerChain tlc = new TaskListenerChain();
        tlc.addListener(WebTaskListener.sDefault);
        tlc.addListener(new TaskListener() {
            @Override
            public Object onProcessTaskMessage(TaskMessage message) {
                // Only type 2 messages carry the result; other message types are ignored here.
                if (message.getMessageType() == 2) {
                    // Cleared even when the result turns out null, leaving the list empty in that
                    // case.
                    selfDefinedPoiInfoList.clear();
                    JSONArray retsArray = (JSONArray) message.getMessage();
                    if (retsArray != null) {
                        List<PoiInfo> poiInfos = new ArrayList<PoiInfo>();
                        List<SiteInformation> list = SiteInformation
                                .fromJSONArray(retsArray);
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                PoiInfo info = SitesUtils
                                        .siteInfomation2PoiInfo(list.get(i));
                                if (info != null) {
                                    // The city is blanked and the city part removed from the
                                    // address, which then serves as both name and address.
                                    info.city = "";
                                    info.name = Utils
                                            .removeCityeAddress(info.address);
                                    info.address = info.name;
                                    poiInfos.add(info);
                                }
                            }
                        }
                        selfDefinedPoiInfoList.addAll(poiInfos);
                    }
                }
                return null;
            }
        });

        // 5分钟内失效
        DataCacheManager.sTheOne.ayncCall(SiteRequest.class,
                "getOwnDefinedSites", (Object[]) null, tlc, 5 * 60 * 1000L, true, true);
    }

    @Override
    public boolean isReturnChoosedPoiInfo() {
        // Backed by the parent's returnChoosedPoiInfo field, which onGoPreviousPage checks before
        // clearing the pick.
        return returnChoosedPoiInfo;
    }

    @Override
    public void setReturnChoosedPoiInfo(boolean returnChoosedPoiInfo) {
        this.returnChoosedPoiInfo = returnChoosedPoiInfo;
    }

    public float getTransportFeePerKm() {
        // Exposes the fixed rate used in the fee toast.
        return TRANSPORT_FEE_PER_KM;
    }
}
