/*
 * Dialog for a booked lesson that offers navigation to the lesson's site, opening the course
 * detail page, or going on to cancel. setInfo must be called before the view is created, because
 * onCreateView reads the stored course, teacher, buyer, time and site fields. The site's address
 * and coordinates are fetched asynchronously after the view is built. Until that callback arrives,
 * the address is blank and the navigate action only closes the dialog.
 */
package com.evlanix.valtevo.view;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.evlanix.android.app.Application;
import com.evlanix.android.gui.BlockSelectorDialog;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.gui.page.CourseDetailPage;
import com.evlanix.valtevo.gui.page.CourseDetailPage_;
import com.evlanix.valtevo.model.SiteManager;
import com.evlanix.valtevo.model.beans.LessonBlock;
import com.evlanix.valtevo.model.beans.SiteInformation;

import java.util.Calendar;

import org.json.JSONObject;

public class CancelLessonDialog extends BlockSelectorDialog{

	PageActivity mActivity = null;
	LatLng mLocation = null;
	JSONObject mCourseInfo = null;
	JSONObject mTeacherInfo = null;
	JSONObject mStudentInfo = null;
	Calendar mStartTime = null;
	Calendar mEndTime = null;
	
	LessonInfoView mLessonInfoView = null;
	
	int mSiteId = 0;

	public CancelLessonDialog(PageActivity activity, int layoutId) {
		super(layoutId);
		
		mActivity = activity;
	}

	/**
	 * Copies what the view needs from the lesson. getBuyerInfo() is dereferenced directly, so the
	 * lesson must carry buyer info.
	 */
	public void setInfo(LessonBlock lesson){
		
		mCourseInfo = lesson.getCourseInfo();
		mTeacherInfo = lesson.getTeacherInfo();
		mStudentInfo = lesson.getBuyerInfo().getUserInfoJsonObject();
		mStartTime = lesson.getStartTime();
		mEndTime = lesson.getEndTime();
		mSiteId = lesson.getSiteId();
	}

	@Override
	protected View onCreateView(Bundle savedInstanceState){

		View v = super.onCreateView(savedInstanceState);

		View v1 = v.findViewById(R.id.go_there_linearlayout);
		v1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// mLocation is set only by the site callback below, so a tap before it arrives, or
				// when no site was found, skips navigation but still closes with -3.
				if(mLocation!=null)
					com.evlanix.android.gui.map.Utility.startNavi(
						Application.getCurrentActivity(), mLocation, 1);
				endModal(-3);

			}
		});

		v1 = v.findViewById(R.id.course_info_linearlayout);
		v1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CourseDetailPage page = new CourseDetailPage_();
				page.setCourseInfo(mCourseInfo);
				PageActivity.setPage(page,true);
				endModal(-3);
			}
		});

		v1 = v.findViewById(R.id.to_cancle_button);
		v1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Closes with the button's own id as the result, which tells a cancel request
				// apart from the -3 used by the other two actions.
				endModal(R.id.to_cancle_button);

			}
		});

		mLessonInfoView = (LessonInfoView)v.findViewById(R.id.lesson_info_view);
		
		// Teacher info takes precedence, and the buyer's profile is used only when it is absent.
		// If both are null, the name, figure and gender keep whatever the layout defines.
		if(mTeacherInfo!=null){
			mLessonInfoView.setName(mTeacherInfo.optString("nickname"));
			mLessonInfoView.setFigureId(mTeacherInfo.optInt("id"));
			// A missing is_male key defaults to 0 and shows as not male.
			mLessonInfoView.setMale(mTeacherInfo.optInt("is_male",0)==1);			
		}else if(mStudentInfo!=null){
			mLessonInfoView.setName(mStudentInfo.optString("nickname"));
			mLessonInfoView.setFigureId(mStudentInfo.optInt("id"));
			mLessonInfoView.setMale(mStudentInfo.optInt("is_male",0)==1);						
		}
		
		mLessonInfoView.setDateTimeSpan(mStartTime, mEndTime);
		
		// Cleared first so a blank address shows until the asynchronous site lookup fills it in.
		mLessonInfoView.setAddress("");
		
		//set address and location
		SiteManager.sTheOne.getSiteInfomationByIdAsync(
				mSiteId,new SiteManager.OnGotSiteInformationListener(){
					@Override
					public void onGotSiteInformationListener(SiteInformation site) {
						// A null site leaves the address blank and mLocation null, so the navigate
						// action never starts navigation.
						if(site!=null){
							mLessonInfoView.setAddress(Utility.getShortAddress(site.getAddress()));
							mLocation = site.getLatLng();
						}
					}

				});

		return v;
	}
}
