// Stand-in for the Baidu auto-update SDK's com.baidu.autoupdatesdk.CPUpdateDownloadCallback.
package com.baidu.autoupdatesdk;

public interface CPUpdateDownloadCallback {
    void onStart();

    void onPercent(int percent, long receivedLength, long fileSize);

    void onDownloadComplete(String apkPath);

    void onFail(Throwable error, String extInfo);

    void onStop();
}
