/*
 * Forwards error reports and events to whatever analytics engine the resource application holds.
 * Callers such as CrashHandler can use the stateless singleton without checking whether an engine
 * exists.
 */
package com.evlanix.android.analytics;

import android.content.Context;

import com.evlanix.android.app.EvlanixWebApplicationContext;
import com.evlanix.app.Application;

import java.util.HashMap;

/**
 * Passes every call on to the engine stored as resource RES_3RD_ANALYTICS_ENGINE. Without an
 * engine the calls do nothing and errReportEnabled() is false.
 */
public class AnalyticsUtils {
    private static final AnalyticsUtils sInstance = new AnalyticsUtils();

    public static AnalyticsUtils getInstance() {
        return sInstance;
    }

    /**
     * The engine is looked up anew on every call, so one stored after startup is used from then
     * on. This returns null when there is no resource application yet or the stored object is not
     * an IAnalytics.
     */
    private static IAnalytics getEngine() {
        Application app = Application.getApplication();
        Object engine = app == null ? null : app.getResource(EvlanixWebApplicationContext.RES_3RD_ANALYTICS_ENGINE);
        return engine instanceof IAnalytics ? (IAnalytics) engine : null;
    }

    public boolean errReportEnabled() {
        IAnalytics engine = getEngine();
        return engine != null && engine.errReportEnabled();
    }

    public void reportError(Context context, Throwable ex) {
        IAnalytics engine = getEngine();
        if (engine != null) engine.reportError(context, ex);
    }

    public void onEvent(Context context, String eventId, HashMap<String, String> map) {
        IAnalytics engine = getEngine();
        if (engine != null) engine.onEvent(context, eventId, map);
    }
}
