/*
 * Subclass that wires the annotated fields of CollapsibleContainer. Each constructor runs init_,
 * which loads the margin dimension and the inflater and registers this instance with its own
 * notifier. onFinishInflate then inflates the header layout into this view once and fires that
 * notifier. onViewChanged then looks up the separator, container and checkbox, routes checkbox
 * clicks to toggleOpenClose, and finally calls setUp. The build factories call onFinishInflate
 * themselves because instances created in code never get it from a layout inflater.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CollapsibleContainer_ extends CollapsibleContainer implements HasViews, OnViewChangedListener {
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CollapsibleContainer_(Context context) {
        super(context);
        init_();
    }

    public CollapsibleContainer_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CollapsibleContainer_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static CollapsibleContainer build(Context context) {
        CollapsibleContainer_ instance = new CollapsibleContainer_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps a second call from inflating the header again; only the superclass call
        // repeats.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_collapsible_container_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The current static notifier is swapped for this instance's own while registering, then
        // restored. This way the listener lands on this view, and any notifier in use by an
        // enclosing construction is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getContext().getResources();
        defaultMarggin = resources_.getDimensionPixelSize(R.dimen.default_margin);
        mLayoutInflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CollapsibleContainer build(Context context, AttributeSet attrs) {
        CollapsibleContainer_ instance = new CollapsibleContainer_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CollapsibleContainer build(Context context, AttributeSet attrs, int defStyle) {
        CollapsibleContainer_ instance = new CollapsibleContainer_(context, attrs, defStyle);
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
        seperator = ((LinearLayout) hasViews.internalFindViewById(R.id.seperator));
        mContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.container));
        headerCheckBox = ((CheckBox) hasViews.internalFindViewById(R.id.headerCheckBox));
        if (headerCheckBox != null) {
            headerCheckBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleOpenClose();
                }

            });
        }
        // setUp runs last so the header background goes onto the checkbox just looked up.
        setUp();
    }
}
