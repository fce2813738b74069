/*
 * Starts app updates through the shared AppUpdateTask instance and asks the user before installing
 * a downloaded APK. A normal update downloads silently only when the silent-update setting is on
 * and the device is on WiFi. On either path the download callback leads to queryAndInstall.
 */
package com.evlanix.valtevo.task;

import android.app.Activity;

import com.evlanix.android.app.Application;
import com.evlanix.android.utils.DeviceStatusUtils;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.config.SystemConfig;
import com.evlanix.valtevo.view.CommonSelectorDialog;
import com.valtevo.appupdater.task.AppUpdateTask;

public class McAppUpdateTask {

    public static void doForceUpdate(Activity activity) {
        if (activity != null) {
            AppUpdateTask.getInstance().forceUpdate(activity);
        }
    }

    public static void doNormalUpdate(Activity activity) {
        if (activity != null) {
            // Both conditions must hold; with the setting on but the device on mobile data, the
            // interactive update path is taken.
            boolean isAutoDownloadOn = SystemConfig.isSilentUpdateOn() && DeviceStatusUtils.isCurrentNetworkWiFi(activity);
            if (isAutoDownloadOn) {
                AppUpdateTask.getInstance().silentUpdate(activity, apkFile -> queryAndInstall(activity, apkFile, true));
            } else {
                AppUpdateTask.getInstance().update(activity, apkFile -> queryAndInstall(activity, apkFile, false));
            }
        }
    }

    protected static void queryAndInstall(Activity activity, String apkFile, boolean isAutoDonwnloadOn) {
        if (activity != null) {
            // When the download was automatic no tips text is wanted, so 0 is passed in place of a
            // string id.
            int strId = isAutoDonwnloadOn ? 0 : R.string.update_autodownload_off_tips;
            CommonSelectorDialog dlg = new CommonSelectorDialog(R.string.update_downloaded_install_now, strId,
                    R.string.string_install, R.string.string_cancel);

            if (dlg.doModal() == R.id.positiveButton) {
                // Installs from whichever activity is current when the user confirms, not from the
                // one passed in.
                AppUpdateTask.getInstance().install(Application.getCurrentActivity(), apkFile);
            }
        }
    }
}
