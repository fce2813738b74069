/*
 * Pairs a search keyword with one course and one teacher JSON object and records, as bit flags,
 * which of the two names contains the keyword, ignoring case. parse is the only way to build one
 * and rejects incomplete input.
 */
package com.evlanix.valtevo.model.beans;

import android.text.TextUtils;

import com.evlanix.net.JSONResultObject;

import org.json.JSONObject;

public class SearchResultInfo {
	String keyword="";
	int matchType=0;
    JSONObject courseInfo;
    JSONObject teacherInfo;
    
    private SearchResultInfo(String keyword,JSONObject courseinfo,JSONObject teacherinfo)
    {
    	this.keyword=keyword;
        this.courseInfo=courseinfo;
        this.teacherInfo=teacherinfo;
        this.setupMatchType();
    }
    /**
     * Both checks can pass and give 3, e.g. keyword "art" against teacher "Arthur" and course "Art
     * History" sets bits 2 and 1.
     */
    private void setupMatchType()
    {
    	if(this.getTeacherName().toUpperCase().contains(this.getKeyword().toUpperCase()))
    	{
    		this.matchType|= RESULT_MATCHTYPE_TEACHER_NAME;
    	}
    	if(this.getCourseName().toUpperCase().contains(this.getKeyword().toUpperCase()))
    	{
    		this.matchType|= RESULT_MATCHTYPE_COURSE_NAME;
    	}
    }
    
    public static SearchResultInfo parse(String keyword,JSONObject courseinfo,JSONObject teacherinfo)
    {
    	// An empty or null keyword, or either object being null, returns null instead of an
    	// instance.
    	return TextUtils.isEmpty(keyword)||courseinfo==null || teacherinfo==null?null:new SearchResultInfo(keyword,courseinfo,teacherinfo);
    }
    
    public int getMatchType() {
		return matchType;
	}
	public boolean isTeacherNameMatched()
	{
		// True whenever bit 2 is set, whether or not bit 1 is also set.
		return (this.matchType&RESULT_MATCHTYPE_TEACHER_NAME)==RESULT_MATCHTYPE_TEACHER_NAME;
	}
	public boolean isCourseNameMatched()
	{
		return (this.matchType&RESULT_MATCHTYPE_COURSE_NAME)==RESULT_MATCHTYPE_COURSE_NAME;
	}
    
    /**
     * Single-bit values, so they combine with OR in matchType and are tested with AND.
     */
    public static final int RESULT_MATCHTYPE_COURSE_NAME=1;
    public static final int RESULT_MATCHTYPE_TEACHER_NAME=2;



	public int getCourseTemplateId()
    {
    	return JSONResultObject.getIntRecursive(this.getCourseInfo(), "course_template_id");
    }
    
	/*
	 * @return the keyword
	 */
	public String getKeyword() {
		return keyword;
	}

	/*
	 * @return the courseInfo
	 */
	public JSONObject getCourseInfo() {
		return courseInfo;
	}

	/*
	 * @return the teacherInfo
	 */
	public JSONObject getTeacherInfo() {
		return teacherInfo;
	}
	
	
	public String getTeacherName()
	{
		return JSONResultObject.getStringRecursive(teacherInfo, "nickname");
	}
	
	public String getCourseName()
	{
		return JSONResultObject.getStringRecursive(courseInfo, "name");
	}
}
