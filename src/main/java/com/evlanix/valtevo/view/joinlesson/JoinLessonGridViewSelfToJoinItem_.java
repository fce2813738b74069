/*
 * A concrete self-to-join cell that inflates the shared pending-item layout, binds the title and
 * content views, and then applies the blue styling. Construction runs init_, which loads the
 * format string and both colors before inflation. onFinishInflate inflates once and fires the
 * notifier, and onViewChanged then assigns the views and calls updateContent. build wraps
 * construction and inflation, so views it returns are ready to use.
 */
package com.evlanix.valtevo.view.joinlesson;

import android.view.View;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class JoinLessonGridViewSelfToJoinItem_ extends JoinLessonGridViewSelfToJoinItem implements HasViews, OnViewChangedListener {

    /**
     * Once-only flag for inflation, needed because onFinishInflate can be reached both from build
     * and from the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public JoinLessonGridViewSelfToJoinItem_(Context context) {
        super(context);
        init_();
    }

    public JoinLessonGridViewSelfToJoinItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public JoinLessonGridViewSelfToJoinItem_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * A constructor alone leaves the cell empty and unstyled, so instances made in code should
     * come from build.
     */
    public static JoinLessonGridViewSelfToJoinItem build(Context context) {
        JoinLessonGridViewSelfToJoinItem_ instance = new JoinLessonGridViewSelfToJoinItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // A second call skips inflation and binding, so updateContent is not repeated.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_join_lesson_gridview_item_join_pending, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Loads the resources while this view's notifier is installed, then puts the outer notifier
     * back, so nested view construction is not disturbed.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getContext().getResources();
        joinInfoStringFormat = resources_.getString(R.string.join_lesson_gridview_item_to_join_content_format);
        blueColor = resources_.getColor(R.color.blue_color);
        textColor = resources_.getColor(R.color.text_color);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static JoinLessonGridViewSelfToJoinItem build(Context context, AttributeSet attrs) {
        JoinLessonGridViewSelfToJoinItem_ instance = new JoinLessonGridViewSelfToJoinItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static JoinLessonGridViewSelfToJoinItem build(Context context, AttributeSet attrs, int defStyle) {
        JoinLessonGridViewSelfToJoinItem_ instance = new JoinLessonGridViewSelfToJoinItem_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Backs the id lookups in onViewChanged, with an unchecked cast to the caller's type.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The title is bound before the content here, unlike the other cells; the order is
        // harmless because updateContent runs only after both are assigned.
        titleTextView = (TextView) hasViews.internalFindViewById(R.id.titleTextView);
        contentTextView = (TextView) hasViews.internalFindViewById(R.id.contentTextView);
        updateContent();
    }

}
