/*
 * Wires up the sub-order list view: the constructors run init_, which loads the rmb string and
 * registers this object as a listener on its own notifier. onFinishInflate then inflates the
 * layout once and notifies that notifier, which calls onViewChanged. onViewChanged binds listView
 * and calls updateContent, so content only fills in after inflation. The build factories construct
 * the view in code and call onFinishInflate themselves, because the framework makes that call only
 * for views inflated from XML.
 */
package com.evlanix.valtevo.view;

import android.view.View;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ListView;

import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SubOrdersListView_ extends SubOrdersListView
  implements HasViews, OnViewChangedListener
{
  /**
   * Keeps the layout from being inflated, and listeners from being notified, more than once,
   * whether the framework or a build factory calls onFinishInflate.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public SubOrdersListView_(Context context)
  {
    super(context);
    init_();
  }

  public SubOrdersListView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public SubOrdersListView_(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init_();
  }

  /**
   * A view built in code gets no onFinishInflate from the framework, so it is called here;
   * listView is bound and updateContent has run before the instance is returned.
   */
  public static SubOrdersListView build(Context context) {
    SubOrdersListView_ instance = new SubOrdersListView_(context);
    instance.onFinishInflate();
    return instance;
  }

  public void onFinishInflate() {
    if (!this.alreadyInflated_) {
      this.alreadyInflated_ = true;
      inflate(getContext(), R.layout.view_suborders_list_view, this);
      this.onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // Makes this instance's notifier current only while registering, so the registration goes to
    // onViewChangedNotifier_; the previous notifier is put back afterwards so outer registrations
    // are unaffected.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    Resources resources_ = getContext().getResources();
    // rmb is resolved in the constructor, before inflation, so it is already set when
    // updateContent first runs.
    this.rmb = resources_.getString(R.string.rmb);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  public static SubOrdersListView build(Context context, AttributeSet attrs)
  {
    SubOrdersListView_ instance = new SubOrdersListView_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  public static SubOrdersListView build(Context context, AttributeSet attrs, int defStyle) {
    SubOrdersListView_ instance = new SubOrdersListView_(context, attrs, defStyle);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

  public void onViewChanged(HasViews hasViews)
  {
    // Runs from notifyViewChanged in onFinishInflate; the cast expects R.id.listView in the
    // inflated layout to be a ListView.
    this.listView = ((ListView)hasViews.internalFindViewById(R.id.listView));
    updateContent();
  }
}
