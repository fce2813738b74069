/*
 * Concrete FilterOptionButton that inflates view_filter_option_button into itself and binds the
 * child views. Each constructor registers the instance with its own view-change notifier.
 * onFinishInflate inflates once and fires that notifier, which makes onViewChanged look up icon,
 * captionTextView and selectedText and then call updateContext. Views created in code should come
 * from a build method, which triggers the inflation that otherwise follows XML inflation.
 */
package com.evlanix.valtevo.view;

import android.view.View;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FilterOptionButton_
        extends FilterOptionButton
        implements OnViewChangedListener, HasViews
{

    /**
     * Makes repeated onFinishInflate calls inflate and bind only once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FilterOptionButton_(Context context) {
        super(context);
        init_();
    }

    public FilterOptionButton_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public FilterOptionButton_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static FilterOptionButton build(Context context) {
        FilterOptionButton_ instance = new FilterOptionButton_(context);
        // Calling onFinishInflate right away gives a code-built instance its children, since the
        // framework calls it only after inflating from XML.
        instance.onFinishInflate();
        return instance;
    }

    public static FilterOptionButton build(Context context, AttributeSet attrs) {
        FilterOptionButton_ instance = new FilterOptionButton_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static FilterOptionButton build(Context context, AttributeSet attrs, int defStyle) {
        FilterOptionButton_ instance = new FilterOptionButton_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_filter_option_button, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily makes this instance's notifier the current one so that
        // registerOnViewChangedListener attaches this view to it, then restores the previous
        // notifier so outer registrations are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Children missing from the layout come back null, and the parent's setters tolerate that.
        captionTextView = ((TextView) hasViews.internalFindViewById(R.id.captionTextView));
        icon = ((ImageView) hasViews.internalFindViewById(R.id.icon));
        selectedText = ((TextView) hasViews.internalFindViewById(R.id.selectedText));
        updateContext();
    }

}
