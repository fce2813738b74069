/*
 * Concrete ToJoinLessonBlock that inflates view_lessonblock_to_join into itself, binds joinState
 * and title by id and then calls updateContent. Each constructor registers the instance on a
 * notifier of its own. Each build method calls onFinishInflate straight away, which inflates once
 * and fires that notifier, so the returned view is fully bound. Views created from XML take the
 * same path when the framework calls onFinishInflate.
 */
package com.evlanix.valtevo.view.lessonblocks;

import android.view.View;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ToJoinLessonBlock_
    extends ToJoinLessonBlock
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so that repeated calls do not inflate the layout a second
     * time.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ToJoinLessonBlock_(Context context) {
        super(context);
        init_();
    }

    public ToJoinLessonBlock_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ToJoinLessonBlock_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static ToJoinLessonBlock build(Context context) {
        ToJoinLessonBlock_ instance = new ToJoinLessonBlock_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_lessonblock_to_join, this);
            // Fires onViewChanged so the new children are looked up and assigned to the fields.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily makes this instance's notifier the current one so the listener registration
        // goes to it, then restores the previous notifier for other views.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ToJoinLessonBlock build(Context context, AttributeSet attrs) {
        ToJoinLessonBlock_ instance = new ToJoinLessonBlock_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ToJoinLessonBlock build(Context context, AttributeSet attrs, int defStyle) {
        ToJoinLessonBlock_ instance = new ToJoinLessonBlock_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Searches within this layout; the cast in onViewChanged decides the type, and a wrong
        // type fails there.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        joinState = ((TextView) hasViews.internalFindViewById(R.id.joinState));
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        // Called after both fields are assigned, so a block set earlier gets drawn now.
        updateContent();
    }

}
