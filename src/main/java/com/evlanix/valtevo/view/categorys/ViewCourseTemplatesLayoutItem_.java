/*
 * Subclass of ViewCourseTemplatesLayoutItem that inflates the item layout into itself and binds
 * desc and icon before the content is filled. Each constructor registers the instance with its own
 * OnViewChangedNotifier. onFinishInflate then inflates the layout once and notifies, which calls
 * onViewChanged to look up the child views and run updateContent. The build factories call
 * onFinishInflate themselves, so items created in code reach the same state as items inflated from
 * XML.
 */
package com.evlanix.valtevo.view.categorys;

import android.view.View;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ViewCourseTemplatesLayoutItem_
    extends ViewCourseTemplatesLayoutItem
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating twice, because onFinishInflate can be called both by a build
     * factory and by the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ViewCourseTemplatesLayoutItem_(Context context) {
        super(context);
        init_();
    }

    public ViewCourseTemplatesLayoutItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ViewCourseTemplatesLayoutItem_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static ViewCourseTemplatesLayoutItem build(Context context) {
        ViewCourseTemplatesLayoutItem_ instance = new ViewCourseTemplatesLayoutItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static ViewCourseTemplatesLayoutItem build(Context context, AttributeSet attrs) {
        ViewCourseTemplatesLayoutItem_ instance = new ViewCourseTemplatesLayoutItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ViewCourseTemplatesLayoutItem build(Context context, AttributeSet attrs, int defStyle) {
        ViewCourseTemplatesLayoutItem_ instance = new ViewCourseTemplatesLayoutItem_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_2nd_course_templates_child_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier so the static register call attaches the listener to
        // it. The previous notifier is then restored, so the registration of any enclosing view is
        // left undisturbed.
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
        // Runs after inflation, so these lookups find the children of the item layout.
        // updateContent then shows any template info that was set before the views existed.
        desc = ((TextView) hasViews.internalFindViewById(R.id.desc));
        icon = ((ImageView) hasViews.internalFindViewById(R.id.icon));
        updateContent();
    }

}
