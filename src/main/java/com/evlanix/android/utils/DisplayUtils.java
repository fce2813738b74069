/*
 * Converts and measures in pixels for layout code, using the activity's resources when there is an
 * activity and the system's otherwise.
 */
package com.evlanix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

public class DisplayUtils {
    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: at density
        // 1.5, 10dip gives 15 and 3dip gives 4.5, which becomes 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // Screen width in pixels; a null activity gives the system display's width.
    public static int getScreenW(Activity activity) {
        return getMetrics(activity).widthPixels;
    }

    /**
     * Height in pixels of the area the activity's pages are shown in: its content view, or,
     * before that is laid out (or with no activity), the screen less the status bar.
     */
    public static int getScreenPageAreaH(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            View content = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
            // A height of 0 means the view is not laid out yet, so the estimate below is used.
            if (content != null && content.getHeight() > 0) {
                return content.getHeight();
            }
        }
        Resources res = activity != null ? activity.getResources() : Resources.getSystem();
        int statusBarH = 0;
        // Looked up by name in the platform resources; if the dimension is absent, nothing is
        // subtracted.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            statusBarH = res.getDimensionPixelSize(id);
        }
        // Example: a screen 1920 px high with a 72 px status bar gives 1848.
        return getMetrics(activity).heightPixels - statusBarH;
    }

    private static DisplayMetrics getMetrics(Activity activity) {
        return activity != null ? activity.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
    }
}
