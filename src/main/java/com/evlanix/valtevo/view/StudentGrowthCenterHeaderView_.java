/*
 * Subclass of StudentGrowthCenterHeaderView that inflates view_student_growth_center_header into
 * itself, binds its child views to the parent's fields and wires two click handlers. Each
 * constructor registers the instance with its own OnViewChangedNotifier. Inflation happens once,
 * in onFinishInflate, which the static build methods call directly and the framework calls when
 * the view comes from XML. Inflation fires onViewChanged, which fills the fields and only then
 * calls setupView, so setupView sees the bound views.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evlanix.android.gui.CheckableImageViewRadioGroup;
import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StudentGrowthCenterHeaderView_
    extends StudentGrowthCenterHeaderView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on first inflation, so the layout's children are not added twice when build calls
     * onFinishInflate and the framework later calls it again.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Belongs to this instance only; init_ registers the view with it, and onFinishInflate fires
     * it once the layout is in place.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public StudentGrowthCenterHeaderView_(Context context) {
        super(context);
        init_();
    }

    public StudentGrowthCenterHeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public StudentGrowthCenterHeaderView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Builds the view in code and forces inflation and binding at once, because no layout inflater
     * will call onFinishInflate for a view created this way.
     */
    public static StudentGrowthCenterHeaderView build(Context context) {
        StudentGrowthCenterHeaderView_ instance = new StudentGrowthCenterHeaderView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_student_growth_center_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Makes this instance's notifier the current one just long enough for the static register call
     * to attach this view to it, then restores the previous notifier so an enclosing component's
     * notifier is left as it was.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static StudentGrowthCenterHeaderView build(Context context, AttributeSet attrs) {
        StudentGrowthCenterHeaderView_ instance = new StudentGrowthCenterHeaderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static StudentGrowthCenterHeaderView build(Context context, AttributeSet attrs, int defStyle) {
        StudentGrowthCenterHeaderView_ instance = new StudentGrowthCenterHeaderView_(context, attrs, defStyle);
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
        // An id missing from the layout leaves its field null, and later code has to tolerate
        // that.
        textViewDesc = ((TextView) hasViews.internalFindViewById(R.id.textViewDesc));
        viewStageContainer = ((CheckableImageViewRadioGroup) hasViews.internalFindViewById(R.id.viewStageContainer));
        viewRoot = hasViews.internalFindViewById(R.id.viewRoot);
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewPager));
        viewStageRoot = hasViews.internalFindViewById(R.id.viewStageRoot);
        {
            View view = hasViews.internalFindViewById(R.id.viewGoNext);
            // The null check lets a layout without this button still bind without failing.
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        goNextCourse();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.viewGoBack);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        goBackCourse();
                    }

                }
                );
            }
        }
        // Runs last, after every field is assigned and both listeners are set.
        setupView();
    }

}
