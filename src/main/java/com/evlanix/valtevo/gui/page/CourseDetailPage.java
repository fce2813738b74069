/*
 * Shows one course with its teacher's profile and a paged lesson timetable, where a user queues
 * lesson times at a chosen site and then places an order. Content comes from either a full course
 * JSON or a course id: with only the id, the course is fetched first, and the course info then
 * drives the teacher fetch and the timetable setup. Tapping an empty slot requires that the user
 * is not the teacher, is logged in and has a site selected; then a date-time dialog opens. The
 * chosen block is checked against the lessons fetched for its page and against blocks already
 * queued in mOrderingLessons. Submitting sends the queued start times to a createOrder request,
 * or, when rescheduling info is set, first cancels the old lesson and orders only after the cancel
 * reply reports code 0.
 */
package com.evlanix.valtevo.gui.page;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.evlanix.android.analytics.AnalyticsUtils;
import com.evlanix.android.app.Application;
import com.evlanix.android.gui.BlockMessageDialog;
import com.evlanix.android.gui.BlockSelectorDialog;
import com.evlanix.android.gui.FitSizeViewPager;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskListenerChain;
import com.evlanix.android.gui.task.TaskManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.net.HttpClient;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.android.utils.T;
import com.evlanix.android.utils.ThreadUtility;
import com.evlanix.district.DistrictManager;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.TeacherPhotoList;
import com.evlanix.valtevo.gui.page.joinlesson.InviteToJoinPage;
import com.evlanix.valtevo.gui.page.joinlesson.InviteToJoinPage_;
import com.evlanix.valtevo.gui.page.personalcenter.OrderPayPage;
import com.evlanix.valtevo.gui.page.personalcenter.OrderPayPage_;
import com.evlanix.valtevo.gui.page.sitepages.BaseSiteChoosePage;
import com.evlanix.valtevo.gui.page.sitepages.LessonRangeSiteChooserPage;
import com.evlanix.valtevo.gui.page.sitepages.RecommendSiteChooserPage;
import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.valtevo.model.CourseRequest;
import com.evlanix.valtevo.model.LessonRequest;
import com.evlanix.valtevo.model.MapSearchManager;
import com.evlanix.valtevo.model.PaymentRequest;
import com.evlanix.valtevo.model.SiteRequest;
import com.evlanix.valtevo.model.beans.CourseInfo;
import com.evlanix.valtevo.model.beans.InviteToJoinInfo;
import com.evlanix.valtevo.model.beans.LessonBlock;
import com.evlanix.valtevo.model.beans.LessonBlockFactory;
import com.evlanix.valtevo.model.beans.LessonToJoinInfo;
import com.evlanix.valtevo.model.beans.RangeSitesInformation;
import com.evlanix.valtevo.model.beans.SiteInformation;
import com.evlanix.valtevo.model.beans.UserInfo;
import com.evlanix.valtevo.model.beans.share.ShareInfo;
import com.evlanix.valtevo.task.CheckLoginTask;
import com.evlanix.valtevo.task.CheckOrderInfoAndPayTask;
import com.evlanix.valtevo.task.LessonToJoinTask;
import com.evlanix.valtevo.task.RetrieveInfoTask;
import com.evlanix.valtevo.task.UnpaidOrderTask;
import com.evlanix.valtevo.utils.CourseUtils;
import com.evlanix.valtevo.view.CheckLessonInfoBlockDialog;
import com.evlanix.valtevo.view.DateTimeWheelSelectorDialog;
import com.evlanix.valtevo.view.FigureImageView;
import com.evlanix.valtevo.view.LessonTimeTable;
import com.evlanix.valtevo.view.VideoPlayerUtils;
import com.evlanix.valtevo.view.dialogs.DialogJoinLessonNotice;
import com.evlanix.valtevo.view.dialogs.ShareAllDialog;
import com.evlanix.valtevo.view.dialogs.ShareAllDialog_;
import com.evlanix.valtevo.view.joinlesson.SetToJoinInfoDialog;
import com.evlanix.valtevo.view.sites.SitesUtils;
import com.evlanix.net.JSONResultObject;
import com.evlanix.net.Utility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.UiThread.Propagation;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.json.JSONArray;
import org.json.JSONObject;

