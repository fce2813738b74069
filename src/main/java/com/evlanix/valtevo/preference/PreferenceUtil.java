/*
 * Static wrappers that read and write long and string values by key in a BasicStorage. The storage
 * is fetched from BasicStorageFactory on first use, cached in a static field and reused by every
 * later call.
 */
package com.evlanix.valtevo.preference;

import com.evlanix.app.BasicStorage;
import com.evlanix.app.BasicStorageFactory;

public class PreferenceUtil {
	private static BasicStorage basicStorage = null;

	private static BasicStorage getBasicStorage() {
		if (basicStorage == null) {
			basicStorage = BasicStorageFactory.instance().getStorage();
		}
		return basicStorage;
	}

	public static long getLongByKey(String key) {
		// A key with no stored value reads as 0.
		return getLongByKey(key, 0);
	}

	public static long getLongByKey(String key, long defaultValue) {
		return getBasicStorage().getLong(key, defaultValue);
	}

	public static void putLong(String key, long value) {
		getBasicStorage().put(key, value);
	}

	public static String getStringByKey(String key) {
		// A key with no stored value reads as an empty string.
		return getStringByKey(key, "");
	}

	public static String getStringByKey(String key, String defValue) {
		return getBasicStorage().getString(key, defValue);
	}

	public static void putString(String key, String value) {
		getBasicStorage().put(key, value);
	}
}
