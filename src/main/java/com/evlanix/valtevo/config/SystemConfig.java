/*
 * Stores the silent-update switch as a long preference under one key, 1 for on and 0 for off, and
 * names the test and live host strings.
 */
package com.evlanix.valtevo.config;

import com.evlanix.android.preference.PreferenceUtil;

public class SystemConfig {

	public static final String SILENT_UPDATE_SETTING_PREF_KEY = "mc_silent_update_setting";

	public static final String TEST_ENVIRONMENT = "dev.app.example";
	public static final String OFFICE_ENVIRONMENT = "mobile.app.example";

	//判断是否开启静默更新
	public static final boolean isSilentUpdateOn() {
		// A stored value other than 1 reads as off; writes only ever store 1 or 0.
		return PreferenceUtil.getLongByKey(SILENT_UPDATE_SETTING_PREF_KEY, 1) == 1;
	}

	//更新设置
	public static final void updateSilentUpdateSetting(boolean on) {
		PreferenceUtil.putLong(SILENT_UPDATE_SETTING_PREF_KEY, on ? 1 : 0);
	}
}
