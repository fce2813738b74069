/*
 * AndroidAnnotations subclass that supplies the view binding for ViewPagerWithIndicator. The
 * constructors register the instance with its own OnViewChangedNotifier. The first onFinishInflate
 * inflates the pager layout into the frame and triggers onViewChanged, which looks up the pager
 * and the indicator row and then installs the page listener through updateContent. The build
 * factories call onFinishInflate at once, so a view made in code is usable as soon as it is
 * returned.
 */
package com.evlanix.valtevo.view;

import android.view.View;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ViewPagerWithIndicator_ extends ViewPagerWithIndicator implements HasViews, OnViewChangedListener {

    /**
     * Keeps the layout from being inflated twice when both build and the framework call
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ViewPagerWithIndicator_(Context context) {
        super(context);
        init_();
    }

    public ViewPagerWithIndicator_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ViewPagerWithIndicator_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Until this has run, viewPager is null, and setAdapter and setCurrentItem do nothing.
     */
    public static ViewPagerWithIndicator build(Context context) {
        ViewPagerWithIndicator_ instance = new ViewPagerWithIndicator_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_pager_with_indicator, this);
            // Fires onViewChanged on this instance; its fields are only assigned at this point.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily makes this notifier the static current one so registration targets it, then
        // puts back the caller's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ViewPagerWithIndicator build(Context context, AttributeSet attrs) {
        ViewPagerWithIndicator_ instance = new ViewPagerWithIndicator_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ViewPagerWithIndicator build(Context context, AttributeSet attrs, int defStyle) {
        ViewPagerWithIndicator_ instance = new ViewPagerWithIndicator_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The unchecked cast trusts the caller's expected type; a mismatch surfaces as
        // ClassCastException at the assignment.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        indicatorLayout = (LinearLayout) hasViews.internalFindViewById(R.id.indicatorLayout);
        // Must be assigned before updateContent, which attaches the listener only when viewPager
        // is non-null.
        viewPager = (ViewPager) hasViews.internalFindViewById(R.id.viewPager);
        updateContent();
    }

}
