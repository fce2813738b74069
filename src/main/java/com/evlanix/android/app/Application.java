/*
 * Tracks live activities through lifecycle callbacks registered in onCreate, keeping a newest-last
 * list and the front activity in static fields that other threads may read. It also wires up crash
 * handling: CrashHandler replaces the default uncaught exception handler and receives this
 * package's default handlers. exit finishes the activities in that list, while exitForcely kills
 * the process instead.
 */
package com.evlanix.android.app;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import com.evlanix.android.app.exceptionhandler.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base Application of the app: gives static access to itself and to the activity in front,
 * and installs the crash handlers. The app's resources are served by a
 * com.evlanix.app.Application (an EvlanixDefaultApplicationImpl) that the subclass builds.
 */
public class Application extends android.app.Application {
    private static volatile Application sInstance = null;

    // Activities created and not yet destroyed, oldest first.
    private static final List<Activity> sActivities = new ArrayList<Activity>();
    private static volatile Activity sCurrentActivity = null;

    // Null before onCreate.
    public static Application instance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that CrashHandler, installed below, can pass Application.instance() to the
        // analytics engine.
        sInstance = this;
        registerActivityLifecycleCallbacks(new SimpleActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (sActivities) {
                    // Removing before adding keeps an activity in the list only once, and always
                    // at the end.
                    sActivities.remove(activity);
                    sActivities.add(activity);
                }
                sCurrentActivity = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                sCurrentActivity = activity;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (sActivities) {
                    sActivities.remove(activity);
                    // The newest remaining activity becomes the current one.
                    if (sCurrentActivity == activity) {
                        sCurrentActivity = sActivities.isEmpty() ? null : sActivities.get(sActivities.size() - 1);
                    }
                }
            }
        });
        CrashHandler.instance().init();
        Utils.addDefaultHandlers(CrashHandler.instance());
    }

    // The activity last created or resumed that is not destroyed yet; null when there is none.
    public static Activity getCurrentActivity() {
        return sCurrentActivity;
    }

    public static boolean isCurrentActivityRunning() {
        return isActivityRunning(getCurrentActivity());
    }

    // True for an activity that is neither finishing nor destroyed.
    public static boolean isActivityRunning(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // Activity.isDestroyed exists only from API 17, so older devices rely on isFinishing
        // alone.
        return Build.VERSION.SDK_INT < 17 || !activity.isDestroyed();
    }

    // Finishes every live activity; the process ends as Android sees fit.
    public static void exit() {
        List<Activity> activities;
        synchronized (sActivities) {
            // A copy is taken so that destroy callbacks, which remove entries from sActivities
            // under the same lock, cannot change the list during the loop.
            activities = new ArrayList<Activity>(sActivities);
        }
        // Newest first, so the activity in front finishes before the ones below it.
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).finish();
        }
    }

    // Kills the process at once.
    public static void exitForcely() {
        Process.killProcess(Process.myPid());
    }
}
