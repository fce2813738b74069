/*
 * Dialog for a lesson with several buyers. It shows the time span, the site address when known, a
 * grid of buyers that opens each buyer's study history, a course link, and a sign-on button around
 * lesson time. setLessonBlock must be called before the view is created, and it starts an
 * asynchronous site lookup. The lookup's result is read only when onCreateView runs, so if the
 * lookup is still pending then, the address and navigation link stay unset for that view.
 */
package com.evlanix.valtevo.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.BlockSelectorDialog;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.gui.page.CourseDetailPage;
import com.evlanix.valtevo.gui.page.CourseDetailPage_;
import com.evlanix.valtevo.gui.page.personalcenter.StudyHistoryPage;
import com.evlanix.valtevo.gui.page.personalcenter.StudyHistoryPage_;
import com.evlanix.valtevo.model.SiteManager;
import com.evlanix.valtevo.model.beans.LessonBlock;
import com.evlanix.valtevo.model.beans.SiteInformation;
import com.evlanix.valtevo.model.beans.UserInfo;
import com.evlanix.valtevo.task.AttendanceTask;

import java.util.Calendar;
import java.util.Locale;

public class CheckMultiTeacherNoteBlockDialog extends BlockSelectorDialog {
	/**
	 * Twenty minutes in milliseconds (1200000). The sign-on button can appear from this long
	 * before the start until the end.
	 */
	private static final int SIGN_BUTTON_SHOW_TIME_BEFORE_START = 20 * 60 * 1000;

	SiteInformation siteInformation;
	LessonBlock lessonBlock;
	
	public CheckMultiTeacherNoteBlockDialog() {
		super(R.layout.dialog_check_multi_buyers_study_history);
	}
	
	public void setLessonBlock(LessonBlock block) {
		// A null block is ignored and keeps any earlier block. onCreateView dereferences
		// lessonBlock, so a block must have been set.
		if( block != null ) {
			lessonBlock = block;
			
			SiteManager.sTheOne.getSiteInfomationByIdAsync(
					block.getSiteId(), new SiteManager.OnGotSiteInformationListener(){

						@Override
						public void onGotSiteInformationListener(
								SiteInformation siteInfo) {
							// A null result keeps site info from any earlier lookup.
							if(siteInfo != null)
								siteInformation = siteInfo;
						}						
					});			
		}
	}

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		final View rootView = super.onCreateView(savedInstanceState);
		
		TextView timeSpanTextView = (TextView)rootView.findViewById(R.id.timeSpanTextView);
		timeSpanTextView.setText(lessonBlock.getLessonTimeSpanString());
		
		// Navigation is wired only inside this check, so its listener can read the coordinates
		// without another null test.
		if( siteInformation != null ) {
			TextView addressTextView = (TextView)rootView.findViewById(R.id.addressTextView);
			addressTextView.setText(siteInformation.getAddress());
			
			LinearLayout goThereLinearlayout= (LinearLayout)rootView.findViewById(R.id.go_there_linearlayout);	
			class GoThereClickedListener implements View.OnClickListener {
				@Override
				public void onClick(View v) {
					com.evlanix.android.gui.map.Utility.startNavi(
							Application.getCurrentActivity(), siteInformation.getLatLng(), 1);				
					endModal(-3);
				}		
			}
			goThereLinearlayout.setOnClickListener(new GoThereClickedListener());
		}

		UserGridView userGridView = (UserGridView)rootView.findViewById(R.id.userGridView);

		userGridView.addDatas(lessonBlock.getBuyersList());
		userGridView.setOnSimpleAdaterViewItemClickedListener(
			new SimplerAdapterViewHelper.OnSimpleAdaterViewItemClickedListener<UserInfo>(){
				@Override
				public void onSimpleAdaterViewItemClicked(AbsListView parent,
						View view, UserInfo data, int position) {
					// The lesson's id and the tapped buyer's id choose which study history page
					// opens.
					StudyHistoryPage page = new StudyHistoryPage_();						
					page.setLessonId(lessonBlock.getLessonId());
					page.setBuyerId(data.getId());
					PageActivity.setPage(page, true);				
					endModal(-3);
				}				
		});
		
		View courseInfoView = rootView.findViewById(R.id.course_info_linearlayout);
		courseInfoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CourseDetailPage page = new CourseDetailPage_();
				page.setCourseInfo(lessonBlock.getCourseInfo());
				PageActivity.setPage(page,true);				
				endModal(-3);
			}
		});

		Button button = (Button) rootView.findViewById(R.id.signOnButton);
		// Any exception while computing or wiring the button, such as a missing start or end time,
		// is caught and ignored. The button then keeps its layout state.
		try {
			long lessonStartTime = lessonBlock.getStartTime().getTimeInMillis();
			long lessonEndTime = lessonBlock.getEndTime().getTimeInMillis();
			long currentTime = Calendar.getInstance(Locale.CHINA)
					.getTimeInMillis();
			// Example: for a lesson from 14:00 to 15:00, at 13:40 the gap is exactly 20 minutes,
			// so the window is open. At 13:39 it is closed, and after 15:00 it closes again. A
			// lesson already under way gives a negative gap, which also passes.
			boolean showSignOnButton = (lessonStartTime - currentTime) <= SIGN_BUTTON_SHOW_TIME_BEFORE_START
					&& lessonEndTime >= currentTime;
			// An attend status of 1 hides the button even inside the time window.
			button.setVisibility(showSignOnButton & (lessonBlock.getAttendStatus() != 1 ) ? View.VISIBLE
					: View.GONE);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog closes with result 0 before the sign task starts for this
					// lesson's id and site.
					endModal(0);
					AttendanceTask.startSignTask(
							lessonBlock.getLessonId(),
							lessonBlock.getSiteId());
				}
			});
		} catch (Exception e) {

		}

		return rootView;
	}

}
