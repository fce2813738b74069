/*
 * Pairs a course category with a list of course-template JSON objects.
 */
package com.evlanix.valtevo.model.beans;

import com.evlanix.valtevo.adapter.CourseCategoryItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CourseCategoryDetailsItem {
	CourseCategoryItem courseCategoryItem;
	/**
	 * The list reference never changes; callers fill or clear it through getCourseTemplateList.
	 */
	final List<JSONObject> courseTemplateList = new ArrayList<JSONObject>();
	public CourseCategoryItem getCourseCategoryItem() {
		return courseCategoryItem;
	}
	public List<JSONObject> getCourseTemplateList() {
		return courseTemplateList;
	}
	public void setCourseCategoryItem(CourseCategoryItem courseCategoryItem) {
		this.courseCategoryItem = courseCategoryItem;
	}
	
}
