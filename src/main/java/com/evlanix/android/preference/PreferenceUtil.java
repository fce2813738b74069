/*
 * Static helpers that read and write long, float and string values by key through one shared
 * BasicStorage, fetched from BasicStorageFactory on first use and reused afterwards. The getters
 * without a default return 0, 0f or the empty string when the key is absent.
 */
package com.evlanix.android.preference;

import com.evlanix.app.BasicStorage;
import com.evlanix.app.BasicStorageFactory;

public class PreferenceUtil {

    private static BasicStorage basicStorage = null;

    /**
     * Asks the factory only while the cached field is null. Every later call reuses the cached
     * instance.
     */
    private static BasicStorage getBasicStorage(){
        if (basicStorage == null) {
            basicStorage = BasicStorageFactory.instance().getStorage();
        }
        return basicStorage;
    }

    public static long getLongByKey(String key){
        return getLongByKey(key, 0);
    }

    public static long getLongByKey(String key, long defValue){
        return getBasicStorage().getLong(key, defValue);
    }

    public static float getFloatByKey(String key){
        return getFloatByKey(key, 0f);
    }

    public static float getFloatByKey(String key, float defValue){
        return getBasicStorage().getFloat(key, defValue);
    }

    public static void putFloat(String key, float value) {
        getBasicStorage().put(key, value);
    }

    public static void putLong(String key, long value){
        getBasicStorage().put(key, value);
    }

    public static String getStringByKey(String key){
        return getStringByKey(key, "");
    }

    public static String getStringByKey(String key, String defValue){
        return getBasicStorage().getString(key, defValue);
    }

    public static void putString(String key, String value){
        getBasicStorage().put(key, value);
    }

    /**
     * Removes the key through del rather than writing an empty value.
     */
    public static void clear(String key){
        getBasicStorage().del(key);
    }
}
