/*
 * Adds view binding to ViewVideoPlayerMenu. The first onFinishInflate inflates
 * R.layout.view_video_list into this view. The notifier then calls onViewChanged, which binds
 * videoListView and runs updateContent. The build factories call onFinishInflate themselves,
 * because views constructed in code do not get that call from layout inflation.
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

public final class ViewVideoPlayerMenu_ extends ViewVideoPlayerMenu implements HasViews, OnViewChangedListener {

    /**
     * Keeps the layout from being inflated a second time if onFinishInflate runs again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ViewVideoPlayerMenu_(Context context) {
        super(context);
        init_();
    }

    public ViewVideoPlayerMenu_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ViewVideoPlayerMenu_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static ViewVideoPlayerMenu build(Context context) {
        ViewVideoPlayerMenu_ instance = new ViewVideoPlayerMenu_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_video_list, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's notifier the static current one just long enough to register this view
        // as its listener. The previous notifier is then restored, so any enclosing view being
        // built keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ViewVideoPlayerMenu build(Context context, AttributeSet attrs) {
        ViewVideoPlayerMenu_ instance = new ViewVideoPlayerMenu_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ViewVideoPlayerMenu build(Context context, AttributeSet attrs, int defStyle) {
        ViewVideoPlayerMenu_ instance = new ViewVideoPlayerMenu_(context, attrs, defStyle);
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
        // This runs after inflation, so the list view exists. updateContent still waits for
        // setVideoInfoList if no list has been given yet.
        videoListView = ((ListView) hasViews.internalFindViewById(R.id.videoListView));
        updateContent();
    }
}
