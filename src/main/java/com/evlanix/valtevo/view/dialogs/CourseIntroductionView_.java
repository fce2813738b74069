/*
 * Subclass of CourseIntroductionView that does the view binding its annotations describe: it
 * inflates the layout, looks up the annotated views, wires the confirm click and then calls
 * updateContent. Construction runs init_, which registers this instance for view-change
 * notification and resolves the currency string. Inflation happens in onFinishInflate, called
 * either by the framework when the view comes from XML or by the build factories, and it then
 * triggers onViewChanged.
 */
package com.evlanix.valtevo.view.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evlanix.valtevo.R;

import java.util.ArrayList;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CourseIntroductionView_ extends CourseIntroductionView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout twice, since onFinishInflate can be reached both from
     * build and from the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CourseIntroductionView_(Context context) {
        super(context);
        init_();
    }

    public CourseIntroductionView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CourseIntroductionView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static CourseIntroductionView build(Context context) {
        CourseIntroductionView_ instance = new CourseIntroductionView_(context);
        // Inflates right away, because a view created in code never gets onFinishInflate from the
        // framework.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.dialog_course_search_page_course_introduction, this);
            // Runs onViewChanged, which binds the fields to the inflated children.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier so that the registration below lands on it, then
        // restores the previous one so that other views being built are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        joinInfosList = new ArrayList<View>();
        rmbString = getContext().getResources().getString(R.string.rmb);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CourseIntroductionView build(Context context, AttributeSet attrs) {
        CourseIntroductionView_ instance = new CourseIntroductionView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CourseIntroductionView build(Context context, AttributeSet attrs, int defStyle) {
        CourseIntroductionView_ instance = new CourseIntroductionView_(context, attrs, defStyle);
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
        // The list is cleared first so that a repeated notification does not append the slot views
        // twice.
        joinInfosList.clear();
        price3 = ((TextView) hasViews.internalFindViewById(R.id.price3));
        price1 = ((TextView) hasViews.internalFindViewById(R.id.price1));
        price0 = ((TextView) hasViews.internalFindViewById(R.id.price0));
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        price2 = ((TextView) hasViews.internalFindViewById(R.id.price2));
        desc = ((TextView) hasViews.internalFindViewById(R.id.desc));
        // Missing slot views are skipped, so a later slot moves to a lower index and is then
        // driven by a smaller count in setupJoinInfoLayoutVisibility.
        View view_joinInfo0 = hasViews.internalFindViewById(R.id.joinInfo0);
        if (view_joinInfo0 != null) {
            joinInfosList.add(view_joinInfo0);
        }
        View view_joinInfo1 = hasViews.internalFindViewById(R.id.joinInfo1);
        if (view_joinInfo1 != null) {
            joinInfosList.add(view_joinInfo1);
        }
        View view_joinInfo2 = hasViews.internalFindViewById(R.id.joinInfo2);
        if (view_joinInfo2 != null) {
            joinInfosList.add(view_joinInfo2);
        }
        View view_joinInfo3 = hasViews.internalFindViewById(R.id.joinInfo3);
        if (view_joinInfo3 != null) {
            joinInfosList.add(view_joinInfo3);
        }
        View view_confirmBtn = hasViews.internalFindViewById(R.id.confirmBtn);
        if (view_confirmBtn!= null) {
            view_confirmBtn.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CourseIntroductionView_.this.onConfirmButtonClicked();
                }

            });
        }
        // When reached from build during construction, courseTemplatInfo is still null, so this
        // call returns without filling anything; the views are filled later by
        // setCourseTemplatInfo.
        updateContent();
    }

}
