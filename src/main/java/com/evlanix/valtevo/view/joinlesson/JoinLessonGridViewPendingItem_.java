/*
 * A concrete form of the pending grid cell that inflates its layout into itself, binds
 * titleTextView and contentTextView, and loads the content format string. Each constructor runs
 * init_, which registers this view on its own notifier and reads the string resource. Then build,
 * or the framework for XML use, calls onFinishInflate, which inflates the layout once and fires
 * the notifier so that onViewChanged looks up the child views. The parent's setters only take
 * effect after that sequence.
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

public final class JoinLessonGridViewPendingItem_ extends JoinLessonGridViewPendingItem implements HasViews, OnViewChangedListener {

    /**
     * Guards against a second inflation, since build calls onFinishInflate itself and the
     * framework may call it again when the view comes from XML.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public JoinLessonGridViewPendingItem_(Context context) {
        super(context);
        init_();
    }

    public JoinLessonGridViewPendingItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public JoinLessonGridViewPendingItem_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Create the view in code through build rather than a constructor, because only
     * onFinishInflate inflates the children; after a bare constructor both text views stay null.
     */
    public static JoinLessonGridViewPendingItem build(Context context) {
        JoinLessonGridViewPendingItem_ instance = new JoinLessonGridViewPendingItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The first call inflates and binds, and later calls only pass through to the superclass.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_join_lesson_gridview_item_join_pending, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier so the registration below lands on it, then restores
        // whatever notifier was active before, so a view being built around this one keeps its
        // own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getContext().getResources();
        joinInfoStringFormat = resources_.getString(R.string.join_lesson_gridview_item_to_join_content_format);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static JoinLessonGridViewPendingItem build(Context context, AttributeSet attrs) {
        JoinLessonGridViewPendingItem_ instance = new JoinLessonGridViewPendingItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static JoinLessonGridViewPendingItem build(Context context, AttributeSet attrs, int defStyle) {
        JoinLessonGridViewPendingItem_ instance = new JoinLessonGridViewPendingItem_(context, attrs, defStyle);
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
        // The pending item has no @AfterViews method, so binding here only sets the two fields.
        contentTextView = (TextView) hasViews.internalFindViewById(R.id.contentTextView);
        titleTextView = (TextView) hasViews.internalFindViewById(R.id.titleTextView);
    }

}
