/*
 * Models one event notice: an integer event type, two integer values whose meaning depends on the
 * type, and whether it came from the web or was pushed. Instances come from JSON, the constructors
 * or clone, and sort by event type.
 */
package com.evlanix.valtevo.model;

import org.json.JSONObject;

public class Notification implements Comparable<Notification>, Cloneable
{
    public final static int DEFAULT_NULL_VALUE = -1;
    private static final String EVENT_TYPE_KEY = "event_type";
    private static final String EVENT_VALUE1_KEY = "value1";
    private static final String EVENT_VALUE2_KEY = "value2";
    
    /**
     * Event type codes compared against mEventType; T_NEW_MAIL is 99 and the rest run from 101 to
     * 113.
     */
    public static final int T_NEW_MAIL = 99;
    public static final int T_ORDER_PAID = 101;
    public static final int T_ORDER_SOLD = 102;
    public static final int T_LESSON_CONFIRMED = 103;
    public static final int T_LESSON_CANCELED_BY_SELLER = 104;
    public static final int T_TEACHING_APPROVED = 105;
    public static final int T_TEACHING_DENNIED = 106;
    public static final int T_LESSON_REMARKED = 107;
    public static final int T_BOOKING_ORDER = 108;
    public static final int T_NEW_BOOKING = 109;
    public static final int T_LESSON_CANCELED_BY_BUYER = 110;
    public static final int T_LESSON_TO_CONFIRM = 111;
    public static final int T_ORDER_CREATED = 112;
    public static final int T_LESSON_ARCHIVE_UPDATED = 113;
    
    public enum EventFrom
    {
        WEB,
        PUSHED,
    }
    
    private int mEventType;
    private int mValue1;
    private int mValue2;
    /**
     * Stays WEB when built by the no-argument constructor.
     */
    private EventFrom mFrom = EventFrom.WEB;
    
    /**
     * Missing "event_type", "value1" or "value2" keys read as 0 through optInt; the source comes
     * from the caller, not the JSON.
     */
    public static Notification jSonToNotifications(final JSONObject jsonObject, final EventFrom from)
    {
        Notification newNotification = new Notification();
        newNotification.setEventType(jsonObject.optInt(EVENT_TYPE_KEY));
        newNotification.setValue1(jsonObject.optInt(EVENT_VALUE1_KEY));
        newNotification.setValue2(jsonObject.optInt(EVENT_VALUE2_KEY));
        newNotification.setFrom(from);
        return newNotification;
    }
    
    public Notification()
    {
        
    }
    
    public Notification(final int eventType, final int value1, final int value2, final EventFrom from)
    {
        this.mEventType = eventType; 
        this.mValue1 = value1; 
        this.mValue2 = value2; 
        this.mFrom = from;
    }

    public int getEventType()
    {
        return mEventType;
    }

    public void setEventType(int eventType)
    {
        this.mEventType = eventType;
    }
    
    public int getValue1()
    {
        return mValue1;

    }

    public void setValue1(int value1)
    {
        this.mValue1 = value1;

    }

    public int getValue2()
    {
        return mValue2;
    }

    public void setValue2(int value2)
    {
        this.mValue2 = value2;
    }

    public EventFrom getFrom()
    {
        return mFrom;
    }

    public void setFrom(EventFrom from)
    {
        this.mFrom = from;
    }

    /**
     * Orders by event type only, by subtraction: 101 against 103 gives -2, and two notices of the
     * same type compare as 0 whatever their values or source.
     */
    @Override
    public int compareTo(Notification another)
    {
        return getEventType() - another.getEventType();
    }
    
    
    /**
     * Builds a new instance and copies all four fields instead of calling super.clone, so the
     * declared CloneNotSupportedException is never thrown here.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        Notification notification = new Notification();
        notification.mEventType = getEventType();
        notification.mValue1 = getValue1();
        notification.mValue2 = getValue2();
        notification.mFrom = getFrom();
        return notification;
    }
}
