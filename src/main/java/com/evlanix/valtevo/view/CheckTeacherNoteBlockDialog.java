/*
 * Shows a popup for one lesson block, with a sign-on action when it is time to sign on. setInfo
 * copies the block's times, site, lesson id, buyer profile and attendance status into fields.
 * onCreateView then reads those fields to fill a LessonInfoView and wire three actions:
 * navigation, the study history page for this lesson and buyer, and an attendance sign task.
 * setInfo must run before the view is created, because onCreateView reads the times and the
 * student JSON directly. The site address and coordinates arrive asynchronously, after the view is
 * returned.
 */
package com.evlanix.valtevo.view;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.evlanix.android.app.Application;
import com.evlanix.android.gui.BlockSelectorDialog;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.gui.page.personalcenter.StudyHistoryPage;
import com.evlanix.valtevo.gui.page.personalcenter.StudyHistoryPage_;
import com.evlanix.valtevo.model.SiteManager;
import com.evlanix.valtevo.model.beans.LessonBlock;
import com.evlanix.valtevo.model.beans.SiteInformation;
import com.evlanix.valtevo.task.AttendanceTask;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class CheckTeacherNoteBlockDialog extends BlockSelectorDialog{
    PageActivity mActivity = null;
    JSONObject mCourseInfo = null;
    JSONObject mTeacherInfo = null;
    JSONObject mStudentInfo = null;
    Calendar mStartTime = null;
    Calendar mEndTime = null;
    LessonInfoView mLessonInfoView = null;
    /**
     * Site id used both for the address lookup and for the sign task.
     */
    int mSiteId = 0;
    int mLessonID;
    /**
     * Stays -1 until setInfo runs; a value of 1 hides the sign-on button.
     */
    int mAttendanceStatue = -1;
    /**
     * Stays null until the site lookup callback delivers coordinates.
     */
    LatLng mLocation;
    String mAddress = "";

    public CheckTeacherNoteBlockDialog(PageActivity activity) {
        super(R.layout.dialog_check_study_history);
        mActivity = activity;
    }

    public void setInfo(LessonBlock lb) {
        mCourseInfo = lb.getCourseInfo();
        mTeacherInfo = lb.getTeacherInfo();
        mStartTime = lb.getStartTime();
        mEndTime = lb.getEndTime();
        mSiteId = lb.getSiteId();
        mLessonID = lb.getLessonId();
        mStudentInfo = lb.getBuyerInfo().getUserInfoJsonObject();
        mAttendanceStatue = lb.getAttendStatus();
    }

    /**
     * Returns -1 when no student profile was set; otherwise returns the profile's "id", and optInt
     * gives 0 when that key is absent.
     */
    private int getBuyerId() {
        return mStudentInfo == null ? -1 : mStudentInfo.optInt("id");
    }

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        View v = super.onCreateView(savedInstanceState);
        v.findViewById(R.id.check_teacher_note_linearlayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.evlanix.android.gui.map.Utility.startNavi(Application.getCurrentActivity(),mLocation,1);
                // Both row taps close the dialog with the same result code after starting their
                // action.
                endModal(-3);
            }
        });
        v.findViewById(R.id.course_info_linearlayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StudyHistoryPage studyHistoryPage = new StudyHistoryPage_();
                studyHistoryPage.setLessonId(mLessonID);
                studyHistoryPage.setBuyerId(getBuyerId());
                PageActivity.setPage(studyHistoryPage, true);
                endModal(-3);
            }
        });
        View signOnButton = v.findViewById(R.id.signOnButton);
        if (signOnButton != null) {
            try {
                long endSignOnMillis = mEndTime.getTimeInMillis();       // 签到截止时间
                long lessonStartTIme = mStartTime.getTimeInMillis();       //课堂开始时间
                long curTime = Calendar.getInstance(Locale.CHINA).getTimeInMillis();     // 当前时间
                long span = lessonStartTIme - curTime;
                // The button shows from 20 minutes before the start until the end time. For a
                // 10:00–10:45 lesson, at 9:45 the span is 15 minutes and the button is visible. At
                // 9:30 the span is 30 minutes and it is hidden, and after 10:45 it is hidden too.
                boolean signBtnVisible = span <= 20 * 60 * 1000 && curTime <= endSignOnMillis;
                signOnButton.setVisibility(signBtnVisible & mAttendanceStatue != 1 ? View.VISIBLE : View.GONE);
                signOnButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed before the sign task is started.
                        endModal(0);
                        AttendanceTask.startSignTask(mLessonID,mSiteId);
                    }
                });
            }catch (Exception ex){

            }

        }

        mLessonInfoView = (LessonInfoView) v.findViewById(R.id.lesson_info_view);
        mLessonInfoView.setDateTimeSpan(mStartTime, mEndTime);  //设置开始时间和结束时间
        mLessonInfoView.setName(mStudentInfo.optString("nickname"));  //设置学生昵称
        if (mStudentInfo.optInt("has_figure") == 1)              // 如果头像存在
            mLessonInfoView.setFigureId(mStudentInfo.optInt("id"));  //设置学生头像
        else                                                    //如果头像不存在
            mLessonInfoView.setFigureId(-1);
        // The address starts blank and is replaced with the shortened site address only if the
        // lookup returns non-null; otherwise it stays blank and mLocation keeps its old value.
        mLessonInfoView.setAddress("");             //设置地址
        SiteManager.sTheOne.getSiteInfomationByIdAsync(mSiteId, new SiteManager.OnGotSiteInformationListener() {
            @Override
            public void onGotSiteInformationListener(SiteInformation siteInformation) {
                if (siteInformation != null){
                    mLessonInfoView.setAddress(Utility.getShortAddress(siteInformation.getAddress()));
                    mLocation = siteInformation.getLatLng();
                }
            }
        });

        mLessonInfoView.setShowSexIndicator(true);
        // A missing "is_male" key defaults to 0, so the profile is shown as not male.
        mLessonInfoView.setMale(mStudentInfo.optInt("is_male", 0) == 1);     // 设置学生的性别

        return v;
    }

}
