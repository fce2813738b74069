/*
 * Modal dialog with three wheels: a day wheel counted from an initial day, a start-hour wheel
 * whose first item means all day, and an end-hour wheel shown only when a real start hour is
 * chosen. Changing the start hour rebuilds the end-hour adapter with the hours after it and keeps
 * the previous end hour if it is still in the list. Changing the day moves the start wheel back to
 * all day. On confirm, the chosen day and hours become a RestTime of two Calendars, read later
 * through getSelectedRestTime. setInitCalendar has to be called before the view is created for its
 * day offset and hour to take effect.
 */
package com.evlanix.valtevo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.evlanix.android.gui.BlockPopupDialog;
import com.evlanix.android.gui.Utility;
import com.evlanix.android.gui.dateselector.Utils;
import com.evlanix.android.locale.LocaleUtils;
import com.evlanix.valtevo.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * 休息时间选择对话框，包括起始日期、当日起始和结束时间
 */
public class RestTimeSelectorDialog extends BlockPopupDialog {
	/**
	 * Filled only by calculateSelectedRestTime. Both calendars fall on the selected day; for the
	 * all-day choice they get hours DEFAULT_MIN_HOUR and DEFAULT_MAX_HOUR.
	 */
	public static class RestTime {
		Calendar mStartCalendar;
		Calendar mEndCalendar;
		/**
		 * 起始时间 非空
		 */
		public Calendar getStartCalendar() {
			return mStartCalendar;
		}
		/**
		 * 结束时间
		 */
		public Calendar getEndCalendar() {
			return mEndCalendar;
		}
	}
	/**
	 * Start hours run from 10 to 20 and end hours from 11 to 21, so an end hour is always after a
	 * start hour.
	 */
	private static final int DEFAULT_MIN_HOUR = 10;
	private static final int DEFAULT_MAX_HOUR = 21;
	private static final String HOUR_DISPLAY_FORMAT = "%02d:00";
	
	private static final String ALL_DAY_DISPLAY_STRING = "全天";
	private static final String ALL_DAY_DISPLAY_STRING_EN = "Whole Day";
	
	/**
	 * The day wheel shows the larger of this value and startDisplayDayOffset + 1.
	 */
	private int mShowDayCount = 4 ;//显示可选日期数量
	private boolean mIsAnimatedWheel = false;//跟随日期的改变，小时选项框是否进行平滑移动
	/**
	 * Defaults to today, reduced to a day calendar, when setInitCalendar is never called; the day
	 * wheel's items are counted from this date.
	 */
	private Calendar mInitCalendar = Utility.convert2DayCalendar(Calendar.getInstance(Locale.CHINA)); //初始化日历 用于计算所选择的日期和时间段
	private RestTime mRestTime;//选中的时间区间
	private WheelVerticalView mDayWheelView;
	private WheelVerticalView mStartHourWheelView;
	private WheelVerticalView mEndHourWheelView;
	private View seperatorView;
	private HourAdapter mStartHourWheelAdapter;
	private HourAdapter mEndHourWheelAdapter;
	/**
	 * Day-wheel index selected when the view is created; it also raises the day count so that
	 * index exists.
	 */
	private int startDisplayDayOffset = 0;
	/**
	 * Left at 0 when not set, which maps to the all-day item on the start wheel.
	 */
	private int mInitHour;
	public RestTimeSelectorDialog()
	{
		super();
	}
	public RestTimeSelectorDialog(Context parent)
	{
		super(parent);
	}
	public RestTimeSelectorDialog(Context parent,int style)
	{
		super(parent,style);
	}
	

	@SuppressLint("InflateParams")
	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		View dialogView = LayoutInflater.from(mParent)
				.inflate(R.layout.dialog_rest_time_selector, null ,false);
		seperatorView = dialogView.findViewById(R.id.seperator);
		
