/*
 * Shows one course template's header (name, icon, price, period) above a list of matching courses,
 * filtered by a chosen time span and location. Content arrives either through setCourseTemplateId,
 * which leads to a background fetch, or directly through setCourseTemplatInfo. Once the template
 * JSON is present, updateContent fills the shared CourseSearchOption, attaches the list adapter
 * and fills the header views. The location comes from one of two chooser pages (the range chooser
 * when site_attr is 0, the lesson site chooser otherwise), or else from a GPS fix cached in a
 * static field shared by all instances. On resume the list reloads when it is empty or the chosen
 * location has changed; otherwise the saved scroll position is restored.
 */
package com.evlanix.valtevo.gui.page;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.evlanix.android.app.Application;
import com.evlanix.android.gui.dateselector.Utils;
import com.evlanix.android.gui.listview.ListViewPositionRecoder;
import com.evlanix.android.gui.map.Utility;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskListenerChain;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.preference.PreferenceUtil;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.android.utils.T;
import com.evlanix.android.utils.ThreadUtility;
import com.evlanix.district.DistrictManager;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.CourseListV3;
import com.evlanix.valtevo.gui.page.sitepages.CourseSearchRangeSiteChooserPage;
import com.evlanix.valtevo.gui.page.sitepages.LessonSiteChooserPage;
import com.evlanix.valtevo.model.MapSearchManager;
import com.evlanix.valtevo.model.MyLessonRequest;
import com.evlanix.valtevo.model.SiteManager;
import com.evlanix.valtevo.model.SiteRequest;
import com.evlanix.valtevo.model.beans.CourseSearchOption;
import com.evlanix.valtevo.model.beans.SiteInformation;
import com.evlanix.valtevo.model.beans.TimeSpan;
import com.evlanix.valtevo.picassohelp.PicassoHelp;
import com.evlanix.valtevo.utils.CommonUrlUtils;
import com.evlanix.valtevo.utils.CourseUtils;
import com.evlanix.valtevo.view.TimeSpanSelectorDialog;
import com.evlanix.valtevo.view.dialogs.DialogCourseIntroduction;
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
public class CourseSearchPage extends ActionBarPage {
	/**
	 * One option object is reset and refilled by setupCourseSearchOption on every update, and it
	 * is handed to the adapter once in setupListView.
	 */
	final CourseSearchOption option = CourseSearchOption.build();

	/**
	 * Both chooser pages live as long as this page, so their selections survive navigation;
	 * getChoosedPoi reads the current choice back from whichever one applies.
	 */
	final CourseSearchRangeSiteChooserPage courseSearchRangeSiteChooserPage = new CourseSearchRangeSiteChooserPage();
	final LessonSiteChooserPage lessonSiteChooserPage = new LessonSiteChooserPage();
	/**
	 * Filled by retrieveRecommendedSiteInfoList; while it is non-empty, the chooser-opening
	 * methods skip the network call.
	 */
	final List<SiteInformation> recommendedSiteInfos = new ArrayList<SiteInformation>();

	/**
	 * Only overwritten when a chooser returns a non-null place, so a previous choice is kept
	 * otherwise.
	 */
	PoiInfo choosedPoiInfo; // 当前选择的地点信息信息
	final TimeSpanSelectorDialog timeSpanSelectorDialog = new TimeSpanSelectorDialog();

	@ViewById
	ImageView courseIconImageView;
	@ViewById
	TextView coursePeriod;
	@ViewById
	TextView coursePrice;
	@ViewById
	TextView courseLocationTextView;
	@ViewById
	TextView courseTimeTextView;

	@ViewById
	ListView listView;
	@ViewById
	View nofilterResultView;

	CourseListV3 courseListV3;
	@StringRes(R.string.minute_short)
	String minuteString;

	/**
	 * Stays null until set or fetched; every getter below reads its fields from this JSON.
	 */
	JSONObject courseTemplatInfo;
	/**
	 * -1 means no id was given; a negative id is never fetched.
	 */
	int courseTemplateId = -1;
	/**
	 * Static, so it is shared across instances; this class sets it once, on the first successful
	 * fix, and never clears it.
	 */
	private static CurGPSLocationPoiInfo sCurGPSLocationPoiInfo = null;

