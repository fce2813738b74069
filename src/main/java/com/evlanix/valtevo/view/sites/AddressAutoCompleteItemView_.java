/*
 * Subclass of AddressAutoCompleteItemView that inflates R.layout.view_address_auto_complete_item
 * into itself, binds poiAddress and poiName, and then calls updateContent. Each constructor
 * registers the instance with its own OnViewChangedNotifier; onFinishInflate inflates once and
 * fires it, which leads to onViewChanged. The build methods call onFinishInflate directly, because
 * views created in code do not receive it from the framework.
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

public final class AddressAutoCompleteItemView_
    extends AddressAutoCompleteItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Ensures that repeated onFinishInflate calls add the layout only once.
     */
    private boolean alreadyInflated_ = false;

    /**
     * This instance's own notifier; init_ registers the view with it, and onFinishInflate fires
     * it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AddressAutoCompleteItemView_(Context context) {
        super(context);
        init_();
    }

    public AddressAutoCompleteItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public AddressAutoCompleteItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Returns a view that is already inflated and bound, so a caller can call setPoiInfo right
     * away.
     */
    public static AddressAutoCompleteItemView build(Context context) {
        AddressAutoCompleteItemView_ instance = new AddressAutoCompleteItemView_(context);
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
        // The parent's onFinishInflate runs on every call, including calls after the first.
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier current just long enough to register the listener, then
        // restores the previous notifier so other views' registrations are not disturbed.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static AddressAutoCompleteItemView build(Context context, AttributeSet attrs) {
        AddressAutoCompleteItemView_ instance = new AddressAutoCompleteItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static AddressAutoCompleteItemView build(Context context, AttributeSet attrs, int defStyle) {
        AddressAutoCompleteItemView_ instance = new AddressAutoCompleteItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // findViewById gives null for an id the layout does not contain.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        poiAddress = ((TextView) hasViews.internalFindViewById(R.id.poiAddress));
        poiName = ((TextView) hasViews.internalFindViewById(R.id.poiName));
        // Fills the text views with any PoiInfo that was set before inflation.
        updateContent();
    }

}
