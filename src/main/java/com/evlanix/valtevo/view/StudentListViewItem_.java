/*
 * Subclass of StudentListViewItem that inflates view_student_note_list_item into itself on the
 * first onFinishInflate, binds lessonInfoView and then calls updateContent. The constructors
 * register the instance with a private notifier. The build methods construct and inflate in one
 * step, while a view inflated from XML relies on the framework to call onFinishInflate.
 */
package com.evlanix.valtevo.view;

import android.view.View;
import android.content.Context;
import android.util.AttributeSet;

import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StudentListViewItem_
    extends StudentListViewItem
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on first inflation so that a second onFinishInflate call does not add the layout's
     * children twice.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public StudentListViewItem_(Context context) {
        super(context);
        init_();
    }

    public StudentListViewItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public StudentListViewItem_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static StudentListViewItem build(Context context) {
        StudentListViewItem_ instance = new StudentListViewItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_student_note_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Swaps in this view's notifier only for the registration call, then puts back whichever
     * notifier was current before.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static StudentListViewItem build(Context context, AttributeSet attrs) {
        StudentListViewItem_ instance = new StudentListViewItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static StudentListViewItem build(Context context, AttributeSet attrs, int defStyle) {
        StudentListViewItem_ instance = new StudentListViewItem_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * lessonInfoView is assigned before updateContent runs; if the id is absent the field stays
     * null and updateContent skips its work.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        lessonInfoView = ((LessonInfoView) hasViews.internalFindViewById(R.id.lessonInfoView));
        updateContent();
    }

}