@EFragment
public class CourseDetailPage extends ActionBarPage implements LessonTimeTable.OnTimeClickListener,
                                                               LessonTimeTable.OnTimePageInitListener,
                                                               ViewPager.OnPageChangeListener {

	/**
	 * Number of days ahead the timetable may show; passed to setMaxShowDate.
	 */
	static final int MAX_SHOW_DAYS_COUNT = 16;
	/**
	 * Days per timetable page; getCurPageStartDate also rounds to this step, so it must stay equal
	 * to the value given to setDaysInPage.
	 */
	static final int FOUR_DAYS_IN_PAGE = 4;

	@StringRes(R.string.choose_lesson_location)
	String chooseLocationCaptrion;

	@StringRes(R.string.max_sell_count_format)
	String maxSellCountFormat;

	@StringRes(R.string.minute)
	String strMinute;

	@ViewById(R.id.photo_view_pager)
	FitSizeViewPager teacherPhotoViewPager;

	@ViewById(R.id.peroid_text_view)
	TextView periodTextView;

	@ViewById(R.id.teacher_name_text_view)
	TextView teacherNameTextView;

	@ViewById(R.id.course_desc_text_view)
	TextView courseDescTextView;

	@ViewById(R.id.photo_count_text_view)
	TextView teacherPhotoCountTextView;

	@ViewById(R.id.figure_image_view)
	FigureImageView teacherFigureImageView;

	@ViewById
	ImageView totalTeachTimeIcon;

	@ViewById
	LinearLayout locationBtnLayout;

	@ViewById(R.id.location_button)
	TextView locationButton;

	@ViewById
	ImageView locationImageView;

	@ViewById
	LinearLayout submitOrderLayout;

	@ViewById(R.id.total_price_text_view)
	TextView totalPriceTextView;

	@ViewById(R.id.lesson_count_text_view)
	TextView totalLessonCountTextView;

	@ViewById(R.id.lesson_time_table)
	LessonTimeTable lessonTimeTable;

	@ViewById
	LinearLayout lessonTableLayout;

	@ViewById(R.id.student_count_text_view)
	TextView studentCountTextView;

	@ViewById(R.id.price_text_view)
	TextView coursePriceTextView;

	@ViewById(R.id.teaching_rate_text_view)
	TextView teachingRateTextView;

	@ViewById(R.id.teaching_hour_text_view)
	TextView teachingHourTextView;

	@ViewById(R.id.play_image_view)
	ImageView playVideoImageView;

	@ViewById
	TextView teachingHourUnitTextView;

	@ViewById(R.id.submit_button)
	View submitButton;

	@ViewById
	View maxSellCountInfoLayout;

	@ViewById
	TextView maxSellCountInfoTextView;

	@ViewById
	ImageView maxSellCountInfoImageView;

	/**
	 * Created in setupTeacherInfo; stays null until teacher info arrives, which onPageSelected
	 * checks for.
	 */
	PagerAdapter mPhotoAdapter = null;

	/**
	 * Blocks the user has queued but not yet ordered. They are merged into every timetable page
	 * update, summed into the price bar and turned into start times by createOrder. refresh(false)
	 * clears them.
	 */
	ArrayList<LessonBlock> mOrderingLessons = new ArrayList<LessonBlock>();

	/**
	 * Empty view added to the end of the lesson table at the submit bar's measured height, so the
	 * bar does not cover the table's last rows; it is shown and hidden together with the bar.
	 */
	View mPlaceHolderFootView;

	/**
	 * Formatted with the teacher id and then the course id to build the share link path.
	 */
	static final String SHARE_ADDRESS_FORMAT = "/mobile/poster#/%d/%d";
	/**
	 * Formatted with the teacher id and passed through HttpClient.createUrl to build the video
	 * address.
	 */
	static final String TEACHER_VIDEO_URL_FORMAT = "/userinfo/get_video?user_id=%d&video_index=0&video_codec=0&force_http=1";

	/**
	 * Filled by retrieveSelfOperationSites; when either list is non-empty, onChoseSite opens the
	 * chooser without a new request.
	 */
	List<SiteInformation> mSelfOperationSites = new ArrayList<>();
	List<RangeSitesInformation> mRangeSiteInformations = new ArrayList<>();

	/**
	 * Reused across openings while its type still matches the course's site attribute; on resume
	 * its first selected site becomes mSelectedSite.
	 */
	BaseSiteChoosePage mSitePage;
	/**
	 * Site that new lesson blocks are tied to; null means no site is chosen, which blocks ordering
	 * and sends slot taps to the site chooser.
	 */
	SiteInformation mSelectedSite = null;

	/**
	 * Set asynchronously by retrieveTeacherInfo, so it can arrive after the course info; many
	 * methods check it for null.
	 */
	JSONObject mTeacherInfo = null;
	JSONObject mCourseInfo = null;
	/**
	 * -1 means unset; updateContent fetches the course by id only when the id is 0 or more.
	 */
	int mCourseId = -1;
	/**
	 * With a positive lesson id, that lesson is hidden from timetable data and cancelled before
	 * the new order is placed.
	 */
	ReschedulingInfo mReschedulingInfo = null;

	public CourseDetailPage() {

		// The action bar layout has a right button, shown as the share icon and handled by
		// onAciontBarRightButtonClicked.
		mActionBarLayoutId = R.layout.action_bar_with_right_button;
		mRightImageButtonResourceId = R.drawable.action_bar_right_share;
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle b) {

		// The page always runs in portrait.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Inflated without a parent; the returned view is attached by the page host.
		return inflater.inflate(R.layout.fragment_course_detail, null);
	}

	@AfterViews
	protected void updateContent() {

		if ((getCourseId() >= 0 || mCourseInfo != null)
				&& lessonTableLayout != null) {

			// Adds the footer placeholder and hides the submit bar before any lesson is queued.
			setupSubmitOrderLayout();

			if (mCourseInfo != null) {

				retrieveTeacherInfo();
				setupLessonTable();
				setupCourseInfo();
				setupTitleText();
				setupSubmitOrderButton();

			} else {

				// The course arrives asynchronously; the rest of the setup then happens in
				// updateContentDelayed.
				retrieveCourseInfo();
			}
		}
	}

	/**
	 * REUSE propagation runs the body at once on the UI thread and posts it there from any other
	 * thread. This lets the course fetch callback call it directly.
	 */
	@UiThread(propagation = Propagation.REUSE)
	protected void updateContentDelayed() {

		if (lessonTableLayout != null && mCourseInfo != null) {
			retrieveTeacherInfo();
			setupCourseInfo();
			setupLessonTable();
			setupTitleText();
		}
	}

	/**
	 * The listener stores the course JSON and redraws through updateContentDelayed; nothing
	 * happens for a negative id.
	 */
	protected void retrieveCourseInfo() {

		if (getCourseId() >= 0) {

			CourseInfo.getCourseInfoById(getCourseId(),
					new RetrieveInfoTask.OnRetrieveFinishedListener<CourseInfo>() {

						public void onRetrieveFinished(CourseInfo info) {

							mCourseInfo = info.getCourseInfoJsonObject();
							updateContentDelayed();
						}
					}, true);
		}
	}

	/**
	 * getSellerId returns -1 without course info, so this does nothing until the course is loaded;
	 * the result goes to setupTeacherInfo, which runs on the UI thread.
	 */
	protected void retrieveTeacherInfo() {

		if (getSellerId() >= 0) {

			UserInfo.getUserInfoById(getSellerId(),
					new RetrieveInfoTask.OnRetrieveFinishedListener<UserInfo>() {

						public void onRetrieveFinished(UserInfo info) {

							mTeacherInfo = info.getUserInfoJsonObject();
							setupTeacherInfo();
						}
					}, true);
		}
	}

	/**
	 * teaching_exp is read as minutes and shown as hours. For example, 9000 gives 150.0 hours,
	 * which shows as "150"; because 150 lies between 99 and 1000, the unit label is set to "h".
	 */
	private void setupCourseInfo() {

		coursePriceTextView.setText(getCoursePrice());
		periodTextView.setText("/" + mCourseInfo.optString("period") + strMinute);
		studentCountTextView.setText(getKiloString(mCourseInfo.optInt("buyer_count")));

		final float teachingHour = getTeachHour();
		final int teachingRate = getTeachingRate();

		teachingRateTextView.setText(teachingRate + "");
		teachingHourTextView.setText(getKiloString(teachingHour));

		if(teachingHour > 99 && teachingHour < 1000){
			teachingHourUnitTextView.setText("h");
		}

		// The hours are truncated to an int before the level is computed; the level picks the
		// image level of the teaching time icon.
		int level = CourseUtils.calculateTeacherLevel((int)teachingHour, teachingRate);

		if(totalTeachTimeIcon != null) {
			totalTeachTimeIcon.setImageLevel(level);
		}

		// A missing max_sell_count reads as 1, so the banner shows with level 1; 0 or a negative
		// value hides it.
		final int maxSellCount = getMaxSellCount();
		if (maxSellCount >= 1) {
			showMaxSellCountInfoView(maxSellCount);
		} else {
			hideMaxSellCountInfoView();
		}
	}

	private CharSequence getCoursePrice() {
		return CourseUtils.getCoursePriceString(Application.getCurrentActivity(),
				mCourseInfo,
				R.string.joinable_class_price_format);
	}

	/**
	 * The layout check lets this run with layouts that lack the banner; the count itself is used
	 * as the image level.
	 */
	private void showMaxSellCountInfoView(final int maxSellCount) {

		if (maxSellCountInfoLayout != null) {

			maxSellCountInfoLayout.setVisibility(View.VISIBLE);
			maxSellCountInfoImageView.setImageLevel(maxSellCount);
			maxSellCountInfoTextView.setText(String.format(Locale.US, maxSellCountFormat, maxSellCount));
		}
	}

	private void hideMaxSellCountInfoView() {

		if (maxSellCountInfoLayout != null) {

			maxSellCountInfoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * A missing site_attr reads as 0, which makes openLessonSiteChoosePage use the range-site
	 * chooser.
	 */
	private int getCourseSiteAttr(){
		return JSONResultObject.getIntRecursive(mCourseInfo, "site_attr", 0);
	}

	private int getTeachingRate() {

		return mCourseInfo.optInt("teaching_rate");
	}

	/**
	 * Integer minutes divided by 60 as a float, for example 90 becomes 1.5.
	 */
	private float getTeachHour() {

		return mCourseInfo.optInt("teaching_exp") / 60.0f;
	}

	/**
	 * Defaults to 1 when absent; any value above 1 hides the submit button while exactly one
	 * lesson is queued.
	 */
	private int getMaxSellCount() {

		return JSONResultObject.getIntRecursive(mCourseInfo, "max_sell_count", 1);
	}

	/**
	 * Rounds to the nearest integer. Values from 1000 up are shown in thousands with one decimal,
	 * rounded half up. For example, 1249.6 rounds to 1250, then 1.25 becomes 1.3, giving "1.3K";
	 * 2000 gives "2.0K"; 999.4 gives "999".
	 */
	private String getKiloString(final float i) {
		String rs = null;
		int roundUpNumber = Math.round(i);
		if(roundUpNumber >= 1000f) {
			BigDecimal bd = new BigDecimal(roundUpNumber / 1000f);
			bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
			rs = bd.floatValue() + "K";
		} else {
			rs = roundUpNumber + "";
		}
		return rs;
	}


	/**
	 * The bar is measured with no size limit, so the placeholder gets the bar's natural height
	 * even while the bar is hidden.
	 */
	private void setupSubmitOrderLayout() {
		if(submitOrderLayout != null && lessonTableLayout != null) {
			submitOrderLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			mPlaceHolderFootView = new View(getActivity());
			lessonTableLayout.addView(mPlaceHolderFootView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, submitOrderLayout.getMeasuredHeight()));
			setSubmiteOrderViewVisibility(View.GONE);
		}
	}

	/**
	 * Called from the teacher fetch callback, hence the UI-thread annotation. Setting a new
	 * listener does not report the current page, so onPageSelected(0) is called directly to fill
	 * the photo counter.
	 */
	@UiThread(propagation = Propagation.REUSE)
	protected void setupTeacherInfo() {

		teacherFigureImageView.loadFigure(mTeacherInfo);

		playVideoImageView.setVisibility(getTeacherVideoCount() > 0
				? View.VISIBLE : View.GONE);

		teacherNameTextView.setText(mTeacherInfo.optString("nickname"));

		courseDescTextView.setText(JSONResultObject.getStringRecursive(mTeacherInfo, "intro"));

		mPhotoAdapter = new TeacherPhotoList(getActivity(), mTeacherInfo);
		teacherPhotoViewPager.setAdapter(mPhotoAdapter);
		teacherPhotoViewPager.setOnPageChangeListener(this);
		onPageSelected(0);
	}

	/**
	 * Zero without teacher info, which keeps the play icon hidden.
	 */
	private int getTeacherVideoCount() {

		return mTeacherInfo == null ? 0 : mTeacherInfo.optInt("video_count");
	}

	/**
	 * -1 until course info exists, which retrieveTeacherInfo and the site request rely on.
	 */
	private int getSellerId() {

		return mCourseInfo == null ? -1 : mCourseInfo.optInt("seller_id");
	}

	/**
	 * Listeners are set before refresh, so page loads triggered by the refresh reach
	 * onTimePageInit.
	 */
	private void setupLessonTable() {

		if (lessonTimeTable != null) {

			lessonTimeTable.setTimeClickListener(this);
			lessonTimeTable.setTimePageInitListener(this);
			lessonTimeTable.setDaysInPage(FOUR_DAYS_IN_PAGE);
			lessonTimeTable.setMaxShowDate(MAX_SHOW_DAYS_COUNT);
			lessonTimeTable.refresh();
			lessonTimeTable.getScrollView().setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}

	private String getTeacherName() {

		return mTeacherInfo == null ? "" : mTeacherInfo.optString("nickname");
	}

	/**
	 * Any exception while building the share info shows a retry toast instead. This covers teacher
	 * info not being loaded yet, or the figure drawable not being a BitmapDrawable.
	 */
	@Override
	protected void onAciontBarRightButtonClicked(View v) {

		try{

			showShareDialog();

		}catch(Exception e){

			T.showLong(R.string.toast_share_failed_retry);
		}
	}

	/**
	 * The title is formatted with the teacher's nickname and the course name; the icon is the
	 * bitmap currently shown in the teacher figure view.
	 */
	private void showShareDialog() {

		String titleFormat = getPageActivity().getString(R.string.share_title);
		String title = String.format(titleFormat, mTeacherInfo.optString("nickname"),
				mCourseInfo.optString("name"));
		String contentString = mCourseInfo.optString("description");
		Bitmap icon = ((BitmapDrawable) teacherFigureImageView.getDrawable()).getBitmap();

		// Locale.CHINA only affects how the two ids are formatted in the path.
		String url =  String.format(Locale.CHINA, SHARE_ADDRESS_FORMAT, mTeacherInfo.optInt("id"),
				mCourseInfo.optInt("id"));
		String shareWeiboLinkTitle = getPageActivity().getString(
				R.string.share_weibo_link_title);

		ShareInfo shareInfo = new ShareInfo();
		shareInfo.setTitle(title);
		shareInfo.setContent(contentString);
		shareInfo.setIcon(icon);
		shareInfo.setUrl(url);
		shareInfo.setShareWeiboLinkTitle(shareWeiboLinkTitle);
		shareInfo.setAsCanShareAllType();

		ShareAllDialog dialog = ShareAllDialog_.build(getActivity());
		dialog.setShareInfo(shareInfo);
		dialog.doModal();
	}

	private void setupTitleText() {

		if (mCourseInfo != null && getTitleTextView() != null) {

			getTitleTextView().setText(mCourseInfo.optString("name"));
		}
	}

	/**
	 * Hidden when the course sells to more than one buyer and exactly one lesson is queued. For
	 * example, with max 3 and one queued lesson it is GONE; with zero or two queued lessons it is
	 * VISIBLE.
	 */
	protected void setupSubmitOrderButton() {

		if (submitButton != null) {
			submitButton.setVisibility(getMaxSellCount() > 1
					&& mOrderingLessons.size() == 1 ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * updateContent also sets the title; whichever call runs once both the course info and the
	 * title view exist puts the course name in place.
	 */
	@Override
	public void onSetuptActionBar(ActionBar actionBar) {

		super.onSetuptActionBar(actionBar);

		setupTitleText();
	}

	/**
	 * A tap on the teacher figure plays the teacher's video; it does nothing until teacher info is
	 * loaded.
	 */
	@Click(R.id.figure_image_view)
	protected void onPlayVideo() {

		if (mTeacherInfo != null) {

			String content_url =
					HttpClient.createUrl(String.format(Locale.US,
							TEACHER_VIDEO_URL_FORMAT, mTeacherInfo.optInt("id")));

			VideoPlayerUtils.playSingleVideo(getActivity(), content_url, getTeacherName());
		}
	}

	/**
	 * The teacher cannot pick a site for their own course. Cached site lists open the chooser at
	 * once; otherwise the sites are fetched in the background, and the chooser opens only if
	 * something comes back.
	 */
	@Click(R.id.locationButtonLayout)
	protected void onChoseSite() {

		if (mCourseInfo != null) {

			if (mTeacherInfo != null && AccountRequest.isMe(mTeacherInfo.optInt("id"))){

				T.showLong(R.string.cant_operate_owned_lesson);

			} else if (mSelfOperationSites.size() > 0 || mRangeSiteInformations.size() > 0) {

				openLessonSiteChoosePage();

			} else {

				final int couseId = mCourseInfo.optInt("id");
				final int saleInfoId = mCourseInfo.optInt("cur_sale_info_id");

				retrieveSelfOperationSites(couseId, saleInfoId);
			}
		}
	}

	/**
	 * A course site attribute of 0 uses the range chooser, and any other value uses the recommend
	 * chooser. An existing page is reused only when it is already the right type, and either
	 * chooser then gets the self-operation sites before it is pushed.
	 */
	@UiThread(propagation = Propagation.REUSE)
	protected void openLessonSiteChoosePage() {

		if(getCourseSiteAttr() == 0){
			mSitePage = mSitePage == null || !(mSitePage instanceof LessonRangeSiteChooserPage) ? new LessonRangeSiteChooserPage() : mSitePage;
			((LessonRangeSiteChooserPage)mSitePage).addRangeSitesInfomation(mRangeSiteInformations);
			// For the range chooser, the current site is converted to a map point and chosen again
			// after a 500 ms delay, once the pushed page is showing.
			if(mSelectedSite != null){
				final PoiInfo selected = SitesUtils.siteInfomation2PoiInfo(mSelectedSite);
				ThreadUtility.postOnUiThreadDelayed(new Runnable() {

					@Override
					public void run() {

						MapSearchManager.instance().doChoosePoi(selected);
					}
				}, 500);
			}

		}else{
			mSitePage = mSitePage == null || !(mSitePage instanceof RecommendSiteChooserPage) ? new RecommendSiteChooserPage() : mSitePage;
			mSitePage.setSeletedSiteInformation(mSelectedSite);
			((RecommendSiteChooserPage)mSitePage).addRangeSitesInfomation(mRangeSiteInformations);
		}

		mSitePage.setSiteInformations(mSelfOperationSites);
		PageActivity.setPage(mSitePage, true);
	}

	/**
	 * Runs on a background thread, with the blocking syncCall wrapped in the progress window. The
	 * request sends the course id, the seller id and the current city id; saleInfoId is not sent.
	 */
	@Background
	protected void retrieveSelfOperationSites(final int couseId,
			final int saleInfoId) {

		ProgressWindowHelper.showProgressWindow();

		DataCacheManager.Result result = DataCacheManager.sTheOne.syncCall(
												SiteRequest.class,
												"loadCourseSiteInfos",
												new Object[] { couseId,
														getSellerId(),
														DistrictManager.sTheOne.getCurrentCity().getId()},
												WebTaskListener.sDefault,
												"onProcessTaskMessage",
												86400000L,
												false,
												true
		                                                        );

		ProgressWindowHelper.hideProgressWindow();

		// Only a JSONObject reply is used: "sites" fills the self-operation list and "site_ranges"
		// fills the range list.
		if (result != null && result.getData() != null
				&& result.getData() instanceof JSONObject) {
			JSONObject rets = (JSONObject) result.getData();
			if(rets != null) {

				JSONArray recommendSites = (JSONArray) JSONResultObject.getRecursive(rets, "sites");
				JSONArray rangeSites = (JSONArray) JSONResultObject.getRecursive(rets, "site_ranges");

				// Both lists are cleared first, so a repeated fetch replaces the old sites instead
				// of appending to them.
				mSelfOperationSites.clear();
				mRangeSiteInformations.clear();
				mSelfOperationSites.addAll(SiteInformation.fromJSONArray(recommendSites));
				mRangeSiteInformations.addAll(RangeSitesInformation.parseJson(rangeSites));

				// An empty reply opens nothing; the user only sees the progress window close.
				if (mSelfOperationSites.size() > 0 || mRangeSiteInformations.size() > 0) {
					openLessonSiteChoosePage();
				}
			}
		}
	}

	/**
	 * Opens the teacher's other courses with the current course passed along; it needs teacher
	 * info to be loaded.
	 */
	@Click
	protected void moreLessonButton() {

		if (mTeacherInfo != null) {

			PageActivity.popupPage(MoreCoursePage_.class);

			MoreCoursePage page = new MoreCoursePage_();
			page.setSellerInfo(mTeacherInfo);
			page.setCurrentCourseInfo(mCourseInfo);

			PageActivity.setPage(page, true);
		}
	}

	/**
	 * The reputation area and the description label and text all open the comment page for this
	 * course.
	 */
	@Click({ R.id.detail_reputation, R.id.course_desc_label, R.id.course_desc_text_view })
	protected void onOpenCommentPage() {

		CommentViewPage commentViewPage = new CommentViewPage_();
		commentViewPage.setCourseInfo(mCourseInfo);
		PageActivity.setPage(commentViewPage, true);
	}

	/**
	 * A null listener makes createOrder use DefaultCreateOrderListener, and a max sell count of 0
	 * is sent.
	 */
	@Click({ R.id.sumary_view_layout , R.id.submit_order_button})
	protected void onSubmitOrder() {
		createOrder(null, 0);
	}

	/**
	 * The dialog edits join settings parsed from the course's price info; a -1 result counts as
	 * confirmed. The local listener also hands the join info to the pay page, and the buyer's max
	 * sell count goes into the order request.
	 */
	@Click(R.id.submit_order_to_join_button)
	protected void onSubmitOrderToJoinButtonClicked() {
		final LessonToJoinInfo info = new LessonToJoinInfo();
		info.parseLessonPriceInfos(mCourseInfo);
		SetToJoinInfoDialog dialog = new SetToJoinInfoDialog();
		dialog.setJoinLessonInfo(info);
		if (-1 == dialog.doModal()) {
			final class ToJoinOrderListener extends DefaultCreateOrderListener {
				@Override
				protected void processResultOK(JSONObject result) {
					AnalyticsUtils.getInstance().onEvent(getActivity(), "umeng_submit_order", null);
					UnpaidOrderTask.clearCache();
					refresh(false);
					final OrderPayPage page = new OrderPayPage_();
					page.setLessonToJoinInfo(info);
					page.setOrderId(result.optInt("id", -1));
					PageActivity.setPage(page, true);
				}
			}
			createOrder(new ToJoinOrderListener(), info.getMaxSellCountOfBuyer());
		}
	}

	/**
	 * Without a site, it shows a toast and scrolls to the location row. Otherwise the start times
	 * of the queued blocks are collected in list order and sent either through a cancel-then-order
	 * chain or straight to createOrder.
	 */
	protected  void createOrder(TaskListener listener, int maxSellCount) {

		if (mCourseInfo != null) {

			if (!isLocationSelected()) {

				T.showLong(R.string.choose_lesson_location_first);
				scrollToChooseLocation();

			} else {

				Calendar[] times = new Calendar[mOrderingLessons.size()];

				for (int i = 0; i < times.length; ++i) {

					times[i] = mOrderingLessons.get(i).getStartTime();
				}

				// The array is never null here; only its length decides whether an order can be
				// placed.
				if (times != null && times.length >= 1) {

					// Rescheduling: the listener and count are stored for the follow-up order, and
					// the default web listener handles the cancel reply before the chained one
					// below.
					if (mReschedulingInfo != null
							&& mReschedulingInfo.reschedulingLessonId > 0) {

						mReschedulingInfo.newOrderTaskListener = listener;
						mReschedulingInfo.newOrderMaxSellCount = maxSellCount;
						TaskListenerChain chain = new TaskListenerChain();
						chain.addListener(WebTaskListener.sDefault);
						// once the old lesson is cancelled, place the new order
						chain.addListener(new TaskListener() {
							                  @Override
							                  public Object onProcessTaskMessage(TaskMessage message) {
								                  // Acts only on a type 2 message whose JSON has code
								                  // 0; other replies leave the rescheduling info in
								                  // place.
								                  if (message.getMessageType() == 2
										                      && JSONResultObject
											                         .getIntRecursive((JSONObject) message
																		                          .getMessage(), "code", -1) == 0) {
									                  final ReschedulingInfo tmp = mReschedulingInfo;
									                  // Cleared before the recursive createOrder, so that
									                  // call takes the plain order branch instead of
									                  // cancelling again.
									                  mReschedulingInfo = null;

									                  if ( tmp.calledCallback != null ) {
										                  // The caller's callback receives the cancel reply on
										                  // the UI thread.
										                  ThreadUtility.postOnUiThreadNonReuse(()-> {tmp.calledCallback.onProcessTaskMessage(message);});
									                  }
									                  createOrder(tmp.newOrderTaskListener, tmp.newOrderMaxSellCount);
								                  }

								                  return null;
							                  }
						                  }
						);

						TaskManager.sTheOne.startUiSafeTask(
								LessonRequest.class, "cancelLesson",
								new Object[]{mReschedulingInfo.reschedulingLessonId}, chain);
					}
					else {
						TaskListener listener1 = listener == null ? new DefaultCreateOrderListener() : listener;
						// Arguments are the course id, the queued start times, the selected site,
						// null and the max sell count.
						TaskManager.sTheOne.startUiSafeTask(PaymentRequest.class,
								"createOrder", new Object[]{mCourseInfo.optInt("id"),
										        times,
										        mSelectedSite, null, maxSellCount},
								listener1, "onProcessTaskMessage",
								true);
					}
				} else {
					// With nothing queued, a slot tap is simulated 65 minutes from now, which
					// opens the slot dialog. This leaves a margin over the 61-minute minimum that
					// addOrder enforces.
					final Calendar time = Calendar.getInstance();
					time.add(Calendar.MINUTE, 65);
					onClick(null, time, null);
				}
			}
		}
	}

	/**
	 * Handles createOrder replies. A type 2 message carries JSON with "code" and "result"; success
	 * needs code 0 and a result id above 0. Codes 3003 and 3004 take the course-changed path, any
	 * other code shows the failure dialog, and other message types go to the default web listener.
	 */
	private class DefaultCreateOrderListener implements TaskListener {

		/**
		 * Clears the unpaid-order cache and the queued lessons, then opens the pay page for the
		 * new order id.
		 */
		protected void processResultOK(JSONObject result) {

			AnalyticsUtils.getInstance().onEvent(getActivity(), "umeng_submit_order", null);
			UnpaidOrderTask.clearCache();
			refresh(false);

			OrderPayPage page = new OrderPayPage_();
			page.setOrderId(result.optInt("id", -1));
			PageActivity.setPage(page, true);
		}

		protected void processResultFailedCourseChanged() {
			UnpaidOrderTask.clearCache();
			refresh(false);
			T.showLong(R.string.course_info_changed);
		}

		protected void processResultFailedUnknownErr() {
			String orderFailedString = getString(R.string.failed_to_create_order);

			BlockMessageDialog dlg = new BlockMessageDialog(orderFailedString);
			dlg.doModal();
		}

		@Override
		public Object onProcessTaskMessage(TaskMessage message) {

			if (message.getMessageType() == 2) {

				JSONObject ret = (JSONObject) message.getMessage();
				int code = ret.optInt("code");
				JSONObject result = ret.optJSONObject("result");

				// For example, code 0 with {"id":0} in the result still ends in the failure
				// dialog.
				if (code == 0 && result != null && result.optInt("id", -1) > 0) {

					processResultOK(result);

				} else if (code == 3003 || code == 3004) {

					processResultFailedCourseChanged();

				} else {

					processResultFailedUnknownErr();
				}

			} else {

				return WebTaskListener.sDefault.onProcessTaskMessage(message);
			}

			return null;
		}
	}

	/**
	 * keepOrdering false drops the queued lessons and resets the price bar and submit button; the
	 * timetable itself is always refreshed.
	 */
	public void refresh(final boolean keepOrdering) {

		if (keepOrdering == false) {

			mOrderingLessons.clear();
			updateSumInfo();
			setupSubmitOrderButton();
		}

		lessonTimeTable.refresh();
	}

	/**
	 * Runs on a background thread for each page the timetable loads. The progress window shows
	 * only for the page currently displayed, so pages loaded out of view show no progress window.
	 */
	@Override
	@Background
	public void onTimePageInit(int pageIndex, Calendar pageStartTime,
			int timeSpanByDays) {

		final boolean showProgress = (pageIndex == lessonTimeTable
				.getCurrentIndex()) ? true : false;

		if (showProgress)
			ProgressWindowHelper.showProgressWindow();

		DataCacheManager.Result result = DataCacheManager.sTheOne
				.syncCall(CourseRequest.class, "getLessonsForSaleByCourseId",
						new Object[] { mCourseInfo.optInt("id"), pageStartTime,
								timeSpanByDays }, WebTaskListener.sDefault,
						"onProcessTaskMessage",
						300000L, false, true);

		if (showProgress)
			ProgressWindowHelper.hideProgressWindow();

		if (result != null && result.getData() instanceof JSONObject) {

			JSONObject ret = (JSONObject) result.getData();

			// -1 when no site is chosen yet.
			int siteId = mSelectedSite == null ? -1 : mSelectedSite.getId();
			ArrayList<LessonBlock> lessons = LessonBlockFactory
					.parseFromJSONObject(ret, mCourseInfo, mTeacherInfo,
							siteId);

			// Removes the lesson being rescheduled before the page is drawn.
			removeReschedulingLesson(lessons);
			updateLessonBlocks(pageIndex, lessons);
		}
	}

	/**
	 * Queued blocks are added to the fetched list, so they stay visible after a page reloads.
	 */
	@UiThread(propagation = Propagation.REUSE)
	protected void updateLessonBlocks(int pageIndex,
			ArrayList<LessonBlock> lessonsFromWeb) {

		// The page's views are gone when the user left it before the lessons arrived.
		if (lessonsFromWeb != null && lessonTimeTable != null) {

			lessonsFromWeb.addAll(mOrderingLessons);
			lessonTimeTable.updateLessonBlocks(pageIndex, lessonsFromWeb);
		}
	}

	/**
	 * A tap on an existing block goes to onClickBlock, and a null time is ignored. On an empty
	 * slot, the teacher, the login check and a missing site each stop the flow, and a missing site
	 * opens the site chooser.
	 */
	@Override
	public void onClick(View blockViewOrNull, Calendar time, LessonBlock block) {

		if (time != null) {

			if (block != null) {

				onClickBlock(block);

			} else {

				if (mTeacherInfo != null
						&& AccountRequest.isMe(mTeacherInfo.optInt("id"))){

					T.showLong(R.string.cant_operate_owned_lesson);

				} else if(CheckLoginTask.checkAndJumpToLoginPage(true, false)){

					// Only reached when checkAndJumpToLoginPage returns true.
					if (!isLocationSelected()) {

						onChoseSite();

					} else {

						final int selecteSiteId = mSelectedSite.getId();
						// The dialog's earliest date is the start of the page containing the
						// tapped time; it shows 4 days, hides past hours and starts at the tapped
						// time.
						final Calendar startDay = getCurPageStartDate(time);
						DateTimeWheelSelectorDialog dialog = new DateTimeWheelSelectorDialog(getActivity());

						dialog.setMinCalendar(startDay);
						dialog.setHidePastHours(true);
						dialog.setShowDaysCount(4);
						dialog.setCalendar(time);

						final int okButtonResId = dialog.doModal();

						if (okButtonResId == -1) {

							Calendar selectedDateTime = dialog
									.getSelectedDateTime();

							// Lessons that would end after 21:00 are refused here, before any
							// request is made.
							if (!checkTimeValid(selectedDateTime)) {

								T.showLong(R.string.exceed_end_time_cannot_order);

							} else {

								final LessonBlock block1 = new LessonBlock(
										selectedDateTime, mCourseInfo.optInt("period"),
										selecteSiteId);

								// The request range starts at the page start of the new block, so
								// the overlap check in addOrder sees every lesson on that page.
								Calendar startTime = lessonTimeTable
										.hitPageStartTime(block1.getStartTime());

								// Local handler class holding the block and page index for the
								// callback, which ayncCall invokes by the method name
								// "onTimeBlockLoaded".
								class TaskHandler {

									LessonBlock mBlock;
									int mPageIndex = 0;

									public Object onTimeBlockLoaded(
											TaskListener.TaskMessage message) {

										if (message.getMessageType() == 2) {

											JSONObject ret = (JSONObject) message
													.getMessage();

											addOrder(mBlock, ret, mPageIndex,
													selecteSiteId);

										} else {

											return WebTaskListener.sDefault
													.onProcessTaskMessage(message);
										}

										return null;
									}
								}

								TaskHandler th = new TaskHandler();
								th.mPageIndex = lessonTimeTable
										.hitPageIndex(selectedDateTime);
								th.mBlock = block1;
								DataCacheManager.sTheOne.ayncCall(
										CourseRequest.class,
										"getLessonsForSaleByCourseId",
										new Object[] {
												mCourseInfo.optInt("id"),
												startTime,
												lessonTimeTable
														.getDaysInPage() },
										th, "onTimeBlockLoaded",
										300000L,
										true, true);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Rounds a date to its page start. Whole days from today's midnight to the date's midnight are
	 * floored to a multiple of 4 and added to today. For example, 6 days ahead gives 4, so the
	 * result is today plus 4; integer division makes -3 days give 0.
	 */
	private Calendar getCurPageStartDate(Calendar date) {

		Calendar middleDay = (Calendar) date.clone();
		middleDay.set(Calendar.MILLISECOND, 0);
		middleDay.set(Calendar.SECOND, 0);
		middleDay.set(Calendar.MINUTE, 0);
		middleDay.set(Calendar.HOUR_OF_DAY, 0);

		Calendar now = Calendar.getInstance();
		now.set(Calendar.MILLISECOND, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.HOUR_OF_DAY, 0);

		final long temp = (middleDay.getTimeInMillis() - now.getTimeInMillis())
				/ 1000 / 60 / 60 / 24 / FOUR_DAYS_IN_PAGE * FOUR_DAYS_IN_PAGE;
		now.add(Calendar.DAY_OF_YEAR, (int) temp);

		return now;
	}

	/**
	 * The lesson must end no later than 21:00 on its start day. For example, a 90-minute period
	 * starting at 19:30 ends at 21:00 and is valid, while a start at 19:31 is not.
	 */
	private boolean checkTimeValid(Calendar time) {

		Calendar orderTime = (Calendar) time.clone();
		int period = mCourseInfo.optInt("period");
		orderTime.add(Calendar.MINUTE, period);

		Calendar endTime = (Calendar) time.clone();
		endTime.set(Calendar.HOUR_OF_DAY, 21);
		endTime.set(Calendar.MINUTE, 0);
		endTime.set(Calendar.SECOND, 0);
		endTime.set(Calendar.MILLISECOND, 0);

		return (orderTime.before(endTime) || orderTime.equals(endTime));
	}

	/**
	 * Runs on the UI thread after 100 ms and scrolls the timetable so the location row's top is in
	 * view.
	 */
	@UiThread(delay = 100)
	protected void scrollToChooseLocation() {

		// The page's views are gone when the user left it before the delayed scroll.
		if (lessonTimeTable != null && locationBtnLayout != null)
			lessonTimeTable.smoothScrollTo(0, locationBtnLayout.getTop());
	}

	/**
	 * Dispatches a tap by block type; types not listed are ignored.
	 */
	public void onClickBlock(LessonBlock block) {

		switch (block.getBlockType()) {

			// A teacher day off ending today cannot be requested; any later one opens the
			// leave-a-message page.
			case LessonBlock.T_SELLER_OFF :

				if (Utility.isSameDay(block.getEndTime(), Calendar.getInstance())) {

					T.showShort(R.string.str_cannot_reserve_today);

				}
				else {

					openLeaveMsgToTeacherPage();
				}

			break;

			// After confirmation, a queued block is removed from both the table and the queue, and
			// the totals are recomputed.
			case LessonBlock.T_ORDERING_LESSON :
			case LessonBlock.T_ORDERING_DEMO_LESSON :

				if (new BlockSelectorDialog(R.layout.dialog_cancel_ordering_lesson)
								.doModal()
						== R.id.confirm_button) {

					lessonTimeTable.removeTimeBlock(block);
					mOrderingLessons.remove(block);
					updateSumInfo();
					setupSubmitOrderButton();
				}

			break;
			// An own bought lesson with free seats opens the invite page; a full lesson does
			// nothing.
			case LessonBlock.T_SELF_BOUGHT :

				int maxSellCount = block.getMaxSellCount();
				int soldCount = block.getSoldCount();

				if (maxSellCount > soldCount) {

					final InviteToJoinPage page = new InviteToJoinPage_();
					page.setInviteToJoinInfo(new InviteToJoinInfo(block.getCourseId(), block.getLessonId()));
					PageActivity.setPage(page, true);
				}

			break;
			case LessonBlock.T_SELF_BOUGHT_OTHER :

				CheckLessonInfoBlockDialog dlg = new CheckLessonInfoBlockDialog(getPageActivity());
				dlg.setInfo(block, mCourseInfo, mTeacherInfo);
				dlg.doModal();

			break;
			// The task returns the id of the pressed button, and the cancel button clears the
			// queue. A type 2 reply refreshes the timetable and keeps the queue.
			case LessonBlock.T_SELF_ORDERED : {

				final int code = UnpaidOrderTask.doTask(block.getOrderId(), new TaskListener() {

					@Override
					public Object onProcessTaskMessage(TaskMessage message) {

						if (message.getMessageType() == 2) {

							refresh(true);
						}

						return null;
					}
				});

				if (code == R.id.to_cancle_button)
					refresh(false);

			}
			break;

			case LessonBlock.T_SELF_ORDERED_OTHER :

				CheckOrderInfoAndPayTask.doTask(block.getOrderId());

			break;

			// Joining happens only after the notice dialog is confirmed.
			case LessonBlock.T_LESSON_TO_JOIN:

				if (queryJoinLessonByNewSiteOrNot(block)) {
					LessonToJoinTask.openLessonToJoinPage(block.getLessonId(), block.getCourseId());
				}

			break;
		}
	}

	/**
	 * Only opens once both infos are loaded and the viewer is not the teacher; the selected site
	 * is passed in as the preselection.
	 */
	private void openLeaveMsgToTeacherPage() {

		if (mCourseInfo != null
				&& mTeacherInfo != null
				&& !AccountRequest
						.isMe(JSONResultObject.getIntRecursive(mTeacherInfo, "id"))) {

			final LeaveMsgToTeacherPage page = new LeaveMsgToTeacherPage_();

			page.setCourseInfo(mCourseInfo);
			page.setSellerInfo(mTeacherInfo);
			page.setPreSelectedLocation(mSelectedSite);
			PageActivity.setPage(page, true);
		}
	}

	protected boolean queryJoinLessonByNewSiteOrNot(LessonBlock block) {
		boolean rs = false;

		DialogJoinLessonNotice dlg = new DialogJoinLessonNotice(block.getSiteId());
		// A -1 result from the dialog counts as agreement.
		rs = (dlg.doModal() == -1);

		return rs;
	}

	/**
	 * Long presses are not handled.
	 */
	@Override
	public boolean onLongClick(View blockViewOrNull, Calendar time,
			LessonBlock block) {

		return false;
	}

	/**
	 * Runs on each resume, including the return from the site chooser. It picks up the chosen site
	 * and redraws the totals; the second analytics event is sent only for logged-in users.
	 */
	@Override
	public void onResumePage() {

		super.onResumePage();
		updateChoosedSiteAddress();
		updateSumInfo();
		setupSubmitOrderButton();

		AnalyticsUtils.getInstance().onEvent(getActivity(), "umeng_details_page_pv", null);
		if(AccountRequest.isLoggedIn()){
			AnalyticsUtils.getInstance().onEvent(getActivity(), "umeng_details_page_uv", null);
		}
	}

	private void updateChoosedSiteAddress() {

		SiteInformation information = mSitePage == null ? null : mSitePage
				.getFirstSelectedSiteInformation();

		// 如果选定的地址发生变化，清空准备下单的课
		// 如果本来地址没有问题，使用本来的
		if (information != null && mSelectedSite != null && mSelectedSite != information) {

			refresh(false);
		}

		// A null from the chooser keeps the current site, such as one set by setInitSelectedSite.
		mSelectedSite = information == null ? mSelectedSite : information;

		// scroll to the location button once a site is selected.
		if (mSelectedSite != null) {

			// Posting on the timetable waits 300 ms, and scrollToChooseLocation adds its own 100
			// ms.
			lessonTimeTable.postDelayed(new Runnable() {
				public void run() {
					scrollToChooseLocation();
				}
			}, 300);
		}

		updateLocationButtonState();
	}

	/**
	 * Shows the pin icon and the prompt when no site is set; otherwise it shows the site name with
	 * a shortened address.
	 */
	protected void updateLocationButtonState() {

		if (mSelectedSite == null) {

			locationImageView.setVisibility(View.VISIBLE);
			locationButton.setText(chooseLocationCaptrion);

		} else {

			locationImageView.setVisibility(View.GONE);
			locationButton.setText(SitesUtils.getDisplayedAddress(
					mSelectedSite.getName(),
					com.evlanix.valtevo.view.Utility.getShortAddress(mSelectedSite.getAddress())));
		}
	}

	/**
	 * historyLessons is the fetched page containing the block. The block must start at least 61
	 * minutes from now unless it is a lesson-to-join block, and it must not overlap fetched or
	 * queued lessons. It returns true only when the block is queued.
	 */
	protected boolean addOrder(LessonBlock block, JSONObject historyLessons,
			int pageIndex, int selecteSiteId) {

		if (mCourseInfo != null) {

			ArrayList<LessonBlock> lessons = LessonBlockFactory
					.parseFromJSONObject(historyLessons, mCourseInfo,
							mTeacherInfo, selecteSiteId);

			removeReschedulingLesson(lessons);

			Calendar now = Calendar.getInstance();
			// For example, at 10:00 the threshold is 11:01, so a block at 11:00 is rejected and
			// one at 11:01 is accepted.
			now.add(Calendar.MINUTE, 61);

			if (now.compareTo(block.getStartTime()) <= 0 || block.getBlockType() == LessonBlock.T_LESSON_TO_JOIN) {

				block.setSiteId(selecteSiteId);

				for (LessonBlock historyLesson : lessons) {
					if (historyLesson.isIntersected(block)) {

						if (historyLesson.getBlockType() == LessonBlock.T_SELLER_OFF) {

							T.showShort(R.string.off_time_tips);

						} else {

							// One of two messages is shown, depending on whether the clashing
							// lesson is at a different site from the new block.
							T.showLong(historyLesson.getSiteId() != block.getSiteId() ?
									              R.string.time_ordered_in_60 :
									              R.string.time_ordered_in_15);
						}

						return false;
					}
				}


				for (LessonBlock orderingLesson : mOrderingLessons) {

					// Each queued lesson is moved to the current site before the overlap test, so
					// the queue is compared as if it were at the same site.
					orderingLesson.setSiteId(selecteSiteId);

					if (orderingLesson.isIntersected(block)){
						T.showLong(R.string.time_ordered_in_15);
						return false;
					}
				}

				// Marking the block as queued lets onClickBlock offer to remove it later.
				block.setBlockType(LessonBlock.T_ORDERING_LESSON);
				mOrderingLessons.add(block);
				lessonTimeTable.addTimeBlock(block);
				updateSumInfo();
				setupSubmitOrderButton();

				return true;

			} else {

				T.showLong(R.string.too_late_to_order);
			}
		}

		return false;
	}

	/**
	 * mPlaceHolderFootView comes from setupSubmitOrderLayout, so that method must run before this
	 * one.
	 */
	private void setSubmiteOrderViewVisibility(int visibility) {
		submitOrderLayout.setVisibility(visibility);
		mPlaceHolderFootView.setVisibility(visibility);
	}

	/**
	 * The total is the queued count times the course price. For example, 3 lessons at 120.0 show
	 * the currency string followed by "360.0" and "/3" plus the lesson word; float concatenation
	 * always adds a decimal.
	 */
	protected void updateSumInfo() {

		if (mCourseInfo != null && submitOrderLayout != null) {

			setSubmiteOrderViewVisibility(mOrderingLessons.size() > 0 ? View.VISIBLE : View.GONE);

			View view = getView();

			float price = (float) (mOrderingLessons.size() * mCourseInfo
					.optDouble("price"));

			String priceStr = getString(R.string.rmb) + price;
			String lessonCount = "/" + mOrderingLessons.size()
					+ getString(R.string.lesson);

			TextView priceView = (TextView) view
					.findViewById(R.id.total_price_text_view);
			priceView.setText(priceStr);

			TextView countView = (TextView) view
					.findViewById(R.id.lesson_count_text_view);
			countView.setText(lessonCount);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) { }

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) { }

	/**
	 * The photo counter shows the current index plus one over the count, for example "2/5" on the
	 * second of five photos. An empty adapter clears the text, and a null adapter leaves it
	 * unchanged.
	 */
	@Override
	public void onPageSelected(int arg0) {

		if (mPhotoAdapter != null) {

			if (mPhotoAdapter.getCount() < 1) {

				teacherPhotoCountTextView.setText("");

			} else {

				teacherPhotoCountTextView.setText(teacherPhotoViewPager
						.getCurrentItem() + 1 + "/" + mPhotoAdapter.getCount());
			}
		}
	}

	private boolean isLocationSelected() {

		return mSelectedSite != null;
	}

	public void setCourseInfo(JSONObject courseInfo) {
		mCourseInfo = courseInfo;
		updateContent();
	}

	public void setCourseId(int courseId) {
		mCourseId = courseId;
		updateContent();
	}

	public int getCourseId() {
		return mCourseId;
	}

	/**
	 * Kept on resume unless the site chooser returns a different site.
	 */
	public void setInitSelectedSite(SiteInformation initSelectedSite) {
		mSelectedSite = initSelectedSite;
	}

	/**
	 * Drops the first block whose lesson id matches the lesson being rescheduled, so the old
	 * lesson neither shows nor counts as a clash. With no match, null is passed to remove, which
	 * only drops a null entry.
	 */
	private void removeReschedulingLesson(List<LessonBlock> lessonBlocks) {

		final int reschedulingLessonId = mReschedulingInfo != null
												&& mReschedulingInfo.reschedulingLessonId > 0
				? mReschedulingInfo.reschedulingLessonId : -1;

		if (reschedulingLessonId > 0) {

			LessonBlock reschedulingLessonBlock = null;

			for (final LessonBlock block : lessonBlocks) {
                if (block.getLessonId() == reschedulingLessonId) {
                    reschedulingLessonBlock = block;
                    break;
                }
			}

			lessonBlocks.remove(reschedulingLessonBlock);
		}
	}

	/**
	 * A positive reschedulingLessonId turns rescheduling on. createOrder stores the follow-up
	 * order's listener and count in the two package fields. calledCallback, when set, gets the
	 * successful cancel reply on the UI thread.
	 */
	public static class ReschedulingInfo {

		int newOrderMaxSellCount = -1;
		public int reschedulingLessonId;
		TaskListener newOrderTaskListener;
		public TaskListener calledCallback;
	}

	/**
	 * Affects both timetable filtering and createOrder until a successful cancel clears it.
	 */
	public void setReschedulingLessonInfo(ReschedulingInfo rechedulingInfo) {

		mReschedulingInfo = rechedulingInfo;
	}
}
