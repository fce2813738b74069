/*
 * Empty implementations of every activity lifecycle callback, so a subclass overrides only the
 * events it needs; Application.onCreate uses one to follow created, resumed and destroyed
 * activities.
 */
package com.evlanix.android.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * ActivityLifecycleCallbacks that does nothing; subclasses override only what they need.
 */
public class SimpleActivityLifecycleCallbacks implements android.app.Application.ActivityLifecycleCallbacks {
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

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
