/*
 * Extends DiscountView by loading its caption, price format and red color from resources in every
 * constructor. It then inflates the row layout, binds both TextViews and refreshes the row.
 * Resources are read inside init_ before any inflation, so the updateContent call triggered by
 * binding already has the format and color. Inflation happens once, in onFinishInflate, whether it
 * is reached from XML inflation or from build.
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

public final class DiscountView_ extends DiscountView implements HasViews, OnViewChangedListener {

    /**
     * Keeps the layout from being inflated a second time when onFinishInflate is reached again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DiscountView_(Context context) {
        super(context);
        init_();
    }

    public DiscountView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public DiscountView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Calls onFinishInflate directly so a row created in code, such as from the list adapter, is
     * inflated and bound before it is returned.
     */
    public static DiscountView build(Context context) {
        DiscountView_ instance = new DiscountView_(context);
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

    private void init_() {
        // Registers this view on its own notifier and restores the previous notifier afterwards,
        // leaving other views untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getContext().getResources();
        // Filled here because the class reads these values in setupDiscountInfo and
        // setupDiscountPrice.
        discountInfoCaption = resources_.getString(R.string.discount_info_caption);
        discountPriceFormaString = resources_.getString(R.string.discount_price_format);
        redColor = resources_.getColor(R.color.red_color);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static DiscountView build(Context context, AttributeSet attrs) {
        DiscountView_ instance = new DiscountView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static DiscountView build(Context context, AttributeSet attrs, int defStyle) {
        DiscountView_ instance = new DiscountView_(context, attrs, defStyle);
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
        // Both views are bound before updateContent, which checks them for null.
        priceTextView = (TextView) hasViews.internalFindViewById(R.id.price_text_view);
        infoTextView = (TextView) hasViews.internalFindViewById(R.id.lesson_time_text_view);
        updateContent();
    }
}
