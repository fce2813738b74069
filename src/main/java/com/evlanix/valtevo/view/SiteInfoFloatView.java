/*
 * Wraps a SiteInfoView in a FloatPopsupWindow as its content. setSiteInfo turns the server's JSON
 * into a SiteInformation and hands that bean to the same view, so one window is reused for each
 * tapped site.
 */
package com.evlanix.valtevo.view;

import android.content.Context;

import com.evlanix.android.gui.FloatPopsupWindow;
import com.evlanix.valtevo.model.beans.SiteInformation;

import org.json.JSONObject;

/**
 * The floating window on the site map that shows the tapped site (a SiteInfoView: photo, name
 * and fee).
 */
public class SiteInfoFloatView extends FloatPopsupWindow {

    /**
     * Made once in the constructor and reused for every site shown.
     */
    private final SiteInfoView mSiteInfoView;

    public SiteInfoFloatView(Context context) {
        super(context);
        mSiteInfoView = SiteInfoView_.build(context);
        setContentView(mSiteInfoView);
    }

    /** The site as the server sends it. */
    public void setSiteInfo(JSONObject site) {
        mSiteInfoView.setSiteInfo(SiteInformation.fromJSONObject(site));
    }
}
