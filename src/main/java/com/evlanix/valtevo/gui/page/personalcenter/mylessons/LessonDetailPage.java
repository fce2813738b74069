/*
 * Shows one of the teacher's own lessons and lets them change it, reading every value from the
 * JSON object passed to setLessonDetailsJsonObject. Filling the views also starts two background
 * requests: one for the template's creator and licence-fee note, and one that loads the sites the
 * course may use into mSupportSites. Opening, closing, changing the max sell count and changing
 * sites each confirm in a modal dialog first. The server is then called on a background thread,
 * and local state and views are updated only when it returns code 0. Site choice goes through the
 * shared multiSiteChooserPage: doChooseLocation hands it the lists, and onResumePage reads the
 * choice back and saves it.
 */
package com.evlanix.valtevo.gui.page.personalcenter.mylessons;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.TaskManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.android.utils.T;
import com.evlanix.district.DistrictManager;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.CourseCategoryItem;
import com.evlanix.valtevo.events.Events;
import com.evlanix.valtevo.gui.page.sitepages.MultiSiteChooserPage;
import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.valtevo.model.MyLessonRequest;
import com.evlanix.valtevo.model.SiteRequest;
import com.evlanix.valtevo.model.beans.SiteInformation;
import com.evlanix.valtevo.task.CategoryManager;
import com.evlanix.valtevo.view.CommonSelectorDialog;
import com.evlanix.valtevo.view.NoticePopupDialog;
import com.evlanix.valtevo.view.joinlesson.SelectMaxSellCountDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程详细信息页面。
 */

@EFragment
public class LessonDetailPage extends ActionBarPage {
	private static final int LESSON_NORNAL = 0;//0:normal
	/**
	 * Value of the lesson's "flag" field for which the open button is shown; any other value hides
	 * it.
	 */
	private static final int LESSON_CLOSED = 2;//2:close
	/**
	 * Source for all the getters below. While it is null they return defaults: -1 for ids, 0 for
	 * flag and category, 1 for sell counts. setCourseMaxSellCount writes into it after a
	 * successful save.
	 */
	private JSONObject lessonDetailsJsonObject;
    @ViewById
    TextView courseMaxJoinableCount;
    @ViewById
    TextView courseNote;
	@ViewById
	EditText courseName;
	@ViewById
	EditText courseCategoryName;
	@ViewById
	EditText courseDuration;
	@ViewById
	EditText coursePrice;
	@ViewById
	EditText courseDesc;
	@ViewById
	Button location_button;
	@ViewById
	Button lessonSuggestionButton;
	@ViewById
	Button openLessonButton;
	@ViewById
	LinearLayout noteViewLayout;

	/**
	 * Format taking the creator name and the licence fee, in that order.
	 */
	@StringRes(R.string.my_lesson_course_detail_note)
	String coureNoteFormat;

	/**
	 * Prefix of the max-count label; with personString as suffix, a count of 5 reads
	 * maxSellCountString + "5" + personString.
	 */
	@StringRes(R.string.my_lesson_course_detail_max_joinable_count_hint)
	String maxSellCountString;

	@StringRes(R.string.person)
	String personString;
	/**
	 * One chooser instance is kept for the page's life, so the selection made in it is still there
	 * when this page resumes and updateSelectedLocation reads it.
	 */
	MultiSiteChooserPage multiSiteChooserPage = new MultiSiteChooserPage();
	/**
	 * Sites the course is currently assigned to, filled from the server or from the chooser;
	 * updateCourseSites sends their ids.
	 */
	final List<SiteInformation> mSelectedSites = new ArrayList<SiteInformation>();
	/**
	 * Sites offered in the chooser, replaced whenever searchSupportSitesByCourseId gets a JSON
	 * array back.
	 */
	final List<SiteInformation> mSupportSites = new ArrayList<SiteInformation>();
	/**
	 * -1 means no local override. After a successful open or close it holds the new flag, so
	 * getFlag reflects it without reloading the JSON.
	 */
	private int mCourseFlagPendingUpdate = -1;

