// Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer (the real SDK is not served here).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context sContext;

    /** Records the application context; the stand-in map needs no native engine. */
    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        sContext = context.getApplicationContext();
    }

    /** Host: true once initialize has been called. */
    public static boolean isInitialized() {
        return sContext != null;
    }
}
