/*
 * Turns the lesson range-site map chooser into a step toward leaving a message for a teacher. Map
 * picking works as in the parent, but the tips dialog is suppressed. A button appears only while
 * the chosen point passes the parent's range check. Clicking it builds a LeaveMsgToTeacherPage
 * from the course JSON, the teacher JSON and the chosen site, so setTeacherInfo and setCourseInfo
 * must be called before the user can proceed.
 */
package com.evlanix.valtevo.gui.page.sitepages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.baidu.mapapi.search.core.PoiInfo;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.utils.T;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.gui.page.LeaveMsgToTeacherPage;
import com.evlanix.valtevo.gui.page.LeaveMsgToTeacherPage_;
import com.evlanix.valtevo.model.MapSearchManager;
import com.evlanix.valtevo.model.beans.SiteInformation;

import org.json.JSONObject;

public class LeaveMsgToTeacherRangeSiteChooserPage extends
        LessonRangeSiteChooserPage {
    /*
    * 从LessonRangeSiteChooserPage父类继承下来的。但是不用它了，所以也就不允许它显示了
    * */
    @Override
    public void showTipsDialogAutomatically() {
    }

    /**
     * Bound in onCreatePageView and null before that, which is why the visibility update checks
     * it.
     */
    Button leaveMsgToTeacherButton;

    private JSONObject mTeacherInfo;
    private JSONObject mCourseInfo;

    @Override
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container,
                                 Bundle b) {
        // The parent inflates the layout set in this class's constructor, so the button lookup
        // below finds it there.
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
    public void onResumePage() {
        super.onResumePage();
        // Re-sends a point kept from before the page was paused, so the map search manager marks
        // it again.
        if (choosedPoiInfo != null) {
            MapSearchManager.instance().doChoosePoi(choosedPoiInfo);
        }
    }

    @Override
    protected boolean validateChoosedPoi(PoiInfo info) {
        boolean isvalid = super.validateChoosedPoi(info);
        // Ties the button to the same verdict the parent returns, so an out-of-range pick hides
        // it.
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
        // Both JSON objects come only from the setters; if either is missing, a toast reports a
        // course info error instead of opening the page.
        if (mCourseInfo != null && mTeacherInfo != null) {
            SiteInformation siteInformation = getFirstSelectedSiteInformation();
            // Null only when no point has been chosen; the toast asks the user to pick a lesson
            // location.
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

    public LeaveMsgToTeacherRangeSiteChooserPage() {
        // Replaces the layouts and icon id set by the parent constructor, which runs first.
        this.mResId = R.layout.fragment_leave_msg_to_teacher_range_site_choose;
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
