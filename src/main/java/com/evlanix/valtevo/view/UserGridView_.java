/*
 * Attaches the view_user_info_grid_view layout to a UserGridView. Each constructor registers the
 * instance with its own notifier. onFinishInflate, called by build or by the framework after XML
 * inflation, inflates the layout once and notifies; onViewChanged then binds listView and calls
 * updateAdapter. Code that creates it directly must make sure onFinishInflate runs, or listView
 * stays unset.
 */
package com.evlanix.valtevo.view;

import android.view.View;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserGridView_
        extends UserGridView
        implements HasViews, OnViewChangedListener
{

    /**
     * Keeps a second onFinishInflate call from inflating the layout into the group again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public UserGridView_(Context context) {
        super(context);
        init_();
    }

    public UserGridView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public UserGridView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Each build overload matches a constructor and then calls onFinishInflate, which this class's
     * constructors do not do.
     */
    public static UserGridView build(Context context) {
        UserGridView_ instance_ = new UserGridView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    public static UserGridView build(Context context, AttributeSet attrs) {
        UserGridView_ instance_ = new UserGridView_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

    public static UserGridView build(Context context, AttributeSet attrs, int defStyle) {
        UserGridView_ instance_ = new UserGridView_(context, attrs, defStyle);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_user_info_grid_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this notifier current so that the registration targets it, then restores the
        // previous one.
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
        listView = ((AbsListView) hasViews.internalFindViewById(R.id.listView));
        // updateAdapter runs only after listView has been assigned.
        updateAdapter();
    }

}
