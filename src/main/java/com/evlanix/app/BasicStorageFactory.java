/*
 * Singleton factory that wraps SharedPreferences in a new BasicStorage on every call, taking its
 * context from the Android application class.
 */
package com.evlanix.app;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Hands out storages: the default one, or one of its own per name. Needs the running
 * com.evlanix.android.app.Application.
 */
public class BasicStorageFactory {
    private static final BasicStorageFactory sInstance = new BasicStorageFactory();

    public static BasicStorageFactory instance() {
        return sInstance;
    }

    public BasicStorage getStorage() {
        // A new wrapper on each call; the platform hands back the same SharedPreferences for the
        // same file, so these wrappers share data.
        return new BasicStorage(PreferenceManager.getDefaultSharedPreferences(getContext()));
    }

    public BasicStorage getStorage(String name) {
        return new BasicStorage(getContext().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    private static Context getContext() {
        Context context = com.evlanix.android.app.Application.instance();
        if (context == null) {
            // Fails at once instead of handing out storage with no context behind it.
            throw new IllegalStateException("Application is not created yet");
        }
        return context;
    }
}
