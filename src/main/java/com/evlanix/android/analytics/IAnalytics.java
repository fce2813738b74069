/*
 * Contract for a pluggable analytics engine; AnalyticsUtils forwards only errReportEnabled,
 * reportError and onEvent, and CrashHandler checks errReportEnabled before sending a crash.
 */
package com.evlanix.android.analytics;

import android.content.Context;

import java.util.HashMap;

/**
 * A third-party analytics engine. The app stores its engine as resource
 * EvlanixWebApplicationContext.RES_3RD_ANALYTICS_ENGINE; AnalyticsUtils passes calls on to it.
 */
public interface IAnalytics {
    // True when the engine takes error reports, so the app need not submit them itself.
    boolean errReportEnabled();

    void onStart(Context context);

    void onStop(Context context);

    void setDebugMode(boolean enable);

    void reportError(Context context, Throwable ex);

    // map holds the event's attributes, or is null.
    void onEvent(Context context, String eventId, HashMap<String, String> map);
}
