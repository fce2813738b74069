/*
 * Concrete subclass of ViewCourseCategoryLayout built with AndroidAnnotations. It inflates the
 * category layout into itself once, then looks up the annotated child views and calls
 * updateContent. The constructors register this object with its own OnViewChangedNotifier.
 * onFinishInflate, reached either from XML inflation or from the build factories, inflates the
 * layout and fires that notifier, which leads to onViewChanged.
 */
package com.evlanix.valtevo.view.categorys;

import android.view.View;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.valtevo.R;
import com.evlanix.valtevo.view.ViewPagerWithIndicator;
import com.evlanix.valtevo.view.bluredlayout.BluredBgFrameLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ViewCourseCategoryLayout_
  extends ViewCourseCategoryLayout
  implements HasViews, OnViewChangedListener
{

  /**
   * Keeps repeated onFinishInflate calls from inflating the layout again.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public ViewCourseCategoryLayout_(Context context) {
    super(context);
    init_();
  }

  public ViewCourseCategoryLayout_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public ViewCourseCategoryLayout_(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init_();
  }

  public static ViewCourseCategoryLayout build(Context context) {
    ViewCourseCategoryLayout_ instance = new ViewCourseCategoryLayout_(context);
    // Instances made in code are not inflated from XML, so onFinishInflate is called here to add
    // the children and bind the views.
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), R.layout.view_1st_category_layout, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // Swaps in this instance's notifier just for the registration and then restores the previous
    // one, so onViewChanged fires only from this view's own inflation.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  public static ViewCourseCategoryLayout build(Context context, AttributeSet attrs) {
    ViewCourseCategoryLayout_ instance = new ViewCourseCategoryLayout_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  public static ViewCourseCategoryLayout build(Context context, AttributeSet attrs, int defStyle) {
    ViewCourseCategoryLayout_ instance = new ViewCourseCategoryLayout_(context, attrs, defStyle);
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
    viewPagerWithIndicator = ((ViewPagerWithIndicator) hasViews.internalFindViewById(R.id.viewPagerWithIndicator));
    desc = ((TextView) hasViews.internalFindViewById(R.id.desc));
    bluredBgFrameLayout = ((BluredBgFrameLayout) hasViews.internalFindViewById(R.id.bluredBgFrameLayout));
    title = ((TextView) hasViews.internalFindViewById(R.id.title));
    titleLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.titleLayout));
    // Called after every field is bound, so the null checks in updateContent see the real views,
    // and an item set earlier is applied now.
    updateContent();
  }

}