		mDayWheelView = (WheelVerticalView)dialogView.findViewById(R.id.weekDay);
		mDayWheelView.setViewAdapter(new DayArrayAdapter(mParent));
		// A day-wheel index is the number of days after mInitCalendar.
		mDayWheelView.setCurrentItem(startDisplayDayOffset);
		mDayWheelView.addChangingListener(new OnWheelChangedListener(){

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue,
					int newValue) {
				// mStartHourWheelView is assigned later in onCreateView; this listener reads it
				// only when the day actually changes.
				mStartHourWheelView.setCurrentItem(0,mIsAnimatedWheel);
			}
			
		});
		
		// The end wheel is set up before the start wheel so that
		// changeEndHourWheelWhenStartHourChanged finds it ready. On this first adapter
		// mEndHourWheelAdapter is still null, so the end hour to restore is 0, which matches no
		// item.
		mEndHourWheelView = (WheelVerticalView) dialogView.findViewById(R.id.timeEnd);
		setEndHourWheelViewAdapter(HourAdapter.getHourAdpterViaTimeSpan(mParent, 
				DEFAULT_MIN_HOUR+1,DEFAULT_MAX_HOUR));
		hideEndHourWheelView();
		mStartHourWheelView = (WheelVerticalView) dialogView.findViewById(R.id.timeStart);
		// Start items are [-1, 10, 11, ..., 20]: index 0 is the all-day value.
		setStartHourWheelViewAdapter(HourAdapter.getHourAdpterViaTimeSpan(mParent, 
				DEFAULT_MIN_HOUR,DEFAULT_MAX_HOUR-1,true));
		mStartHourWheelView.addChangingListener(new OnWheelChangedListener(){

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue,
					int newValue) {
				changeEndHourWheelWhenStartHourChanged();	
			}
		});

		Button btn = (Button)dialogView.findViewById(R.id.confirm);
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mRestTime  = calculateSelectedRestTime();
				endModal(DialogInterface.BUTTON_POSITIVE);
			};
		});
		
		// Converts an hour to a start-wheel index, skipping the all-day slot. For mInitHour 14 the
		// index is 14-10+1 = 5, and item 5 of [-1,10,11,12,13,14,...] is 14. Hours below 10 select
		// all day.
		mStartHourWheelView.setCurrentItem( mInitHour<DEFAULT_MIN_HOUR? 0:mInitHour-DEFAULT_MIN_HOUR+1);
		// Brings the end wheel in line with the start selection made just above.
		changeEndHourWheelWhenStartHourChanged();
		return dialogView;
	}

	private void changeEndHourWheelWhenStartHourChanged() {
		if(mStartHourWheelView!=null)
		{
			int selectedStartHour =  mStartHourWheelView.getCurrentItem() ;
			// Index 0 is the all-day item, which needs no end hour.
			if(selectedStartHour == 0)
			{
				hideEndHourWheelView();
			}
			else
			{
				showEndHourWheelView();
				// For a start hour of 14 the end choices become 15 to 21.
				setEndHourWheelViewAdapter(HourAdapter.getHourAdpterViaTimeSpan(mParent,
						getStartHour()+1, DEFAULT_MAX_HOUR));
			}
		}
	}
	
	private void setStartHourWheelViewAdapter(HourAdapter adapter) {
		mStartHourWheelAdapter = adapter;
		mStartHourWheelView.setViewAdapter(mStartHourWheelAdapter);
	}
	
	private void setEndHourWheelViewAdapter(HourAdapter adapter) {
		
		// The old end value is read before the adapter is swapped so the same hour can be selected
		// again in the new list.
		int  selectEndHour = mEndHourWheelAdapter==null?0:getEndHour();
		mEndHourWheelAdapter = adapter;
		mEndHourWheelView.setViewAdapter(mEndHourWheelAdapter);
		setEndHour(selectEndHour);
	}

	private void showEndHourWheelView() {
		seperatorView.setVisibility(View.VISIBLE);
		mEndHourWheelView.setVisibility(View.VISIBLE);
	}

	private void hideEndHourWheelView() {
		seperatorView.setVisibility(View.INVISIBLE);
		mEndHourWheelView.setVisibility(View.INVISIBLE);
	}

	private void setEndHour(int endHour) {
		int count = mEndHourWheelAdapter.getItemsCount();
		// Linear search by value; if no item has endHour, the wheel's current item is not changed.
		for(int i= 0;i<count;i++)
		{
			if(mEndHourWheelAdapter.getItemValue(i)==endHour)
			{
				mEndHourWheelView.setCurrentItem(i, false);
				break;
			}
		}
	}
	private int getStartHour() {
		return  mStartHourWheelAdapter.getItemValue(mStartHourWheelView.getCurrentItem());
	}
	private int getEndHour()
	{
		return mEndHourWheelAdapter.getItemValue(mEndHourWheelView.getCurrentItem());
	}
	/**
	 * 设置初始日期
	 * @param initCalendar
	 */
	public void setInitCalendar(Calendar initCalendar,int startDisplayDayOffset) {
		// The initial hour is taken from the calendar's HOUR_OF_DAY.
		setInitCalendar(initCalendar, startDisplayDayOffset, initCalendar.get(Calendar.HOUR_OF_DAY));
	}
	public void setInitCalendar(Calendar initCalendar,int startDisplayDayOffset,int initHour)
	{
		// A null calendar ignores the offset and hour too.
		if(initCalendar!=null)
		{
			this.startDisplayDayOffset = startDisplayDayOffset;
			mInitCalendar = Utility.convert2DayCalendar(initCalendar);
			mInitHour = initHour ;
		}
	}

	private RestTime calculateSelectedRestTime() {
		RestTime result = new RestTime();
		// The day-wheel index is used as a day offset from mInitCalendar.
		Calendar selectedCalendar = Utils.cloneCalendarWithOffset(mInitCalendar, mDayWheelView.getCurrentItem());
		
		
		int startHour =  getStartHour();
		// -1 is HourSpanArrayHelper.ALL_DAY, the first item on the start wheel.
		if(startHour==-1)
		{
			result.mStartCalendar = (Calendar) selectedCalendar.clone();
			result.mStartCalendar.set(Calendar.HOUR_OF_DAY, DEFAULT_MIN_HOUR);
			result.mEndCalendar = (Calendar) selectedCalendar.clone();
			result.mEndCalendar .set(Calendar.HOUR_OF_DAY, DEFAULT_MAX_HOUR);
		}
		else 
		{
			result.mStartCalendar = (Calendar) selectedCalendar.clone();
			result.mStartCalendar.set(Calendar.HOUR_OF_DAY, startHour);
			result.mEndCalendar = (Calendar) selectedCalendar.clone();
			// The end wheel is visible in this branch, so its current value is the user's choice.
			result.mEndCalendar.set(Calendar.HOUR_OF_DAY,getEndHour());
		}
		return result;
	}
	
	public RestTime getSelectedRestTime() {
		return mRestTime;
	}
	
	
	public void setShowDayCount(int num){
		mShowDayCount = num;
	}
	
	private class DayArrayAdapter extends AbstractWheelTextAdapter{
		protected DayArrayAdapter(Context context) {
			super(context, R.layout.view_time_picker_week_day, NO_RESOURCE);
			setItemTextResource(R.id.time2_monthday);
		}
		
		@Override 
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			TextView weekText = (TextView) view.findViewById(R.id.time2_weekday);
			TextView dayText = (TextView) view.findViewById(R.id.time2_monthday);
			// Cloned so the shared mInitCalendar is not changed while items are drawn.
			Calendar temp = (Calendar) mInitCalendar.clone();
			temp.roll(Calendar.DAY_OF_YEAR, index);
			// Today's item shows "Today". Other days show a short weekday name in the app locale
			// and the date as MM-dd.
			if(Utils.isSameDay(temp, Calendar.getInstance(Locale.CHINA)))
			{
				weekText.setText("");
				dayText.setText("Today");
			}else
			{
				SimpleDateFormat fmt = new SimpleDateFormat("EEE",LocaleUtils.getLocale());
				weekText.setText(fmt.format(temp.getTime()));
				fmt = new SimpleDateFormat("MM-dd",Locale.CHINA);
				dayText.setText(fmt.format(temp.getTime()));
			}
			
			// Each item view carries its own day Calendar as its tag.
			view.setTag(temp);
			return view;
		}

		@Override
		public int getItemsCount() {
			// With mShowDayCount 4 and an offset of 5 the wheel has 6 items, so the preselected
			// index 5 exists.
			return Math.max(mShowDayCount, startDisplayDayOffset + 1 );
		}

		@Override
		protected CharSequence getItemText(int index) {
			// The real text is set in getItem, so the base class gets an empty string.
			return "";
		}
	}
	//小时或者分钟选择框的适配器
	static class HourAdapter extends AbstractWheelTextAdapter
	{
		protected HourAdapter(Context context,int[] hours)
		{
			super(context,R.layout.view_time_picker_hour_min,NO_RESOURCE);
			setItemTextResource(R.id.hourOrMin);
			mHourArray = hours;
		}
		int[] mHourArray;
		@Override
		public int getItemsCount() {
			// A null hour array gives an empty wheel.
			return mHourArray==null?0:mHourArray.length;
		}
		
		
		
		
		public int getItemValue(int index) {
			return mHourArray[index];
		}




		@Override
		protected CharSequence getItemText(int index) {
			// -1 shows the all-day label in English or Chinese depending on the locale. Any other
			// value is formatted as "%02d:00", so 9 becomes "09:00".
			return getItemValue(index) == -1?(LocaleUtils.isLocaleEnglish()?ALL_DAY_DISPLAY_STRING_EN:ALL_DAY_DISPLAY_STRING):
				String.format(Locale.CHINA, HOUR_DISPLAY_FORMAT, getItemValue(index));
		}
		
		/**
		 *   辅助函数 minHour: 最小时间值,maxHour:最大时间值
		 * @param context
		 * @param minHour
		 * @param maxHour
		 */
		public static HourAdapter getHourAdpterViaTimeSpan(Context context, int minHour,int maxHour)
		{
			return getHourAdpterViaTimeSpan(context, minHour, maxHour, false);
		}
		public static HourAdapter getHourAdpterViaTimeSpan(Context context,int minHour,int maxHour,boolean addAllday)
		{
			return new HourAdapter(context,HourSpanArrayHelper.createHourArray(minHour,maxHour,addAllday));
		}
	}
	
	static class HourSpanArrayHelper
	{
		static final int MIN_HOUR = 0;
		static final int MAX_HOUR = 23;
		public static final int ALL_DAY  = -1;//全天休息模式值用-1代表
		
		public static int[] createHourArray(int minHour,int maxHour,boolean addAllDay)
		{
			return createHourArray(minHour,maxHour,null,addAllDay);
		}
		/**
		 * minHour is raised to at least 0, and maxHour is kept between minHour and 23. With
		 * addAllDay, -1 is put first. Excluded hours are skipped and the array is then trimmed.
		 * For example, (10, 12, {11}, true) fills [-1, 10, 12, 0], counts 3 and returns [-1, 10,
		 * 12].
		 */
		public static int[] createHourArray(int minHour,int maxHour,int[] excludeHourArray,boolean addAllDay)
		{
			if(minHour<MIN_HOUR)
				minHour = MIN_HOUR;
			if(maxHour<minHour)
				maxHour = minHour;
			else if(maxHour>MAX_HOUR)
				maxHour = MAX_HOUR;
			
			int emitNum = addAllDay?1:0;
			
			int timeSpan = maxHour-minHour+1;
			int[] result = new int[timeSpan+emitNum];
			
			int temp = emitNum;
			
			if(emitNum>0)
				result[0] = ALL_DAY;
			
			// With nothing to exclude, the array is filled completely and returned without
			// trimming.
			if(excludeHourArray==null||excludeHourArray.length == 0)
			{
				for(int i= 0;i<timeSpan;i++)
				{
					result[temp++] = minHour+i;
				}
				return result;
			}
			
			// count includes the leading all-day item
			int validHour = emitNum;
			for(int i = 0;i<timeSpan;i++)
			{
				int hour = minHour+i;
				int j = 0;
				for(;j<excludeHourArray.length;j++)
				{
					if(excludeHourArray[j] == hour)
						break;
				}
				if(j==excludeHourArray.length)
				{
					result[temp++] = hour;
					validHour++;
				}
			}
			
			return Arrays.copyOf(result, validHour);
		}

	}

	
}
