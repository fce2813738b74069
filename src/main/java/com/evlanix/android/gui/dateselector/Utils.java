/*
 * Static Calendar helpers for a date selector: copy a date shifted by an offset, cut it to
 * midnight, pick the earlier or later of two dates, and count whole days between them. Each helper
 * clones its input before changing it, so the caller's Calendar is never modified.
 * calculateDaySpan uses initCalendar so that the time of day never affects the count.
 */
package com.evlanix.android.gui.dateselector;

import java.util.Calendar;

public class Utils
{
	/**
	 * 86,400,000 ms, which fits in int arithmetic before widening to long.
	 */
	public static final long ONE_DAY = 1000 * 60 * 60 * 24;

	public static Calendar cloneCalendarWithOffset(Calendar startCal, int offSet)
	{
		// Add rolls over months and years, e.g. 31 Dec with offset 1 gives 1 Jan of the next year.
		return cloneCalendarWithOffset(startCal, Calendar.DAY_OF_YEAR, offSet);
	}

	/**
	 * 根据一个参考日期克隆出另一个日期对象
	 * 
	 * @param startCal
	 * @param field
	 * @param offSet
	 * @return
	 */
	public static Calendar cloneCalendarWithOffset(Calendar startCal, int field, int offSet)
	{
		Calendar retCal = null;
		if (startCal != null)
		{
			retCal = (Calendar) startCal.clone();
			retCal.add(field, offSet);
		}
		return retCal;
	}

	public static Calendar initCalendar(Calendar oldCal)
	{
		Calendar retCal = null;
		if (oldCal != null)
		{
			retCal = (Calendar) oldCal.clone();
			// Keeps the date and time zone but zeroes every time-of-day field.
			retCal.set(Calendar.MILLISECOND, 0);
			retCal.set(Calendar.SECOND, 0);
			retCal.set(Calendar.MINUTE, 0);
			retCal.set(Calendar.HOUR_OF_DAY, 0);
		}
		return retCal;
	}

	public static boolean isSameDay(Calendar start, Calendar end)
	{
		return (start.get(Calendar.DAY_OF_YEAR) == end.get(Calendar.DAY_OF_YEAR) && start.get(Calendar.YEAR) == end.get(Calendar.YEAR));
	}

	public static int calculateAbsDaySpan(Calendar start, Calendar end)
	{
		return Math.abs(calculateDaySpan(start, end));
	}

	public static int calculateDaySpan(Calendar start, Calendar end)
	{
		int retVal = 0;
		if (start != null && end != null)
		{
			Calendar _start = initCalendar(start);
			Calendar _end = initCalendar(end);
			// Rounding absorbs daylight-saving days: midnight to midnight across a change is 23 or
			// 25 hours, e.g. 25/24 = 1.04 rounds to 1. The result is negative when end is before
			// start, and 0 if either is null.
			retVal = (int) Math.round((double) (_end.getTimeInMillis() - _start.getTimeInMillis()) / ONE_DAY);
		}
		return retVal;
	}

	public static Calendar getEarlierDate(Calendar day1, Calendar day2)
	{
		Calendar ret = null;
		if (day1 != null && day2 != null)
		{
			ret = day1;
			// When both are equal, day2 is returned here and day1 by getLaterDate.
			if (day1.before(day2) == false)
			{
				ret = day2;
			}
		}
		return ret;
	}

	public static Calendar getLaterDate(Calendar day1, Calendar day2)
	{
		Calendar ret = null;
		if (day1 != null && day2 != null)
		{
			ret = day2;
			if (day1.before(day2) == false)
			{
				ret = day1;
			}
		}
		return ret;
	}
}
