/*
 * Draws the day header above the time grid. It is a pager whose pages each show one column per
 * day, with the weekday and a two-digit day of month, plus a month label for the selected page.
 * Like the grid area it keeps its own midnight start point, shifted by setStartTimeOffset, and
 * page n begins daysInPage * n days after it, so its pages match the grid's when both receive the
 * same settings. The view is its own page listener and refreshes the month label whenever a page
 * is selected. Header pages are built fresh on each instantiation and are not cached.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.locale.LocaleUtils;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.loader.CoursePageLoader;
import com.evlanix.net.Utility;

import java.util.ArrayList;
import java.util.Calendar;

public class LessonTimeTableHeader extends LinearLayout implements ViewPager.OnPageChangeListener{
	public LessonTimeTableHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			mStartPoint.set(Calendar.HOUR_OF_DAY, 0);
			mStartPoint.set(Calendar.MINUTE, 0);
			mStartPoint.set(Calendar.SECOND, 0);
			mStartPoint.set(Calendar.MILLISECOND, 0);
			mRootView = LayoutInflater.from(context).inflate(R.layout.view_lesson_time_table_header, this, true);
			mMonthView = (TextView) mRootView.findViewById(R.id.month_textview);

			mTimeTableHeaderPager = (ViewPager) mRootView.findViewById(R.id.time_table_header_view_pager);
			mTimeTableHeaderPager.setOnPageChangeListener(this);
			mAdapter = new HeaderAdapter();
			mTimeTableHeaderPager.setAdapter(mAdapter);
			// Fills the month label for the first page right away, since the pager does not report
			// its initial selection.
			onPageSelected(0);
		}
	}

	/**
	 * Uses the same local-time page computation as the grid area, so both pagers land on the same
	 * index for the same time.
	 */
	public void setCurrentTime(Calendar time){
		long timeIntervalMs = time.getTimeInMillis() - mStartPoint.getTimeInMillis();
		timeIntervalMs += (time.get(Calendar.ZONE_OFFSET) + time.get(Calendar.DST_OFFSET))
				- (mStartPoint.get(Calendar.ZONE_OFFSET) + mStartPoint.get(Calendar.DST_OFFSET));
		int page = (int) (timeIntervalMs / (getDaysInPage() * 24 *1000 * 60 * 60));
		mTimeTableHeaderPager.setCurrentItem(page);
	}
	public Calendar getCurrentTime(){
		int curIndex = mTimeTableHeaderPager.getCurrentItem();
		Calendar result = (Calendar) mStartPoint.clone();
		result.add(Calendar.DAY_OF_YEAR, getDaysInPage() * curIndex);
		return result;
	}

	int mDayOffsets = 0;

	public LessonTimeTableHeader(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LessonTimeTableHeader(Context context) {
		this(context, null);
	}

	/**
	 * Start at 4 and 30, the same values as the table's defaults, until the setters replace them.
	 */
	int mDaysInPage = 4;

	int mMaxShowDate = 30;

	View mRootView = null;

	TextView mMonthView = null;
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		Calendar startTime = (Calendar) mStartPoint.clone();
		startTime.add(Calendar.DAY_OF_YEAR, getDaysInPage() * arg0);
		mMonthView.setText(getMonthString(startTime));
	}

	Calendar mStartPoint = Calendar.getInstance();

	/**
	 * Captures the start of the page currently shown, shifts the start point, then seeks back to
	 * that date. The month label is refreshed explicitly because an unchanged index does not fire
	 * onPageSelected.
	 */
	public void setStartTimeOffset(int offset) {
		this.mDayOffsets = offset;
		Calendar curTimeCalendar = getCurrentTime();
		this.mStartPoint.add(Calendar.DAY_OF_YEAR, offset);
		this.mAdapter.notifyDataSetChanged();
		setCurrentTime(curTimeCalendar);
		onPageSelected(mTimeTableHeaderPager.getCurrentItem());
	}

	private ViewPager mTimeTableHeaderPager;

	private HeaderAdapter mAdapter;




	private String getMonthString(Calendar calendar) {

		return Utility.getMonthString(calendar,LocaleUtils.getLocale());
	}

	class HeaderAdapter extends PagerAdapter{

		CoursePageLoader.CoursePageItem mPageItem;

		DateTimeSelectorDialog mTimeDlg = null;

		ArrayList<Calendar> mSelectedTime = new ArrayList<Calendar>();

		@Override
		public int getCount() {
			// Same page count formula as the grid area, so both pagers report the same number of
			// pages.
			int count = Math.max(Math.abs(mDayOffsets),mMaxShowDate);
			return count / getDaysInPage() + ((count % getDaysInPage() > 0)? 1 : 0);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		private String getWeekDayStr(Calendar time) {
			return Utility.getWeekDayString(time, LocaleUtils.getLocale());
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Builds a new header with one child per day, then fills the children while advancing
			// a calendar one day at a time from the page's start. A day of 5 is shown as "05".
			final HeaderView headerView = new HeaderView(getContext(), getDaysInPage());
			container.addView(headerView);
			Calendar curTimes = (Calendar) mStartPoint.clone();
			curTimes.add(Calendar.DAY_OF_YEAR, getDaysInPage() * position);
			for(int i = 0; i < headerView.getCount(); i++){
				HeaderView.HeaderViewChild childView = (HeaderView.HeaderViewChild) headerView.get(i);
				if(childView != null){
					int day = curTimes.get(Calendar.DAY_OF_MONTH);
					childView.setWeekDay(getWeekDayStr(curTimes));
					childView.setMonthDay(day < 10 ? "0" + day : (day + ""));
				}
				curTimes.add(Calendar.DAY_OF_YEAR, 1);
			}
			return headerView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	class HeaderView extends LinearLayout{

		/**
		 * Row k holds the width weights for a header with k + 1 day columns. rebuildViews picks
		 * row mCount - 1, so mCount must lie in 1..7, which the days-per-page clamp guarantees.
		 */
		float mWeightsOfChilds[][] = new float[][]{
				{1},
				{1,1},
				{1,1,1},
				{228,208,230,179},
				{180,172,180,172,135},
				{148,146,160,134,160,97},
				{126,126,126,126,126,126,83}};
				Context mContext;
				int mCount = 4;
				public HeaderView(Context context, int count) {
					super(context);
					mCount = count;
					mContext = context;
					setOrientation(HORIZONTAL);
					float viewHeight = mContext.getResources().getDimension(R.dimen.time_table_header_height);
					setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,(int) viewHeight));
					iniThis();
				}

				private void iniThis(){
					removeAllViews();
					rebuildViews();
				}

				private void rebuildViews(){
					for(int i = 0; i < mCount; i++){
						// Zero width with a weight lets the columns share the header's width in
						// proportion to their weights.
						LayoutParams lps = new LayoutParams(0,LayoutParams.MATCH_PARENT);
						lps.gravity = Gravity.CENTER;
						lps.weight=mWeightsOfChilds[mCount - 1][i];
						addView(new HeaderViewChild(mContext),lps);
					}
				}

				public boolean isValid(){
					return mCount == getChildCount();
				}

				public int getCount(){
					return getChildCount();
				}

				public HeaderViewChild get(int position){
					return (position >= 0 && position <= getChildCount())?
							(HeaderViewChild) getChildAt(position) : null;
				}
				class HeaderViewChild extends LinearLayout{


					public HeaderViewChild(Context context) {
						super(context);
						setOrientation(VERTICAL);
						// The dimension is read in pixels and applied with COMPLEX_UNIT_PX in
						// initTextViews, so it is not scaled a second time.
						mTextSize = HeaderView.this.mContext.getResources().getDimension(R.dimen.text_size);
						mTextColor = HeaderView.this.mContext.getResources().getColor(R.color.text_color);
						initThis();
					}
					private TextView mWeekDay;
					private TextView mMonthDay;
					private float mTextSize;
					private int mTextColor;

					public void setMonthDay(String string) {
						mMonthDay.setText(string);

					}

					public void setWeekDay(String string) {
						mWeekDay.setText(string);
					}

					private void initThis() {
						mMonthDay = new TextView(HeaderView.this.mContext);
						mWeekDay = new TextView(HeaderView.this.mContext);
						mWeekDay.setSingleLine();

						initTextViews(mMonthDay);
						initTextViews(mWeekDay);
						// Zero height with equal weight splits the column evenly, with the weekday
						// row above the day-of-month row.
						LayoutParams lps = new LayoutParams(LayoutParams.WRAP_CONTENT,0);
						lps.gravity = Gravity.CENTER;
						lps.weight = 1;
						addView(mWeekDay,lps);
						addView(mMonthDay,lps);
					}

					private void initTextViews(TextView mtv) {
						mtv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
						mtv.setTextColor(mTextColor);
						mtv.setGravity(Gravity.CENTER);
						// Sets the text width to 2 ems, which fits a two-digit day.
						mtv.setEms(2);
					}
				}
	}


	public int getDaysInPage() {
		return mDaysInPage;
	}

	/**
	 * Same clamp as the table. Notifying the adapter rebuilds every page with the new number of
	 * columns.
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

	/**
	 * Non-positive input falls back to 30 days; notifying the adapter updates the page count.
	 */
	public void setMaxShowDate(int mMaxShowDate) {
		this.mMaxShowDate = mMaxShowDate > 0 ? mMaxShowDate : LessonTimeTable.DEFAULT_MAX_SHOW_DAYS;
		this.mAdapter.notifyDataSetChanged();
	}

}
