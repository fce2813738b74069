/*
 * List row that wraps a LessonInfoView from the view_student_note_list_item layout and forwards
 * lesson details to it. Every setter does nothing until the child is bound, so values passed
 * before inflation are dropped rather than stored for later.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evlanix.valtevo.R;

import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_student_note_list_item)
public class StudentListViewItem extends LinearLayout {
    public StudentListViewItem(Context context) {
        super(context);
    }

    public StudentListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StudentListViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @ViewById
    LessonInfoView lessonInfoView;

    /**
     * Runs after binding and hides the sex indicator on the inner view, so every row is shown
     * without it.
     */
    @AfterViews
    protected void updateContent() {
        if (lessonInfoView != null) {
            lessonInfoView.setShowSexIndicator(false);
        }
    }

    /**
     * Both calendars are forwarded unchanged; how the span is rendered is decided by
     * LessonInfoView.
     */
    public void setDateTimeSpan(Calendar startCalendar, Calendar endCalendar){
        if (lessonInfoView != null) {
            lessonInfoView.setDateTimeSpan(startCalendar, endCalendar);
        }
    }

    public void setName(String subject) {
        if (lessonInfoView != null) {
            lessonInfoView.setName(subject);
        }
    }

    /**
     * userId and rounded are passed straight through to the inner view.
     */
    public void setSmallUserName(int userId, boolean rounded) {
        if (lessonInfoView != null) {
            lessonInfoView.setSmallUserName(userId, rounded);
        }
    }

    public void setFigureId(int userId) {
        if (lessonInfoView != null) {
            lessonInfoView.setFigureId(userId);
        }
    }

    public void setAddress(String address) {
        if (lessonInfoView != null) {
            lessonInfoView.setAddress(address);
        }
    }
}
