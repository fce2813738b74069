/*
 * Holds the lesson, teacher and course JSON objects for one study-history entry, set through
 * setters, and derives display values from them. String getters return "" and id getters return -1
 * when their source object is null or the key is absent. The address is looked up through
 * SiteManager by the lesson's site id. The photo URL is built from the lesson's seller id, and
 * only when the teacher record has has_figure equal to 1.
 */
package com.evlanix.valtevo.model;

import com.evlanix.android.net.HttpClient;
import com.evlanix.valtevo.task.SiteManager;
import com.evlanix.net.JSONResultObject;

import java.util.Locale;

import org.json.JSONObject;

public class StudyHistoryInfo {
	/**
	 * Filled with Locale.US so the id stays in ASCII digits, e.g. seller 42 gives
	 * "/userinfo/get_figure?user_id=42" before createUrl prefixes it.
	 */
	public static final String USER_PHOTO_URL_FORMAT = "/userinfo/get_figure?user_id=%d";
	
	JSONObject lessonInfo;
	JSONObject teacherInfo;
	JSONObject courseInfo;
	
	public String getCourseName(){
		return getCourseInfo() == null ? "" : 
			JSONResultObject.getStringRecursive(courseInfo, "name", "");
	}
	
	public String getStartTimeString(){
		return getLessonInfo() == null ? "" :
			JSONResultObject.getStringRecursive(lessonInfo, "lesson_start_time", "");
	}
	
	public String getEndTimeString(){
		return getLessonInfo() == null ? "" :
			JSONResultObject.getStringRecursive(lessonInfo, "lesson_end_time", "");
	}
	
	public String getAddress(){
		// With no lesson info, -1 is what gets passed to SiteManager.
		return  SiteManager.sTheOne.getSiteAddressById(getLessonSiteId());
	}
	
	public String getTeacherName(){
		return getTeacherInfo() == null ? "" : 
			JSONResultObject.getStringRecursive(teacherInfo, "nickname", "");
	}
	
	public String getPhotoUrl(){
		return hasPhoto() ? 
			HttpClient.createUrl(String.format(Locale.US, USER_PHOTO_URL_FORMAT, getSellerId()))
			: "";
	}
	
	public boolean hasPhoto(){
		return getTeacherInfo() != null && 
				teacherInfo.optInt("has_figure", 0) == 1;
	}
	
	public int getLessonSiteId(){
		return getLessonInfo() != null ?
				JSONResultObject.getIntRecursive(lessonInfo, "site_id", -1) : -1;
	}
	
	public int getCourseId(){
		return getLessonInfo() != null ?
				JSONResultObject.getIntRecursive(lessonInfo, "course_id", -1) : -1;
	}
	
	public int getSellerId(){
		return getLessonInfo() != null ?
				JSONResultObject.getIntRecursive(lessonInfo, "seller_id", -1) : -1;
	}

	public JSONObject getLessonInfo() {
		return lessonInfo;
	}

	public void setLessonInfo(JSONObject lessonInfo) {
		this.lessonInfo = lessonInfo;
	}

	public JSONObject getTeacherInfo() {
		return teacherInfo;
	}

	public void setTeacherInfo(JSONObject teacherInfo) {
		this.teacherInfo = teacherInfo;
	}

	public JSONObject getCourseInfo() {
		return courseInfo;
	}

	public void setCourseInfo(JSONObject courseInfo) {
		this.courseInfo = courseInfo;
	}
}
