/*
 * CommonRectBarView subclass that inflates R.layout.view_common_rect_bar into itself, binds
 * titleTextView, rightArrowImageView and descTextView, and then calls updateContent. Each
 * constructor registers the view with its own OnViewChangedNotifier. onFinishInflate inflates once
 * and fires that notifier, which calls onViewChanged to assign the fields. The static build
 * methods construct the view and call onFinishInflate at once, for code that creates it without a
 * layout inflater.
 */
package com.evlanix.valtevo.view;

import android.view.View;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommonRectBarView_
    extends CommonRectBarView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards onFinishInflate so the layout is inflated and the fields bound only once, even when
     * build has already called it and the framework calls it again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CommonRectBarView_(Context context) {
        super(context);
        init_();
    }

    public CommonRectBarView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CommonRectBarView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static CommonRectBarView build(Context context) {
        CommonRectBarView_ instance = new CommonRectBarView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflation has to come before the notify call, because onViewChanged looks the child
            // views up by id inside this view.
            inflate(getContext(), R.layout.view_common_rect_bar, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this instance's notifier only for the static register call, so the registration
        // lands on it, then restores the previous notifier so other views keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CommonRectBarView build(Context context, AttributeSet attrs) {
        CommonRectBarView_ instance = new CommonRectBarView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CommonRectBarView build(Context context, AttributeSet attrs, int defStyle) {
        CommonRectBarView_ instance = new CommonRectBarView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: if the caller asks for the wrong T, the ClassCastException surfaces at
        // the caller's assignment.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Reached once per instance from onFinishInflate; updateContent runs only after all three
        // fields are assigned, so it sees the inflated views.
        titleTextView = ((TextView) hasViews.internalFindViewById(R.id.titleTextView));
        rightArrowImageView = ((ImageView) hasViews.internalFindViewById(R.id.rightArrowImageView));
        descTextView = ((TextView) hasViews.internalFindViewById(R.id.descTextView));
        updateContent();
    }

}
