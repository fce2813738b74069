/*
 * A booking-request form: up to three places and three date-times, a note and two radio choices
 * are collected and sent to the server for one course and seller. setCourseInfo and setSellerInfo
 * must be called before the page resumes, because updateContent does nothing until both JSON
 * objects are set. A location tap loads site lists in the background and opens a chooser page held
 * in mSitePage. On the next resume, the chooser's first selected site is copied into the slot
 * recorded in lastClickLocationIndex. Submit drops empty slots and sends the request off the UI
 * thread, then pops back to a course detail page on success.
 */
package com.evlanix.valtevo.gui.page;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.android.utils.T;
import com.evlanix.android.utils.ThreadUtility;
import com.evlanix.district.DistrictManager;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.gui.page.sitepages.BaseSiteChoosePage;
import com.evlanix.valtevo.gui.page.sitepages.LessonRangeSiteChooserPage;
import com.evlanix.valtevo.gui.page.sitepages.RecommendSiteChooserPage;
import com.evlanix.valtevo.model.CourseRequest;
import com.evlanix.valtevo.model.MapSearchManager;
import com.evlanix.valtevo.model.SiteRequest;
import com.evlanix.valtevo.model.beans.RangeSitesInformation;
import com.evlanix.valtevo.model.beans.SiteInformation;
import com.evlanix.valtevo.task.CheckLoginTask;
import com.evlanix.valtevo.utils.CollectionUtil;
import com.evlanix.valtevo.view.DateTimeWheelSelectorDialog;
import com.evlanix.valtevo.view.EditTextDeleteView;
import com.evlanix.valtevo.view.NoticePopupDialog;
import com.evlanix.valtevo.view.TimeSpanSelectorDialog;
import com.evlanix.valtevo.view.Utility;
import com.evlanix.valtevo.view.sites.SitesUtils;
import com.evlanix.net.JSONResultObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.json.JSONArray;
import org.json.JSONObject;

@EFragment
public class LeaveMsgToTeacherPage extends ActionBarPage {
	/**
	 * The three location fields in layout order; a view's index here is its slot index in
	 * selectedLocations. The list exists only between onCreatePageView and onDestroyView.
	 */
	private List<EditTextDeleteView> locationViews;
	private List<EditTextDeleteView> dateViews;
	final TimeSpanSelectorDialog timeSpanSelectorDialog = new TimeSpanSelectorDialog();
	final List<SiteInformation> mSelfOperationSites = new ArrayList<>();
	final List<RangeSitesInformation> mRangeSiteInformations = new ArrayList<>();
	SiteInformation selectedSite = null;
	Calendar selectedDatetime = null;
	/**
	 * Fixed three slots, where null means empty; only set is ever called, so the size stays three
	 * and slot i always maps to dateViews.get(i).
	 */
	private List<Calendar> selectedDates = new ArrayList<Calendar>(3);
	private List<SiteInformation> selectedLocations = new ArrayList<SiteInformation>(3);
	/**
	 * -1 means no location chooser is pending; otherwise it is the slot that awaits the chooser's
	 * result.
	 */
	private int lastClickLocationIndex = -1;

	private JSONObject courseInfo;
	private JSONObject sellerInfo;
	@ViewById
	EditText editTextNote;
	@ViewById
	RadioGroup radioGroupOnlyMe;
	@ViewById
	RadioGroup radioGroupRecommend;
	@ViewById
	TextView textViewAcceptRecommend;
	/**
	 * The slots are pre-filled with null because List.set on an empty list would throw
	 * IndexOutOfBoundsException.
	 */
	public LeaveMsgToTeacherPage() {
		super();
		selectedDates.add(null);
		selectedDates.add(null);
		selectedDates.add(null);
		selectedLocations.add(null);
		selectedLocations.add(null);
		selectedLocations.add(null);
	}

	@StringRes(R.string.leave_msg_to_teacher_msg_content_title)
	String leaveMsgContentTitleStr;

	@Override
	public void onSetuptActionBar(ActionBar actionBar) {
		getActivity().setTitle(R.string.leave_msg_to_teacher_title);
		super.onSetuptActionBar(actionBar);
	}

	@Override
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The lists are rebuilt on every view creation, since onDestroyView nulls them; the add
		// order fixes the slot numbering 0..2.
		locationViews = new ArrayList<EditTextDeleteView>(3);
		dateViews = new ArrayList<EditTextDeleteView>(3);
		View view =  inflater.inflate(R.layout.fragment_leave_msg_to_teacher, null);
		locationViews.add((EditTextDeleteView)view.findViewById(R.id.editTextDeleteViewLocation1));
		locationViews.add((EditTextDeleteView)view.findViewById(R.id.editTextDeleteViewLocation2));
		locationViews.add((EditTextDeleteView)view.findViewById(R.id.editTextDeleteViewLocation3));
		dateViews.add((EditTextDeleteView)view.findViewById(R.id.editTextDeleteViewDate1));
		dateViews.add((EditTextDeleteView)view.findViewById(R.id.editTextDeleteViewDate2));
		dateViews.add((EditTextDeleteView)view.findViewById(R.id.editTextDeleteViewDate3));

