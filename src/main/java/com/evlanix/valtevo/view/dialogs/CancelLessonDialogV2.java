/*
 * Dialog content for one booked lesson block. It shows the other party's name and avatar, the time
 * span and the site address, with buttons to navigate to the site, open the course page, invite
 * others to join, or cancel the lesson. setInfo stores the block and listener and calls
 * updateContent, which also runs once the views are bound. updateContent fills views only when
 * both the views and the block exist, so either order works. Every button path ends in endModal,
 * and the site data comes asynchronously from SiteManager.
 */
package com.evlanix.valtevo.view.dialogs;

import android.content.Context;
import android.view.View;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.dialogview.BaseDialogView;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.gui.page.CourseDetailPage;
import com.evlanix.valtevo.gui.page.CourseDetailPage_;
import com.evlanix.valtevo.gui.page.joinlesson.InviteToJoinPage;
import com.evlanix.valtevo.gui.page.joinlesson.InviteToJoinPage_;
import com.evlanix.valtevo.model.SiteManager;
import com.evlanix.valtevo.model.beans.InviteToJoinInfo;
import com.evlanix.valtevo.model.beans.LessonBlock;
import com.evlanix.valtevo.model.beans.SiteInformation;
import com.evlanix.valtevo.task.CancelLessonTask;
import com.evlanix.valtevo.view.LessonInfoView;
import com.evlanix.valtevo.view.Utility;
import com.evlanix.net.JSONResultObject;

import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EViewGroup(R.layout.dialog_lesson_info)
public  class  CancelLessonDialogV2 extends BaseDialogView{
	
	
	@ViewById(R.id.lesson_info_view)
	LessonInfoView lessonInfoView;
	
	@ViewById(R.id.to_share_button)
	View shareLessonView;

	@AfterViews
	@UiThread
	protected void updateContent() {
		if (lessonInfoView !=  null && block != null) {
			updateLessonInfoView();
			retrieveSiteInfo();
		}
	}
	
	private void updateLessonInfoView() {
		// Teacher info takes precedence and buyer info is the fallback; when neither exists, the
		// name, figure and gender in the view are left as they were.
		JSONObject theInfo = getTeacherInfo();
		
		if (theInfo == null) {
			JSONObject stuInfo = getStudentInfo();
			if (stuInfo == null) {
				theInfo = null;
			}else {
				theInfo = getStudentInfo();
			}
		}
		
		if (theInfo != null) {
			lessonInfoView.setName(JSONResultObject.getStringRecursive(theInfo, "nickname"));
			lessonInfoView.setFigureId(JSONResultObject.getIntRecursive(theInfo, "id"));
			// Gender is male only when is_male is exactly 1.
			lessonInfoView.setMale(JSONResultObject.getIntRecursive(theInfo, "is_male") == 1);
		}
		
		lessonInfoView.setDateTimeSpan(getStartTime(), getEndTime());
		
		shareLessonView.setVisibility(canInviteToJoin()?View.VISIBLE:View.GONE);
	}


	private void retrieveSiteInfo() {
		int siteId = getSiteId();
		// A missing block yields -1, so no lookup happens; the address arrives later through the
		// callback, which checks the view again.
		if (siteId > 0) {
			SiteManager.sTheOne.getSiteInfomationByIdAsync(siteId, new SiteManager.OnGotSiteInformationListener() {
				
				@Override
				public void onGotSiteInformationListener(SiteInformation sInfo) {
					if (sInfo != null && lessonInfoView != null) {
						lessonInfoView.setAddress(Utility.getShortAddress(sInfo.getAddress()));
					}
				}
			});
		}
	}
	
	  

