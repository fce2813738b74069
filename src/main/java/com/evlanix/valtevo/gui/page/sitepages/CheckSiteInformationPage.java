/*
 * Read-only variant that shows one given site, with single selection and a common action bar with
 * no tick image. Marker taps only toggle the info bubble, and the selection stays. The bubble
 * appears only for sites whose id is in SiteManager's city site list.
 */
package com.evlanix.valtevo.gui.page.sitepages;

import android.app.ActionBar;

import com.baidu.mapapi.map.Marker;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.SiteManager;
import com.evlanix.valtevo.model.beans.SiteInformation;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个站点信息的查看页面
 */
public class CheckSiteInformationPage extends BaseSiteChoosePage {
    public CheckSiteInformationPage() {
        super();
        mActionBarLayoutId = R.layout.action_bar_common;
        mRightImageButtonResourceId = 0;
        isMutiSelectable = false;
    }

    @Override
    public void onSetuptActionBar(ActionBar actionBar) {
        getActivity().setTitle(R.string.check_site_information_page_title);
        super.onSetuptActionBar(actionBar);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        boolean clicked = true;
        if (marker != null && marker.getExtraInfo() != null) {
            // 保持上一个被选中的marker的选中状态
            setMarkerSelect(mLastSelectedMarker, true);
            // Each tap flips the bubble's visibility, whichever marker was tapped.
            if (isSiteInfoShown()) {
                hideSiteInfoView();
            } else {
                showSiteInfoView(marker);
            }
        } else {
            clicked = false;
        }
        return clicked;
    }

    @Override
    protected void showSiteInfoView(SiteInformation siteInformation) {
        if (isRecommendedSiteInCity(siteInformation)) {
            super.showSiteInfoView(siteInformation);
        }
    }

    private boolean isRecommendedSiteInCity(SiteInformation siteInformation) {
        boolean found = false;
        if (siteInformation != null) {
            // Matched by getId(); a site not in the list gets no bubble at all.
            for (SiteInformation information : SiteManager.sTheOne.getSiteListInCity()) {
                if (information.getId() == siteInformation.getId()) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    public void setCheckingSiteInformation(SiteInformation siteInformation) {
        List<SiteInformation> siteInformations = new ArrayList<SiteInformation>();
        siteInformations.add(siteInformation);
        // Sites are set first because markers are rebuilt from that list; each of the two calls
        // redraws once.
        setSiteInformations(siteInformations);
        setSeletedSiteInformation(siteInformation);
    }

}
