/*
 * Extends DiscountItemsListView by inflating the layout into itself, binding listView and then
 * calling updateContent so the adapter gets attached. Each constructor registers the instance with
 * its own notifier. Inflation happens in onFinishInflate, which runs both during XML inflation and
 * from build, and a flag keeps it to a single run. The build factories are for code that creates
 * the view without XML.
 */
package com.evlanix.valtevo.view;

import android.view.View;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DiscountItemsListView_ extends DiscountItemsListView implements HasViews, OnViewChangedListener {

    /**
     * Guards the layout against being inflated twice when onFinishInflate is reached more than
     * once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DiscountItemsListView_(Context context) {
        super(context);
        init_();
    }

    public DiscountItemsListView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public DiscountItemsListView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Calls onFinishInflate itself, since no XML inflater will do it for a view created in code.
     */
    public static DiscountItemsListView build(Context context) {
        DiscountItemsListView_ instance = new DiscountItemsListView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_discount_items_list_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier so the registration attaches this listener to it, then
        // restores the previous notifier so other views are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static DiscountItemsListView build(Context context, AttributeSet attrs) {
        DiscountItemsListView_ instance = new DiscountItemsListView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static DiscountItemsListView build(Context context, AttributeSet attrs, int defStyle) {
        DiscountItemsListView_ instance = new DiscountItemsListView_(context, attrs, defStyle);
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
        // Binds listView first, because updateContent skips adapter creation while it is null.
        listView = ((ListView) hasViews.internalFindViewById(R.id.listView));
        updateContent();
    }
}
