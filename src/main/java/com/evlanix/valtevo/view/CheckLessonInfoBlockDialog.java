/*
 * Dialog showing a booked lesson's teacher, time span and site, with links to the lesson schedule
 * page and the course detail page. setInfo must run before the view is created, because
 * onCreateView reads the stored fields and dereferences the teacher info without a null check.
 */
package com.evlanix.valtevo.view;

import android.os.Bundle;
import android.view.View;

import com.evlanix.android.gui.BlockSelectorDialog;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.gui.page.CourseDetailPage;
import com.evlanix.valtevo.gui.page.CourseDetailPage_;
import com.evlanix.valtevo.gui.page.personalcenter.LessonSchedulePage;
import com.evlanix.valtevo.model.beans.LessonBlock;

import java.util.Calendar;

import org.json.JSONObject;

public class CheckLessonInfoBlockDialog extends BlockSelectorDialog{

	PageActivity mActivity = null;
	JSONObject mCourseInfo = null;
	JSONObject mTeacherInfo = null;
	Calendar mStartTime = null;
	Calendar mEndTime = null;
	int mCourseId;

	LessonInfoView mLessonInfoView = null;

	int mSiteId = 0;

	public CheckLessonInfoBlockDialog(PageActivity activity) {
		super(R.layout.dialog_check_lesson_info);

		mActivity = activity;
	}

	/**
	 * Times, site and course id come from the lesson, while course and teacher info are passed in
	 * separately.
	 */
	public void setInfo(LessonBlock lesson,JSONObject courseInfo,JSONObject teacherInfo){

		mCourseInfo = courseInfo;
		mTeacherInfo = teacherInfo;
		mStartTime = lesson.getStartTime();
		mEndTime = lesson.getEndTime();
		mSiteId = lesson.getSiteId();
		mCourseId = lesson.getCourseId();
	}

	@Override
	protected View onCreateView(Bundle savedInstanceState){

		View v = super.onCreateView(savedInstanceState);
		View v1 = v.findViewById(R.id.check_teacher_note_linearlayout);
		v1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both links open a new page and then close the dialog with -3.
				PageActivity.setPage(new LessonSchedulePage(), true);
				endModal(-3);
			}
		});

		v1 = v.findViewById(R.id.course_info_linearlayout);
		v1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CourseDetailPage page = new CourseDetailPage_();
				page.setCourseId(mCourseId);
				PageActivity.setPage(page,true);
				endModal(-3);
			}
		});

		mLessonInfoView = (LessonInfoView)v.findViewById(R.id.lesson_info_view);

		mLessonInfoView.setDateTimeSpan(mStartTime, mEndTime);

		mLessonInfoView.setName(mTeacherInfo.optString("nickname"));
		mLessonInfoView.setFigureId(mTeacherInfo.optInt("id"));

		// Uses the site-id overload of setAddress, rather than looking the site up here as
		// CancelLessonDialog does.
		mLessonInfoView.setAddress(mSiteId);
		// A missing is_male key counts as 0 and shows as not male.
		mLessonInfoView.setMale(mTeacherInfo.optInt("is_male",0)==1);

		return v;
	}
}
