/*
 * Lets a teacher view and edit availability on a paged timetable of four seven-day pages starting
 * from this week's Monday, and uploads the resulting rest periods. Loading runs in the background:
 * rest spans and lessons are fetched, per-page snapshots of the rest spans are stored, and
 * available blocks are derived as the gaps between rest and lesson blocks within a daily 10:00 to
 * 21:00 window. Each edit adds, merges or removes an available block, rebuilds that day's rest
 * blocks as the gaps left by available and lesson blocks, then redraws the table and refreshes the
 * hour counter. On submit, only pages whose rest blocks differ from their snapshot are uploaded,
 * and everything is reloaded.
 */
package com.evlanix.valtevo.gui.page.personalcenter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.gui.BlockDialog;
import com.evlanix.android.gui.BlockSelectorDialog;
import com.evlanix.android.gui.dateselector.Utils;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.android.utils.T;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.valtevo.model.RestTimeRequest;
import com.evlanix.valtevo.model.beans.LessonBlock;
import com.evlanix.valtevo.model.beans.LessonBlockFactory;
import com.evlanix.valtevo.model.beans.TimeSpan;
import com.evlanix.valtevo.task.CheckLoginTask;
import com.evlanix.valtevo.view.CommonSelectorDialog;
import com.evlanix.valtevo.view.LessonTimeTable;
import com.evlanix.valtevo.view.NumberWheelImageView;
import com.evlanix.valtevo.view.TimeSpanSelectorDialog;
import com.evlanix.valtevo.view.TimeSpanSelectorDialogV2;
import com.evlanix.valtevo.view.TimeSpanSelectorDialogV2_;
import com.evlanix.net.JSONResultObject;
import com.evlanix.net.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.SupposeBackground;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.StringRes;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AndroidAnnotations generates the RestTimePage_ subclass that injects the annotated views and
 * resources and applies the thread annotations; onResumePage refers to that generated class.
 */
