/*
 * Subclass that wires the annotated fields of CommentViewItem. Each constructor runs init_, which
 * reads the anonymous name, the default remark and both text colours from resources before any
 * view exists. It also registers this instance with its own notifier. onFinishInflate inflates the
 * comment layout into this view once and fires that notifier, so onViewChanged binds the seven
 * child views and then calls updateContent. updateContent draws only if comment data was already
 * set. The build factories call onFinishInflate themselves for instances created in code.
 */
package com.evlanix.valtevo.view;

import android.view.View;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommentViewItem_ extends CommentViewItem implements HasViews, OnViewChangedListener {
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CommentViewItem_(Context context) {
        super(context);
        init_();
    }

    public CommentViewItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CommentViewItem_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static CommentViewItem build(Context context) {
        CommentViewItem_ instance = new CommentViewItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes repeat calls skip inflation and only reach the superclass.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_comment_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static notifier is swapped for this instance's own during registration and then
        // restored, so only this view's onFinishInflate triggers its onViewChanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getContext().getResources();
        anonymousString = resources_.getString(R.string.anonymous);
        defaultEmptyRemark = resources_.getString(R.string.no_comment_def_string);
        normalTextColor = resources_.getColor(R.color.text_color);
        emptyTextColor = resources_.getColor(R.color.text_hint_color);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CommentViewItem build(Context context, AttributeSet attrs) {
        CommentViewItem_ instance = new CommentViewItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CommentViewItem build(Context context, AttributeSet attrs, int defStyle) {
        CommentViewItem_ instance = new CommentViewItem_(context, attrs, defStyle);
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
        commentTeacherReply = ((TextView) hasViews.internalFindViewById(R.id.commentTeacherReply));
        commentFigure = ((FigureImageView) hasViews.internalFindViewById(R.id.commentFigure));
        commentMessage = ((TextView) hasViews.internalFindViewById(R.id.commentMessage));
        commentLessonTime = ((TextView) hasViews.internalFindViewById(R.id.commentLessonTime));
        commentName = ((TextView) hasViews.internalFindViewById(R.id.commentName));
        commentScore = ((TextView) hasViews.internalFindViewById(R.id.commentScore));
        // seperator is a plain View, so the generic return needs no cast.
        seperator = hasViews.internalFindViewById(R.id.seperator);
        // Runs after every lookup so the guard in updateContent sees the bound commentName.
        updateContent();
    }
}