		for (final EditTextDeleteView editTextDeleteView : locationViews) {
			editTextDeleteView.setOnDeleteClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					editTextDeleteView.setText("");
					// The view's position in the list gives its slot, so clearing the text also
					// empties the stored value and submit no longer sends it.
					selectedLocations.set(locationViews.indexOf(editTextDeleteView), null);
				}
			});
		}
		for (final EditTextDeleteView editTextDeleteView : dateViews) {
			editTextDeleteView.setOnDeleteClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					editTextDeleteView.setText("");
					selectedDates.set(dateViews.indexOf(editTextDeleteView), null);
				}
			});
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		if (locationViews != null) {
			locationViews.clear();
			locationViews = null;
		}
		if (dateViews != null) {
			dateViews.clear();
			dateViews = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onResumePage() {
		// Content is refreshed only when CheckLoginTask.checkAndJumpToLoginPage returns true.
		if (CheckLoginTask.checkAndJumpToLoginPage(false, false)) {
			updateContent();
			return;
		}
	}
	protected void updateContent() {
		// Both JSON objects are needed: the seller name goes into the prompt text, and slot
		// contents are redrawn here after returning from the site chooser.
		if ((this.courseInfo != null) && (this.sellerInfo != null)) {
			setupTimSpanSelector();
			setupSellerInfo();
			updateChoosedSiteAddress();
			updateChoosedDates();
		}
	}

	private void setupTimSpanSelector() {
		timeSpanSelectorDialog.setShowDayCount(16);
		timeSpanSelectorDialog.setCaption(R.string.choose_lesson_time);
		timeSpanSelectorDialog.setHasAnytimeHeader(false);
	}

	private void setupSellerInfo() {
		textViewAcceptRecommend.setText(String.format(Locale.getDefault(), 
				getString(R.string.leave_msg_to_teacher_do_you_accept_the_recommendation), getSellerName()));
	}

	private void updateChoosedSiteAddress() {
		// Runs once per return from the chooser: mSitePage and the index are reset afterwards, so
		// later resumes do not write again. If the chooser selected nothing, the slot keeps its
		// old site.
		if ((mSitePage != null) && (lastClickLocationIndex >= 0)) {
			SiteInformation information = mSitePage ==null? null:mSitePage.getFirstSelectedSiteInformation();
			if (null !=information) {
				selectedLocations.set(lastClickLocationIndex, information);
			}
			mSitePage = null;
			lastClickLocationIndex =-1;
		}
		// Every slot is redrawn, and empty ones get "", so text from a removed site does not
		// linger.
		for (int i =0; i < selectedLocations.size(); ++i) {
			SiteInformation siteInformation = selectedLocations.get(i);
			String displayedAddress = (siteInformation == null)? "" : 
				SitesUtils.getDisplayedAddress(siteInformation
						.getName(), Utility.getShortAddress(siteInformation.getAddress()));
			locationViews.get(i).setText(displayedAddress);
		}
	}

	private void updateChoosedDates() {
		for (int i = 0; i < selectedDates.size(); ++i) {
			Calendar date = selectedDates.get(i);
			// Null slots are skipped, leaving the field as is; the delete listener has already
			// cleared its text.
			if (null != date) {
				dateViews.get(i).setText(com.evlanix.net.Utility.formatTimeAsServerFormat(date));
			}
		}
	}

	@Click( { R.id.editTextDeleteViewDate1, R.id.editTextDeleteViewDate2, R.id.editTextDeleteViewDate3 })
	protected void onChooseDateClick(View view) {
		int clickIndex = dateViews.indexOf(view);
		// The earliest allowed pick is tomorrow. If the slot already has a date, the dialog opens
		// on it, but the minimum stays tomorrow because setMinCalendar already received the first
		// Calendar object.
		Calendar startDay = Calendar.getInstance(Locale.CHINA);
		startDay.add(Calendar.DAY_OF_MONTH, 1);
		DateTimeWheelSelectorDialog dialog = new DateTimeWheelSelectorDialog(getActivity());
		dialog.setMinCalendar(startDay);
		dialog.setHidePastHours(true);
		dialog.setShowDaysCount(30);
		selectedDatetime = selectedDates.get(clickIndex);
		if (null != selectedDatetime) {
			startDay = selectedDatetime;
		}
		dialog.setCalendar(startDay);
		// doModal blocks until the dialog closes. Only a positive button with a non-null date
		// updates the slot and the field; cancelling keeps the old value.
		int modalResult = dialog.doModal();
		if (modalResult == DialogInterface.BUTTON_POSITIVE) {
			Calendar selectedDate =  dialog.getSelectedDateTime();
			if (selectedDate != null) {
				selectedDates.set(clickIndex, selectedDate);
				((EditTextDeleteView)view).setText(com.evlanix.net.Utility.formatTimeAsServerFormat(selectedDate));
			}
		}
	}

	@Click( { R.id.editTextDeleteViewLocation1, R.id.editTextDeleteViewLocation2, R.id.editTextDeleteViewLocation3 })
	protected void onChooseLocationClick(View view) {
		// The slot index is stored so updateChoosedSiteAddress knows where to put the chooser's
		// result. The current site is passed on as a preselection. The progress window shown here
		// is hidden by retrieveSiteInfosInBg.
		lastClickLocationIndex = locationViews.indexOf(view);
		selectedSite = selectedLocations.get(lastClickLocationIndex);
		ProgressWindowHelper.showProgressWindow();
		retrieveSiteInfosInBg();
	}

	@Click(R.id.textViewSubmit)
	protected void submit() {
		// Empty slots are filtered out. At least one location and one date are required; otherwise
		// a short toast is shown and nothing is sent.
		List<SiteInformation> notNullSelectedLocations = CollectionUtil.where(selectedLocations, new CollectionUtil.IWhere() {

			@Override
			public boolean where(Object item) {
				SiteInformation siteInformation = (SiteInformation) item;
				return siteInformation != null;
			}
		});
		if (CollectionUtil.getCollectSize(notNullSelectedLocations) == 0) {
			T.showShort(R.string.leave_msg_to_teacher_no_location_tips);
			return;
		}
		List<Calendar> notNullSelectedDates = CollectionUtil.where(selectedDates, new CollectionUtil.IWhere() {

			@Override
			public boolean where(Object item) {
				Calendar calendar = (Calendar) item;
				return calendar != null;
			}
		});
		if (CollectionUtil.getCollectSize(notNullSelectedDates) == 0) {
			T.showShort(R.string.leave_msg_to_teacher_no_datetime_tips);
			return;
		}
		String note = editTextNote.getText().toString();
		// getCheckedRadioButtonId returns -1 when no button is checked, so an untouched group
		// yields false.
		boolean onlyMe = (radioGroupOnlyMe.getCheckedRadioButtonId() == R.id.radioButtonOnlyMe)? true :false;
		boolean canChangeTeacher = (radioGroupRecommend.getCheckedRadioButtonId() == R.id.radioButtonPleaseRecommend)? true :false;
		submitInBg(getCouseId(), notNullSelectedLocations, notNullSelectedDates, note,onlyMe,canChangeTeacher );
	}

	@Background
	protected void submitInBg(int course_id, List<SiteInformation> locations, List<Calendar> dates, String note, boolean onlyMe, boolean canChangeTeacher) {
		ProgressWindowHelper.showProgressWindow();
		// The server's reply is expected as an Integer code, where 0 means success: a notice is
		// shown and goBack is scheduled. Any other code shows a failure toast.
		DataCacheManager.Result result = DataCacheManager.sTheOne.syncCall(CourseRequest.class, "createBookingRequest", new Object[] {
				course_id, locations, dates, note,onlyMe,canChangeTeacher }, WebTaskListener.sDefault, "onProcessTaskMessage", -1, false, true);
		ProgressWindowHelper.hideProgressWindow();
		// A null result or null data shows no message; the progress window is already hidden.
		if ((result != null) && (result.getData() != null)) {
			int code = (Integer)result.getData();
			if (code == 0) {
				NoticePopupDialog.singleString(getResources().getString(R.string.leave_msg_to_teacher_ok)).doModal();
				goBack();
			} else {
				T.showLong(R.string.leave_msg_to_teacher_failed);
			}
		}
	}

	/**
	 * AndroidAnnotations starts this 1500 ms after the call, and tasks sharing this serial id run
	 * one at a time, so rapid taps do not load in parallel.
	 */
	@Background(delay = 1500, serial = "retrieveSiteInfosInBg")
	protected void retrieveSiteInfosInBg() {
		// site infos are cached for one day
		DataCacheManager.Result result = DataCacheManager.sTheOne.syncCall(SiteRequest.class, "loadCourseSiteInfos", new Object[] {
				getCouseId(), getSellerId(), DistrictManager.sTheOne.getCurrentCity().getId()}, WebTaskListener.sDefault, "onProcessTaskMessage",
				86400000L, false, true);
		ProgressWindowHelper.hideProgressWindow();
		if ((result != null) && (result.getData() != null) && (result.getData() instanceof JSONObject)) {
			JSONObject rets = (JSONObject)result.getData();
			if (rets != null) {
				// add site informations		
				JSONArray recommendSites = (JSONArray)JSONResultObject.getRecursive(rets, "sites");
				JSONArray rangeSites = (JSONArray)JSONResultObject.getRecursive(rets, "site_ranges");
				// Both lists are cleared first so repeated taps do not pile up duplicate sites. If
				// both come back empty, no chooser opens, and lastClickLocationIndex stays set
				// until a later chooser returns.
				mSelfOperationSites.clear();
				mRangeSiteInformations.clear();
				mSelfOperationSites.addAll( SiteInformation.fromJSONArray(recommendSites) );
				mRangeSiteInformations.addAll(RangeSitesInformation.parseJson(rangeSites));
				if ((mSelfOperationSites.size() > 0) || (mRangeSiteInformations.size() > 0)) {
					openLessonSiteChoosePage();
				}
			}
		}
	}

	/**
	 * The chooser page is reused when it is the right subclass; it is read and then nulled in
	 * updateChoosedSiteAddress.
	 */
	BaseSiteChoosePage mSitePage;

	protected void openLessonSiteChoosePage() {
		// site_attr 0, which is also the value when the key is missing, uses the range chooser;
		// any other value uses the recommend chooser. For the range chooser, the preselected site
		// is converted to a PoiInfo and chosen on the map 500 ms later on the UI thread, which
		// gives the page time to appear.
		if (getCourseSiteAttr() == 0) {
			mSitePage =  (mSitePage != null && mSitePage instanceof LessonRangeSiteChooserPage) ? 
					mSitePage : new LessonRangeSiteChooserPage();
			((LessonRangeSiteChooserPage)mSitePage).addRangeSitesInfomation(mRangeSiteInformations);
			if (null != selectedSite) {
				final PoiInfo selected = SitesUtils.siteInfomation2PoiInfo(selectedSite);
				ThreadUtility.postOnUiThreadDelayed(new Runnable() {
					@Override
					public void run() {
						MapSearchManager.instance().doChoosePoi(selected);
					}
				}, 500);
			}
		} else {
			mSitePage =  (mSitePage != null && mSitePage instanceof RecommendSiteChooserPage) ? 
					mSitePage : new RecommendSiteChooserPage();
			mSitePage.setSeletedSiteInformation(selectedSite);
			((RecommendSiteChooserPage)mSitePage).addRangeSitesInfomation(mRangeSiteInformations);
		}
		// Both chooser kinds get the self-operated site list before being pushed as the current
		// page.
		mSitePage.setSiteInformations(mSelfOperationSites);
		PageActivity.setPage(mSitePage, true);
	}

	/**
	 * Runs on the UI thread 1000 ms after the call. It returns to the sold-out detail page if that
	 * page is on the stack, and otherwise to the normal course detail page.
	 */
	@UiThread(delay = 1000)
	protected void goBack() {
		if (!PageActivity.popToPage(SoldOutCourseDetailPage_.class)) {
			PageActivity.popToPage(CourseDetailPage_.class);
		}
	}

	private int getSellerId() {
		return JSONResultObject.getIntRecursive(this.sellerInfo, "id");
	}

	private String getSellerName() {
		// A single space stands in for a missing seller, so the prompt format still gets a string
		// argument.
		return (this.sellerInfo == null) ? " " : JSONResultObject.getStringRecursive(this.sellerInfo, "nickname");
	}

	private int getCouseId() {
		return JSONResultObject.getIntRecursive(this.courseInfo, "id");
	}

	@SuppressWarnings("unused")
	private String getCourseName() {
		return JSONResultObject.getStringRecursive(this.courseInfo, "name");
	}

	private int getCourseSiteAttr() {
		// Falls back to 0 when site_attr is absent, which selects the range chooser.
		return JSONResultObject.getIntRecursive(this.courseInfo, "site_attr",0);
	}

	public void setCourseInfo(JSONObject mCourseInfo) {
		this.courseInfo = mCourseInfo;
	}


	public void setSellerInfo(JSONObject mTeacherInfo) {
		this.sellerInfo = mTeacherInfo;
	}

	/**
	 * Fills slot 0 only; the field shows it on the next updateContent, after both JSON objects are
	 * set.
	 */
	public void setPreSelectedLocation(SiteInformation site) {
		selectedLocations.set(0, site);
	}
}
