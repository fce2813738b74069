/*
 * Sends every toast down one path: the resource overload turns its id into text, and show then
 * runs the toast at once on the main thread or posts it there through a static Handler.
 */
package com.evlanix.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.evlanix.android.app.Application;

/**
 * Toasts from any thread, shown on the main thread with the application context. Nothing is
 * shown before the Application exists.
 */
public class T {
    /**
     * Bound to the main looper, so it posts to the UI thread whichever thread first loads the
     * class.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void showShort(CharSequence message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void showShort(int resId) {
        show(resId, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence message) {
        show(message, Toast.LENGTH_LONG);
    }

    public static void showLong(int resId) {
        show(resId, Toast.LENGTH_LONG);
    }

    private static void show(int resId, int duration) {
        Context context = Application.instance();
        if (context != null) {
            // The text is looked up on the calling thread, before any posting.
            show(context.getText(resId), duration);
        }
    }

    private static void show(final CharSequence message, final int duration) {
        final Context context = Application.instance();
        if (context == null) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, duration).show();
            }
        };
        // On the main thread the toast runs inline, so it is not put off to a later pass of the
        // message loop.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            sMainHandler.post(r);
        }
    }
}