	/**
	 * When Utility.getLocatoin returns null for LOCATE_MIN_SPAN, a one-shot location request
	 * starts so a fix may be ready by the time setupCurrentLocation runs.
	 */
	public CourseSearchPage() {
		if (Utility.getLocatoin(LOCATE_MIN_SPAN) == null) {
			Utility.startLocationServiceOnce();
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreatePageView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		// must be portrait.

		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The range chooser is seeded with the current city's site list before the layout is
		// inflated.
		courseSearchRangeSiteChooserPage.setSiteInformations(SiteManager
				.sTheOne.getSiteListInCity());
		return inflater.inflate(R.layout.fragment_course_search_page, null);
	}

	@Override
	public void onSetuptActionBar(ActionBar actionBar) {
		super.onSetuptActionBar(actionBar);
		setupTitleText();
	}

	/**
	 * The title view can be null before the action bar is set up; onSetuptActionBar calls this
	 * again later. The text is the template's "name" field.
	 */
	protected void setupTitleText() {
		if (getTitleTextView() != null)
			getTitleTextView().setText(getCourseTitle());
	}

	/**
	 * 内容布置
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void updateContent() {
		// A null icon view means views are not injected yet, so nothing happens; onResumePage
		// calls this again later.
		if (courseIconImageView != null) {
			if (null == courseTemplatInfo) {
				// With no JSON but an id, the background fetch runs; its success calls
				// setCourseTemplatInfo, which re-enters this method with data.
				if (courseTemplateId >= 0) {
					retrieveCourseTemplateInfoById();
				}
			} else {
				// setupCurrentLocation must come before setupCourseSearchOption so the static GPS
				// info can serve as the fallback position; setupListView needs the option already
				// filled.
				setupTitleText();
				setupCurrentLocation();
				setupCourseSearchOption();
				setupTimSpanSelector();
				setupListView();
				setupCourseIcon();
				setupCoursePrice();
				setupCoursePeriod();
				showCourseTemplateInfoIfNeed();
			}
		}
	}

	private void showCourseTemplateInfoIfNeed() {
		String prefKey = getCourseTemplateShownPrefKey(getCourseTemplateId());
		// The stored value is 0 only the first time for this template id, so the introduction
		// dialog opens once, 1500 ms later, and the flag is then stored as 1.
		if (PreferenceUtil.getLongByKey(prefKey, 0L) == 0) {
			ThreadUtility.postOnUiThreadDelayed(new Runnable() {

				@Override
				public void run() {
					onCourseInfoClicked();
				}
			}, 1500);
			PreferenceUtil.putLong(prefKey, 1L);
		}
	}

	/**
	 * For template id 42 the key becomes "Course_template_info_shown_42".
	 */
	final static String COURSE_TEMP_INFO_SHOWN_PREF_KEY = "Course_template_info_shown_%d";

	private static String getCourseTemplateShownPrefKey(
			int courseTemplateId) {
		return String.format(COURSE_TEMP_INFO_SHOWN_PREF_KEY, courseTemplateId);
	}

	@Background
	protected void retrieveCourseTemplateInfoById() {
		// This runs on a background thread, and syncCall blocks it until the request returns; the
		// progress window is shown around the call.
		if (courseTemplateId >= 0) {
			ProgressWindowHelper.showProgressWindow();
			DataCacheManager.Result result = DataCacheManager.sTheOne
					.syncCall(MyLessonRequest.class,
							"getLessonsTemplateDetailsByID",
							new Object[] { courseTemplateId },
							WebTaskListener.sDefault, "onProcessTaskMessage",
							DateUtils.DAY_IN_MILLIS, false, true);
			ProgressWindowHelper.hideProgressWindow();
			// A null result leaves courseTemplatInfo unset, so the next updateContent with a valid
			// id tries again.
			if (null != result) {
				JSONObject courseTemplateInfo = (JSONObject) result.getData();
				setCourseTemplatInfo(courseTemplateInfo);
				// The adapter exists once setCourseTemplatInfo has run updateContent, so this can
				// now load the list.
				updateListIfNeed();
			}

		}
	}

	protected void setupCurrentLocation() {
		// location
		final BDLocation curGPSBdLocation = Utility.getLocatoin(0);
		// The static info is built only once. On failure the location text is set to state 1 (no
		// location) and another one-shot request is started for later calls.
		if (sCurGPSLocationPoiInfo == null) {
			if (curGPSBdLocation == null) {
				T.showShort("GPS locate failure, please retry later!");
				updateCourseLocationText(1);
				Utility.startLocationServiceOnce();
			} else {
				sCurGPSLocationPoiInfo = new CurGPSLocationPoiInfo(
						SitesUtils.bdLocation2PoiInfo(curGPSBdLocation));
			}
		}
	}

	/**
	 * Empty hook, overridable because it is protected. The types match setupCourseSearchOption: 1
	 * no location, 2 the current GPS position, 3 some other chosen place.
	 */
	protected void updateCourseLocationText(int type) {
	}

	/**
	 * Empty hook: 1 means any time, 2 means a specific time span.
	 */
	protected void updateCourseDateTimeText(int type) {
	}

	private void setupCourseSearchOption() {
		// Resetting first means nothing from a previous selection leaks into the new search.
		option.reset();
		option.setWithScheduleInfos(1);
		option.setCityID(DistrictManager.sTheOne.getCurrentCity().getId())
				.setCourseTemplateId(getCourseTemplateId());
		option.setHitRange(2);
		// 时间范围
		TimeSpan[] span = getSelectedTimeSpans();
		option.setTimeSpan(span);
		updateCourseDateTimeText(span == null ? 1 : 2);

		// A null from the choosers keeps the earlier choice instead of clearing it.
		choosedPoiInfo = (getChoosedPoi() != null) ? getChoosedPoi()
				: choosedPoiInfo;

		// 地理位置
		if (choosedPoiInfo == null) {
			if (sCurGPSLocationPoiInfo == null) {
				updateCourseLocationText(1);
				option.setLatLng(null);
			} else {
				updateCourseLocationText(2);
				option.setLatLng((sCurGPSLocationPoiInfo.getPoiInfo().location));
			}

		} else {
			// A chosen place at the same geo point as the GPS fix is still reported as the current
			// position (type 2).
			if (sCurGPSLocationPoiInfo != null && SitesUtils.isSameGeoPoi(
					choosedPoiInfo.location, sCurGPSLocationPoiInfo.getPoiInfo().location)) {
				updateCourseLocationText(2);
			} else {
				updateCourseLocationText(3);
			}
			option.setLatLng(choosedPoiInfo.location);
		}
	}

	@Override
	public void onResumePage() {
		super.onResumePage();
		updateContent();
		updateListIfNeed();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The scroll position saved here is restored in updateListIfNeed when no reload is needed.
		saveListViewPostion();
	}

	private void saveListViewPostion() {
		recoder = ListViewPositionRecoder.parseListView(listView);
	}

	private void restroreListViewPostion() {
		if (recoder != null) {
			recoder.setupListView(listView);
		}
	}

	/**
	 * 根据选择的新的安排地点更新列表
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void updateListIfNeed() {
		if (courseListV3 != null) {
			// The reload is posted 400 ms later on the UI thread. Otherwise only the scroll
			// position is restored.
			if (courseListV3.getCount() == 0 || isChoosedLocationChanged()) {
				ThreadUtility.postOnUiThreadDelayed(new Runnable() {

					@Override
					public void run() {
						ProgressWindowHelper.showProgressWindow(1000);
						refreshList();
					}

				}, 400);
			} else {
				restroreListViewPostion();
			}
		}
	}

	/**
	 * Compares the adapter's selected site with choosedPoiInfo. The GPS site counts as "no
	 * selection" because refreshList uses it as the fallback when nothing is chosen. Example: no
	 * place chosen and the adapter holds the GPS site gives null against null, so false and no
	 * reload.
	 */
	protected boolean isChoosedLocationChanged() {
		boolean result;
		SiteInformation lastSelectedInformation = courseListV3 == null ? null
				: courseListV3.getSelectedSiteInformation();
		// This is a reference comparison. It matches because refreshList passes the very
		// SiteInformation object held by the static GPS info.
		if (lastSelectedInformation != null
				&& sCurGPSLocationPoiInfo != null
				&& lastSelectedInformation == sCurGPSLocationPoiInfo
						.getSiteInformation()) {
			lastSelectedInformation = null;
		}

		if ((choosedPoiInfo == null && lastSelectedInformation != null)
				|| (choosedPoiInfo != null && lastSelectedInformation == null)) {
			result = true;
		} else if (choosedPoiInfo == null && lastSelectedInformation == null) {
			result = false;
		} else
			result = !SitesUtils.isSameGeoPoi(lastSelectedInformation.getLatLng(),
					choosedPoiInfo.location);
		return result;
	}

	protected void refreshList() {

		if (courseListV3 != null) {
			// The place's address is cleaned before it is converted, so the adapter gets the
			// trimmed text.
			removeChoosedPoiEmptyAffixMark();
			SiteInformation curSelectedInformation = SitesUtils
					.poiInfo2SiteInfomation(choosedPoiInfo);
			// When no place is chosen, the list is centred on the cached GPS site, if there is
			// one.
			if (curSelectedInformation == null && sCurGPSLocationPoiInfo != null)
				curSelectedInformation = sCurGPSLocationPoiInfo
						.getSiteInformation();
			courseListV3.setSelectedSiteInformation(curSelectedInformation);
			courseListV3.onRefreshOrMore(null, true);
		}
	}

	private void removeChoosedPoiEmptyAffixMark() {
		if (choosedPoiInfo != null && !TextUtils.isEmpty(choosedPoiInfo.address)) {
			choosedPoiInfo.address = SitesUtils
					.removeEmptyAffixMark(choosedPoiInfo.address);
		}
	}
	ListViewPositionRecoder recoder;

	private void setupListView() {
		// The adapter is created once, with the application context, and bound to the shared
		// option. It is reattached on every call because the ListView may have been recreated.
		if (courseListV3 == null) {
			courseListV3 = new CourseListV3(Application.instance());
			courseListV3.setOptions(option);
		}

		if (listView != null) {
			listView.setAdapter(courseListV3);
			listView.setEmptyView(nofilterResultView);
		}
	}

	private void setupTimSpanSelector() {
		// The dialog offers 16 days and an "anytime" header entry.
		timeSpanSelectorDialog.setShowDayCount(16);
		timeSpanSelectorDialog.setCaption(R.string.choose_lesson_time);
		timeSpanSelectorDialog.setHasAnytimeHeader(true);
	}

	private void setupCourseIcon() {

		if (courseIconImageView != null)
			PicassoHelp.load(getCourseTemplateIconUrl())
					.placeholder(R.drawable.ic_course_template_default_icon)
					.into(courseIconImageView);
	}

	private void setupCoursePrice() {
		if (coursePrice != null) {
			coursePrice.setText(getCoursePrice());
		}
	}

	private void setupCoursePeriod() {
		if (coursePeriod != null) {
			coursePeriod.setText(getCoursePeriodString());
		}
	}

	private TimeSpan[] getSelectedTimeSpans() {
		TimeSpan selectedTimeSpan = timeSpanSelectorDialog.getSelectedTimeSpan();
		// The ANYTIME_CALENDAR sentinel is compared by reference. It maps to null, meaning no time
		// filter, and this also drives type 1 in updateCourseDateTimeText.
		return (selectedTimeSpan == null
				|| selectedTimeSpan.getStartCalendar() == TimeSpanSelectorDialog.ANYTIME_CALENDAR) ? null
				: new TimeSpan[] { selectedTimeSpan };
	}

	private String getCourseTitle() {
		return JSONResultObject.getStringRecursive(courseTemplatInfo, "name");
	}

	@SuppressWarnings("unused")
	private String getCourseDesc() {
		return JSONResultObject.getStringRecursive(courseTemplatInfo,
				"description");
	}

	private String getCoursePeriodString() {
		// For a period of 45 this gives "/45" followed by the short minute string.
		return "/"
				+ JSONResultObject.getIntRecursive(courseTemplatInfo, "period")
				+ minuteString;
	}

	private int getMaxSellCount() {
		// The default is 1 when max_sell_count is missing.
		return JSONResultObject.getIntRecursive(courseTemplatInfo,
				"max_sell_count", 1);
	}

	private boolean isJoinable() {
		// A missing max_sell_count counts as 0, so the course is joinable only when more than one
		// seat can be sold.
		return JSONResultObject.getIntRecursive(courseTemplatInfo,
				"max_sell_count", 0) > 1;
	}

	private CharSequence getCoursePrice() {

		return CourseUtils.getCoursePriceString(
				Application.getCurrentActivity(),
				courseTemplatInfo,
				R.string.joinable_class_price_format);

	}

	private int getCourseTemplateId() {
		return JSONResultObject.getIntRecursive(courseTemplatInfo, "id");
	}

	private String getCourseTemplateIconUrl() {
		// For template id 42 the path becomes "/mc_pub/course_template_ico/42.png", which
		// CommonUrlUtils turns into a full URL.
		return CommonUrlUtils.getCommonUrlString(
				"/mc_pub/course_template_ico/%d.png", getCourseTemplateId());
	}

	private int getCourseSiteAttr() {
		return JSONResultObject.getIntRecursive(courseTemplatInfo, "site_attr",
				0);
	}

	private boolean canSetCustomizedSites() {
		// A missing site_attr counts as 0, which allows a custom search range.
		return getCourseSiteAttr() == 0;
	}

	@Click(R.id.btnCourseInfo)
	protected void onCourseInfoClicked() {
		DialogCourseIntroduction dlg = new DialogCourseIntroduction(
				courseTemplatInfo);
		dlg.doModal();
	}

	@Click(R.id.llCourseLocation)
	protected void onCourseLocationClicked() {

		// A template with a fixed site set uses the lesson site chooser; otherwise the free range
		// chooser opens.
		if (!canSetCustomizedSites()) {
			openLessonSiteChoosePage();
		} else {
			openCourseSearchRangeSiteChoosePage();
		}

	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void openCourseSearchRangeSiteChoosePage(
			List<SiteInformation> recommendSits) {
		courseSearchRangeSiteChooserPage.setSiteInformations(recommendSits);
		PageActivity.setPage(courseSearchRangeSiteChooserPage, true);
		// A place chosen earlier is selected again on the map 500 ms after the page opens.
		if (choosedPoiInfo != null) {
			final PoiInfo selected = choosedPoiInfo;
			ThreadUtility.postOnUiThreadDelayed(new Runnable() {

				@Override
				public void run() {
					MapSearchManager.instance().doChoosePoi(selected);
				}
			}, 500);
		}
	}

	private void openCourseSearchRangeSiteChoosePage() {
		// Both chooser-opening methods are @UiThread, so calling them from the fetch callback
		// reaches the UI thread.
		if (recommendedSiteInfos.size() > 0) {
			openCourseSearchRangeSiteChoosePage(recommendedSiteInfos);
		} else {
			retrieveRecommendedSiteInfoList(new TaskListener() {

				@Override
				public Object onProcessTaskMessage(TaskMessage message) {
					// Type 2 is the message on which the cache-filling listener refills
					// recommendedSiteInfos, so the list read here is current.
					if (message.getMessageType() == 2) {
						openCourseSearchRangeSiteChoosePage(recommendedSiteInfos);
					}
					return null;
				}

			});
		}
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void openLessonSiteChoosePage(List<SiteInformation> recommendSits) {
		lessonSiteChooserPage.setSiteInformations(recommendSits);
		// The current choice is preselected, converted to a SiteInformation.
		lessonSiteChooserPage
				.setSeletedSiteInformation(SitesUtils
						.poiInfo2SiteInfomation(choosedPoiInfo));
		PageActivity.setPage(lessonSiteChooserPage, true);
	}

	protected void openLessonSiteChoosePage() {
		if (recommendedSiteInfos.size() > 0) {
			openLessonSiteChoosePage(recommendedSiteInfos);
		} else {
			retrieveRecommendedSiteInfoList(new TaskListener() {

				@Override
				public Object onProcessTaskMessage(TaskMessage message) {
					if (message.getMessageType() == 2) {
						openLessonSiteChoosePage(recommendedSiteInfos);
					}
					return null;
				}

			});
		}
	}

	protected void retrieveRecommendedSiteInfoList(final  TaskListener listener) {
		// The chain holds the default web listener, then the listener that replaces
		// recommendedSiteInfos on a type 2 message with a JSON array, then the caller's listener.
		TaskListenerChain chain = new TaskListenerChain();

		chain.addListener(WebTaskListener.sDefault);
		chain.addListener(new TaskListener() {

			@Override
			public Object onProcessTaskMessage(TaskMessage msg) {
				if (msg.getMessageType() == 2
						&& msg.getMessage() != null) {
					JSONArray siteArray = (JSONArray) msg.getMessage();
					recommendedSiteInfos.clear();
					recommendedSiteInfos.addAll(SiteInformation
							.fromJSONArray(siteArray));
				}
				return null;
			}

		});
		chain.addListener(listener);

		// An asynchronous request for the sites of this template, keyed by the template id.
		DataCacheManager.sTheOne.ayncCall(SiteRequest.class,
				"siteInfosByTemplateId",
				new Object[] { getCourseTemplateId() }, chain,
				"onProcessTaskMessage", DateUtils.DAY_IN_MILLIS, true, true);
	}

	@Click(R.id.llCourseTime)
	protected void onCourseTimeClicked() {

		Calendar startDay = Calendar.getInstance(Locale.CHINA);

		TimeSpan tempTimeSpan = timeSpanSelectorDialog.getSelectedTimeSpan();
		// With no prior selection, the dialog opens on the "anytime" entry.
		if (tempTimeSpan == null) {
			tempTimeSpan = new TimeSpan();
			tempTimeSpan.setStartCalendar(TimeSpanSelectorDialog.ANYTIME_CALENDAR);
		}

		// The dialog is positioned by the number of days between today and the span's start.
		timeSpanSelectorDialog.setInitCalendar(
				startDay,
				Utils.calculateAbsDaySpan(startDay,
						tempTimeSpan.getStartCalendar()), tempTimeSpan);

		// A return of -1 rebuilds the option and refreshes right away, without the location-change
		// check.
		if (timeSpanSelectorDialog.doModal() == -1) {
			ProgressWindowHelper.showProgressWindow(1300);
			setupCourseSearchOption();
			refreshList();
		}
	}

	protected PoiInfo getChoosedPoi() {
		// The range chooser returns a place directly; the lesson chooser's first selected site is
		// converted to a place.
		return (canSetCustomizedSites() ? courseSearchRangeSiteChooserPage
				.getChoosedPoiInfo() : SitesUtils
				.siteInfomation2PoiInfo(lessonSiteChooserPage
						.getFirstSelectedSiteInformation()));
	}

	/**
	 * This value is passed to Utility.getLocatoin in the constructor.
	 */
	static final int LOCATE_MIN_SPAN = 10000;

	public static CurGPSLocationPoiInfo getCurGPSLocationPoiInfo() {
		return sCurGPSLocationPoiInfo;
	}

	/**
	 * The SiteInformation is derived once in the constructor, so the same object is reused;
	 * isChoosedLocationChanged relies on that for its reference comparison.
	 */
	public static class CurGPSLocationPoiInfo {
		public CurGPSLocationPoiInfo(PoiInfo poiInfo) {
			this.poiInfo = poiInfo;
			siteInformation = SitesUtils.poiInfo2SiteInfomation(poiInfo);
		}

		PoiInfo poiInfo;

		SiteInformation siteInformation;

		public PoiInfo getPoiInfo() {
			return poiInfo;
		}

		public SiteInformation getSiteInformation() {
			return siteInformation;
		}

	}

	/**
	 * Each setter runs updateContent immediately; if views are not injected yet, the work waits
	 * for onResumePage.
	 */
	public void setCourseTemplatInfo(JSONObject courseTemplatInfo) {
		this.courseTemplatInfo = courseTemplatInfo;
		updateContent();
	}

	/**
	 * Setting only the id starts the background fetch once views exist.
	 */
	public void setCourseTemplateId(int courseTemplateId) {
		this.courseTemplateId = courseTemplateId;
		updateContent();
	}

}
