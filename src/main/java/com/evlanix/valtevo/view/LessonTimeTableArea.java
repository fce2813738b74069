/*
 * Hosts the paged time grid, where each page is a grid covering a fixed run of days. Page n begins
 * daysInPage * n days after a start point, which is midnight of the day the view was built,
 * shifted by any start offset. Grid views and their start dates are cached by position in two
 * sparse arrays that the adapter, the lesson-block methods and refresh all share. A lesson block
 * is routed to a page by dividing its distance from the start point by the page length in
 * milliseconds, and that page's grid is built on demand if the pager has not built it yet. Page
 * selection and page creation are reported to listeners set through the table.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.loader.CoursePageLoader;
import com.evlanix.valtevo.model.beans.LessonBlock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LessonTimeTableArea extends LinearLayout {

	/**
	 * Truncated to midnight in the constructor and moved only by setStartTimeOffset; every page
	 * date is derived from it.
	 */
	Calendar mStartPoint = Calendar.getInstance();
	
	/**
	 * Start date of each created page, keyed by position; filled lazily by getOrCreateGridView and
	 * emptied by refresh.
	 */
	SparseArray<Calendar> mStartTimeList = new SparseArray<Calendar>();
	
	LessonTimeTable.OnPageScrolledListener mOnPageScrolledListener = null;

	LessonTimeTable.OnTimePageInitListener mTimePageInitListener = null;

	LessonTimeTable.OnTimeClickListener mTimeClickListener = null;

	/**
	 * Grid views keyed by position. This can include pages built by the lesson-block methods that
	 * are not attached to the pager.
	 */
	SparseArray<View> mGridPageList = new SparseArray<View>();

	public LessonTimeTableArea(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {

			mStartPoint.set(Calendar.HOUR_OF_DAY, 0);
			mStartPoint.set(Calendar.MINUTE, 0);
			mStartPoint.set(Calendar.SECOND, 0);
			mStartPoint.set(Calendar.MILLISECOND, 0);
			mRootView = LayoutInflater.from(context).inflate(R.layout.view_lesson_time_table_area, this, true);
			mPager = (ViewPager) mRootView.findViewById(R.id.time_grid_view_pager);
			mPager.setAdapter(mAdapter);
			mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					if(mOnPageScrolledListener != null){
						// Reports the cached start date of the newly selected page together with
						// the current days per page.
						mOnPageScrolledListener.onPageScrolled(position,mStartTimeList.get(position), getDaysInPage());
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});

		}
	}
	/**
	 * Returns the cached grid for a page or inflates a new one. A null container, as the
	 * lesson-block methods pass, inflates without a parent. Days per page, start date and click
	 * listener are applied only when the grid is created, so later changes reach only grids built
	 * afterwards or after refresh.
	 */
	public View getOrCreateGridView(int position, ViewGroup container){
		View view = mGridPageList.get(position);
		if(view == null){
			view = LayoutInflater.from(LessonTimeTableArea.this.getContext()).inflate(R.layout.view_lesson_time_table_grid, container,false);
			mGridPageList.put(position, view);
			LessonTimeTableGrid timeTableGrid = (LessonTimeTableGrid) view.findViewById(R.id.lesson_time_table_grid);

			timeTableGrid.setDaysInGrid(getDaysInPage());

			Calendar curTimePage = mStartTimeList.get(position);
			if(curTimePage == null){
				curTimePage = (Calendar) mStartPoint.clone();
				// With 4 days per page, position 3 starts 12 days after the start point.
				curTimePage.add(Calendar.DAY_OF_YEAR, getDaysInPage() * position);
				mStartTimeList.put(position, curTimePage);
			}
			timeTableGrid.setStartTime(curTimePage);
			timeTableGrid.setTimeClickListener(mTimeClickListener);
		}
		return view;
	}
	/**
	 * Drops both caches and installs a fresh adapter so every page is rebuilt. The index is read
	 * before setAdapter and restored afterwards because a new adapter resets the pager's position.
	 */
	public void refresh(){
		mGridPageList.clear();
		mStartTimeList.clear();
		mAdapter = new AreaAdapter();
		int index = mPager.getCurrentItem();
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(index);
	}
	public void setCurrentTime(Calendar time){
		long timeIntervalMs = time.getTimeInMillis() - mStartPoint.getTimeInMillis();
		// Adding the difference in zone and daylight-saving offsets measures the interval in local
		// wall-clock time. Eight days after a spring-forward change, the raw interval is 8 days
		// minus 1 hour, which with 4 days per page would fall to page 1 instead of page 2.
		timeIntervalMs += (time.get(Calendar.ZONE_OFFSET) + time.get(Calendar.DST_OFFSET))
				- (mStartPoint.get(Calendar.ZONE_OFFSET) + mStartPoint.get(Calendar.DST_OFFSET));
		// With 4 days per page the divisor is 345,600,000 ms, so a time 9 days after the start
		// point lands on page 2.
		int page = (int) (timeIntervalMs / (getDaysInPage() * 24 *1000 * 60 * 60));
		mPager.setCurrentItem(page);
	}
	public Calendar getCurrentTime(){
		int curIndex = mPager.getCurrentItem();
		Calendar result = (Calendar) mStartPoint.clone();
		result.add(Calendar.DAY_OF_YEAR, getDaysInPage() * curIndex);
		return result;
	}
	public int getCurrentIndex() {
		return mPager.getCurrentItem();
	}
	/**
	 * Moves the pager to the lesson's page before adding the block, so the new block is on the
	 * page being shown.
	 */
	public View addTimeBlock(LessonBlock lesson) {
		int page = hitPageIndex(lesson.getStartTime());
		mPager.setCurrentItem(page);
		View grid = getOrCreateGridView(page, null);
		LessonTimeTableGrid timeGrid = (LessonTimeTableGrid) grid.findViewById(R.id.lesson_time_table_grid);
		return timeGrid.addTimeBlock(lesson);
	}

	/**
	 * Uses the raw millisecond difference with no zone or DST correction. Integer division
	 * truncates toward zero, so a time less than one page before the start point maps to page 0.
	 */
	public int hitPageIndex(Calendar lessonTime) {
		long timeIntervalMs = lessonTime.getTimeInMillis() - mStartPoint.getTimeInMillis();
		return (int) (timeIntervalMs / (getDaysInPage() * 24 *1000 * 60 * 60));
	}

	public Calendar hitPageStartTime(Calendar lessonTime) {
		int index = hitPageIndex(lessonTime);
		Calendar result = (Calendar) mStartPoint.clone();
		result.add(Calendar.DAY_OF_YEAR, getDaysInPage() * index);
		return result;
	}

	public void removeTimeBlock(LessonBlock lesson){
		int page = hitPageIndex(lesson.getStartTime());
		View grid = getOrCreateGridView(page, null);
		LessonTimeTableGrid timeGrid = (LessonTimeTableGrid) grid.findViewById(R.id.lesson_time_table_grid);
		timeGrid.removeViewByBlock(lesson);
	}

	/**
	 * Works only on the current page and keeps only the lessons whose start time that grid reports
	 * as inside its range.
	 */
	public List<View> updateTimeBlocks(List<LessonBlock> infos){
		View grid = getOrCreateGridView(mPager.getCurrentItem(), null);
		LessonTimeTableGrid timeGrid = (LessonTimeTableGrid) grid.findViewById(R.id.lesson_time_table_grid);
		List<LessonBlock> list = new ArrayList<LessonBlock>();
		for(LessonBlock info : infos){
			if(timeGrid.isTimeInGrid(info.getStartTime())){
				list.add(info);
			}
		}
		return timeGrid.updateTimeBlocks(list);
	}

	/**
	 * Passes the list to the given page unfiltered, building that page's grid if needed.
	 */
	public List<View> updateTimeBlocks(int pageIndex, List<LessonBlock> infos) {
		View grid = getOrCreateGridView(pageIndex, null);
		LessonTimeTableGrid timeGrid = (LessonTimeTableGrid) grid.findViewById(R.id.lesson_time_table_grid);
		return timeGrid.updateTimeBlocks(infos);
	}

	/** Supplies the time grid pages of the {@link LessonTimeTableArea}.
	 */
	class AreaAdapter extends PagerAdapter{

		CoursePageLoader.CoursePageItem mPageItem;

		DateTimeSelectorDialog mTimeDlg = null;

		@Override
		public int getCount() {
			// Counts the pages needed to cover the larger of the absolute start offset and the
			// maximum days shown, rounded up. For example, 30 days at 4 per page gives 7 full
			// pages plus 1, so 8 pages, and an offset of -40 raises the span to 40 days, so 10
			// pages.
			int count = Math.max(Math.abs(mDayOffsets),mMaxShowDate);
			return count / getDaysInPage() + ((count % getDaysInPage() > 0)? 1 : 0);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}


		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A cached grid is reused and otherwise built. In both cases the page-init listener
			// receives the page's cached start date.
			View view = mGridPageList.get(position);
			if(view != null){

				container.addView(view);
				if(mTimePageInitListener != null){
					mTimePageInitListener.onTimePageInit(position, mStartTimeList.get(position), getDaysInPage());
				}
			}else{
				view = getOrCreateGridView(position, null);
				container.addView(view);
				if(mTimePageInitListener != null){
					mTimePageInitListener.onTimePageInit(position, mStartTimeList.get(position), getDaysInPage());
				}
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			// A removed page stays cached unless the cache holds more than daysInPage + 1 grids.
			// In that case this position's grid is dropped and rebuilt when next needed.
			if(mGridPageList.size() > LessonTimeTableArea.this.getDaysInPage() + 1){
				mGridPageList.remove(position);
			}
		}
	}
	ViewPager mPager = null;
	/**
	 * Field initializers run before the constructor body, so this adapter already exists when the
	 * constructor installs it.
	 */
	AreaAdapter mAdapter = new AreaAdapter();
	public LessonTimeTableArea(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public LessonTimeTableArea(Context context) {
		this(context, null);
	}
	public com.evlanix.valtevo.view.LessonTimeTable.OnTimeClickListener getTimeClickListener() {
		return mTimeClickListener;
	}

	public void setTimeClickListener(
			com.evlanix.valtevo.view.LessonTimeTable.OnTimeClickListener timeClickListener) {
		this.mTimeClickListener = timeClickListener;
	}

	public LessonTimeTable.OnTimePageInitListener getTimePageInitListener() {
		return mTimePageInitListener;
	}

	public void setTimePageInitListener(
			LessonTimeTable.OnTimePageInitListener timePageInitListener) {
		this.mTimePageInitListener = timePageInitListener;
	}

	public LessonTimeTable.OnPageScrolledListener getOnPageScrolledListener() {
		return mOnPageScrolledListener;
	}

	public void setOnPageScrolledListener(LessonTimeTable.OnPageScrolledListener onPageScrolledListener) {
		this.mOnPageScrolledListener = onPageScrolledListener;
	}

	/**
	 * Set by setStartTimeOffset; only its absolute value is used, as a lower bound on the days
	 * getCount covers.
	 */
	int mDayOffsets = 0;


	View mRootView = null;

	/**
	 * Shifts the start point by offset days, then moves the pager to the page that holds the old
	 * start point. For example, an offset of -8 with 4 days per page lands on page 2.
	 */
	public void setStartTimeOffset(int offset) {
		this.mDayOffsets = offset;
		Calendar curTimeCalendar = (Calendar) this.mStartPoint.clone();
		this.mStartPoint.add(Calendar.DAY_OF_YEAR, offset);
		this.mAdapter.notifyDataSetChanged();
		setCurrentTime(curTimeCalendar);

	}
	int mDaysInPage = LessonTimeTable.DEFAULT_DAYS_IN_PAGE;

	int mMaxShowDate = LessonTimeTable.DEFAULT_MAX_SHOW_DAYS;
	public int getDaysInPage() {
		return mDaysInPage;
	}
	/**
	 * Uses the same clamp as the table and notifies the adapter so the page count is recomputed.
	 */
	public void setDaysInPage(int mDaysInPage) {
		if(mDaysInPage > 0){
			if(mDaysInPage > LessonTimeTable.DEFAULT_MAX_DAYS_IN_PAGE){
				mDaysInPage = LessonTimeTable.DEFAULT_MAX_DAYS_IN_PAGE;
			}
		}else{
			mDaysInPage = LessonTimeTable.DEFAULT_DAYS_IN_PAGE;
		}
		this.mDaysInPage = mDaysInPage;
		this.mAdapter.notifyDataSetChanged();
	}

	public int getMaxShowDate() {
		return mMaxShowDate;
	}

	public void setMaxShowDate(int mMaxShowDate) {
		// Non-positive input falls back to 30 days; notifying the adapter updates the page count.
		this.mMaxShowDate = mMaxShowDate > 0 ? mMaxShowDate : LessonTimeTable.DEFAULT_MAX_SHOW_DAYS;
		this.mAdapter.notifyDataSetChanged();
	}

}
