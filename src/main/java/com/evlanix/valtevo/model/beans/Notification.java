/*
 * Carries one event notice: a title, an event type code, two integer values, and whether it came
 * from the web or from a push. jSonToNotifications builds one from a JSON payload. compareTo sorts
 * notices by ascending event type, and clone copies every field into a new instance.
 */
package com.evlanix.valtevo.model.beans;

import org.json.JSONObject;

public class Notification implements Comparable<Notification>,Cloneable
{
	
	public static enum EventFrom
	{
		WEB,PUSHED
	}
	
	private String mTitle;
	private int    mEventType;
	private int    mValue1;
	private int    mValue2;
	
	public static final int DEFAULT_NULL_VALUE = -1;
	
	public static final int T_BOOKING_ORDER               = 108;
	public static final int T_CHAT_REPLAY_MINUTES         = 124;
	public static final int T_LESSON_ARCHIVE_UPDATED      = 113;
	public static final int T_LESSON_CANCELED_BY_BUYER    = 110;//学生取消约课
	public static final int T_LESSON_CANCELED_BY_SELLER   = 104;
	public static final int T_LESSON_CONFIRMED            = 103;
	public static final int T_LESSON_REFUND_APPLY_BY_BUYER= 120;
	public static final int T_LESSON_REMARKED             = 107;
	public static final int T_LESSON_TO_CONFIRM           = 111;
	public static final int T_NEW_BOOKING                 = 109;
	public static final int T_NEW_MAIL                    = 99;
	public static final int T_ORDER_CREATED               = 112;
	public static final int T_ORDER_PAID                  = 101;
	public static final int T_ORDER_SOLD                  = 102;
	public static final int T_SERVICE_REPLAY              = 122;
	public static final int T_TEACHER_MANUAL_UPDATED      = 114;
	public static final int T_TEACHING_APPROVED           = 105;
	public static final int T_TEACHING_DENNIED            = 106;
	public static final int T_TWENTYMIN_ATTENDANCE_NOTIFY = 118;

	
	/**
	 * Notices built with the no-argument constructor count as web events unless setFrom is called.
	 */
	private EventFrom mFrom = EventFrom.WEB; //default
	
	private static final String EVENT_TYPE_KEY = "event_type";
	private static final String EVENT_VALUE1_KEY = "value1";
	private static final String EVENT_VALUE2_KEY = "value2";

	public Notification()
	{
		
	}
	
	public Notification(String title, int event_type, int value1, int value2, EventFrom from)
	{
		super();
		mTitle = title;
		mEventType = event_type;
		mValue1 = value1;
		mValue2 = value2;
		mFrom = from;
	}
	
	/**
	 * Missing keys read as 0 through optInt, not as DEFAULT_NULL_VALUE; the payload itself must
	 * not be null.
	 */
	public static Notification jSonToNotifications(String title, JSONObject jsonObject, EventFrom from) {
		Notification newNotification = new Notification();
		newNotification.setTitle(title);
		newNotification.setEventType(jsonObject.optInt(EVENT_TYPE_KEY));
		newNotification.setValue1( jsonObject.optInt(EVENT_VALUE1_KEY));
		newNotification.setValue2( jsonObject.optInt(EVENT_VALUE2_KEY));
		newNotification.setFrom(from);
		return newNotification;
	}
	
	public String getTitle()
	{
		return mTitle;
	}

	public void setTitle(String mTitle)
	{
		this.mTitle = mTitle;
	}
	
	public int getEventType()
	{
		return mEventType;
	}
	
	private void setEventType(int eventType)
	{
		mEventType = eventType;
	}

	public int getValue1()
	{
		return mValue1;
	}

	private void setValue1(int value1)
	{
		mValue1 = value1;
	}

	public int getValue2()
	{
		return mValue2;
	}

	private void setValue2(int value2)
	{
		mValue2 = value2;
	}

	public EventFrom getFrom() {
		return mFrom;
	}

	private void setFrom(EventFrom from) {
		this.mFrom = from;
	}


	@Override
	public int compareTo(Notification another)
	{
		// Subtraction gives ascending order by event type: 101 compared with 108 gives -7, so 101
		// sorts first.
		return getEventType() - another.getEventType();
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// A fresh instance is filled field by field instead of calling Object.clone, so
		// CloneNotSupportedException is never thrown here and the title String is shared.
		Notification notification = new Notification();
		notification.mTitle     = getTitle();
		notification.mEventType = getEventType();
		notification.mValue1    = getValue1();
		notification.mValue2    = getValue2();
		notification.mFrom      = getFrom();
		
		return notification;
	}
	
	
}
