/*
 * checkForUpdate reports the server's latest version code to its listener. update, silentUpdate
 * and download each report the downloaded package's path to theirs, and install takes such a path.
 * forceUpdate and getUpdateState take no listener; the state comes back as an int.
 */
package com.valtevo.appupdater.interfaces;

import android.content.Context;

/**
 * The update operations that AppUpdateTask offers: check, download, install.
 */
public interface IAppUpdateOperation {

    void checkForUpdate(Context context, boolean needDetails, OnCheckForUpdateListener onCheckForUpdateListener);

    void forceUpdate(Context context);

    void update(Context context, OnPatchDownloadedListener onPatchDownloadedListener);

    void silentUpdate(Context context, OnPatchDownloadedListener onPatchDownloadedListener);

    void install(Context context, String patchFilePath);

    void download(Context context, OnPatchDownloadedListener onPatchDownloadedListener);

    int getUpdateState();

    interface OnCheckForUpdateListener {
        /**
         * versionCode is the latest version the update server reports, -1 when it reports none.
         */
        void onCheckForUpdate(int versionCode);
    }

    interface OnPatchDownloadedListener {
        /**
         * apkPath is empty when the download failed.
         */
        void onPatchDownloaded(String apkPath);
    }
}
