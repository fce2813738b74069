/*
 * Wires a TimeSpanSelectorDialogV2 to its layout. The constructor registers the instance as the
 * listener of its own notifier. onFinishInflate then inflates dialog_rest_time_selector once and
 * notifies, which runs onViewChanged. onViewChanged binds the wheel, separator and caption fields,
 * hooks the confirm button and calls updateContent. Callers should create it through build, since
 * this class's constructor does not inflate anything itself.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import antistatic.spinnerwheel.WheelVerticalView;

import com.evlanix.valtevo.R;

import java.util.Calendar;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TimeSpanSelectorDialogV2_
        extends TimeSpanSelectorDialogV2
        implements HasViews, OnViewChangedListener
{

    /**
     * Guards onFinishInflate, so the layout is inflated and the fields are bound only once even if
     * both build and the framework call it.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TimeSpanSelectorDialogV2_(Context context, Calendar initCalendar, int showDaysCount, int startOffset, boolean hasAnytimeHeader, Type showType, int gapUnit, String titleStr, boolean hidePast) {
        super(context, initCalendar, showDaysCount, startOffset, hasAnytimeHeader, showType, gapUnit, titleStr, hidePast);
        init_();
    }

    public static TimeSpanSelectorDialogV2 build(Context context, Calendar initCalendar, int showDaysCount, int startOffset, boolean hasAnytimeHeader, Type showType, int gapUnit, String titleStr, boolean hidePast) {
        TimeSpanSelectorDialogV2_ instance_ = new TimeSpanSelectorDialogV2_(context, initCalendar, showDaysCount, startOffset, hasAnytimeHeader, showType, gapUnit, titleStr, hidePast);
        // This call does the inflation and triggers onViewChanged. Without it, the view fields
        // stay null.
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.dialog_rest_time_selector, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's onFinishInflate runs on every call, after the fields have been bound.
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier current so that the static registration reaches it, then
        // restores the previous notifier so that other objects are not affected.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        timeEnd = ((WheelVerticalView) hasViews.internalFindViewById(R.id.timeEnd));
        weekDay = ((WheelVerticalView) hasViews.internalFindViewById(R.id.weekDay));
        seperator = hasViews.internalFindViewById(R.id.seperator);
        timeStart = ((WheelVerticalView) hasViews.internalFindViewById(R.id.timeStart));
        captionTextView = ((TextView) hasViews.internalFindViewById(R.id.captionTextView));
        {
            View view = hasViews.internalFindViewById(R.id.confirm);
            // The confirm view is optional in the layout. If it is absent, no click handler is
            // set.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onConfirmClicked();
                    }
                });
            }
        }
        // updateContent is called last, once every bound field has been assigned.
        updateContent();
    }

}
