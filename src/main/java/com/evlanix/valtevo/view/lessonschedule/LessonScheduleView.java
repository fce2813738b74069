/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.evlanix.valtevo.view.lessonschedule;

public class LessonScheduleView {
}
