/*
 * Gives SelectMaxSellCountView its runtime wiring. The constructor loads personString, and
 * onFinishInflate inflates the wheel layout once and triggers onViewChanged. That method binds
 * wheelVerticalView and refreshes the adapter. Use the build methods when creating the view in
 * code so inflation still runs.
 */
package com.evlanix.valtevo.view.joinlesson;

import android.view.View;
import android.content.Context;
import android.util.AttributeSet;

import antistatic.spinnerwheel.WheelVerticalView;

import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectMaxSellCountView_ extends SelectMaxSellCountView
    implements HasViews, OnViewChangedListener
{

    /**
     * Prevents a second inflation when onFinishInflate is reached again after build or XML
     * inflation.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SelectMaxSellCountView_(Context context) {
        super(context);
        init_();
    }

    public SelectMaxSellCountView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SelectMaxSellCountView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static SelectMaxSellCountView build(Context context) {
        SelectMaxSellCountView_ instance = new SelectMaxSellCountView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_common_wheel_selector, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Loads personString before any item text is requested and registers for view binding under
     * this view's own notifier, restoring the prior notifier afterwards.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        personString = getContext().getResources().getString(R.string.person);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static SelectMaxSellCountView build(Context context, AttributeSet attrs) {
        SelectMaxSellCountView_ instance = new SelectMaxSellCountView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SelectMaxSellCountView build(Context context, AttributeSet attrs, int defStyle) {
        SelectMaxSellCountView_ instance = new SelectMaxSellCountView_(context, attrs, defStyle);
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
        // Until this runs wheelVerticalView is null, so setChoosedCount does nothing and
        // getChoosedCount returns 1; updateAdapter then fills the wheel using the current
        // maxCount.
        wheelVerticalView = ((WheelVerticalView) hasViews.internalFindViewById(R.id.wheelVerticalView));
        updateAdapter();
    }

}
