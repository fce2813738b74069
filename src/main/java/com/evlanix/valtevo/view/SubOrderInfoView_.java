/*
 * Subclass of SubOrderInfoView that loads the rmb string, inflates view_sub_order_item into itself
 * once, binds the price and time text views and then calls updateContent. The rmb string is read
 * in the constructor path, before any binding, so the first price shown already carries the
 * prefix. build constructs and inflates in one call, and SubOrdersListView uses it for each new
 * row.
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

public final class SubOrderInfoView_
    extends SubOrderInfoView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps onFinishInflate from inflating the layout a second time.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SubOrderInfoView_(Context context) {
        super(context);
        init_();
    }

    public SubOrderInfoView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SubOrderInfoView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Returns a fully bound view that is ready for setSubOrder.
     */
    public static SubOrderInfoView build(Context context) {
        SubOrderInfoView_ instance = new SubOrderInfoView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_sub_order_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Registers this view with its own notifier while that notifier is temporarily current, then
     * restores the previous one.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Loaded here, before inflation, so that updateContent can already use it when
        // onViewChanged calls it.
        rmb = getContext().getResources().getString(R.string.rmb);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static SubOrderInfoView build(Context context, AttributeSet attrs) {
        SubOrderInfoView_ instance = new SubOrderInfoView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SubOrderInfoView build(Context context, AttributeSet attrs, int defStyle) {
        SubOrderInfoView_ instance = new SubOrderInfoView_(context, attrs, defStyle);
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
        priceTextView = ((TextView) hasViews.internalFindViewById(R.id.price_text_view));
        lessonTimeView = ((TextView) hasViews.internalFindViewById(R.id.lesson_time_text_view));
        // Both text views are assigned before this call; updateContent checks only lessonTimeView.
        updateContent();
    }

}
