/*
 * Subclass of HistoryAddressAutoCompleteItemView that inflates
 * R.layout.view_address_auto_complete_item into itself, binds poiAddress and poiName, and then
 * calls the inherited updateContent. That call reaches the overridden setupPoiAddress. Each
 * constructor registers the instance with its own OnViewChangedNotifier; onFinishInflate inflates
 * once and fires it, which leads to onViewChanged. The build methods call onFinishInflate
 * themselves, because views created in code miss that framework callback.
 */
package com.evlanix.valtevo.view.sites;

import android.view.View;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HistoryAddressAutoCompleteItemView_
    extends HistoryAddressAutoCompleteItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps repeated onFinishInflate calls from adding the layout twice.
     */
    private boolean alreadyInflated_ = false;

    /**
     * This instance's own notifier; init_ registers the view with it, and onFinishInflate fires
     * it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HistoryAddressAutoCompleteItemView_(Context context) {
        super(context);
        init_();
    }

    public HistoryAddressAutoCompleteItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public HistoryAddressAutoCompleteItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Returns the view inflated and bound, so setPoiInfo with an index can be called right away.
     */
    public static HistoryAddressAutoCompleteItemView build(Context context) {
        HistoryAddressAutoCompleteItemView_ instance = new HistoryAddressAutoCompleteItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_address_auto_complete_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's onFinishInflate runs on every call.
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this notifier current only for the registration, then restores the previous one so
        // other views' notifiers are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static HistoryAddressAutoCompleteItemView build(Context context, AttributeSet attrs) {
        HistoryAddressAutoCompleteItemView_ instance = new HistoryAddressAutoCompleteItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static HistoryAddressAutoCompleteItemView build(Context context, AttributeSet attrs, int defStyle) {
        HistoryAddressAutoCompleteItemView_ instance = new HistoryAddressAutoCompleteItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when the id is missing from the layout.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        poiAddress = ((TextView) hasViews.internalFindViewById(R.id.poiAddress));
        poiName = ((TextView) hasViews.internalFindViewById(R.id.poiName));
        // Shows a PoiInfo and index that were set before inflation; the address line uses the
        // numbered history format.
        updateContent();
    }

}
