// Stand-in for the Baidu auto-update SDK's com.baidu.autoupdatesdk.AppUpdateInfoForInstall: an
// already downloaded package that is ready to install.
package com.baidu.autoupdatesdk;

public class AppUpdateInfoForInstall {
    private final String mVersionName;
    private final String mInstallPath;

    AppUpdateInfoForInstall(String versionName, String installPath) {
        mVersionName = versionName;
        mInstallPath = installPath;
    }

    public String getAppVersionName() {
        return mVersionName;
    }

    public String getInstallPath() {
        return mInstallPath;
    }
}
