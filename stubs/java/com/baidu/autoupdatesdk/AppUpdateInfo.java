// Stand-in for the Baidu auto-update SDK's com.baidu.autoupdatesdk.AppUpdateInfo: a newer version
// offered by the update server.
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
    private final int mVersionCode;
    private final String mVersionName;
    private final long mSize;
    private final String mChangeLog;

    /** Host: a run or test builds one for BDAutoUpdateSDK.setUpdateInfo. */
    public AppUpdateInfo(int versionCode, String versionName, long size, String changeLog) {
        mVersionCode = versionCode;
        mVersionName = versionName;
        mSize = size;
        mChangeLog = changeLog;
    }

    public int getAppVersionCode() {
        return mVersionCode;
    }

    public String getAppVersionName() {
        return mVersionName;
    }

    /** Package size in bytes. */
    public long getAppSize() {
        return mSize;
    }

    public String getAppChangeLog() {
        return mChangeLog;
    }
}
