/*
 * Builds and handles invite links to a lesson that others can join. getShareUrl turns a course id
 * and a lesson id into a path with a query string. As a UriHandler, the class claims links on the
 * configured host under the same path, reads both ids back and opens the lesson page.
 */
package com.evlanix.valtevo.model.beans;

import android.net.Uri;

import com.evlanix.app.Application;
import com.evlanix.valtevo.task.LessonToJoinTask;
import com.evlanix.valtevo.uri.UriHandler;

import java.util.Locale;

public class InviteToJoinInfo implements UriHandler  {
	
	@Override
	public String getHandleAuthority() {
		return (String)Application.getApplication().getResource("com.evlanix.net.hostaddr");
	}

	@Override
	public String getHandlePathString() {
		return INVITE_TO_JOIN_BASE_URL;
	}

	@Override
	public void handleUri(Uri uri) {
		
		try
		{
			// A missing or non-numeric parameter throws here and is only logged; if lesson_id
			// fails, courseId has already been overwritten.
			courseId = Integer.parseInt(uri.getQueryParameter(PARAM_COUSE_ID_KEY));
			lessonId = Integer.parseInt(uri.getQueryParameter(PARAM_LESSON_ID_KEY));
			
			LessonToJoinTask.openLessonToJoinPage(getLessonId(),getCourseId());
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
	}

	public static final String INVITE_TO_JOIN_BASE_URL = "/mobile/promotion/share_lesson/lesson_info";
	private static final String INVITE_TO_JOIN_URL_FORMAT_STRING = INVITE_TO_JOIN_BASE_URL + "?course_id=%d&lesson_id=%d";
	private static final String PARAM_COUSE_ID_KEY = "course_id";
	private static final String PARAM_LESSON_ID_KEY = "lesson_id";
	
	int courseId = -1;
	int lessonId = -1;
	
	/**
	 * Set only by the four-argument constructor; otherwise they stay -1 and null.
	 */
	int sellerID = -1;
	String sellerName;
	
	public InviteToJoinInfo(int courseId, int lessonId) {
		this.courseId = courseId;
		this.lessonId = lessonId;
	}

	public InviteToJoinInfo(int courseId,int lessonId,int sellerID,String sellerName){
		this.courseId = courseId;
		this.lessonId = lessonId;
		this.sellerID = sellerID;
		this.sellerName = sellerName;
	}
	
	
	/**
	 * Gives the path without the host: course 12 and lesson 34 give the base path followed by
	 * ?course_id=12&lesson_id=34, with Locale.US keeping the digits plain ASCII.
	 */
	public String getShareUrl() throws IllegalArgumentException 
	{
		if(lessonId < 0 || courseId < 0)
			throw new IllegalArgumentException("wrong lessonId or courseId!");
		return String.format(Locale.US, INVITE_TO_JOIN_URL_FORMAT_STRING,courseId,lessonId);
	}
	
	public int getCourseId() {
		return courseId;
	}
	
	
	public int getLessonId()
	{
		return lessonId;
	}
	
	public int getSellerID() {
		return sellerID;
	}

	public String getSellerName() {
		return sellerName;
	}
}
