/*
 * Concrete SoldLessonBlock that inflates view_lessonblock_sold into itself, binds title and
 * attendaceMark by id and then runs updateContent. Each constructor registers the instance as a
 * listener on its own notifier. The build methods then call onFinishInflate, which inflates the
 * layout once and notifies that listener, so the fields are set before build returns. A view
 * inflated from XML reaches the same path through the framework's own onFinishInflate call.
 */
package com.evlanix.valtevo.view.lessonblocks;

import android.view.View;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SoldLessonBlock_
    extends SoldLessonBlock
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops a second onFinishInflate call from adding the layout's children again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SoldLessonBlock_(Context context) {
        super(context);
        init_();
    }

    public SoldLessonBlock_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SoldLessonBlock_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static SoldLessonBlock build(Context context) {
        SoldLessonBlock_ instance = new SoldLessonBlock_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_lessonblock_sold, this);
            // Triggers onViewChanged, which looks up the children that were just inflated.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier so the registration below lands on it, then puts the
        // previous one back so other views' registrations are not redirected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static SoldLessonBlock build(Context context, AttributeSet attrs) {
        SoldLessonBlock_ instance = new SoldLessonBlock_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SoldLessonBlock build(Context context, AttributeSet attrs, int defStyle) {
        SoldLessonBlock_ instance = new SoldLessonBlock_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Searches this layout only; the explicit cast in onViewChanged picks the view type, and a
        // mismatched type fails there.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        attendaceMark = ((ImageView) hasViews.internalFindViewById(R.id.attendaceMark));
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        // Runs last so that a block set before inflation is shown as soon as the views exist.
        updateContent();
    }

}
