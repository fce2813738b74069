/*
 * Overlays a guide page on an activity's window. It inflates a layout, attaches one click listener
 * to every TextView and ImageView leaf in it, and forwards each click's view id to an optional
 * listener. show() adds the view full screen through the activity's WindowManager, and hide()
 * removes it. The object registers for app-wide lifecycle callbacks when built, hides whenever any
 * activity stops, and unregisters when its own activity is destroyed.
 */
package com.evlanix.android.gui;

import android.app.Activity;
import android.app.Application;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class GuideViewPage implements Application.ActivityLifecycleCallbacks{

    /**
     * A value of 0 or less means no view is inflated, and show then does nothing.
     */
    int layoutResId = 0;
    Activity activity;
    View view;
    /**
     * The listener field is read at click time, so a listener set after construction still
     * receives clicks.
     */
    protected View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onGuideViewPageClickListener != null) {
                onGuideViewPageClickListener.onGuideViewPageClickListener(v.getId());
            }
        }
    };
    OnGuideViewPageClickListener onGuideViewPageClickListener;

    /**
     * Registers activity lifecycle callbacks and inflates the layout.
     *
     * @param activity
     * @param layoutResId
     */
    public GuideViewPage(Activity activity,int layoutResId) {
        this.activity = activity;
        this.layoutResId = layoutResId;
        registeActivityLifecycleCallbacks();
        initLayouts();
    }

    private void registeActivityLifecycleCallbacks() {
        com.evlanix.android.app.Application.instance().registerActivityLifecycleCallbacks(this);
    }

    private void initLayouts() {
        if (layoutResId <= 0) {
            view = null;
        } else {
            view = LayoutInflater.from(activity)
                    .inflate(layoutResId, null);
            try {

                // Failures while wiring listeners are printed, and the inflated view is kept.
                setOnClickListenerRecursively(view, mOnClickListener);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ViewGroups are only descended into and never get the listener themselves. TextView and
     * ImageView leaves get it, including subclasses such as Button, which extends TextView.
     */
    private void setOnClickListenerRecursively(View view, View.OnClickListener onClickListener) {

        if (view == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setOnClickListenerRecursively(((ViewGroup) view).getChildAt(i), onClickListener);
            }
        } else if (view instanceof TextView
                || view instanceof ImageView){
            view.setOnClickListener(onClickListener);
        }
    }


    /**
     * Fills the window as an application-type window that is not focusable, so key input goes to
     * the activity beneath. The translucent format lets transparent parts of the layout show the
     * activity, and the origin is the top-left corner.
     */
    private ViewGroup.LayoutParams generateDefaultLayouParams() {

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        return params;
    }

    /**
     * Each guard silently skips showing: no view, no activity, activity not running, or activity
     * not the current one. Adding a view that is already shown makes addView throw, which is
     * caught and printed.
     */
    public void show() {
        if (view == null) {

        } else if (activity == null) {

        } else if (!com.evlanix.android.app.Application.isActivityRunning(activity)) {

        } else if (com.evlanix.android.app.Application.getCurrentActivity() != activity) {

        } else {
            try {
                WindowManager windowManager = (WindowManager) activity.getWindowManager();
                windowManager.addView(view, generateDefaultLayouParams());
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removing a view that is not attached, or a null view, throws and is caught, so hide can be
     * called when nothing is shown.
     */
    public void hide() {
        try {
            WindowManager windowManager = (WindowManager) activity.getWindowManager();
            windowManager.removeView(view);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the clicked view's id, which is View.NO_ID (-1) for views without one.
     */
    public interface OnGuideViewPageClickListener {
        void onGuideViewPageClickListener(int clickedViewId);
    }

    public void setOnGuideViewPageClickListener(OnGuideViewPageClickListener onGuideViewPageClickListener) {
        this.onGuideViewPageClickListener = onGuideViewPageClickListener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    /**
     * The stop is not checked against this page's activity, so any activity stopping hides the
     * page.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        // activity 停止时隐藏
        this.hide();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the owning activity's destruction unregisters the callbacks.
        if (activity == this.activity) {
            com.evlanix.android.app.Application.instance().unregisterActivityLifecycleCallbacks(this);
        }
    }


}