	@Click(R.id.go_there_button)
	protected void onGoThereClicked() {
		int siteId = getSiteId();
		// When siteId is not positive the dialog stays open; otherwise it closes right away, and
		// navigation starts only once the callback delivers non-null site info.
		if (siteId > 0) {
			SiteManager.sTheOne.getSiteInfomationByIdAsync(siteId, new SiteManager.OnGotSiteInformationListener() {
				
				@Override
				public void onGotSiteInformationListener(SiteInformation sInfo) {
					if (sInfo != null) {
						com.evlanix.android.gui.map.Utility.startNavi(Application.getCurrentActivity(), sInfo.getLatLng(), 1);
					}
				}
			});
			
			endModal(-3);
		}
	}

	@Click(R.id.go_info_button)
	protected void onCouseInfoClicked() {
		CourseDetailPage cdp = new CourseDetailPage_();
		cdp.setCourseInfo(getCourseInfo());
		PageActivity.setPage(cdp, true);
		
		endModal(-3);
	}

	@Click(R.id.cancel_button)
	protected void onCancelButtonClicked() {
		endModal(-3);
		// The dialog is closed before the cancel task starts; the block and listener are the ones
		// passed to setInfo.
		CancelLessonTask.doTask(block, listener);
	}

	@Click(R.id.to_share_button)
	protected void onShareLessonClickedd() {
		
		if (canInviteToJoin()) {
			JSONObject lessonInfo = getLessonInfo();
			int lessonId = JSONResultObject.getIntRecursive(lessonInfo, "id");
			int courseId = JSONResultObject.getIntRecursive(lessonInfo, "course_id");
			// These fallbacks stay when there is no block or no teacher info, or when the keys are
			// missing, because optInt and optString return the given defaults.
			int teacherId = -1;
			String teacherName = "";
			
			if (block != null) {
				JSONObject tInfo = block.getTeacherInfo();
				
				if (tInfo != null) {
					teacherId = tInfo.optInt("id", -1);
					teacherName = tInfo.optString("nickname", "");
				}
				
				
			}
			
			InviteToJoinPage  joinPage = new InviteToJoinPage_();
			joinPage.setInviteToJoinInfo(new InviteToJoinInfo(courseId,  lessonId, teacherId, teacherName));
			
			PageActivity.setPage(joinPage, true);
		}
		
		

		// The dialog closes even when inviting is not possible, so this button never leaves it
		// open.
		endModal(-3);
	}
	
	
	
	public CancelLessonDialogV2(Context context) {
		super(context);
	}

	
	
	private LessonBlock block;
	private TaskListener listener; 
	
	
	private int getSiteId() {
		return block == null ? -1 : block.getSiteId();
	}
	
	private Calendar getStartTime() {
		// Without a block, both times default to the current moment, giving an empty span.
		return block == null ? Calendar.getInstance() : block.getStartTime();
	}
	private Calendar getEndTime() {
		return block == null ? Calendar.getInstance() : block.getEndTime();
	}
	
	
	private JSONObject getCourseInfo() {
		return block == null ? null : block.getCourseInfo();
	}
	private JSONObject getTeacherInfo() {
		return block == null ? null : block.getTeacherInfo();
	}
	private JSONObject getLessonInfo() {
		return block == null ? null : block.getLessonScheduleInfo();
	}
	
	private JSONObject getStudentInfo() {
		return block == null ? null : block.getBuyerInfo().getUserInfoJsonObject();
	}
	/**
	 * Example: sold_count 2 with max_sell_count 3 gives true, 3 with 3 gives false, and missing
	 * lesson schedule info gives false.
	 */
	private boolean canInviteToJoin() {
		JSONObject lessonInfo = getLessonInfo();
		if (lessonInfo != null) {
			return (JSONResultObject
					.getIntRecursive(lessonInfo,
							"sold_count") < JSONResultObject
					.getIntRecursive(lessonInfo,
							"max_sell_count"));
		}
		
		return false;
	}
	
	public void setInfo(LessonBlock block, TaskListener tl) {
		this.block = block;
		this.listener = tl;
		
		updateContent();
	}
}
