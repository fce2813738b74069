/*
 * AndroidAnnotations subclass that does the view binding for ViewMyLessonCategoryItem. Each
 * constructor registers the instance with its own OnViewChangedNotifier. onFinishInflate inflates
 * the item layout into the view once, and the notifier then calls onViewChanged, which looks up
 * the title and icon views and runs updateContent. The static build methods construct an instance
 * and call onFinishInflate themselves, because a view made in code gets no inflation callback from
 * XML.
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

public final class ViewMyLessonCategoryItem_ extends ViewMyLessonCategoryItem implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so the layout is inflated only once, even if build and the
     * framework both call it.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ViewMyLessonCategoryItem_(Context context) {
        super(context);
        init_();
    }

    public ViewMyLessonCategoryItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ViewMyLessonCategoryItem_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Code-side factory: the returned view already has its children inflated and bound.
     */
    public static ViewMyLessonCategoryItem build(Context context) {
        ViewMyLessonCategoryItem_ instance = new ViewMyLessonCategoryItem_(context);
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
        // The super call runs after binding, so the parent's finish hook sees the inflated
        // children.
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier so the static register call attaches the listener to
        // it, then restores the previous notifier so other views under construction are
        // unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ViewMyLessonCategoryItem build(Context context, AttributeSet attrs) {
        ViewMyLessonCategoryItem_ instance = new ViewMyLessonCategoryItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ViewMyLessonCategoryItem build(Context context, AttributeSet attrs, int defStyle) {
        ViewMyLessonCategoryItem_ instance = new ViewMyLessonCategoryItem_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type must match the actual view with that id, or a
        // ClassCastException follows at the assignment.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Depends on the inflated layout having these two ids. updateContent then fills them only
        // if a JSON object was set before inflation.
        titleTextView = (TextView) hasViews.internalFindViewById(R.id.titleTextView);
        iconImageView = (ImageView) hasViews.internalFindViewById(R.id.iconImageView);
        updateContent();
    }

}
