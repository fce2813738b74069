/*
 * Container view that inflates the course templates layout into itself and binds its four child
 * item views, childItem0 to childItem3, into fields of ViewCourseTemplatesLayout. Construction
 * registers the instance with a private notifier. The first onFinishInflate inflates the layout
 * and notifies, which triggers onViewChanged to assign the children and call updateContent. The
 * build factories take instances created in code through the same inflate-and-bind sequence as
 * instances from XML.
 */
package com.evlanix.valtevo.view.categorys;

import android.view.View;
import android.content.Context;
import android.util.AttributeSet;

import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ViewCourseTemplatesLayout_
    extends ViewCourseTemplatesLayout
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate, so a later call, such as one from the framework after
     * build, does not inflate the layout a second time.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ViewCourseTemplatesLayout_(Context context) {
        super(context);
        init_();
    }

    public ViewCourseTemplatesLayout_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ViewCourseTemplatesLayout_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static ViewCourseTemplatesLayout build(Context context) {
        ViewCourseTemplatesLayout_ instance = new ViewCourseTemplatesLayout_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static ViewCourseTemplatesLayout build(Context context, AttributeSet attrs) {
        ViewCourseTemplatesLayout_ instance = new ViewCourseTemplatesLayout_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ViewCourseTemplatesLayout build(Context context, AttributeSet attrs, int defStyle) {
        ViewCourseTemplatesLayout_ instance = new ViewCourseTemplatesLayout_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating with this view as root attaches the layout's children directly under it,
            // which is why findViewById on this view finds them.
            inflate(getContext(), R.layout.view_2nd_course_templates_layout, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to whichever notifier is current, so this instance's notifier is
        // swapped in briefly and the previous one is restored afterwards.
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
        // If an id resolves to a view of another type, the cast throws. updateContent runs only
        // after all four fields are assigned.
        childItem2 = ((ViewCourseTemplatesLayoutItem) hasViews.internalFindViewById(R.id.childItem2));
        childItem0 = ((ViewCourseTemplatesLayoutItem) hasViews.internalFindViewById(R.id.childItem0));
        childItem3 = ((ViewCourseTemplatesLayoutItem) hasViews.internalFindViewById(R.id.childItem3));
        childItem1 = ((ViewCourseTemplatesLayoutItem) hasViews.internalFindViewById(R.id.childItem1));
        updateContent();
    }

}
