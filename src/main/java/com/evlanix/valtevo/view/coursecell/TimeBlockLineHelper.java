/*
 * Converts lesson blocks into TimeBlockLine spans for a single day, on a scale that starts at
 * 10:00 with one cell per hour. The two label arrays each hold eleven entries, one per cell, and
 * label alternate hours.
 */
package com.evlanix.valtevo.view.coursecell;

import com.evlanix.android.gui.dateselector.Utils;
import com.evlanix.valtevo.model.beans.LessonBlock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeBlockLineHelper {

	public static final String[] TIME_SCALE_1 = {
		"10:00",
		"",
		"12:00",
		"",
		"14:00",
		"",
		"16:00",
		"",
		"18:00",
		"",
		"20:00"
	};
	
	public static final String[] TIME_SCALE_2 = {
		"",
		"11:00",
		"",
		"13:00",
		"",
		"15:00",
		"",
		"17:00",
		"",
		"19:00",
		""
	};
	static final int START_HOUR_OF_DAY = 10; // 从10点开始
	static final int MIN_PER_HOUR = 60; // 每小时的分钟数

	public static List<TimeBlockLine.TimeBlockBean> lessonBlocksToTimeBlockBeen(List<LessonBlock> lesson_blocks, Calendar day) {

		List<TimeBlockLine.TimeBlockBean> ret = new ArrayList<TimeBlockLine.TimeBlockBean>();
		int start_min = 0;
		int duration_min = 0;
		// Minutes from midnight to the start of the scale: 600 for 10:00.
		int total_min = MIN_PER_HOUR * START_HOUR_OF_DAY;

		if (lesson_blocks == null)
			return ret;

		for (LessonBlock it : lesson_blocks) {

			// A lesson is kept only when its start time falls on the given day, and a null day
			// keeps none.
			if (day == null || Utils.isSameDay(day, it.getStartTime()) == false)
				continue;

			start_min = getTimeInMinutes(it.getStartTime());
			duration_min = getTimeInMinutes(it.getEndTime());
			// Example: a lesson from 13:30 to 15:00 gives a start of (810 - 600) / 60 = 3.5 cells
			// and a length of (900 - 810) / 60 = 1.5 cells.
			ret.add(new TimeBlockLine.TimeBlockBean((start_min - total_min) * 1.0f / MIN_PER_HOUR, (duration_min - start_min) * 1.0f / MIN_PER_HOUR));
		}

		return ret;
	}

	private static int getTimeInMinutes(Calendar calendar) {
		// Only the hour and minute are used, so the date part is ignored.
		return calendar.get(Calendar.HOUR_OF_DAY) * MIN_PER_HOUR + calendar.get(Calendar.MINUTE); 
	}
}
