// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent: sends nothing; it keeps
// the events and errors it is given in memory, where a run or test can read them.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    public enum EScenarioType {
        E_UM_NORMAL
    }

    /** One recorded event: its id and attributes (empty when sent without any). */
    public static final class Event {
        public final String id;
        public final Map<String, String> attributes;

        Event(String id, Map<String, String> attributes) {
            this.id = id;
            this.attributes = attributes;
        }
    }

    private static final List<Event> sEvents = new ArrayList<Event>();
    private static final List<Throwable> sErrors = new ArrayList<Throwable>();
    private static int sResumedCount;

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void enableEncrypt(boolean enable) {
    }

    /**
     * Ignored here, so crashes are neither caught nor recorded, unlike Umeng, where enabling this
     * makes the SDK catch and report uncaught exceptions.
     */
    public static void setCatchUncaughtExceptions(boolean enable) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static synchronized void onResume(Context context) {
        sResumedCount++;
    }

    public static synchronized void onPause(Context context) {
        sResumedCount = Math.max(0, sResumedCount - 1);
    }

    public static synchronized void onEvent(Context context, String eventId) {
        sEvents.add(new Event(eventId, Collections.<String, String>emptyMap()));
    }

    public static synchronized void onEvent(Context context, String eventId, Map<String, String> map) {
        // Callers may pass a raw map: keys and values are kept as strings, as Umeng sends them.
        Map<String, String> attributes = new HashMap<String, String>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) map).entrySet()) {
            attributes.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
        sEvents.add(new Event(eventId, Collections.unmodifiableMap(attributes)));
    }

    public static synchronized void reportError(Context context, Throwable error) {
        sErrors.add(error);
    }

    /**
     * Empty here, unlike Umeng, which saves its pending data before the process ends.
     */
    public static void onKillProcess(Context context) {
    }

    // ---- host side ----

    /** Host: the events recorded so far, oldest first. */
    public static synchronized List<Event> getEvents() {
        return new ArrayList<Event>(sEvents);
    }

    /** Host: the errors passed to reportError so far. */
    public static synchronized List<Throwable> getErrors() {
        return new ArrayList<Throwable>(sErrors);
    }

    /** Host: sessions resumed and not yet paused. */
    public static synchronized int getResumedCount() {
        return sResumedCount;
    }

    /** Host: forgets all recorded events and errors. */
    public static synchronized void clear() {
        sEvents.clear();
        sErrors.clear();
    }
}
