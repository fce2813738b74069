// Stand-in for the Baidu auto-update SDK's com.baidu.autoupdatesdk.CPCheckUpdateCallback.
package com.baidu.autoupdatesdk;

public interface CPCheckUpdateCallback {
    /** Both are null when there is no update. */
    void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall);
}
