/*
 * A concrete form of JoinLessonGridView that inflates view_join_lesson_gridview into itself, binds
 * viewRoot and gridView, and then calls the parent's updateContent. It injects no resources, so
 * init_ only registers this view as the listener on its own notifier. onFinishInflate inflates
 * once and fires that notifier, which leads to onViewChanged. build creates and inflates in one
 * step.
 */
package com.evlanix.valtevo.view.joinlesson;

import android.view.View;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class JoinLessonGridView_ extends JoinLessonGridView implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so that a repeat call from the framework does not add a
     * second copy of the layout.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public JoinLessonGridView_(Context context) {
        super(context);
        init_();
    }

    public JoinLessonGridView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public JoinLessonGridView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Code that creates the view should use build, since the constructors alone never inflate or
     * bind the grid.
     */
    public static JoinLessonGridView build(Context context) {
        JoinLessonGridView_ instance = new JoinLessonGridView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_join_lesson_gridview, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to this view's own notifier, and the notifier that was active before
        // is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static JoinLessonGridView build(Context context, AttributeSet attrs) {
        JoinLessonGridView_ instance = new JoinLessonGridView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static JoinLessonGridView build(Context context, AttributeSet attrs, int defStyle) {
        JoinLessonGridView_ instance = new JoinLessonGridView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so the id given must refer to a view of the requested type.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both fields must be assigned before updateContent, which is called right after them.
        viewRoot = (FrameLayout) hasViews.internalFindViewById(R.id.viewRoot);
        gridView = (GridView) hasViews.internalFindViewById(R.id.gridView);
        updateContent();
    }

}
