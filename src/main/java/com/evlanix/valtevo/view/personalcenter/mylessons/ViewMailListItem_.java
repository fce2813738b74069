/*
 * Makes the annotated mail row work at run time. The constructors load hyperLinkColor and register
 * this view on its own notifier. onFinishInflate inflates the row layout once and triggers
 * onViewChanged, which binds the four TextViews and calls updateContent. Instances come from build
 * or from XML inflation.
 */
package com.evlanix.valtevo.view.personalcenter.mylessons;

import android.view.View;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ViewMailListItem_
    extends ViewMailListItem
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops a second inflation when build and the framework both call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ViewMailListItem_(Context context) {
        super(context);
        init_();
    }

    public ViewMailListItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ViewMailListItem_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Calls onFinishInflate so the returned row already has its views bound.
     */
    public static ViewMailListItem build(Context context) {
        ViewMailListItem_ instance = new ViewMailListItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Adds the layout's children to this row, then fires the notifier, which runs
            // onViewChanged.
            inflate(getContext(), R.layout.view_mail_box_list_view_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers this view on its own notifier, then restores the previous notifier so any
        // outer one keeps its listeners.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getContext().getResources();
        // Reads the color with Resources.getColor(int).
        hyperLinkColor = resources_.getColor(R.color.blue_color);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ViewMailListItem build(Context context, AttributeSet attrs) {
        ViewMailListItem_ instance = new ViewMailListItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ViewMailListItem build(Context context, AttributeSet attrs, int defStyle) {
        ViewMailListItem_ instance = new ViewMailListItem_(context, attrs, defStyle);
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
        // Lookups happen after inflation; any id missing from the layout stays null, and the null
        // checks in ViewMailListItem handle that.
        mailDesc = ((TextView) hasViews.internalFindViewById(R.id.mailDesc));
        unreadMark = ((TextView) hasViews.internalFindViewById(R.id.unreadMark));
        mailTitle = ((TextView) hasViews.internalFindViewById(R.id.mailTitle));
        mailTimeStamp = ((TextView) hasViews.internalFindViewById(R.id.mailTimeStamp));
        // Fills the row if setMailInfo was called before binding.
        updateContent();
    }

}
