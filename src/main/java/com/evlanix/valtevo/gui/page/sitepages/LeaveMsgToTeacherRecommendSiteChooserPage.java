/*
 * Runs the same message-a-teacher flow as the range variant, but on the recommended-site chooser.
 * The button shows only when the parent's marker click handler returns true. Clicking it opens
 * LeaveMsgToTeacherPage with the course and teacher JSON from the setters and the first selected
 * site. If either setter was not called, a click shows an error toast and nothing opens.
 */
package com.evlanix.valtevo.gui.page.sitepages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.baidu.mapapi.map.Marker;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.utils.T;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.gui.page.LeaveMsgToTeacherPage;
import com.evlanix.valtevo.gui.page.LeaveMsgToTeacherPage_;
import com.evlanix.valtevo.model.beans.SiteInformation;

import org.json.JSONObject;

public class LeaveMsgToTeacherRecommendSiteChooserPage extends
        RecommendSiteChooserPage {

    /**
     * Found in the view built by the parent; stays null until onCreatePageView runs.
     */
    Button leaveMsgToTeacherButton;
    private JSONObject mTeacherInfo;
    private JSONObject mCourseInfo;


    @Override
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container,
                                 Bundle b) {
        View mapView = super.onCreatePageView(inflater, container, b);
        leaveMsgToTeacherButton = (Button) mapView
                .findViewById(R.id.leaveMsgToTeacherButton);
        leaveMsgToTeacherButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLeaveMsgToTeacherPage();
                    }
                });
        getActivity().setTitle(
                R.string.leave_msg_to_teacher_check_location_caption);
        return mapView;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The parent's return value doubles as the validity flag, so a marker click it does not
        // accept hides the button.
        boolean isvalid = super.onMarkerClick(marker);
        updateLeaveMsgToTeacherButtonVisibility(isvalid);
        return isvalid;
    }

    private void updateLeaveMsgToTeacherButtonVisibility(boolean isvalid) {
        if (leaveMsgToTeacherButton != null) {
            leaveMsgToTeacherButton.setVisibility(isvalid ? View.VISIBLE
                    : View.GONE);
        }
    }

    private void openLeaveMsgToTeacherPage() {
        // Missing course or teacher info shows an error toast asking the user to try again later.
        if (mCourseInfo != null && mTeacherInfo != null) {
            SiteInformation siteInformation = getFirstSelectedSiteInformation();
            // Nothing is selected yet, so the toast prompts the user to choose a lesson location.
            if (siteInformation == null) {
                T.showLong("请选择一个希望的上课地点!");
            } else {
                LeaveMsgToTeacherPage page = new LeaveMsgToTeacherPage_();
                page.setCourseInfo(mCourseInfo);
                page.setSellerInfo(mTeacherInfo);
                page.setPreSelectedLocation(siteInformation);
                PageActivity.setPage(page, true);
            }
        } else {
            T.showLong("课程信息错误, 请稍后再试!");
        }
    }

    public LeaveMsgToTeacherRecommendSiteChooserPage() {
        // Overrides the layout chosen by the parent constructor, which runs first.
        this.mResId = R.layout.fragment_leave_msg_to_teacher_site_choose_page;
        this.mActionBarLayoutId = R.layout.action_bar_common;
        this.mRightImageButtonResourceId = 0;
    }

    public void setTeacherInfo(JSONObject info) {
        mTeacherInfo = info;
    }

    public void setCourseInfo(JSONObject info) {
        mCourseInfo = info;
    }
}