@EFragment
public class RestTimePage extends ActionBarPage implements LessonTimeTable.OnTimeClickListener,
		LessonTimeTable.OnPageScrolledListener {
	private final static int AUTO_MERGE_BLOCK_MARGGIN = 0;
	/**
	 * The daily window is 10 to 21, which is 11 hours, so a day with no occupied blocks yields one
	 * spare block of 660 minutes.
	 */
	private final static int SCHEDULE_START_TIME = 10;
	private final static int SCHEDULE_END_TIME = 21;
	private final static int DAYS_IN_PAGE = 7;
	private final static int MAX_PAGES = 4;
	/**
	 * 28 days, the span loaded for lessons and scanned for spare blocks; rest spans are fetched
	 * for one extra week before it.
	 */
	private final static int MAX_DAYS = DAYS_IN_PAGE * MAX_PAGES;

	/**
	 * Fixed when the page object is created, so TODAY does not advance if the page stays open past
	 * midnight; every page and range calculation derives from it.
	 */
	private final Calendar TODAY = Utils.initCalendar(Calendar.getInstance(Locale.CHINA));
	private final Calendar TOMORROW = Utils.cloneCalendarWithOffset(this.TODAY, 1);

	/**
	 * Lesson blocks for the 28 days from the initial Monday, typed T_REST_HAS_LESSON; replaced as
	 * a whole on each successful load.
	 */
	private ArrayList<LessonBlock> lessonBlocks = new ArrayList<LessonBlock>();
	/**
	 * Rest spans ending before the initial Monday; the previous-week gaps used when the first page
	 * copies its prior week are built from these.
	 */
	private ArrayList<LessonBlock> restTimBlocksOfTheWeekBeforeInitDate = new ArrayList<LessonBlock>();
	/**
	 * Rest spans from the initial Monday on; rebuilt day by day after every edit and the only list
	 * that is uploaded.
	 */
	private ArrayList<LessonBlock> restTimBlocks = new ArrayList<LessonBlock>();
	/**
	 * Available blocks, the complement of rest and lesson blocks within each day's window; these
	 * are what the user adds, modifies and deletes.
	 */
	private ArrayList<LessonBlock> avaliableTimBlocks = new ArrayList<LessonBlock>();
	/**
	 * Gaps in the week before the initial Monday, derived only from that week's rest spans; copied
	 * when the first page copies its previous week.
	 */
	private ArrayList<LessonBlock> avaliableTimBlocksOfTheWeekBeforeInitDate = new ArrayList<LessonBlock>();
	/**
	 * Snapshots of restTimBlocks taken at load, one list per page in page order; submit compares
	 * against them to skip unchanged pages.
	 */
	private ArrayList<ArrayList<LessonBlock>> originalRestTimeArrayLists = new ArrayList<ArrayList<LessonBlock>>();
	/**
	 * Start of the page now shown; null until first read, when it defaults to the initial Monday,
	 * and replaced by each scroll callback.
	 */
	private Calendar mCurrentStartDateOfPage = null;
	/**
	 * Read by the template checks; while it is null no page is uploaded as a template.
	 */
	private Calendar mStartDateOfTemplatesPage = null;

	@ViewById
	protected LessonTimeTable mLessonTimeTable;
	@ViewById
	TextView copyLastWeek;
	@ViewById(R.id.units)
	NumberWheelImageView unitsNumberWheelImageView;
	/**
	 * The tens and units wheels together show the weekly hour count as two digits.
	 */
	@ViewById(R.id.tens)
	NumberWheelImageView tensNumberWheelImageView;
	@ViewById
	TextView bonusPolicy;
	@ViewById
	LinearLayout noBonusLayout;
	@ViewById
	TextView noBonusTextView;

	@StringRes(R.string.bonus_format)
	String bonusFormatString;
	/**
	 * Toast texts shown once after an upload pass, for overall success or failure.
	 */
	@StringRes(R.string.my_rest_set_rest_time_span_successful)
	String setRestTimeSuccessful;
	@StringRes(R.string.my_rest_set_rest_time_span_failed)
	String setRestTimeFailed;
	@ColorRes(R.color.text_color)
	int normalTextColor;
	@ColorRes(R.color.blue_color)
	int blueColor;

	/**
	 * Inflating without a parent means no layout params from a container are applied to the root
	 * view.
	 */
	@Override
	@SuppressLint("InflateParams")
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle b) {
		return inflater.inflate(R.layout.fragment_personal_center_my_rest_page, null);
	}

	@Override
	@SuppressLint("InflateParams")
	public void onSetuptActionBar(ActionBar actionBar) {
		getActivity().setTitle(R.string.personal_center_my_rest_page_title);
		
		super.onSetuptActionBar(actionBar);
	}

	/**
	 * Non-teachers are sent away: this page is removed from the page stack and the personal center
	 * page is shown instead. getBlocks repeats the teacher check, so a non-teacher never loads
	 * data.
	 */
	@Override
	public void onResumePage() {
		super.onResumePage();
		if (!AccountRequest.isTeacher()) {
			PageActivity.popupPage(RestTimePage_.class);
			PageActivity.setPage(new PersonalCenterPageV2_(), true);
		}
	}

	/**
	 * Runs once views are injected; REUSE runs it inline when already on the UI thread. The table
	 * is configured and the wheels zeroed before the background load is started.
	 */
	@AfterViews
	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void updateContent() {
		initLessonTable();
		initNumberWheelViews();
		getBlocks();
	}

	private void initLessonTable() {
		mLessonTimeTable.setTimeClickListener(this);
		mLessonTimeTable.setOnPageScrolledListener(this);
		mLessonTimeTable.setDaysInPage(DAYS_IN_PAGE);
		mLessonTimeTable.setMaxShowDate(MAX_DAYS);
		// Uses the same Monday offset as getInitStartDate, so the table's first page lines up with
		// the loaded data range.
		mLessonTimeTable.setStartTimeOffset(getMondayOffsetOfCurrentWeek());
	}

	private void initNumberWheelViews() {
		// Shows zero without animation until the data and bonus policy arrive.
		setNumber2Wheels(0, false);
	}

	@Override
	public void onPageScrolled(int pageIndex, Calendar pageStartTime, int timeSpanByDays) {
		updateBlocksOnLessonTable();
		updateStartDateOfCurrentPage(pageStartTime);
		updateAvaliableTimeInCurrentPage(true);
	}

	/**
	 * Delayed by 100 ms and used after a submit to jump back to today's page; the null check
	 * covers a view that is already gone.
	 */
	@UiThread(delay = 100, propagation = UiThread.Propagation.REUSE)
	protected void setCurShowPage(Calendar calendar) {
		if (mLessonTimeTable != null) {
			mLessonTimeTable.setCurrentTime(calendar);
		}
	}

	@Click(R.id.copyLastWeek)
	protected void onCopyFromLastWeek() {

		// doModal blocks until the user chooses; only the positive button replaces the current
		// week.
		CommonSelectorDialog dialog = new CommonSelectorDialog(R.string.personal_center_my_rest_copy_last_week_tips, R.string.string_yes,R.string.string_no);
		if (dialog.doModal() == R.id.positiveButton) {
			updateSetAsTemplateStatus();
		}
	}

	/**
	 * Replaces the current page's availability with the previous week's, shifted forward seven
	 * days, touching only times more than one hour from now.
	 */
	private void updateSetAsTemplateStatus() {
		Calendar editableTimeThres = getEditableDatetimeThreashold();
		// remove all availablities of current week
		List<LessonBlock> avaliableTimeBlocksInCurPage = getTimeBlocksWithinWeek(LessonBlock.T_REST_AVALIABLE_SETTLE, getStartDateOfCurrentPage());

		for(LessonBlock block : avaliableTimeBlocksInCurPage){
			

			Log.d("111", "Delete=>" + block.getStartTime().getTime().toLocaleString() + getLengthOfTime(block.getTimeSpanByMinutes() / 60));
			// Only blocks starting after the threshold are deleted; blocks starting within the
			// next hour, or earlier, stay as they are.
			if(block.getStartTime().after(editableTimeThres)){
				doDeleteBlock(block);
			}
			
		}

		// copy the availabilities of the previous week
		List<LessonBlock> lastPageRestTimeBlocks = this.avaliableTimBlocksOfTheWeekBeforeInitDate;
		if(!Utils.isSameDay(getStartDateOfCurrentPage(), getInitStartDate())){
			// copy from the previous page
			lastPageRestTimeBlocks = getTimeBlocksWithinWeek(LessonBlock.T_REST_AVALIABLE_SETTLE, Utils.cloneCalendarWithOffset(getStartDateOfCurrentPage(), -7));
			// Lesson time is not available time, but it was not rest either, so it is copied too.
			lastPageRestTimeBlocks.addAll(getTimeBlocksWithinWeek(LessonBlock.T_REST_HAS_LESSON, Utils.cloneCalendarWithOffset(getStartDateOfCurrentPage(), -7)));
		}
		for(LessonBlock block : lastPageRestTimeBlocks){
			// Each source block moves forward exactly seven days, e.g. Monday 14:00 to 16:00
			// becomes the next Monday 14:00 to 16:00.
			Calendar sCalendar = Utils.cloneCalendarWithOffset(block.getStartTime(), 7);
			Calendar eCalendar = Utils.cloneCalendarWithOffset(block.getEndTime(), 7);
			
			Log.d("111", "Add=>" + sCalendar.getTime().toLocaleString() + getLengthOfTime(eCalendar.get(Calendar.HOUR_OF_DAY) - sCalendar.get(Calendar.HOUR_OF_DAY)));
			
			// Blocks starting after the threshold are added whole; a block ending today after the
			// threshold is clipped to start at the threshold; any other block is dropped. Each add
			// merges with overlapping or touching availability, so copied lesson times fuse with
			// neighbouring blocks.
			if(sCalendar.after(editableTimeThres)){
				addAvaliableTimeBlock(sCalendar, eCalendar);
			}else if(Utils.isSameDay(TODAY, eCalendar) && eCalendar.after(editableTimeThres)){
				addAvaliableTimeBlock(editableTimeThres, eCalendar);
			}
		}
	}
	
	/**
	 * Builds a bar for a length in hours, e.g. "[==]@2".
	 */
	protected String getLengthOfTime(int hour) {
		String s;
		if(hour == 0){
			s = "[NULL]";
		}else{
			StringBuilder builder = new StringBuilder();
			builder.append("[");
			for(int i = 0; i < hour; i++){
				builder.append("=");
			}
			
			builder.append("]@").append(hour);
			s = builder.toString();
		}
		
		return s;
	}

	private boolean isCurrentPageAsTemplate() {
		return getStartDateOfCurrentPage() == mStartDateOfTemplatesPage;
	}

	/**
	 * Rounds each rest block in the week up to whole hours, e.g. 61 minutes counts as 120, and
	 * subtracts the total hours from getWeeklyTotalAvaliableHour.
	 */
	protected void updateAvaliableTimeInCurrentPage_old(boolean animated) {
		Calendar startTime = getStartDateOfCurrentPage();
		int totalAvaliableTime = getWeeklyTotalAvaliableHour();
		int totalRestTimeInMinutes = 0;
		for (LessonBlock block : this.restTimBlocks) {
			if (isInThisWeek(startTime, block.getStartTime())) {
				int min = block.getTimeSpanByMinutes();
				min = 60 * (min / 60 + (min % 60 == 0 ? 0 : 1));
				totalRestTimeInMinutes += min;
			}
		}
		totalAvaliableTime -= totalRestTimeInMinutes / 60 + (totalRestTimeInMinutes % 60 != 0 ? 1 : 0);
		updateBonusPolicyText(totalAvaliableTime);
		setNumber2Wheels(totalAvaliableTime, animated);
	}

	/**
	 * Counts the hours in available and lesson blocks of the current week, truncating each block
	 * to whole hours: a 90-minute block adds 60 minutes and a 45-minute block adds nothing. The
	 * result drives both the bonus text and the wheels.
	 */
	protected void updateAvaliableTimeInCurrentPage(boolean animated) {
		Calendar startTime = getStartDateOfCurrentPage();
		List<LessonBlock> avaliableBlocks = new ArrayList<LessonBlock>();
		avaliableBlocks.addAll( getTimeBlocksWithinWeek(LessonBlock.T_REST_AVALIABLE_SETTLE, startTime) );
		avaliableBlocks.addAll( getTimeBlocksWithinWeek(LessonBlock.T_REST_HAS_LESSON, startTime) );
		int totalTimeInMinutes = 0;
		for (LessonBlock block : avaliableBlocks) {
			if (isInThisWeek(startTime, block.getStartTime())) {
				int min = block.getTimeSpanByMinutes();
				min = 60 * (min / 60);
				totalTimeInMinutes += min;
			}
		}
		int totalTimeInHours = totalTimeInMinutes / 60;
		updateBonusPolicyText(totalTimeInHours);
		setNumber2Wheels(totalTimeInHours, animated);
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void updateBonusPolicyText(int totalAvaliableTime) {
		if (totalAvaliableTime < getBonusRequiredLessons()) {
			showNoBonusText();
		} else {
			showBonusText();
		}
	}

	private void showBonusText() {
		hideNoBonusText();
		if (this.bonusPolicy != null) {
			this.bonusPolicy.setText(getBonusText());
		}
	}

	private void hideNoBonusText() {
		if (this.noBonusLayout != null) {
			this.noBonusLayout.setVisibility(View.GONE);
		}
	}

	private void showNoBonusText() {
		if (this.noBonusLayout != null) {
			this.noBonusLayout.setVisibility(View.VISIBLE);
			this.noBonusTextView.setText(getBonusFailedString());
		}
	}

	/**
	 * True only when calendar is strictly after the start passed through Utils.initCalendar and
	 * strictly before seven days later, so a time equal to either bound is outside the week.
	 */
	private boolean isInThisWeek(Calendar weekStartDay, Calendar calendar) {
		boolean inWeek = false;
		if (weekStartDay != null && calendar != null) {
			Calendar calendar1 = Utils.initCalendar((Calendar) weekStartDay.clone());
			if (calendar.after(calendar1)) {
				calendar1.add(Calendar.DAY_OF_YEAR, 7);
				inWeek = calendar.before(calendar1);
			}
		}
		return inWeek;
	}

	private int getWeeklyTotalAvaliableHour() {
		return 77;
	}

	private Calendar getEndDateOfCurrentPage() {
		return Utils.cloneCalendarWithOffset(getStartDateOfCurrentPage(), 7);
	}

	/**
	 * Lazily defaults to the initial Monday; the returned Calendar is the stored field itself, so
	 * callers share it.
	 */
	private Calendar getStartDateOfCurrentPage() {
		if (this.mCurrentStartDateOfPage == null) {
			this.mCurrentStartDateOfPage = getInitStartDate();
		}
		return this.mCurrentStartDateOfPage;
	}

	/**
	 * Shifts the initial Monday by whole weeks, e.g. page 2 starts 14 days after it.
	 */
	private Calendar getStartDateOfIndicatedPage(int page) {
		Calendar calendar = getInitStartDate();
		calendar.add(Calendar.DAY_OF_YEAR, 7 * page);
		return calendar;
	}

	private void updateStartDateOfCurrentPage(Calendar pageStartTime) {
		this.mCurrentStartDateOfPage = pageStartTime;
	}

	/**
	 * This week's Monday derived from TODAY, e.g. on a Wednesday the offset is 2 - 4 = -2 days.
	 */
	private Calendar getInitStartDate() {
		Calendar calendar = Utils.cloneCalendarWithOffset(this.TODAY, getMondayOffsetOfCurrentWeek());
		return Utils.initCalendar(calendar);
	}

	/**
	 * For pages starting tomorrow or later the page start is returned; otherwise the one-hour
	 * threshold, so the dialogs never open before editable time.
	 */
	private Calendar getEditableStartDateInCurPage() {
		Calendar startDayOfThisPage = getStartDateOfCurrentPage();
		if (isAfterToday(startDayOfThisPage)) {

		} else {
			startDayOfThisPage = getEditableDatetimeThreashold();
		}
		return startDayOfThisPage;
	}

	@Background
	protected void getBlocks() {
		if(AccountRequest.isTeacher()){
			showProgressWindow();
			getRestTimeBlocks();
			getLessonBlocks();
			storeOriginalRestTimeBlocks();
			generateAvaliableBlocks();
			generateAvaliableBlocksOfLastWeek();
			updateBlocksOnLessonTable();
			updateAvaliableTimeInCurrentPage(false);
			getBonusPolicy();
			hideProgressWindow();
		}
	}

	/**
	 * Taken right after fetching, before any edit; getBlocksInWeek returns new lists, so later
	 * edits to restTimBlocks do not change the snapshot lists, though the block objects are
	 * shared.
	 */
	private void storeOriginalRestTimeBlocks() {
		this.originalRestTimeArrayLists.clear();
		for (int i = 0; i < MAX_PAGES; i++) {
			this.originalRestTimeArrayLists.add((ArrayList<LessonBlock>) getRestTimeSpansOfPage(getStartDateOfIndicatedPage(i)));
		}
	}

	/**
	 * The list is cleared first, so each day's available blocks are exactly the gaps between that
	 * day's rest and lesson blocks, retyped to 18.
	 */
	private void generateAvaliableBlocks() {
		this.avaliableTimBlocks.clear();
		ArrayList<LessonBlock> avaliableBlocks = getAllSpareBlocks();
		for (LessonBlock block : avaliableBlocks) {
			// Retyping marks the gaps as available blocks, the type onClickBlock lets the user
			// edit or delete.
			block.setBlockType(LessonBlock.T_REST_AVALIABLE_SETTLE);
		}
		this.avaliableTimBlocks.addAll(avaliableBlocks);
	}

	private void generateAvaliableBlocksOfLastWeek() {
		this.avaliableTimBlocksOfTheWeekBeforeInitDate.clear();
		Calendar day = Utils.cloneCalendarWithOffset(getInitStartDate(), -7);
		// Builds each day's gaps of the week before the initial Monday from that week's rest spans
		// only, since no lessons or available blocks are loaded for that week.
		for (int i = 0; i < 7; i++) {
			this.avaliableTimBlocksOfTheWeekBeforeInitDate.addAll( getSpareBlocksWithinDay(getTimeBlocksWithinToday(LessonBlock.T_REST_TIME_PAST, day), day) );
			
			day = Utils.cloneCalendarWithOffset(day, 1);
		}
		sortByTime(this.avaliableTimBlocksOfTheWeekBeforeInitDate);
	}

	@SupposeBackground
	protected void getBonusPolicy() {
		DataCacheManager.Result result = DataCacheManager.sTheOne.syncCall(RestTimeRequest.class, "getBonusPolicy", (Object[]) null, WebTaskListener.sDefault, "onProcessTaskMessage",
				-1L, false, true);
		if ((result != null) && (result.getData() instanceof JSONObject)) {
			this.bonusPolicyJsonObject = ((JSONObject) result.getData());
			updateAvaliableTimeInCurrentPage(false);
		}
	}

	@SupposeBackground
	protected void getRestTimeBlocks() {
		Calendar startDayCalendar = Utils.cloneCalendarWithOffset(getInitStartDate(), -7);
		DataCacheManager.Result result = DataCacheManager.sTheOne.syncCall(RestTimeRequest.class, "getRestTimeSpans", new Object[] {
				AccountRequest.getCurrentUserID(), startDayCalendar, DAYS_IN_PAGE + MAX_DAYS }, WebTaskListener.sDefault, "onProcessTaskMessage", -1L, false, true);
		if ((result != null) && (result.getData() instanceof JSONArray)) {
			Calendar initStartDateCalendar = getInitStartDate();
			List<LessonBlock> allRestTimeBlocks = parseRestTimeBlocksFromJSONObject((JSONArray) result.getData());
			this.restTimBlocks.clear();
			this.restTimBlocksOfTheWeekBeforeInitDate.clear();
			for(LessonBlock block : allRestTimeBlocks){
				if(block.getEndTime().before(initStartDateCalendar)){
					this.restTimBlocksOfTheWeekBeforeInitDate.add(block);
				}else{
					this.restTimBlocks.add(block);
				}
			}
		}
	}

	@SupposeBackground
	protected void getLessonBlocks() {
		DataCacheManager.Result result = DataCacheManager.sTheOne.syncCall(RestTimeRequest.class, "getLessonForCurrent", new Object[] { getInitStartDate(), MAX_DAYS }, WebTaskListener.sDefault,
				"onProcessTaskMessage", -1L, false, true);
		if ((result != null) && (result.getData() instanceof JSONObject)) {
			this.lessonBlocks = parseLessonBlocksFromJSONObject((JSONObject) result.getData());
		}
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void updateBlocksOnLessonTable() {
		List<LessonBlock> blocks = new ArrayList<LessonBlock>();
		blocks.addAll(this.restTimBlocks);
		blocks.addAll(this.avaliableTimBlocks);
		blocks.addAll(this.lessonBlocks);

		mLessonTimeTable.updateLessonBlocks(blocks);
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void setNumber2Wheels(int number, boolean animated) {
		if (number < 0) {
			number = 0;
		}
		int numberInTens = number % 100;
		int ten = numberInTens / 10;
		int unit = numberInTens % 10;

		boolean isPreset = number >= getBonusRequiredLessons();
		if (isPreset) {
			ten += 10;
		}
		if (isPreset) {
			unit += 10;
		}
		this.tensNumberWheelImageView.setNumber(ten, animated);
		this.unitsNumberWheelImageView.setNumber(unit, animated);
	}

	private int getBonusPeriod() {
		return this.bonusPolicyJsonObject == null ? 0 : this.bonusPolicyJsonObject.optInt("period");
	}

	private int getBonusCash() {
		return this.bonusPolicyJsonObject == null ? 0 : this.bonusPolicyJsonObject.optInt("cash");
	}

	private int getBonusRequiredLessons() {
		// A missing key reads as 0 through optInt.
		return this.bonusPolicyJsonObject == null ? 0 : this.bonusPolicyJsonObject.optInt("required_lesson");
	}

	private String getBonusText() {
		return this.bonusPolicyJsonObject == null ? "" : this.bonusPolicyJsonObject.optString("text");
	}

	private String getBonusFailedString() {
		return this.bonusPolicyJsonObject == null ? "" : this.bonusPolicyJsonObject.optString("failed_text");
	}

	/**
	 * Bonus policy reply from getBonusPolicy; null until loaded, and every getter then returns 0
	 * or an empty string.
	 */
	JSONObject bonusPolicyJsonObject;

	/**
	 * A time is editable when it is at or after one hour from now; exactly equal counts as
	 * editable.
	 */
	private boolean judgeWhetherDateTimeEditable(Calendar calendar) {
		return calendar.compareTo(getEditableDatetimeThreashold()) >= 0;
	}

	/**
	 * Recomputed from the current clock on every call, so the threshold moves forward while the
	 * page stays open.
	 */
	private Calendar getEditableDatetimeThreashold() {
		Calendar thres = Calendar.getInstance(Locale.CHINA);
		thres.add(Calendar.MINUTE, 60);
		return thres;
	}

	/**
	 * True for times at or after TODAY plus one day; parsing uses this to retype rest spans that
	 * start earlier as past.
	 */
	private boolean isAfterToday(Calendar calendar) {
		Calendar tomorrow = Utils.cloneCalendarWithOffset(this.TODAY, 1);
		return (calendar.compareTo(tomorrow) >= 0);
	}

	/**
	 * Calendar numbers days with Sunday as 1 and Saturday as 7, so Monday gives 0 and Saturday -5,
	 * while Sunday is handled apart as -6 so each week runs Monday to Sunday.
	 */
	private int getMondayOffsetOfCurrentWeek() {
		int dayOfWeek = this.TODAY.get(Calendar.DAY_OF_WEEK);
		return dayOfWeek == Calendar.SUNDAY ? -6 : 2 - dayOfWeek;
	}

	@Override
	public void onClick(View blockViewOrNull, Calendar time, LessonBlock block) {
		if (time == null) {
			return;
		}

		if (block != null && block.getBlockType() != LessonBlock.T_REST_SETTLE && block.getBlockType() != LessonBlock.T_REST_TIME_PAST) {
			onClickBlock(block);
		} else {

			if (judgeWhetherDateTimeEditable(time)) {
				if (CheckLoginTask.checkAndJumpToLoginPage(true, false)) {
					TimeSpan restTime = openRestTimeSelectorDlgV2(time);
					if (restTime != null) {
						if (!judgeWhetherDateTimeEditable(restTime.getStartCalendar())) {
							T.showLong(R.string.my_rest_can_only_set_1hour_after);
						} else {
							addAvaliableTimeBlock(restTime.getStartCalendar(), restTime.getEndCalendar());
						}
					}
				}
			} else {
				T.showLong(R.string.my_rest_can_only_set_1hour_after);
			}
		}
	}

	/**
	 * Order: merge into avaliableTimBlocks, rebuild that day's rest blocks from the merged list,
	 * then redraw and recount.
	 */
	protected void addAvaliableTimeBlock(Calendar startTime, Calendar endTime) {
		LessonBlock block = new LessonBlock(startTime, endTime, "");
		block.setBlockType(LessonBlock.T_REST_AVALIABLE_SETTLE);
		mergeAvaliableTimeBlockIfNeed(block);
		rearrangeRestTimeBlocks(block);
		updateBlocksOnLessonTable();
		updateAvaliableTimeInCurrentPage(true);
	}

	private void rearrangeRestTimeBlocks(LessonBlock block) {
		removeCurrentRestTimeBlocks(block);
		regenerateRestTimeBlocks(block);
	}

	private void removeCurrentRestTimeBlocks(LessonBlock block) {
		// Only rest blocks starting on the same day as the given block are replaced.
		this.restTimBlocks.removeAll(getRestTimeBlocksWithinToday(block.getStartTime()));
	}

	/**
	 * Rest blocks become the gaps between the day's available and lesson blocks, e.g. available
	 * 12:00 to 14:00 with no lessons gives rest 10:00 to 12:00 and 14:00 to 21:00.
	 */
	private void regenerateRestTimeBlocks(LessonBlock block) {
		ArrayList<LessonBlock> tempAvaliabLessonBlocks = getAvaliableBlocksWithinToday(block.getStartTime());
		ArrayList<LessonBlock> hasLessonBlocks = getHasLessonBlocksWithinToday(block.getStartTime());
		tempAvaliabLessonBlocks.addAll(hasLessonBlocks);
		ArrayList<LessonBlock> restTimeBlocks = getSpareBlocksWithinDay(tempAvaliabLessonBlocks, block.getStartTime());
		for (LessonBlock rest : restTimeBlocks) {
			rest.setBlockType(LessonBlock.T_REST_SETTLE);
			this.restTimBlocks.add(rest);
		}
	}

	/**
	 * Spare time after available, rest and lesson blocks of the day; on load avaliableTimBlocks
	 * has just been cleared, so the gaps come from rest and lessons alone.
	 */
	private ArrayList<LessonBlock> getSpareBlocksWithinDay(Calendar day) {
		ArrayList<LessonBlock> occupiedBlocks = getAvaliableBlocksWithinToday(day);
		ArrayList<LessonBlock> restTimeBlocksOnSameDay = getRestTimeBlocksWithinToday(day);
		occupiedBlocks.addAll(restTimeBlocksOnSameDay);
		occupiedBlocks.addAll(getHasLessonBlocksWithinToday(day));
		return getSpareBlocksWithinDay(occupiedBlocks, day);
	}

	/**
	 * The input is cloned before sorting, so the caller's list order is untouched. An empty list
	 * yields the whole 10:00 to 21:00 block; otherwise overlapping blocks are merged and a block
	 * is emitted from the window start to the first block, between consecutive blocks, and from
	 * the last block's end to 21:00.
	 */
	private ArrayList<LessonBlock> getSpareBlocksWithinDay(ArrayList<LessonBlock> targetList, Calendar day) {

		ArrayList<LessonBlock> result = new ArrayList<LessonBlock>();
		if (targetList == null) {
			return result;
		}

		ArrayList<LessonBlock> targetLessonBlocks = (ArrayList<LessonBlock>) targetList.clone();
		sortByTime(targetLessonBlocks);
		if (targetLessonBlocks.size() == 0) {
			// the whole schedule of the day is spare
			Calendar startTime = Utils.initCalendar(day);
			startTime.set(Calendar.HOUR_OF_DAY, SCHEDULE_START_TIME);
			result.add(new LessonBlock(startTime, (SCHEDULE_END_TIME - SCHEDULE_START_TIME) * 60, 0));
		} else {
			targetLessonBlocks = mergeIntersectedBlockes(targetLessonBlocks);
			Calendar startTime = Utils.initCalendar(day);
			startTime.set(Calendar.HOUR_OF_DAY, SCHEDULE_START_TIME);
			Calendar endTime = Utils.initCalendar(day);
			endTime.set(Calendar.HOUR_OF_DAY, SCHEDULE_END_TIME);

			for (int i = 0; i < targetLessonBlocks.size(); i++) {
				Calendar calendar = i == 0 ? startTime : targetLessonBlocks.get(i - 1).getEndTime();
				Calendar endTimeCalendar = targetLessonBlocks.get(i).getStartTime();
				if (startTime.compareTo(endTimeCalendar) < 0) {
					result.add(new LessonBlock(calendar, endTimeCalendar, 0));
				}
				if (i == targetLessonBlocks.size() - 1) {
					Calendar beginCalendar = targetLessonBlocks.get(i).getEndTime();
					endTimeCalendar = endTime;
					if (startTime.compareTo(endTime) < 0) {
						result.add(new LessonBlock(beginCalendar, endTimeCalendar, 0));
					}
				}
			}


		}
		return result;
	}

	/**
	 * Sorts the input in place, then sweeps: while the next block overlaps or just touches the
	 * current one, both are fused into a new block from the earliest start to the latest end.
	 * Lists with fewer than two elements are returned as they are, e.g. 11-12, 12-13 and 15-16
	 * become 11-13 and 15-16.
	 */
	private ArrayList<LessonBlock> mergeIntersectedBlockes(ArrayList<LessonBlock> targetLessonBlocks) {
		ArrayList<LessonBlock> result;
		if ((targetLessonBlocks == null) || (targetLessonBlocks.size() < 2)) {
			result = targetLessonBlocks;
		} else {
			result = new ArrayList<LessonBlock>();
			int targetListSize = targetLessonBlocks.size();
			sortByTime(targetLessonBlocks);
			LessonBlock curBlock = targetLessonBlocks.get(0);

			for (int i = 0; i < targetListSize; i++) {
				if (i < targetListSize - 1) {
					LessonBlock nextBlock = targetLessonBlocks.get(i + 1);
					if (isIntersectedInTimeSpan(curBlock, nextBlock.getStartTime(), nextBlock.getEndTime(), 0)) {
						Calendar startTime = Utils.getEarlierDate(curBlock.getStartTime(), nextBlock.getStartTime());
						Calendar endTime = Utils.getLaterDate(curBlock.getEndTime(), nextBlock.getEndTime());
						curBlock = new LessonBlock(startTime, endTime, "");
					} else {
						result.add(curBlock);
						curBlock = nextBlock;
					}
				} else {
					result.add(curBlock);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Walks the 28 days from the initial Monday, advancing its own Calendar one day per iteration.
	 */
	protected ArrayList<LessonBlock> getAllSpareBlocks() {
		ArrayList<LessonBlock> result = new ArrayList<LessonBlock>();
		Calendar startOfAllDays = getInitStartDate();
		for (int i = 0; i < MAX_DAYS; i++) {
			ArrayList<LessonBlock> spareBlocksWithinDay = getSpareBlocksWithinDay(startOfAllDays);
			result.addAll(spareBlocksWithinDay);
			startOfAllDays.add(Calendar.DAY_OF_YEAR, 1);
		}
		return result;
	}

	protected ArrayList<LessonBlock> getAvaliableBlocksWithinToday(Calendar day) {
		return getTimeBlocksWithinToday(LessonBlock.T_REST_AVALIABLE_SETTLE, day);
	}

	protected ArrayList<LessonBlock> getHasLessonBlocksWithinToday(Calendar day) {
		return getTimeBlocksWithinToday(LessonBlock.T_REST_HAS_LESSON, day);
	}

	protected ArrayList<LessonBlock> getRestTimeBlocksWithinToday(Calendar day) {
		return getTimeBlocksWithinToday(LessonBlock.T_REST_SETTLE, day);
	}

	/**
	 * Returns a new list of the blocks that start on the same day; for an unmatched type the loop
	 * scans the still-empty result itself, so the list stays empty.
	 */
	protected ArrayList<LessonBlock> getTimeBlocksWithinToday(int type, Calendar day) {
		ArrayList<LessonBlock> result = new ArrayList<LessonBlock>();
		if (day != null) {
			// 17: rest time, 18: available time, 15: lessons, 16: rest time before the first page
			List<LessonBlock> targetLessonBlocks = result;
			if (type == LessonBlock.T_REST_SETTLE) {
				targetLessonBlocks = this.restTimBlocks;
			} else if (type == LessonBlock.T_REST_AVALIABLE_SETTLE) {
				targetLessonBlocks = this.avaliableTimBlocks;
			} else if (type == LessonBlock.T_REST_HAS_LESSON) {
				targetLessonBlocks = this.lessonBlocks;
			} else if (type == LessonBlock.T_REST_TIME_PAST) {
				targetLessonBlocks = this.restTimBlocksOfTheWeekBeforeInitDate;
			}
			for (LessonBlock block : targetLessonBlocks) {
				if (Utils.isSameDay(day, block.getStartTime())) {
					result.add(block);
				}
			}
		}
		return result;
	}

	/**
	 * Same selection by week through isInThisWeek; T_REST_TIME_PAST is not mapped here, so that
	 * type gives an empty list.
	 */
	protected ArrayList<LessonBlock> getTimeBlocksWithinWeek(int type, Calendar weekStartDay) {
		ArrayList<LessonBlock> result = new ArrayList<LessonBlock>();
		if (weekStartDay != null) {
			List<LessonBlock> targetLessonBlocks = result;
			if (type == LessonBlock.T_REST_SETTLE) {
				targetLessonBlocks = this.restTimBlocks;
			} else if (type == LessonBlock.T_REST_AVALIABLE_SETTLE) {
				targetLessonBlocks = this.avaliableTimBlocks;
			} else if (type == LessonBlock.T_REST_HAS_LESSON) {
				targetLessonBlocks = this.lessonBlocks;
			}
			for (LessonBlock block : targetLessonBlocks) {
				if (isInThisWeek(weekStartDay, block.getStartTime())) {
					result.add(block);
				}
			}
		}
		return result;
	}

	protected TimeSpan openRestTimeSelectorDlg(Calendar time) {
		Calendar startDay = getEditableStartDateInCurPage();
		int showDaysCount = Utils.calculateAbsDaySpan(startDay, getEndDateOfCurrentPage());
		Calendar today = (Calendar) time.clone();
		if (today.before(startDay)) {
			today = Utils.cloneCalendarWithOffset(startDay, 0);
		}

		TimeSpanSelectorDialog dialog = new TimeSpanSelectorDialog();
		dialog.setInitCalendar(startDay, Utils.calculateAbsDaySpan(startDay, today), time.get(Calendar.HOUR_OF_DAY));
		dialog.setShowDayCount(showDaysCount);
		// A doModal result of -1 means the span was confirmed; any other result gives null.
		return dialog.doModal() != -1 ? null : dialog.getSelectedTimeSpan();
	}

	/**
	 * The dialog starts at the page's editable start and shows days up to the page end; a tapped
	 * time before that start is moved to it, e.g. tapping Monday on a page whose editable start is
	 * Wednesday preselects Wednesday.
	 */
	protected TimeSpan openRestTimeSelectorDlgV2(Calendar time) {
		Calendar startDay = getEditableStartDateInCurPage();
		int showDaysCount = Utils.calculateAbsDaySpan(startDay, getEndDateOfCurrentPage());
		Calendar today = (Calendar) time.clone();
		if (today.before(startDay)) {
			today = Utils.cloneCalendarWithOffset(startDay, 0);
		}
		TimeSpanSelectorDialogV2 dialog = TimeSpanSelectorDialogV2_.build(getActivity(), startDay, showDaysCount, Utils.calculateAbsDaySpan(startDay, today), false,
				TimeSpanSelectorDialogV2.Type.HOUR_MIN_15, 4, "", true);
		dialog.setSelectedStartTime(today);
		return dialog.doModal() != -1 ? null : dialog.getOutterTimeSpan();
	}

	/**
	 * Uses the same inclusive overlap test, so a lesson that only touches the span counts as
	 * found.
	 */
	protected boolean hasLessonInTimeSpan(Calendar startTime, Calendar endTime) {
		boolean found = false;
		for (LessonBlock block : this.lessonBlocks) {
			if (isIntersectedInTimeSpan(block, startTime, endTime, 0)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Sorts the available blocks, then grows the new block across every available block it
	 * overlaps or touches, removes the absorbed blocks and adds the grown one. E.g. new 13-15 with
	 * existing 12-13 and 15-16 becomes one block 12-16.
	 */
	protected void mergeAvaliableTimeBlockIfNeed(LessonBlock block) {
		List<LessonBlock> intersectedBlocks = new ArrayList<LessonBlock>();

		sortByTime(this.avaliableTimBlocks);

		for (LessonBlock restBlock : this.avaliableTimBlocks) {
			if (isIntersectedInTimeSpan(restBlock, block.getStartTime(), block.getEndTime(), 0)) {
				Calendar startTime = Utils.getEarlierDate(restBlock.getStartTime(), block.getStartTime());
				Calendar endTime = Utils.getLaterDate(restBlock.getEndTime(), block.getEndTime());
				block = new LessonBlock(startTime, endTime, "");
				block.setBlockType(LessonBlock.T_REST_AVALIABLE_SETTLE);
				intersectedBlocks.add(restBlock);
			}
		}
		this.avaliableTimBlocks.removeAll(intersectedBlocks);
		this.avaliableTimBlocks.add(block);
	}

	/**
	 * A closed-interval test widened by the margin on each side; with a margin of 0, blocks that
	 * only touch still count as intersecting.
	 */
	private boolean isIntersectedInTimeSpan(LessonBlock block, Calendar startTime, Calendar endTime, int margginMinute) {
		Calendar blockStartTime = (Calendar) block.getStartTime().clone();
		blockStartTime.add(Calendar.MINUTE, -margginMinute);
		Calendar blockEndTime = (Calendar) block.getEndTime().clone();
		blockEndTime.add(Calendar.MINUTE, margginMinute);
		return (startTime.compareTo(blockEndTime) <= 0) && (endTime.compareTo(blockStartTime) >= 0);
	}

	/**
	 * Editability is judged by the end time, so a block already under way can still be edited if
	 * it ends more than an hour ahead; only available blocks open the edit menu, and other types
	 * do nothing.
	 */
	public void onClickBlock(LessonBlock block) {
		if (!judgeWhetherDateTimeEditable(block.getEndTime())) {
			T.showLong(R.string.my_rest_can_only_set_1hour_after);
		} else {
			switch (block.getBlockType()) {
			case LessonBlock.T_REST_AVALIABLE_SETTLE: {
				openEditOrDeleteSelectionDlg(block);
			}
				break;
			}
		}
	}

	private void openEditOrDeleteSelectionDlg(LessonBlock block) {
		BlockDialog dlg = new BlockSelectorDialog(R.layout.dialog_edit_or_delete);
		// Delete and modify go to their helpers; any other dialog result leaves the block
		// unchanged.
		switch (dlg.doModal()) {
		case R.id.delete: {
			doDeleteBlock(block);
		}
			break;
		case R.id.modify: {
			doModifyBlock(block);
		}
			break;

		default:
			break;
		}
	}

	private void doDeleteBlock(LessonBlock block) {
		removeBlockOnView(block);
		updateAvaliableTimeInCurrentPage(false);
	}

	/**
	 * The old block is removed only after the new start passes the check, so a rejected edit
	 * leaves it in place.
	 */
	private void doModifyBlock(LessonBlock block) {
		TimeSpan restTime = openRestTimeSelectorDlgV2(block.getStartTime());
		if (restTime != null) {
			if (!judgeWhetherDateTimeEditable(restTime.getStartCalendar())) {
				T.showLong(R.string.my_rest_can_only_set_1hour_after);
			} else {
				removeBlockOnView(block);
				addAvaliableTimeBlock(restTime.getStartCalendar(), restTime.getEndCalendar());
			}
		}
	}

	/**
	 * A block starting before the threshold but ending after it keeps its part up to the threshold
	 * as a new available block, since that part can no longer be changed, e.g. with the threshold
	 * at 15:00 a block 14:00 to 17:00 leaves 14:00 to 15:00. The day's rest blocks are then
	 * rebuilt and the table redrawn.
	 */
	private void removeBlockOnView(LessonBlock block) {
		if ((this.avaliableTimBlocks != null) && mLessonTimeTable != null) {
			if (!judgeWhetherDateTimeEditable(block.getStartTime()) && judgeWhetherDateTimeEditable(block.getEndTime())) {
				LessonBlock newBlock = new LessonBlock(block.getStartTime(), getEditableDatetimeThreashold(), "");
				newBlock.setBlockType(LessonBlock.T_REST_AVALIABLE_SETTLE);
				this.avaliableTimBlocks.add(newBlock);
			}
			this.avaliableTimBlocks.remove(block);
			rearrangeRestTimeBlocks(block);
			updateBlocksOnLessonTable();
		}
	}

	@Override
	public boolean onLongClick(View blockViewOrNull, Calendar time, LessonBlock block) {
		// Returning false leaves long presses unconsumed.
		return false;
	}

	/**
	 * Every element is parsed as a rest block; those starting before TODAY plus one day are
	 * retyped as past, and the result is sorted by start time.
	 */
	public ArrayList<LessonBlock> parseRestTimeBlocksFromJSONObject(JSONArray jsonArray) {
		ArrayList<LessonBlock> ret = new ArrayList<LessonBlock>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				LessonBlock block = LessonBlockFactory.parseLessonBlock(jsonArray.optJSONObject(i), LessonBlock.T_REST_SETTLE);
				if (!isAfterToday(block.getStartTime())) {
					block.setBlockType(LessonBlock.T_REST_TIME_PAST);
				}
				ret.add(block);
			}
			sortByTime(ret);
		}
		return ret;
	}

	/**
	 * Reads the lessons_for_sale array, parses each entry as a lesson block and sorts by start
	 * time.
	 */
	public ArrayList<LessonBlock> parseLessonBlocksFromJSONObject(JSONObject jsonObj) {
		ArrayList<LessonBlock> ret = new ArrayList<LessonBlock>();
		JSONArray selfSaleLessons = (JSONArray) JSONResultObject.getRecursive(jsonObj, "lessons_for_sale");
		for (int i = 0; i < selfSaleLessons.length(); i++) {
			ret.add(LessonBlockFactory.parseLessonBlock(selfSaleLessons.optJSONObject(i), LessonBlock.T_REST_HAS_LESSON));
		}
		sortByTime(ret);
		return ret;
	}

	/**
	 * Sorts in place by start time; Collections.sort is stable, so blocks with equal starts keep
	 * their order.
	 */
	private void sortByTime(List<LessonBlock> list) {
		Collections.sort(list, new Comparator<LessonBlock>() {
			@Override
			public int compare(LessonBlock lhs, LessonBlock rhs) {
				return lhs.getStartTime().compareTo(rhs.getStartTime());
			}
		});
	}

	@Click(R.id.button)
	protected void onSubmitted() {
		doSubmitRestTimes();
	}

	@Background
	protected void doSubmitRestTimes() {
		showProgressWindow();
		uploadRestTimesOfAllPages();
		hideProgressWindow();
		getBlocks();
		setCurShowPage(this.TODAY);
	}

	@SupposeBackground
	protected void uploadRestTimesOfAllPages() {
		Calendar firstCalendar = getInitStartDate();
		boolean isUploadedOK = true;
		for (int i = 0; i < MAX_PAGES; i++) {
			Calendar startDayOfPage = Utils.cloneCalendarWithOffset(firstCalendar, i * 7);
			List<LessonBlock> restBlocks = getRestTimeSpansOfPage(startDayOfPage);
			if (hasChangedRestTime(restBlocks, this.originalRestTimeArrayLists.get(i))) {
				// A page is sent as a template only when the template start falls on the same day
				// as the page start.
				boolean isTemplate = this.mStartDateOfTemplatesPage == null ? false : Utils.isSameDay(this.mStartDateOfTemplatesPage, startDayOfPage);
				if (restBlocks.size() >= 0) {
					isUploadedOK = uploadBlocks(startDayOfPage, restBlocks, isTemplate);
					if (!isUploadedOK)
						break;
					
				}
			}
		}
		if(isUploadedOK){
			T.showLong(this.setRestTimeSuccessful);
		}else{
			T.showLong(this.setRestTimeFailed);
		}
	}

	/**
	 * Unchanged only when both lists are non-null, the same size and equal element by element in
	 * order; a null list counts as changed. Both sides come from getBlocksInWeek, so both are
	 * sorted by start time.
	 */
	private boolean hasChangedRestTime(List<LessonBlock> restBlocks, List<LessonBlock> originalBlocks) {
		boolean changed = true;
		if((restBlocks != null) && (originalBlocks != null)){
			if(restBlocks.size() == originalBlocks.size()){
				for(int i=0;i < restBlocks.size();i++){
					if(! restBlocks.get(i).equals(originalBlocks.get(i))){
						return true;
					}
				}
				return false;
			}
		}
		return changed;
	}

	@SupposeBackground
	protected boolean uploadBlocks(Calendar startDate, List<LessonBlock> restBlocks, boolean isTemplate) {
		String startDateString = Utility.formatTimeAsServerFormat(startDate);
		List<String> restTimeList = formatTimeSpansAsStringList(restBlocks);
		DataCacheManager.Result result = DataCacheManager.sTheOne.syncCall(RestTimeRequest.class, "updateRestTimeSpans", new Object[] { startDateString, restTimeList, isTemplate },
				WebTaskListener.sDefault, "onProcessTaskMessage", -1L, false, true);
		boolean isSuccess;
		if ((result != null) && (result.getData() instanceof JSONObject)) {
			int code = ((JSONObject) result.getData()).optInt("code");
			isSuccess = (code == 0);
		} else {
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Flattens blocks into alternating start and end strings, so two blocks give four entries;
	 * zero-length blocks, such as one from 21:00 to 21:00, are skipped.
	 */
	private List<String> formatTimeSpansAsStringList(List<LessonBlock> blocks) {
		List<String> restTimeList = new ArrayList<String>();
		for (LessonBlock block : blocks) {
			if (block.getTimeSpanByMinutes() > 0) {
				restTimeList.add(Utility.formatTimeAsServerFormat(block.getStartTime()));
				restTimeList.add(Utility.formatTimeAsServerFormat(block.getEndTime()));
			}
		}
		return restTimeList;
	}

	private List<LessonBlock> getRestTimeSpansOfPage(Calendar startDateOfPage) {
		return getBlocksInWeek(this.restTimBlocks, startDateOfPage);
	}

	/**
	 * Keeps blocks lying wholly within the week, both bounds inclusive, so a block crossing the
	 * week boundary belongs to neither week; the result is a new sorted list.
	 */
	private List<LessonBlock> getBlocksInWeek(List<LessonBlock> targetBlocks, Calendar startDateOfWeek) {
		Calendar startTime = (Calendar) startDateOfWeek.clone();
		Calendar endTime = Utils.cloneCalendarWithOffset(startTime, 7);
		List<LessonBlock> blocks = new ArrayList<LessonBlock>();
		for (LessonBlock block : targetBlocks) {
			if ((block.getStartTime().compareTo(startTime) >= 0) && (block.getEndTime().compareTo(endTime) <= 0)) {
				blocks.add(block);
			}
		}
		sortByTime(blocks);
		return blocks;
	}
	
	private void showProgressWindow(){
		ProgressWindowHelper.showProgressWindow();
	}
	
	private void hideProgressWindow(){
		ProgressWindowHelper.hideProgressWindow();
	}
}