	/**
	 * Runs both after view injection and from setLessonDetailsJsonObject; it does nothing until
	 * the data and the views both exist, so whichever arrives second fills the page.
	 */
	@AfterViews
	protected void updateContent() {
		if (lessonDetailsJsonObject != null) {
			if (courseName != null) {
				courseName.setText(lessonDetailsJsonObject.optString("name"));
				courseCategoryName.setText(getCategoryDesc());
				updateMaxSellCountEditText(getCourseMaxSellCount());
				coursePrice.setText(lessonDetailsJsonObject
						.optString("price"));
				courseDuration.setText(lessonDetailsJsonObject
						.optString("period"));
				courseDesc.setText(lessonDetailsJsonObject
						.optString("description"));
				updateOpenCloseButtonStatus();
				updateCourseCreatorAndLicenseFeeInfo();
				searchSupportSitesByCourseId();
			}
		}
	}

	/**
	 * With REUSE propagation the body runs at once when already on the UI thread and is posted
	 * otherwise, so it can be called from the background methods.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void updateMaxSellCountEditText(final int maxSellCount){
		courseMaxJoinableCount.setText(getCourseMaxSellCountString(maxSellCount));
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_personal_my_lesson_detail,
				null);
	}

	/**
	 * A template id of 0 (missing from the JSON) or -1 (no JSON) hides the note area and skips the
	 * request; only positive ids fetch the note.
	 */
	protected void updateCourseCreatorAndLicenseFeeInfo() {
		if (getCourseTemplateId() > 0) {
			noteViewLayout.setVisibility(View.VISIBLE);
			retriveCourseCreatorAndLicenseFeeInfo();
		}
		else {
			noteViewLayout.setVisibility(View.GONE);
		}
	}

	@Background
	protected void retriveCourseCreatorAndLicenseFeeInfo() {
		ProgressWindowHelper.showProgressWindow();
		DataCacheManager.Result result = DataCacheManager.sTheOne.syncCall(
				MyLessonRequest.class, "getLessonsTemplateDetailsByID",
				new Object[] {getCourseTemplateId()},
				WebTaskListener.sDefault, "onProcessTaskMessage", -1, false,
				true);
		ProgressWindowHelper.hideProgressWindow();
		// The result is expected to be a JSON object holding creator_name and license_fee; a null
		// result leaves the note text as it was.
		if (result != null && result.getData() != null) {
			JSONObject ret = (JSONObject) result.getData();
			if (ret != null) {
				final String note = String.format(coureNoteFormat, ret.optString("creator_name"), ret.optString("license_fee"));
				setNote(note);
			}		
		}
	}

