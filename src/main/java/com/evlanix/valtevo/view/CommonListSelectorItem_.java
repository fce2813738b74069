/*
 * Subclass that wires the two view fields of CommonListSelectorItem. Its constructors register the
 * instance with its own notifier, and onFinishInflate inflates the row layout into this view once
 * and fires that notifier. onViewChanged then looks up the text view and the checkable image. The
 * build factories call onFinishInflate themselves, since views created in code do not get it from
 * a layout inflater.
 */
package com.evlanix.valtevo.view;

import android.view.View;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evlanix.android.gui.CheckableImageView;
import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommonListSelectorItem_ extends CommonListSelectorItem implements HasViews, OnViewChangedListener {
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CommonListSelectorItem_(Context context) {
        super(context);
        init_();
    }

    public CommonListSelectorItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CommonListSelectorItem_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static CommonListSelectorItem build(Context context) {
        CommonListSelectorItem_ instance = new CommonListSelectorItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag stops a repeated call from inflating the row a second time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_common_list_selector_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping in this instance's notifier around registration attaches the listener to it
        // alone, then puts back whatever notifier was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CommonListSelectorItem build(Context context, AttributeSet attrs) {
        CommonListSelectorItem_ instance = new CommonListSelectorItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CommonListSelectorItem build(Context context, AttributeSet attrs, int defStyle) {
        CommonListSelectorItem_ instance = new CommonListSelectorItem_(context, attrs, defStyle);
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
        checkableImageview = ((CheckableImageView) hasViews.internalFindViewById(R.id.checkableImageview));
        // No follow-up step runs here, so text or a checked state passed before binding is not
        // applied.
        textView = ((TextView) hasViews.internalFindViewById(R.id.textView));
    }
}
