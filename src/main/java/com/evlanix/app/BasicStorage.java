/*
 * Thin wrapper over one SharedPreferences file that reads and writes long, float and String values
 * by key.
 */
package com.evlanix.app;

import android.content.SharedPreferences;

/**
 * Key/value storage that survives restarts, kept in SharedPreferences. Writes are applied
 * asynchronously; reads see them at once.
 */
public class BasicStorage {
    private final SharedPreferences mPrefs;

    public BasicStorage(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    public long getLong(String key, long defValue) {
        // Reading a key that was stored with another type throws ClassCastException, as
        // SharedPreferences does.
        return mPrefs.getLong(key, defValue);
    }

    public float getFloat(String key, float defValue) {
        return mPrefs.getFloat(key, defValue);
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public void put(String key, long value) {
        // Each put opens its own editor and applies it, so several puts are separate commits
        // rather than one atomic change.
        mPrefs.edit().putLong(key, value).apply();
    }

    public void put(String key, float value) {
        mPrefs.edit().putFloat(key, value).apply();
    }

    public void put(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public void del(String key) {
        // Removing a key that is not there has no effect; later reads of it return their default.
        mPrefs.edit().remove(key).apply();
    }
}
