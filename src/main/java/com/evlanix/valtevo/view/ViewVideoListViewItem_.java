/*
 * Extends the video list item view so it inflates its own layout once, binds its child views and
 * fills them in. Each constructor runs init_, which registers this object with its own notifier
 * and loads the checked-item colour. onFinishInflate then inflates the layout and fires that
 * notifier, which calls onViewChanged to bind the views and refresh their content. The static
 * build methods construct and inflate in one step for views created in code.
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

public final class ViewVideoListViewItem_
    extends ViewVideoListViewItem
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes sure the layout is added only once, since build calls onFinishInflate directly and the
     * framework may call it again after inflating from XML.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ViewVideoListViewItem_(Context context) {
        super(context);
        init_();
    }

    public ViewVideoListViewItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ViewVideoListViewItem_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static ViewVideoListViewItem build(Context context) {
        ViewVideoListViewItem_ instance = (new ViewVideoListViewItem_(context));
        // Views created in code get no onFinishInflate call from the framework, so it is made here
        // to inflate and bind before the view is returned.
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_video_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent method runs on every call, even when inflation is skipped.
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to whichever notifier is current, so this instance's notifier is
        // swapped in first and the previous one is put back afterwards.
        OnViewChangedNotifier onViewChangedNotifierPrevious_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        checkedItemColor = getContext().getResources().getColor(R.color.light_blue_color);
        OnViewChangedNotifier.replaceNotifier(onViewChangedNotifierPrevious_);
    }

    public static ViewVideoListViewItem build(Context context, AttributeSet attrs) {
        ViewVideoListViewItem_ instance = (new ViewVideoListViewItem_(context, attrs));
        instance.onFinishInflate();
        return instance;
    }

    public static ViewVideoListViewItem build(Context context, AttributeSet attrs, int defStyle) {
        ViewVideoListViewItem_ instance = (new ViewVideoListViewItem_(context, attrs, defStyle));
        instance.onFinishInflate();
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public void onViewChanged(HasViews hasViews) {
        videoDesc = ((TextView) hasViews.internalFindViewById(R.id.videoDesc));
        videoIcon = ((ImageView) hasViews.internalFindViewById(R.id.videoIcon));
        videoTitle = ((TextView) hasViews.internalFindViewById(R.id.videoTitle));
        // Called only after all three fields are assigned, so updateContent can rely on them.
        updateContent();
    }
}
