/*
 * Provides a dialog view with three linked wheels (a day, a start time and an end time) for
 * picking a time span within one day. The selection is kept in curTimeSpan. When the day wheel
 * changes, the start range is rebuilt and then the end range; when the start wheel changes, only
 * the end range is rebuilt. Every wheel change passes through onDateTimeChanged and then
 * updateCurTimeSpan. On confirm, the result is exposed through getOutterTimeSpan. Begin and end
 * ranges are bounded by a 10:00 to 21:00 daily window. The end time must be at least
 * gapMinutesBetweenBeginAndEnd after the start.
 */
package com.evlanix.valtevo.view;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.evlanix.android.gui.dateselector.Utils;
import com.evlanix.android.gui.dialogview.BaseDialogView;
import com.evlanix.android.locale.LocaleUtils;
import com.evlanix.android.utils.ResUtils;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.TimeSpan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * A Dialog enables user select a time slot.<br>
 * maintain 3 wheel view: day wheel, start-time wheel, end-time wheel;
 * 
 *
 */
@EViewGroup(R.layout.dialog_rest_time_selector)
public class TimeSpanSelectorDialogV2 extends
		BaseDialogView 
{	
	/**
	 * Zero-padded hour and minute, so 9:05 renders as "09:05".
	 */
	private static final String HOUR_DISPLAY_FORMAT  = "%1$02d:%2$02d";
	private final static String ALL_DAY_DISPLAY_STRING    = "全天";
	private final static String ALL_DAY_DISPLAY_STRING_EN = "Whole Day";
	private final static int DEFAULT_MIN_HOUR = 10;
	private final static int DEFAULT_MAX_HOUR = 21;
	private final static int ANYTIME_HEADRE_STRING_RES_ID = R.string.filter_mainpage_filter_date_default_option;
	/**
	 * The optional "any date" entry of the day wheel. It is recognised by reference identity (==),
	 * never by its date fields.
	 */
	public final static Calendar ANYTIME_CALENDAR = Calendar.getInstance(); 
	
    /**
     *  {@link TimeSpanSelectorDialogV2}支持"按照一定的时间跨度"显示时间选项，在本类中
     *  使用{@link Type}标识;
     */
    public static enum Type
    {
    	/** 按照1小时为单位，显示时间选项； */
    	HOUR(60), 
    	
    	/** 按照15分钟为单位，显示时间选项； */
    	HOUR_MIN_15(15), 
    	
    	/** 按照1分钟为单位，显示时间选项； */
    	HOUR_MIN_1(1);
    	
    	/**
    	 * Step length in minutes between adjacent time options. It is also the unit that gapUnit
    	 * multiplies.
    	 */
    	int _min = 60;

		Type(int min) { _min = min; }
		
		public int toMin() { return _min; }

		public int toSec() { return _min*60; }

		public int toMiliSec() { return _min*60*1000; }
    }
	
	/**
	 * Identifies which wheel fired a change, so onDateTimeChanged can choose which ranges to
	 * rebuild.
	 */
	enum WheelType
	{
		DATE,
		START_TIME, 
		END_TIME;
	}
	
	static {
		ANYTIME_CALENDAR.set(1970, 2, 28);
	}
	
	@ViewById
	WheelVerticalView weekDay;
	@ViewById
	WheelVerticalView timeStart;
	@ViewById
	WheelVerticalView timeEnd;
	
	@ViewById
	TextView captionTextView;
	
	@ViewById
	View seperator;
	
	private Context context;
	
	/**
	 * Number of real days on the day wheel. The optional any-date entry is counted on top of this.
	 */
	private int showDaysCount = 5;   //everytime显示多少天区间
	
	/**
	 * Day offset from initCalendar that the day wheel and start range start on. It is only
	 * accepted in [0, rangeDayCount), otherwise 0.
	 */
	private int startOffset = 0; 	 //今天开始的偏移量
	
	private String titleStr = "";
	
	private DayArrayAdapter mDayWheelAdapter;
	
	private HourMinAdapter mStartHourWheelAdapter;
	private HourMinAdapter mEndHourWheelAdapter;
	
	private Calendar initCalendar = Calendar.getInstance(Locale.CHINA);   //初始日历
	
	/**
	 * Rebuilt by resetBeginWheelAdapter whenever the day changes. Its start is the first real
	 * start option.
	 */
	private TimeSpan beginRange = new TimeSpan(); //range of the start-time wheel
	/**
	 * Rebuilt by resetEndWheelAdapter whenever the start changes. Its start is start plus the gap,
	 * and its end is 21:00.
	 */
	private TimeSpan endRange   = new TimeSpan(); //range of the end-time wheel
	
	/**
	 * Live selection, refreshed after every wheel change. It is mutated in place, so references to
	 * it see later edits.
	 */
	private TimeSpan curTimeSpan = new TimeSpan();
	
	private boolean hasAnytimeHeader;
	private Type showType = Type.HOUR;
	
	private int gapUnit = 1;
	/**
	 * Minimum minutes between start and end. The constructor recomputes it as gapUnit *
	 * showType.toMin(); for example, HOUR_MIN_15 with gapUnit 2 gives 30.
	 */
	private int gapMinutesBetweenBeginAndEnd = gapUnit * 60;
	
	private boolean hidePast = true;
	
	/**
	 * Set only by onConfirmClicked and cleared by any later wheel change, so it is non-null only
	 * while the confirmed selection is untouched.
	 */
	private TimeSpan outter = null;

	/**
	 * @param context
	 * @param initCalendar         initial selected startDateTime of UI
	 * @param rangeDayCount        how many days the day-wheel shows
	 * @param offset	           the offset day from initCalendar
	 * @param containsDayOption	   reval the day-wheel provide all day-option;
	 * @param hidePast	           hides the time options that are already past
	 * @param type				   the step minutes between each timeline-option
	 * @param gapUnit			   the number of {@link Type}; 
	 * @param title	
	 */
	protected TimeSpanSelectorDialogV2(Context context, Calendar initCalendar, final int rangeDayCount, 
			final int offset, final boolean containsDayOption, Type type, int gapUnit, final String title, boolean hidePast)
	{
		super(context);
		
		if(context == null)
			throw new IllegalArgumentException("context should not be null!");
		
		this.context = context;
		
		this.initCalendar = initCalendar == null? this.initCalendar : initCalendar;
		
		// Counts of 1 or less fall back to the default of 5 days.
		this.showDaysCount = rangeDayCount > 1? rangeDayCount: this.showDaysCount;
		
		this.startOffset  = (offset < 0 || offset >= rangeDayCount)?this.startOffset: offset;
		
		this.hasAnytimeHeader = containsDayOption;
		
		this.showType = type == null? this.showType : type;
		
		this.titleStr = title;
		
		this.hidePast  = hidePast;
		
		// Non-positive units fall back to 1, keeping the gap positive.
		this.gapUnit  = gapUnit <=0 ? this.gapUnit : gapUnit;
		
		this.gapMinutesBetweenBeginAndEnd = this.gapUnit * this.showType.toMin();
	
		// Must run after the fields above, since it reads initCalendar, hidePast and showType.
		init();
	}
	
	@AfterViews
	protected void updateContent() {
		// A non-null caption means the injected views are bound. The order matters: the end
		// adapter reads the start time that initStartHourMinAdapter stores in curTimeSpan.
		if(captionTextView != null) 
		{
			initDaysAdaper();
			initStartHourMinAdapter();
			initEndHourMinAdapter();
		}
	}
	
	private void initDaysAdaper() 
	{	
		mDayWheelAdapter = new DayArrayAdapter(this.context, this.initCalendar, this.showDaysCount, this.hasAnytimeHeader);
		
		weekDay.setViewAdapter(mDayWheelAdapter);
		// Selects the day at startOffset. With the any-date entry present, that day sits one index
		// later.
		weekDay.setCurrentItem(mDayWheelAdapter.getIndexByCalendar(Utils.cloneCalendarWithOffset(this.initCalendar, this.startOffset)));
		weekDay.addChangingListener(new OnWheelChangedListener() 
		{
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) 
			{
				onDateTimeChanged(WheelType.DATE, mDayWheelAdapter.getCalendarByIndex(newValue));
			}
		});
	}
	
	private void initStartHourMinAdapter()
	{	
		resetBeginWheelAdapter(Utils.cloneCalendarWithOffset(this.initCalendar, this.startOffset));
		// Seeds the selection with the first real start option, not the ALL_DAY entry at index 0.
		curTimeSpan.setStartCalendar(beginRange.getStartCalendar());
		
		timeStart.setCurrentItem(mStartHourWheelAdapter.getIndexByCalendar(this.beginRange.getStartCalendar()));
		timeStart.addChangingListener(new OnWheelChangedListener() 
		{
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) 
			{
				onDateTimeChanged(WheelType.START_TIME, mStartHourWheelAdapter.getCalendarByIndex(newValue));
			}
		});
	}
	
	private void initEndHourMinAdapter()
	{
		resetEndWheelAdapter(curTimeSpan.getStartCalendar());
		// The initial end is the earliest allowed end, i.e. the start plus the gap.
		curTimeSpan.setEndCalendar(endRange.getStartCalendar());
		
		timeEnd.setCurrentItem(mEndHourWheelAdapter.getIndexByCalendar(this.endRange.getStartCalendar()));
		timeEnd.addChangingListener(new OnWheelChangedListener()
		{
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				onDateTimeChanged(WheelType.END_TIME, mEndHourWheelAdapter.getCalendarByIndex(newValue));
			}
		});
	}
	
	private TimeSpan resetBeginWheelAdapter(Calendar cur)
	{
		TimeSpan begin = calculBeginSpan(cur);
		this.beginRange = begin;
		// A new adapter is built on every call, so references to the old one become stale; callers
		// must re-read mStartHourWheelAdapter.
		mStartHourWheelAdapter = new HourMinAdapter(context, begin.getStartCalendar(), begin.getEndCalendar(), showType, true);
		timeStart.setViewAdapter(mStartHourWheelAdapter);
		
		return begin;
	}
	
	private TimeSpan resetEndWheelAdapter(Calendar curStart)
	{
		TimeSpan end = calculEndSpan(curStart);
		this.endRange = end;
		// Start is the start time plus the gap and end is 21:00. If the gap pushes the start past
		// 21:00 the adapter has no items.
		mEndHourWheelAdapter = new HourMinAdapter(context, end.getStartCalendar(), end.getEndCalendar(), showType, false);
		timeEnd.setViewAdapter(mEndHourWheelAdapter);
		
		return end;
	}

	private void scollDay(Calendar target, boolean smooth)
	{
		int index = mDayWheelAdapter.getIndexByCalendar(target);		
		// A day not on the wheel falls back to the first entry, which is the any-date item when
		// present.
		if(index < 0)
			index = 0;
		
		weekDay.setCurrentItem(index, smooth);
	}
	
	private void scollBeginTime(Calendar target, boolean smooth) {
		int index = mStartHourWheelAdapter.getIndexByCalendar(target);
		// Index 0 of the start wheel is the ALL_DAY option, so an unmatched target selects "whole
		// day".
		if(index < 0)
			index = 0;
		
		timeStart.setCurrentItem(index, smooth);
	}
	
	private void scollEndTime(Calendar target, boolean smooth) {
		int index = mEndHourWheelAdapter.getIndexByCalendar(target);
		// Unmatched targets select the earliest end option.
		if(index < 0)
			index = 0;
		
		timeEnd.setCurrentItem(index, smooth);
	}
	
	/**
	 * Rounds a time up to the next option of showType. With HOUR, 14:20 gives 15:00, and the hour
	 * is capped at 20. With HOUR_MIN_15, 14:20 gives 14:30. HOUR_MIN_1 returns an unchanged clone.
	 */
	private Calendar getNextValidCalender(Calendar _base)
	{
		Calendar ret = (Calendar) _base.clone();
		if(showType == Type.HOUR)
		{
			int hour = ret.get(Calendar.HOUR_OF_DAY) + 1;
			if(hour > 20)
				hour = 20;
			ret = Utils.initCalendar(ret);
			ret.set(Calendar.HOUR_OF_DAY, hour);
		}
		else if(showType == Type.HOUR_MIN_15)
		{
			int hour = ret.get(Calendar.HOUR_OF_DAY);
			int min  = ret.get(Calendar.MINUTE);
			// Rounds minutes up to a multiple of 15, so 50 becomes 60. Because the minutes are
			// then added rather than set, 14:50 rolls over to 15:00.
			min = (min / 15 + (min%15 > 0? 1 : 0)) * 15;
			ret = Utils.initCalendar(ret);
			ret.set(Calendar.HOUR_OF_DAY, hour);
			ret.add(Calendar.MINUTE, min);
		}
		
		return ret;
	}
	
	/** earliest selectable start time based on now */
	private Calendar getBeginThresByNow()
	{
		Calendar ret = (Calendar) Calendar.getInstance(Locale.CHINA);
		return getNextValidCalender(ret);
	}
	
	private TimeSpan calculBeginSpan(Calendar _cur)
	{
		Calendar header = Utils.initCalendar(_cur);
		Calendar now = getBeginThresByNow();
		Calendar initStd = (Calendar) this.initCalendar.clone();
		
		// The earliest allowed start: the later of now and initCalendar when hidePast is set,
		// otherwise initCalendar.
		Calendar thres = this.hidePast?
				(initStd.before(now)? now : initStd) : initStd; 
		
		// Only the threshold's own day starts at the threshold. Other days start at
		// DEFAULT_MIN_HOUR, i.e. 10:00.
		if(Utils.isSameDay(thres, header))
			header = thres;
		else
		{
			header = Utils.initCalendar(header);
			header.set(Calendar.HOUR_OF_DAY, DEFAULT_MIN_HOUR);
		}
		
		Calendar tail = Utils.initCalendar(header);
		tail.set(Calendar.HOUR_OF_DAY, DEFAULT_MAX_HOUR);
		
		/** allow last gap */
		tail.add(Calendar.MINUTE, - gapMinutesBetweenBeginAndEnd);
		
		return new TimeSpan(header, tail);
	}
	
	private TimeSpan calculEndSpan(Calendar curStart)
	{
		Calendar header = Utils.cloneCalendarWithOffset(curStart, 
				Calendar.MINUTE, gapMinutesBetweenBeginAndEnd);
		
		Calendar tail = Utils.initCalendar(header);
		tail.set(Calendar.HOUR_OF_DAY, DEFAULT_MAX_HOUR);
		
		return new TimeSpan(header, tail);
	}
	
	/* called by onDateTimeChanged(); */
	private void updateCurTimeSpan()
	{
		Calendar daysCalendar = mDayWheelAdapter.getCalendarByIndex(weekDay.getCurrentItem());
		// The date comes from the day wheel and is written into both ends, so start and end always
		// share one day.
		curTimeSpan.getStartCalendar().set(Calendar.YEAR, daysCalendar.get(Calendar.YEAR));
		curTimeSpan.getStartCalendar().set(Calendar.DAY_OF_YEAR, daysCalendar.get(Calendar.DAY_OF_YEAR));
		curTimeSpan.getEndCalendar().set(Calendar.YEAR, daysCalendar.get(Calendar.YEAR));
		curTimeSpan.getEndCalendar().set(Calendar.DAY_OF_YEAR, daysCalendar.get(Calendar.DAY_OF_YEAR));
		
		Calendar beginCalendar = mStartHourWheelAdapter.getCalendarByIndex(timeStart.getCurrentItem());
		curTimeSpan.getStartCalendar().set(Calendar.HOUR_OF_DAY, beginCalendar.get(Calendar.HOUR_OF_DAY));
		curTimeSpan.getStartCalendar().set(Calendar.MINUTE, beginCalendar.get(Calendar.MINUTE));
		
		// The end adapter can be empty when the start plus the gap passes 21:00. In that case the
		// previous end hour and minute are kept.
		if(mEndHourWheelAdapter.getItemsCount() > 0)
		{
			Calendar endCalendar = mEndHourWheelAdapter.getCalendarByIndex(timeEnd.getCurrentItem());
			curTimeSpan.getEndCalendar().set(Calendar.HOUR_OF_DAY, endCalendar.get(Calendar.HOUR_OF_DAY));
			curTimeSpan.getEndCalendar().set(Calendar.MINUTE, endCalendar.get(Calendar.MINUTE));
		}
		
		// Any edit invalidates an earlier confirmation until submit is pressed again.
		this.outter = null;
	}
	
	private void onDateTimeChanged(WheelType type, Calendar newCalendar)
	{		
		switch(type)
		{
			case DATE: {
				TimeSpan span = resetBeginWheelAdapter(newCalendar);			
				Calendar newCurTimeStart = Utils.cloneCalendarWithOffset(curTimeSpan.getStartCalendar(), 0);
				Calendar newCurTimeEnd   = Utils.cloneCalendarWithOffset(curTimeSpan.getEndCalendar(), 0);
				
				// The year and day of year are copied; the time of day is kept.
				newCurTimeStart.set(Calendar.YEAR, newCalendar.get(Calendar.YEAR));
				newCurTimeEnd.set(Calendar.YEAR, newCalendar.get(Calendar.YEAR));
				newCurTimeStart.set(Calendar.DAY_OF_YEAR, newCalendar.get(Calendar.DAY_OF_YEAR));
				newCurTimeEnd.set(Calendar.DAY_OF_YEAR, newCalendar.get(Calendar.DAY_OF_YEAR));
				
				// Keeps the previous time of day if it is still valid on the new day, otherwise
				// falls back to that day's first start option.
				newCurTimeStart = span.isHit(newCurTimeStart)? newCurTimeStart : span.getStartCalendar();
				
				scollBeginTime(newCurTimeStart, false);
				
				// The end range must be rebuilt after the start is settled, since it derives from
				// the start time.
				TimeSpan endSpan = resetEndWheelAdapter(newCurTimeStart);
				// Passing the start time here never matches the end range, which begins a gap
				// later, so scollEndTime falls back to the earliest end.
				scollEndTime(endSpan.isHit(newCurTimeEnd)?newCurTimeEnd : newCurTimeStart, false);
			}break;
			
			case START_TIME: { 	
				// ALL_DAY is detected by identity with the adapter's shared instance.
				if(newCalendar != HourMinAdapter.ALL_DAY)
				{
					resetEndWheelAdapter(newCalendar);
					
					showEndWheel();
					scollEndTime(this.curTimeSpan.getEndCalendar(), false);
				}
				else
				{
					hideEndWheel();
					// With whole day chosen, the hidden end wheel is moved to the last end option,
					// 21:00.
					scollEndTime(this.endRange.getEndCalendar(), false);
				}
			}break;			
		}
		
		updateCurTimeSpan();
		Log.d("111", "" + curTimeSpan);
	}
	
	private void hideEndWheel()
	{
		this.seperator.setVisibility(View.INVISIBLE);
		this.timeEnd.setVisibility(View.INVISIBLE);
	}
	
	private void showEndWheel()
	{
		this.seperator.setVisibility(View.VISIBLE);
		this.timeEnd.setVisibility(View.VISIBLE);
	}
	
	@Click(R.id.submit)
	protected void onConfirmClicked()
	{
		// Exposes the live span object itself; getOutterTimeSpan returns this same instance.
		this.outter = this.curTimeSpan;
		endModal(Activity.RESULT_OK);
	}
	
	protected boolean hasAnytimeHeader() { return this.hasAnytimeHeader;}
	
	public void setSelectedStartTime(Calendar timeToStart)
	{
		if(timeToStart == null)
			return;
		
		// Requests are ignored when earlier than the rounded current time (with hidePast) or
		// earlier than initCalendar.
		Calendar now = getBeginThresByNow();
		
		/** skip past times when hidePast is set */
		if(this.hidePast && timeToStart.before(now))
			return;
		
		if(timeToStart.before(this.initCalendar))
			return;
		
		Calendar stc = getNextValidCalender(timeToStart);
		Calendar etc = Utils.cloneCalendarWithOffset(stc, 0);
		etc.add(Calendar.MINUTE, this.gapMinutesBetweenBeginAndEnd);
		// Keeps the span inside 21:00. With HOUR and a 60-minute gap, a 20:30 request rounds to
		// 20:00 with an end of 21:00. Any span ending at or after 21:00 is shifted so it ends
		// exactly at 21:00.
		if(etc.get(Calendar.HOUR_OF_DAY) >= 21)
		{
			etc = Utils.initCalendar(etc);
			etc.set(Calendar.HOUR_OF_DAY, 21);
			stc = Utils.cloneCalendarWithOffset(etc, Calendar.MINUTE, -this.gapMinutesBetweenBeginAndEnd);
		}
		
		// Stored before the DATE handling below, because that branch reads these times and tries
		// to keep them on the new day.
		curTimeSpan.setStartCalendar(stc);
		curTimeSpan.setEndCalendar(etc);
		
		scollDay(stc, false);
		// Replays the day-change path so the start and end wheels are rebuilt for stc's day and
		// scrolled to the stored times.
		onDateTimeChanged(WheelType.DATE, stc);
	}
	
	/**
	 * after the dialog submitted, get back the selected {@link TimeSpan};
	 * 
	 * @return null if no submitted dateTime
	 */
	public TimeSpan getOutterTimeSpan()	{ return this.outter; }
	
	public void setTitle(final int strResId)
	{ setTitle(ResUtils.getString(strResId)); }
	
	public void setTitle(final String title)
	{ 
		this.titleStr = title; 
		if(this.captionTextView != null)
			this.captionTextView.setText(title);
	}
	
	private void init()
	{		
		// Already rounded to a valid option via getNextValidCalender.
		Calendar now = getBeginThresByNow();
		/* round up to the next valid time option */
		this.initCalendar = getNextValidCalender(this.initCalendar);
		/* adjust init-min-threshold */
		if(this.hidePast && !this.initCalendar.after(now))
			this.initCalendar = now;
	}
	
	
	/**
	 * Day wheel items: the optional any-date entry at index 0, then dayCount consecutive days
	 * derived from start.
	 */
	class DayArrayAdapter extends AbstractWheelTextAdapter 
	{		
		private final List<Calendar> dayCalendars = new ArrayList<Calendar>();
		
		/**
		 * Constructor
		 */
		protected DayArrayAdapter(Context context, Calendar start, int dayCount, boolean hasAnyDateHeader) {
			super(context, R.layout.view_time_picker_week_day, NO_RESOURCE);
			setItemTextResource(R.id.time2_monthday);
			if(hasAnyDateHeader) dayCalendars.add(ANYTIME_CALENDAR);
			for(int i=0; i< dayCount; i++)
				dayCalendars.add(Utils.cloneCalendarWithOffset(start, i));
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			final TextView weekday  = (TextView) view.findViewById(R.id.time2_weekday);
			final TextView monthday = (TextView) view.findViewById(R.id.time2_monthday);
			
			Calendar newCalendar = getCalendarByIndex(index);
			// Labels: the any-date entry shows its string resource, the current day shows "Today",
			// and other days show the short weekday in the app locale plus "MM-dd".
			if(newCalendar == ANYTIME_CALENDAR) {
				weekday.setText("");
				monthday.setText(ANYTIME_HEADRE_STRING_RES_ID);
			}
			else if(Utils.isSameDay(newCalendar, Calendar.getInstance(Locale.CHINA))) {
				weekday.setText("");
				monthday.setText("Today");
			}
			else {
				SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("EEE", LocaleUtils.getLocale());
				final String formatString = simpleDateFormat1.format(newCalendar.getTime());
				weekday.setText(formatString);
				
				simpleDateFormat1 = new SimpleDateFormat("MM-dd", Locale.CHINA);
				final String formatString2 = simpleDateFormat1.format(newCalendar.getTime());
				monthday.setText(formatString2);
			}
			
			return view;
		}

		public Calendar getCalendarByIndex(int index) { return dayCalendars.get(index); }

		/**
		 * Returns the first entry on the same day as the target, or -1 if none matches.
		 */
		public int getIndexByCalendar(Calendar targetCalendar) {
			for(int i=0; i < dayCalendars.size() ; i++)
				if(Utils.isSameDay(dayCalendars.get(i), targetCalendar))
					return i;
			
			return -1;
		}
		
		@Override
		public int getItemsCount() { return dayCalendars.size(); }

		@Override
		protected CharSequence getItemText(int index) {
			// Empty because getItem writes both text views itself.
			return "";
		}
	}
	
	static class HourMinAdapter extends AbstractWheelTextAdapter
	{
		/**
		 * Shared "whole day" option that begins every start wheel. It is compared by identity, and
		 * its 10:00 time of day is what updateCurTimeSpan copies when it is selected.
		 */
		static Calendar ALL_DAY;
		static {
			ALL_DAY = Calendar.getInstance();
			Utils.initCalendar(ALL_DAY);
			ALL_DAY.set(1970, 3, 1, 10, 0, 0);
		}
		
		private Type showType;
		private final List<Calendar> hourMinCalendars = new ArrayList<Calendar>();
		
		protected HourMinAdapter(Context context, Calendar start, Calendar end, Type showType, boolean isStartHourAdapter) {
			super(context,  isStartHourAdapter ? 
					R.layout.view_time_picker_start_hour_min : R.layout.view_time_picker_end_hour_min, NO_RESOURCE);
			setItemTextResource(R.id.hourOrMin);
			
			this.showType = showType;
			if(isStartHourAdapter) hourMinCalendars.add(ALL_DAY);
			
			// Adds options from start to end inclusive, one showType step apart. With HOUR from
			// 10:00 to 20:00 that is 11 items, or 12 for a start wheel counting ALL_DAY. If end is
			// before start, no times are added.
			while(end.compareTo(start) >= 0) {
				hourMinCalendars.add(start);
				start = Utils.cloneCalendarWithOffset(start, Calendar.MINUTE, showType.toMin());
			}
		}
		
		@Override
		public int getItemsCount() { return hourMinCalendars.size(); }

		public Calendar getCalendarByIndex(int index) { return hourMinCalendars.get(index); }

		public int getIndexByCalendar(Calendar targetCalendar) {
			// Floors the target's minutes to the step and modifies the caller's calendar in place.
			// With HOUR_MIN_15, 14:37 becomes 14:30.
			if(showType == Type.HOUR) 
				targetCalendar.set(Calendar.MINUTE, 0);
			else if(showType == Type.HOUR_MIN_15)
			{
				int min = targetCalendar.get(Calendar.MINUTE);
				min = (min / 15) * 15;
				targetCalendar.set(Calendar.MINUTE, min);
			}
			
			// compareTo needs exact equality down to the millisecond, so the target's seconds and
			// milliseconds must also match an option.
			for(int i=0; i < hourMinCalendars.size() ; i++)
				if(hourMinCalendars.get(i).compareTo(targetCalendar) == 0)
					return i;
			
			return -1;
		}
		
		@Override
		protected CharSequence getItemText(int index) {
			Calendar current = getCalendarByIndex(index);
			
			return current == ALL_DAY? (LocaleUtils.isLocaleEnglish()? ALL_DAY_DISPLAY_STRING_EN : 
				ALL_DAY_DISPLAY_STRING) : 
				String.format(Locale.CHINA, HOUR_DISPLAY_FORMAT, current.get(Calendar.HOUR_OF_DAY), 
					current.get(Calendar.MINUTE));
		}
	}
}
