/*
 * Switches the app language between English and LANG_ZN based on the current locale, drops every
 * DataCacheManager result, and restarts through RestartTask, optionally after a confirmation
 * dialog.
 */
package com.evlanix.valtevo.task;

import android.app.Activity;

import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.languageconfig.LanguageConfig;
import com.evlanix.android.languageconfig.LanguageUtils;
import com.evlanix.android.locale.LocaleUtils;
import com.evlanix.android.utils.T;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.view.CommonSelectorDialog;

public class ChangeLanguageTask {

	public static void queryAndChangeLanguage(Activity activity) {
		CommonSelectorDialog dlg = new CommonSelectorDialog(R.string.change_language_tips);
		// Only the positive button proceeds; failures are printed and reported with the
		// change_language_failed string.
		if (dlg.doModal() == R.id.positiveButton) {
			try {
				switchLanguageDirectly(activity);
			} catch (Exception e) {
				e.printStackTrace();
				T.showLong(R.string.change_language_failed);
			}
		}
	}

	public static void switchLanguageDirectly(Activity activity) {

		if (LocaleUtils.isLocaleChina()) {
			LanguageUtils.updateLanguageConfig(LanguageConfig.Languages.LANG_EN);
		} else {
			LanguageUtils.updateLanguageConfig(LanguageConfig.Languages.LANG_ZN);
		}

		// Clears all cached call results before the restart.
		DataCacheManager.sTheOne.clear();

		RestartTask.doRestart(activity);
	}

}
