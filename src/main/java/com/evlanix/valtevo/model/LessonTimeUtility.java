/*
 * Builds a one-line lesson time label of the form "<month-date> (<weekday>) <start
 * hour-minute>-<end hour-minute>", either from a JSON sub-order or from two Calendars. Only the
 * start's date and weekday appear, so an end time on another day shows only its hour and minute.
 */
package com.evlanix.valtevo.model;

import com.evlanix.android.locale.LocaleUtils;
import com.evlanix.net.Utility;

import java.util.Calendar;

import org.json.JSONObject;

public class LessonTimeUtility {

	public static String formatLessonRange(JSONObject subOrderInfo) {
		StringBuffer ret = new StringBuffer();
		String startTimeString = subOrderInfo.optString("lesson_start_time");
		// optString returns "" for a missing key, so an absent or empty lesson_start_time falls
		// back to start_time. The end time is handled the same way.
		if(startTimeString.length()<1)
			startTimeString = subOrderInfo.optString("start_time");
		String endTimeString = subOrderInfo.optString("lesson_end_time");
		if(endTimeString.length()<1)
		endTimeString = subOrderInfo.optString("end_time");
		Calendar startTime = Utility.parseTimeFromServerFormat(startTimeString);
		Calendar endTime = Utility.parseTimeFromServerFormat(endTimeString);
		// The weekday name comes from the locale in LocaleUtils.getLocale().
		ret.append(Utility.getMonthDateString(startTime)).append(" (")
				.append(Utility.getWeekDayString(startTime, LocaleUtils.getLocale(), false)).append(") ")
				.append(Utility.getHourMinueString(startTime)).append("-")
				.append(Utility.getHourMinueString(endTime));
		return ret.toString();
	}

	public static String formatLessonRange(Calendar startTime,Calendar endTime) {
		StringBuffer ret = new StringBuffer();
		ret.append(Utility.getMonthDateString(startTime)).append(" (")
				.append(Utility.getWeekDayString(startTime, LocaleUtils.getLocale(), false)).append(") ")
				.append(Utility.getHourMinueString(startTime)).append("-")
				.append(Utility.getHourMinueString(endTime));
		return ret.toString();
	}

}
