/*
 * Chains crash handling. init puts this singleton in place of the current default uncaught
 * exception handler and keeps that one. uncaughtException then reports the crash through
 * AnalyticsUtils, offers it to the added ExceptionHandlers in order, and finally hands it on.
 * Application.onCreate calls init and then adds the default handlers from Utils.
 */
package com.evlanix.android.app;

import com.evlanix.android.analytics.AnalyticsUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Default uncaught exception handler of the app. A crash goes to the analytics engine when it
 * reports errors, then to the added handlers in order until one handles it; an unhandled crash
 * goes on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public interface ExceptionHandler {
        // True when the crash was dealt with (the handler ends the process itself).
        boolean handleException(Thread t, Throwable ex);
    }

    private static final CrashHandler sInstance = new CrashHandler();

    /**
     * Copy-on-write, so handlers can be added while a crash is being iterated over on another
     * thread.
     */
    private final List<ExceptionHandler> mHandlers = new CopyOnWriteArrayList<ExceptionHandler>();
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static CrashHandler instance() {
        return sInstance;
    }

    // Installs this as the default handler; calling it again changes nothing.
    public synchronized void init() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second init would record this handler as its own predecessor, and
        // an unhandled crash would loop back into uncaughtException without end.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public void addExceptionHandler(ExceptionHandler handler) {
        // Duplicates are judged by equals, so the same handler added twice still gets only one
        // turn.
        if (handler != null && !mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        // Failures while reporting are swallowed so the handlers below still run.
        try {
            if (AnalyticsUtils.getInstance().errReportEnabled()) {
                AnalyticsUtils.getInstance().reportError(Application.instance(), ex);
            }
        } catch (Throwable e) {
        }
        for (ExceptionHandler handler : mHandlers) {
            try {
                if (handler.handleException(t, ex)) {
                    return;
                }
            } catch (Throwable e) {
            }
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(t, ex);
        }
    }
}
