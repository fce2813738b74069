/*
 * Subclass of CourseCategoryVoteChildView that inflates view_course_category_vote_child_view and
 * fills the inherited caption and progress bar fields. During construction init_ registers the
 * view with its own change notifier. onFinishInflate inflates the layout once and fires that
 * notifier, which calls onViewChanged to bind both children and run updateContent. The build
 * factories call onFinishInflate themselves, so views made in code are wired the same way as ones
 * inflated from XML.
 */
package com.evlanix.valtevo.view;

import android.view.View;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CourseCategoryVoteChildView_
    extends CourseCategoryVoteChildView
    implements HasViews, OnViewChangedListener
{

    /**
     * Lets onFinishInflate inflate and bind only on its first call.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CourseCategoryVoteChildView_(Context context) {
        super(context);
        init_();
    }

    public CourseCategoryVoteChildView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CourseCategoryVoteChildView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Use build rather than the bare constructor when creating in code, since the constructor
     * alone leaves both child fields null.
     */
    public static CourseCategoryVoteChildView build(Context context) {
        CourseCategoryVoteChildView_ instance = new CourseCategoryVoteChildView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_course_category_vote_child_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The current notifier is swapped for this instance's own one while registering, then
        // restored, so this view is registered on its own notifier only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CourseCategoryVoteChildView build(Context context, AttributeSet attrs) {
        CourseCategoryVoteChildView_ instance = new CourseCategoryVoteChildView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CourseCategoryVoteChildView build(Context context, AttributeSet attrs, int defStyle) {
        CourseCategoryVoteChildView_ instance = new CourseCategoryVoteChildView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public void onViewChanged(HasViews hasViews) {
        courseCategoryVoteItemCaption = ((TextView) hasViews.internalFindViewById(R.id.courseCategoryVoteItemCaption));
        courseCategoryVoteItemCircleProgressBar = ((VoteCircleProgressBar) hasViews.internalFindViewById(R.id.courseCategoryVoteItemCircleProgressBar));
        // Runs after both fields are bound; an item passed to setCategoryItem before binding was
        // skipped by the refresh and is drawn now.
        updateContent();
    }

}
