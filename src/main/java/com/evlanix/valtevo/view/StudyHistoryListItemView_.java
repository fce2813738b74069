/*
 * Subclass of StudyHistoryListItemView that inflates view_study_history_list_item into itself,
 * binds its six child views and then calls updateContent. Construction registers the instance with
 * its own notifier. onFinishInflate inflates once and fires that notifier, which calls
 * onViewChanged. Because the build methods run construction and inflation together, a caller can
 * set the history info right after build and have it drawn.
 */
package com.evlanix.valtevo.view;

import android.view.View;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evlanix.android.gui.FitSizeImageView;
import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StudyHistoryListItemView_
    extends StudyHistoryListItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Prevents the layout from being inflated again when onFinishInflate is reached more than
     * once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public StudyHistoryListItemView_(Context context) {
        super(context);
        init_();
    }

    public StudyHistoryListItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public StudyHistoryListItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Calls onFinishInflate itself, because a view created in code is never finished by a layout
     * inflater.
     */
    public static StudyHistoryListItemView build(Context context) {
        StudyHistoryListItemView_ instance = new StudyHistoryListItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_study_history_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Registration has to happen during construction, before onFinishInflate fires the notifier;
     * otherwise onViewChanged would never run.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static StudyHistoryListItemView build(Context context, AttributeSet attrs) {
        StudyHistoryListItemView_ instance = new StudyHistoryListItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static StudyHistoryListItemView build(Context context, AttributeSet attrs, int defStyle) {
        StudyHistoryListItemView_ instance = new StudyHistoryListItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // figure is bound first. updateContent uses it as its ready check, so a layout without
        // figure_image_view would never show any content.
        figure = ((FitSizeImageView) hasViews.internalFindViewById(R.id.figure_image_view));
        courseName = ((TextView) hasViews.internalFindViewById(R.id.course_name_text_view));
        addressTextView = ((TextView) hasViews.internalFindViewById(R.id.site_text_view));
        teacherName = ((TextView) hasViews.internalFindViewById(R.id.teacher_name_text_view));
        notAddedMark = ((TextView) hasViews.internalFindViewById(R.id.notAddedMark));
        timeTextView = ((TextView) hasViews.internalFindViewById(R.id.time_text_view));
        // If the info was set before inflation, this call draws it now.
        updateContent();
    }

}
