/*
 * Derives course display values from JSON: a teacher level, a price text and a sold-out flag.
 */
package com.evlanix.valtevo.utils;

import android.content.Context;

import com.evlanix.valtevo.model.beans.LessonToJoinInfo;
import com.evlanix.valtevo.view.Utility;
import com.evlanix.net.JSONResultObject;

import java.util.Locale;

import org.json.JSONObject;

public class CourseUtils {
	
	/**
	 * Tiers are tested from 5 down and both bounds are strict. For example, rate 88 with duration
	 * 400 fails level 5 because 88 is not above 90, then passes level 4 because 88 > 85 and 400 >
	 * 360, so it returns 4. Values below the level 2 thresholds stay at 1.
	 */
	public static int calculateTeacherLevel(int teachingDuration, int teachingRate) {
		int teacherLevel = 1;
		if(teachingRate > 90.0f && teachingDuration > 60*12){
			teacherLevel = 5;
		} else if(teachingRate > 85.0f && teachingDuration > 60*6){
			teacherLevel = 4;
		} else if(teachingRate > 80.0f && teachingDuration > 60*3){
			teacherLevel = 3;
		} else if(teachingRate > 70.0f && teachingDuration > 60){
			teacherLevel = 2;
		}
		return teacherLevel;
	}
	
	public static CharSequence getCoursePriceString(Context context, JSONObject courseO, final int strJoinableClassPriceFormatResId){
		CharSequence priceString = "";
		// Any exception returns whatever priceString held at that point: empty, or the plain
		// price.
		try {
			priceString = Utility.getPriceSpannableString(JSONResultObject.getStringRecursive(courseO, "price"));
			// Only when max_sell_count exceeds 1 (fallback 1) is the text replaced by the format
			// with the threshold and the original price, each rounded.
			if(JSONResultObject.getIntRecursive(courseO, "max_sell_count", 1) > 1){
				final String strJoinableClassPriceFormat = context.getString(strJoinableClassPriceFormatResId);
				LessonToJoinInfo lessonToJoinInfo = new LessonToJoinInfo();
				lessonToJoinInfo.parseLessonPriceInfos(courseO);
				priceString = String.format(Locale.getDefault(), strJoinableClassPriceFormat, Math.round(lessonToJoinInfo.getThresholdValue()), Math.round(lessonToJoinInfo.getOriginalPrice()));
			}
		} catch (Exception e) {
		}
		return priceString;
	}
	
	public static boolean hasSoldOut(JSONObject courseInfoJson){
		return JSONResultObject.getIntRecursive(courseInfoJson, "time_order_level", 1) < 0;
	}
}
