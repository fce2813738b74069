/*
 * A concrete form of the sold-order container that inflates
 * view_history_joined_oder_info_container into itself, binds the price, container and lesson-name
 * views, and then calls updateContent. It injects no resources, so init_ only registers this view
 * with its own notifier. onFinishInflate inflates once and fires the notifier, which leads to
 * onViewChanged. A wrapper set before this point is drawn during binding, and one set afterwards
 * is drawn straight away by the setter.
 */
package com.evlanix.valtevo.view.joinlesson;

import android.view.View;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class JoinedHistorySoldOrderInfoContainerView_ extends JoinedHistorySoldOrderInfoContainerView implements HasViews, OnViewChangedListener {

    /**
     * Inflation happens once even if onFinishInflate is called from both build and the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public JoinedHistorySoldOrderInfoContainerView_(Context context) {
        super(context);
        init_();
    }

    public JoinedHistorySoldOrderInfoContainerView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public JoinedHistorySoldOrderInfoContainerView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Without build, or inflation from XML, the container stays null, and rows added by the parent
     * are silently dropped.
     */
    public static JoinedHistorySoldOrderInfoContainerView build(Context context) {
        JoinedHistorySoldOrderInfoContainerView_ instance = new JoinedHistorySoldOrderInfoContainerView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Binding only happens on the first pass, so updateContent runs from here at most once.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_history_joined_oder_info_container, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily makes this view's notifier current so the registration targets it, then
        // restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static JoinedHistorySoldOrderInfoContainerView build(Context context, AttributeSet attrs) {
        JoinedHistorySoldOrderInfoContainerView_ instance = new JoinedHistorySoldOrderInfoContainerView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static JoinedHistorySoldOrderInfoContainerView build(Context context, AttributeSet attrs, int defStyle) {
        JoinedHistorySoldOrderInfoContainerView_ instance = new JoinedHistorySoldOrderInfoContainerView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Used by onViewChanged to fetch each child by id, cast to its field type.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All three views are assigned before updateContent, which tests lessonNameTextView and
        // uses the other two.
        priceTextView = (TextView) hasViews.internalFindViewById(R.id.priceTextView);
        container = (LinearLayout) hasViews.internalFindViewById(R.id.container);
        lessonNameTextView = (TextView) hasViews.internalFindViewById(R.id.lessonNameTextView);
        updateContent();
    }

}
