/*
 * Formats a start and an end time from the server as one readable span, using
 * com.evlanix.net.Utility for parsing and for the date and hour-minute parts.
 */
package com.evlanix.android.utils;

import com.evlanix.net.Utility;

import java.util.Calendar;

public class TimeSpanUtil {
    /**
     * Formats two server-format times as a span with the year: "<date> <start>-<end>" on one day,
     * otherwise "<date> <start> - <date> <end>". Empty when either time cannot be parsed.
     */
    public static String parseFullTimeSpanString(String startTimeStr, String endTimeStr) {
        Calendar startTime = Utility.parseTimeFromServerFormat(startTimeStr);
        Calendar endTime = Utility.parseTimeFromServerFormat(endTimeStr);
        // Either time failing to parse gives an empty string, so callers can show it without a
        // null check.
        if (startTime == null || endTime == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(Utility.getYearMonthDateString(startTime)).append(" ")
                .append(Utility.getHourMinueString(startTime));
        // Same day means the same year and the same day of year, so 1 March in two different years
        // counts as two days. Times on one day give the date once with both times; times on
        // different days give both dates around " - ".
        if (startTime.get(Calendar.YEAR) == endTime.get(Calendar.YEAR)
                && startTime.get(Calendar.DAY_OF_YEAR) == endTime.get(Calendar.DAY_OF_YEAR)) {
            builder.append("-").append(Utility.getHourMinueString(endTime));
        } else {
            builder.append(" - ").append(Utility.getYearMonthDateString(endTime)).append(" ")
                    .append(Utility.getHourMinueString(endTime));
        }
        return builder.toString();
    }
}
