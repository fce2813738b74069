/*
 * Static helpers for the updater: a main-thread check, a shared main-looper handler for posting,
 * and a file test that treats an empty path as absent. The rest format the patch size and HTML
 * change log for the dialog and end the process.
 */
package com.valtevo.appupdater.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.Html;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

public final class Utils {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private Utils() {
    }

    public static boolean isMain() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void postOnMainThread(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * The patch size in bytes, shown in MB.
     */
    public static String parsePatchSize(long size) {
        // Divides by 1024 twice, so 5242880 bytes show as 5.00MB; Locale.US keeps the decimal mark
        // a dot.
        return String.format(Locale.US, "%.2fMB", size / 1024f / 1024f);
    }

    /**
     * The change log comes as HTML; the dialog shows its text.
     */
    public static String parsePatchLog(String log) {
        return TextUtils.isEmpty(log) ? "" : Html.fromHtml(log).toString().trim();
    }

    public static void exitForcely() {
        Process.killProcess(Process.myPid());
    }
}
