/*
 * Subclass of ViewMyLessonListItem that fills itself with content. It inflates
 * R.layout.view_my_lesson_category_item_view into itself, looks up iconImageView and
 * titleTextView, and then calls updateContent. Each constructor registers the instance with its
 * own OnViewChangedNotifier. onFinishInflate fires that notifier once, and the notifier calls
 * onViewChanged. Views made in code should come from a build method, which calls onFinishInflate
 * itself; when the view comes from XML, the framework makes that call.
 */
package com.evlanix.valtevo.view.personalcenter.mylessons;

import android.view.View;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ViewMyLessonListItem_
    extends ViewMyLessonListItem
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes sure the layout is added only once, even if onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;

    /**
     * A notifier that belongs to this instance alone; init_ adds this view to it, and
     * onFinishInflate fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ViewMyLessonListItem_(Context context) {
        super(context);
        init_();
    }

    public ViewMyLessonListItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ViewMyLessonListItem_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Calling a constructor does not trigger onFinishInflate, so build calls it here to inflate
     * and bind before returning the view.
     */
    public static ViewMyLessonListItem build(Context context) {
        ViewMyLessonListItem_ instance = new ViewMyLessonListItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_my_lesson_category_item_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's onFinishInflate runs on every call, whether or not inflation happened this
        // time.
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier swaps in a shared current notifier and returns the previous one.
        // Registering while this instance's notifier is current puts the listener into it, and
        // restoring the old notifier leaves any other view's registrations as they were.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ViewMyLessonListItem build(Context context, AttributeSet attrs) {
        ViewMyLessonListItem_ instance = new ViewMyLessonListItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ViewMyLessonListItem build(Context context, AttributeSet attrs, int defStyle) {
        ViewMyLessonListItem_ instance = new ViewMyLessonListItem_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // findViewById returns null when the id is not in the layout; the unchecked cast lets
        // callers assign the result without casting.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        iconImageView = ((ImageView) hasViews.internalFindViewById(R.id.iconImageView));
        titleTextView = ((TextView) hasViews.internalFindViewById(R.id.titleTextView));
        // Runs after the fields are bound, so any content set before inflation is shown now.
        updateContent();
    }

}