	@Background
	protected void searchSupportSitesByCourseId() {
		ProgressWindowHelper.showProgressWindow();
		DataCacheManager.Result result = DataCacheManager.sTheOne.syncCall(
				SiteRequest.class, "getSupportSitesByCourseId",
				new Object[] {getCourseId()},
				WebTaskListener.sDefault, "onProcessTaskMessage", -1, false,
				true);
		ProgressWindowHelper.hideProgressWindow();
		// Anything other than a JSON array keeps the previous support list.
		if (result != null && result.getData() != null && result.getData() instanceof JSONArray) {
			mSupportSites.clear();
			mSupportSites.addAll(SiteInformation.fromJSONArray((JSONArray) result.getData()));
		}	
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void setNote(final String note) {
		if (courseNote != null) {
			courseNote.setText(note);
		}
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void updateOpenCloseButtonStatus() {
		// For example, flag 2 shows the open button and flag 0 hides it.
		if (getFlag() == LESSON_CLOSED) {
			openLessonButton.setVisibility(View.VISIBLE);
		}
		else {
			openLessonButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResumePage() {
		super.onResumePage();
		// Back from the site chooser (or first shown): saves a changed choice of sites.
		updateSelectedLocation();
	}

	@Click(R.id.location_button)
	protected void doChooseLocation() {
		final String titleString = getString(R.string.my_lesson_course_detail_change_location_tips);
		final NoticePopupDialog dlg = new NoticePopupDialog(titleString, "");
		// Only the positive button leads on to the chooser; the selection comes back through
		// onResumePage.
		if (dlg.doModal() == DialogInterface.BUTTON_POSITIVE) {
			multiSiteChooserPage.setMutiSelectable(true);
			multiSiteChooserPage.setSiteInformations(mSupportSites);
			multiSiteChooserPage.setSeletedSiteInformations(mSelectedSites);
			PageActivity.setPage(multiSiteChooserPage, true);
		}
	}

	@Click(R.id.openLessonButton)
	protected void doOpenLesson() {
		final CommonSelectorDialog dialog = new CommonSelectorDialog(R.string.my_lesson_course_detail_open_course_tips, R.string.string_yes, R.string.string_no);
		dialog.setTitleGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		final int result = dialog.doModal();
		// CommonSelectorDialog reports which button was pressed by its view id.
		if (result == R.id.positiveButton) {
			openCourse();
		}
	}

	@Background
	protected void openCourse() {
		ProgressWindowHelper.showProgressWindow();
		DataCacheManager.Result result = DataCacheManager.sTheOne.syncCall(
				MyLessonRequest.class, "openCourse",
				new Object[] {getCourseId()},
				WebTaskListener.sDefault, "onProcessTaskMessage", -1, false,
				true);
		ProgressWindowHelper.hideProgressWindow();
		// The request returns an Integer code, and 0 means success; a null result or any other
		// code shows the failure toast.
		if (result != null && result.getData() != null) {
			int ret = (Integer) result.getData();
			if (ret == 0) {
				T.showLong(R.string.my_lesson_open_course_ok);
				// Overrides the flag to 0 so the open button hides at once. The event lets other
				// subscribers refresh their lesson lists.
				mCourseFlagPendingUpdate = 0;
				updateOpenCloseButtonStatus();
				EventBus.getDefault().post(new Events.OnMyLessonStatusChangedEvent(0));
				return;
			}
		}	
		T.showLong(R.string.my_lesson_open_course_failed);
	}
	
	@Click(R.id.closeLessonButton)
	protected void doCloseLesson() {
		final CommonSelectorDialog dialog = new CommonSelectorDialog(R.string.my_lesson_course_detail_close_lesson_tips, R.string.string_yes, R.string.string_no);
		dialog.setTitleGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		final int result = dialog.doModal();
		if (result == R.id.positiveButton) {
			closeCourse();
		}		
	}
	
	@Background
	protected void closeCourse() {
		ProgressWindowHelper.showProgressWindow();
		DataCacheManager.Result result = DataCacheManager.sTheOne.syncCall(
				MyLessonRequest.class, "closeCourse",
				new Object[] {getCourseId()},
				WebTaskListener.sDefault, "onProcessTaskMessage", -1, false,
				true);
		ProgressWindowHelper.hideProgressWindow();
		if (result != null && result.getData() != null) {
			int ret = (Integer) result.getData();
			if (ret == 0) {
				T.showLong(R.string.my_lesson_close_course_ok);
				// Overriding the flag with LESSON_CLOSED makes the open button show again without
				// reloading the lesson.
				mCourseFlagPendingUpdate = LESSON_CLOSED;
				updateOpenCloseButtonStatus();
				EventBus.getDefault().post(new Events.OnMyLessonStatusChangedEvent(0));
				return;
			}
		}	
		T.showLong(R.string.my_lesson_close_course_failed);
	}

	@Click(R.id.courseMaxJoinableCount)
	protected void onCourseMaxJoinableCountClicked(){
		doShowSelectMaxSellCountDialog();
	}

	private void doShowSelectMaxSellCountDialog() {
		final SelectMaxSellCountDialog dialog = new SelectMaxSellCountDialog();
		// The range runs from the template's max count, with the current count as the starting
		// value. Only a changed choice is saved: if the current count is 10 and 10 is chosen, no
		// request is sent.
		dialog.setRange(getCourseTemplateMaxSellCount(), getCourseMaxSellCount());
		dialog.doModal();
		final int maxSellCount = dialog.getChooseCount();
		if (maxSellCount!=getCourseMaxSellCount()) {
			updateCourseMaxSellCount(maxSellCount);
		}
	}

	@Background
	protected void updateCourseMaxSellCount(final int maxSellCount) {
		ProgressWindowHelper.showProgressWindow();
		// A request that failed (e.g. the server refused the operation) gives no code: -1.
		final Object ret = TaskManager.sTheOne.startSyncTask(MyLessonRequest.class, "saveMaxSellCountById",
				new Object[]{getCourseId(), maxSellCount}, WebTaskListener.sDefault, "onProcessTaskMessage", false, true
		);
		final int retCode = ret == null ? -1 : (Integer) ret;
		ProgressWindowHelper.hideProgressWindow();
		// Any code other than 0, including the -1 for no result, is treated as failure and leaves
		// the view and the JSON unchanged.
		if (retCode == 0) {
			T.showLong("Update maximum student successful");
			updateMaxSellCountEditText(maxSellCount);
			// Writing back into the JSON makes the next dialog start from the saved value.
			setCourseMaxSellCount(maxSellCount);
		}
		else {
			T.showLong("Update failed, please try again later");
		}
	}

	@Click(R.id.lessonSuggestionButton)
	protected void doSuggestion() {
		// Uses the AndroidAnnotations-generated subclass so the injected views and handlers work;
		// the page is told which course the suggestion is for.
		LessonSuggestionPage page = new LessonSuggestionPage_();
		page.setCoutseId(getCourseId());
		PageActivity.setPage(page, true);
	}

	private void updateSelectedLocation() {
		final Collection<SiteInformation> selectedSites = multiSiteChooserPage.getSelectedSiteInformations();
		// A non-empty chooser selection that differs from the current one is copied in and saved.
		// If the chooser is empty and no sites are known yet, the current sites are fetched. If
		// the chooser is empty but sites are already known, nothing happens.
		if (selectedSites.size() > 0) {
			if (hasSelectionChanged(selectedSites)) {
				mSelectedSites.clear();
				mSelectedSites.addAll(selectedSites);
				updateCourseSites();
			}
		}
		else if (getSelectedSites().size() == 0){
			retrieveSelfOperatedSites();
		}
	}

	/**
	 * Compares by site id, ignoring order. Lists of different size count as changed. Lists of
	 * equal size are unchanged when every chosen id is found in the current list. For example,
	 * current {1,2} against chosen {2,1} gives false, while chosen {1,3} gives true because 3 is
	 * not found.
	 */
	private boolean hasSelectionChanged(final Collection<SiteInformation> selectedSites) {
		boolean ret = true;
		if ((mSelectedSites == null && selectedSites != null) ||
				(mSelectedSites != null && selectedSites == null)) {
			return true;
		}
		if (mSelectedSites.size() == selectedSites.size()) {
			ret = false;
			for(SiteInformation siteInformation: selectedSites) {
				boolean selectChanged = true;
				for(SiteInformation siteInformation2: mSelectedSites) {
					if (siteInformation.getId() == siteInformation2.getId()) {
						selectChanged = false;
						break;
					}
				}
				if (selectChanged) {
					ret = selectChanged;
					break;
				}
				else {
					ret = selectChanged;
				}
			}
		}
		return ret;
	}

	@Background
	protected void retrieveSelfOperatedSites() {
		ProgressWindowHelper.showProgressWindow();
		DataCacheManager.Result result = DataCacheManager.sTheOne.syncCall(
				MyLessonRequest.class, "getSelfOperatedSites",
				new Object[] {getCourseId()},
				WebTaskListener.sDefault, "onProcessTaskMessage", -1, false,
				true);
		// Only a JSON array replaces the selected sites and refreshes the button text; the
		// progress window is hidden in every case.
		if (result != null && result.getData() != null && result.getData()  instanceof JSONArray) {
			final JSONArray siteArray = (JSONArray) result.getData();
			mSelectedSites.clear();
			mSelectedSites.addAll(SiteInformation.fromJSONArray(siteArray));
			updateLocationButtonText();
		}
		ProgressWindowHelper.hideProgressWindow();
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void updateLocationButtonText() {
		if (location_button != null) {
			int siteCount = getSelectedSites().size();
			// No sites shows the "select location" hint; one or more shows the "change location"
			// hint.
			location_button.setText(siteCount==0?R.string.my_lesson_course_detail_select_location_hint:R.string.my_lesson_course_detail_change_location_hint);
		}
	}

	@Background
	protected void updateCourseSites() {
		ProgressWindowHelper.showProgressWindow();
		final DataCacheManager.Result result = DataCacheManager.sTheOne.syncCall(
				MyLessonRequest.class, "saveCourse",
				new Object[] {getCourseId(), getSelectedSiteIds()},
				WebTaskListener.sDefault, "onProcessTaskMessage", -1, false,
				true);
		// A null result shows neither toast.
		if (result != null && result.getData() != null) {
			final int retCode = (Integer) result.getData();
			if ( retCode == 0) {
				T.showLong(R.string.my_lesson_change_site_ok);
			}
			else {
				T.showLong(R.string.my_lesson_change_site_failed);	
			}
		}
		ProgressWindowHelper.hideProgressWindow();
	}

	private String getCategoryDesc() {
		String desc = "";
		// Uses the first-level category id; an unknown id leaves the field empty.
		CourseCategoryItem item = CategoryManager.sTheOne.getCategoryItemById(getCategoryID());
		if (item != null) {
			desc = item.getName();
		}
		return desc;
	}
	
	private int getFlag() {
		// The local override wins whenever it is 0 or more. For example, a JSON flag of 2 followed
		// by a successful openCourse reads as 0.
		return mCourseFlagPendingUpdate >= 0?mCourseFlagPendingUpdate:(lessonDetailsJsonObject==null?0:lessonDetailsJsonObject.optInt("flag"));
	}

	private int getCategoryID() {
		return lessonDetailsJsonObject == null ? 0 : lessonDetailsJsonObject
				.optInt("category1_id");
	}

	private int getCourseId() {
		return lessonDetailsJsonObject == null ? -1 : lessonDetailsJsonObject
				.optInt("id");
	}

	private int getCurSaleInfoId() {
		return lessonDetailsJsonObject == null ? -1 : lessonDetailsJsonObject
				.optInt("cur_sale_info_id");
	}

	private int getCourseTemplateId() {
		return lessonDetailsJsonObject == null ? -1 : 
			lessonDetailsJsonObject.optInt("course_template_id");
	}

	private String getCourseMaxSellCountString(int count) {
		return maxSellCountString+count+personString;
	}

	private int getCourseMaxSellCount() {
		return lessonDetailsJsonObject == null ? 1 : lessonDetailsJsonObject
				.optInt("max_sell_count");
	}

	private void setCourseMaxSellCount(final int maxSellCount) {
		try {
			// Any exception is swallowed, including the one raised when no JSON is set, so a
			// failed write leaves the stored count unchanged.
			lessonDetailsJsonObject.put("max_sell_count", maxSellCount);
		} catch (Exception e) {
		}
	}

	private int getCourseTemplateMaxSellCount() {
		return lessonDetailsJsonObject == null ? 1 : lessonDetailsJsonObject
				.optInt("tmpl_max_sell_count");
	}

	private int getTeacherBelongedCityId() {
		int defaultCityId = DistrictManager.sTheOne.getCurrentCity().getId();
		if (AccountRequest.getCurrentSelfInfo() != null) {
			defaultCityId = AccountRequest.getCurrentSelfInfo().optInt(
					"city_id", defaultCityId);
		}
		return defaultCityId;
	}

	@SuppressLint("InflateParams")
	@Override
	public void onSetuptActionBar(ActionBar actionBar) {
        getActivity().setTitle(R.string.my_lesson_detail_page_title);
		super.onSetuptActionBar(actionBar);
    }

	/**
	 * Sets the data and fills the page now if the views exist; otherwise the AfterViews call fills
	 * it later.
	 */
	public void setLessonDetailsJsonObject(JSONObject lessonDetailsJsonObject) {
		this.lessonDetailsJsonObject = lessonDetailsJsonObject;
		updateContent();
	}

	public List<Integer> getSelectedSiteIds() {
		// Builds a fresh list of ids on each call, in the same order as the selected sites.
		List<Integer> ids = new ArrayList<Integer>();
		List<SiteInformation> seletedSites = getSelectedSites();
		if (seletedSites != null) {
			for(SiteInformation siteInformation: seletedSites) {
				ids.add(Integer.valueOf(siteInformation.getId()));
			}
		}
		return ids;
	}

	public List<SiteInformation> getSelectedSites() {
		return mSelectedSites;
	}

}
