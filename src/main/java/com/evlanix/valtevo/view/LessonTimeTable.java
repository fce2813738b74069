/*
 * Composes a scrolling lesson timetable from a paged grid area and a paged day header. Once the
 * view is inflated, the header pager and the grid pager are associated with each other so they
 * page together, and the two child views are looked up; the delegating methods depend on that step
 * having run. Page geometry (days per page, total days shown, start offset) is clamped here and
 * pushed to both children so that their page indexes and start dates stay aligned. Lesson blocks,
 * listeners and the current time go to the grid area alone.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evlanix.android.gui.AssociableViewPager;
import com.evlanix.android.gui.scrollview.SectionScrollView;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.LessonBlock;

import java.util.Calendar;
import java.util.List;

public class LessonTimeTable extends SectionScrollView {

	public interface OnTimeClickListener{

		public void onClick(View view, Calendar timePoint, LessonBlock lesson);

		public boolean onLongClick(View view, Calendar timePoint, LessonBlock lesson);
	}

	public interface OnTimePageInitListener{

		public void onTimePageInit(int position, Calendar startTime, int mDaysInPage);
	}

	/**
	 * return the start time and the page index switched to.
	 */
	public interface OnPageScrolledListener{

		public void onPageScrolled(int position, Calendar startTime, int daysInPage);
	}

	public static final int DEFAULT_MAX_DAYS_IN_PAGE = 7;

	public static final int DEFAULT_DAYS_IN_PAGE = 4;

	public static final int DEFAULT_MAX_SHOW_DAYS = 30;

	/**
	 * Mirrored into both children by setDaysInPage, which keeps it within 1..7.
	 */
	int mDaysInPage = DEFAULT_DAYS_IN_PAGE;

	int mMaxShowDate = DEFAULT_MAX_SHOW_DAYS;

	protected LessonTimeTableArea mTableArea = null;

	private LessonTimeTableHeader mTableHeader = null;

	public List<View> updateLessonBlocks(int pageIndex, List<LessonBlock> mRecords) {
		return mTableArea.updateTimeBlocks(pageIndex, mRecords);
	}

	public List<View> updateLessonBlocks(List<LessonBlock> mRecords) {
		return mTableArea.updateTimeBlocks(mRecords);
	}

	public void setOnPageScrolledListener(
			com.evlanix.valtevo.view.LessonTimeTable.OnPageScrolledListener l) {
		mTableArea.setOnPageScrolledListener(l);
	}

	public void setTimePageInitListener(OnTimePageInitListener l) {
		mTableArea.setTimePageInitListener(l);
	}

	public LessonTimeTable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public View addTimeBlock(LessonBlock lesson){
		return mTableArea.addTimeBlock(lesson);
	}

	public void removeTimeBlock(LessonBlock lesson){
		mTableArea.removeTimeBlock(lesson);
	}

	public void setCurrentTime(Calendar time){
		mTableArea.setCurrentTime(time);
	}

	public void refresh(){
		mTableArea.refresh();
	}

	public Calendar getCurrentTime(){
		return mTableArea.getCurrentTime();
	}

	public int getCurrentIndex() {
		return mTableArea.getCurrentIndex();
	}

	public int hitPageIndex(Calendar blockTime) {
		return mTableArea.hitPageIndex(blockTime);
	}

	public Calendar hitPageStartTime(Calendar blockTime) {
		return mTableArea.hitPageStartTime(blockTime);
	}

	public LessonTimeTable(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LessonTimeTable(Context context) {
		this(context, null);
	}

	/**
	 * mTableArea and mTableHeader stay null until this runs outside edit mode, so every method
	 * that forwards to them may only be called after inflation.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (!isInEditMode()) {
			AssociableViewPager headerPager = (AssociableViewPager) findViewById(R.id.time_table_header_view_pager);
			AssociableViewPager gridPager = (AssociableViewPager) findViewById(R.id.time_grid_view_pager);
			// Linking in both directions lets a swipe on either pager move the other, keeping
			// header days over their grid columns.
			gridPager.setAssociatedViewPager(headerPager);
			headerPager.setAssociatedViewPager(gridPager);
			mTableArea = (LessonTimeTableArea) findViewById(R.id.lesson_time_table_area);
			mTableHeader = (LessonTimeTableHeader) findViewById(R.id.lessonTimeTableHeader1);
		}
	}
	public void setTimeClickListener(com.evlanix.valtevo.view.LessonTimeTable.OnTimeClickListener l) {
		mTableArea.setTimeClickListener(l);
	}

	/**
	 * getScrollView may return null, in which case the scroll request is dropped.
	 */
	public void smoothScrollTo(int x, int y){
		if (getScrollView() != null) {
			getScrollView().smoothScrollTo(x, y);
		}
	}

	/**
	 * Both children shift their own start point by the same number of days, so page n of the
	 * header and page n of the grid keep naming the same dates.
	 */
	public void setStartTimeOffset(int offset){
		mTableArea.setStartTimeOffset(offset);
		mTableHeader.setStartTimeOffset(offset);
	}

	public int getDaysInPage() {
		return mDaysInPage;
	}

	/**
	 * Clamps before storing: 10 becomes 7 and -1 becomes 4. The children apply the same clamp
	 * again, and this value goes to both so their page counts match.
	 */
	public void setDaysInPage(int mDaysInPage) {
		if(mDaysInPage > 0){
			if(mDaysInPage > DEFAULT_MAX_DAYS_IN_PAGE){
				mDaysInPage = DEFAULT_MAX_DAYS_IN_PAGE;
			}
		}else{
			mDaysInPage = DEFAULT_DAYS_IN_PAGE;
		}
		this.mDaysInPage = mDaysInPage;
		mTableArea.setDaysInPage(this.mDaysInPage);
		mTableHeader.setDaysInPage(this.mDaysInPage);
	}

	public int getMaxShowDate() {
		return mMaxShowDate;
	}

	/**
	 * Non-positive input falls back to 30 days. The value bounds how many pages the children's
	 * adapters report.
	 */
	public void setMaxShowDate(int mMaxShowDate) {
		this.mMaxShowDate = mMaxShowDate > 0 ? mMaxShowDate : DEFAULT_MAX_SHOW_DAYS;
		mTableArea.setMaxShowDate(this.mMaxShowDate);
		mTableHeader.setMaxShowDate(this.mMaxShowDate);
	}
	
}
