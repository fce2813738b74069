/*
 * Stateless static helpers: dip to pixel conversion, truncating a calendar to its day, and
 * reflective lookup of a class's own fields and methods.
 */
package com.evlanix.android.gui;

import android.content.Context;
import android.util.TypedValue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;

/**
 * Small view and time helpers.
 */
public class Utility {

    /**
     * The pixel count is truncated, e.g. 10 dip at density 1.5 gives 15 px.
     */
    public static int dip2Px(int dip, Context context) {
        // applyDimension multiplies by the display density, and the cast drops the fraction; e.g.
        // 3 dip at 1.5 gives 4.5 and then 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    /**
     * A copy of the calendar set to 00:00:00.000 of its day; the argument is left unchanged.
     */
    public static Calendar convert2DayCalendar(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        // HOUR_OF_DAY rather than HOUR, so afternoon times also go to midnight; the clone keeps
        // the calendar's time zone.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /**
     * The declared field of that class made accessible, or null when it has none of that name.
     */
    public static Field getAccessibleFieldByName(Class<?> cls, String name) {
        try {
            // getDeclaredField sees any visibility but only fields declared on cls itself, so an
            // inherited field gives null.
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    /**
     * The declared method of that class with no parameters made accessible, or null.
     */
    public static Method getAccessibleMethodByName(Class<?> cls, String name) {
        try {
            // Only a method declared on cls itself and taking no parameters matches; inherited
            // methods and overloads with parameters are not found.
            Method method = cls.getDeclaredMethod(name);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
