/*
 * Resource and version lookup for the shared application object. getResource reads a synchronized
 * map that subclasses fill, for example with the analytics engine AnalyticsUtils looks for. The
 * version getters query the PackageManager for the running app's own package on every call.
 */
package com.evlanix.android.app;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * com.evlanix.app.Application for Android: resources come from mResourceMap, which subclasses
 * fill; version info comes from the package of the running com.evlanix.android.app.Application.
 * Building one makes it the instance com.evlanix.app.Application.getApplication() returns.
 */
public class EvlanixDefaultApplicationImpl extends com.evlanix.app.Application {
    /**
     * Synchronized so that entries put by a subclass on one thread are seen by getResource on
     * another; a name that is not present returns null.
     */
    protected Map<String, Object> mResourceMap = Collections.synchronizedMap(new HashMap<String, Object>());

    @Override
    public Object getResource(String resName) {
        return mResourceMap.get(resName);
    }

    // -1 when the package cannot be read.
    @Override
    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? -1 : info.versionCode;
    }

    // Empty when the package cannot be read.
    @Override
    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Returns null before the Android Application's onCreate, or when PackageManager throws (for
     * example NameNotFoundException); the two getters turn that into -1 or an empty name.
     */
    private static PackageInfo getPackageInfo() {
        Context context = Application.instance();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
