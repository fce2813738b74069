/*
 * Drives the app self-update flow through the Baidu auto-update SDK as one shared instance: check
 * for a new version, download it, show an update dialog and install the package. A status field
 * tracks idle, checked and downloading, and each change is mirrored into the shared presenter so
 * bound views follow it. Public entry points first hop onto the main thread when Utils.isMain() is
 * false, re-entering through a retry method. Checking must succeed first, because download, update
 * and silent update act only once version info is cached and the status is checked or downloading.
 * Results return through the listener callbacks.
 */
package com.valtevo.appupdater.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.valtevo.appupdater.UpdateDialog;
import com.valtevo.appupdater.interfaces.IAppUpdateOperation;
import com.valtevo.appupdater.model.AppUpdateStatusPresenter;
import com.valtevo.appupdater.utils.Utils;

public final class AppUpdateTask implements IAppUpdateOperation {

    public static final int STATUS_IDLE = 0;//空闲状态，尚未触发过任何操作

    public static final int STATUS_CHECKED = 1;//已检查版本更新，尚未下载新版本（此时补丁信息有效）

    public static final int STATUS_CHECKED_READY_FOR_INSTALL = 2;//新版已下载并准备好安装（此时补丁信息有效并且安装包已存在）

    public static final int STATUS_DOWNLOADING = 4;//下载中

    /**
     * Created eagerly when the class loads, so getInstance never returns null and all callers
     * share the cached info, status and presenter.
     */
    private static AppUpdateTask sAppUpdateTask = new AppUpdateTask();

    /**
     * Changed only through setStatus, which also pushes the value to the presenter; resetStatus
     * picks checked when update info is cached, otherwise idle.
     */
    private int status = STATUS_IDLE;

    private static final String TAG = AppUpdateTask.class.getCanonicalName();

    private AppUpdateInfo appUpdateInfo;//更新信息

    private AppUpdateInfoForInstall appUpdateInfoForInstall;//补丁安装包信息

    private AppUpdateStatusPresenter appUpdateStatusPresenter = new AppUpdateStatusPresenter();

    /**
     * The dialog currently shown, if any; showUpdateDialog reuses or replaces it.
     */
    UpdateDialog dialog = null;

    protected AppUpdateTask() {

    }

    public static AppUpdateTask getInstance() {
        return sAppUpdateTask;
    }

    @Override
    public void checkForUpdate(final Context context, final boolean needDetails, final OnCheckForUpdateListener onCheckForUpdateListener) {
        if (null == context) {
            return;
        }

        // When Utils.isMain() is false, the call is posted through Utils.postOnMainThread and
        // returns at once, so the listener fires later.
        if (!Utils.isMain()) {
            Utils.postOnMainThread(() -> retryCheckForUpdate(context, needDetails, onCheckForUpdateListener));
            return;
        }

        appUpdateStatusPresenter.setContext(context);

        // With needDetails false and info already cached, the SDK is not asked again and the
        // listener gets the cached version code.
        if (!needDetails && null != appUpdateInfo) {//如果曾经之前已成功拿到更新信息，则直接根据之前的更新信息回调更新结果
            informCheckForUpdateResult(onCheckForUpdateListener);
        } else {
            BDAutoUpdateSDK.cpUpdateCheck(context, (updateInfo, updateInfoForInstall) -> {
                onUpdateInfoFetched(onCheckForUpdateListener, updateInfo, updateInfoForInstall);
            });
        }
    }

    final void retryCheckForUpdate(final Context context, final boolean needDetails, final OnCheckForUpdateListener onCheckForUpdateListener) {
        checkForUpdate(context, needDetails, onCheckForUpdateListener);
    }

    final void onUpdateInfoFetched(final OnCheckForUpdateListener onCheckForUpdateListener, final AppUpdateInfo updateInfo, final AppUpdateInfoForInstall updateInfoForInstall) {
        // A null result keeps what was cached before, so one failed check does not discard earlier
        // info.
        appUpdateInfo = updateInfo == null ? appUpdateInfo : updateInfo;
        appUpdateInfoForInstall = updateInfoForInstall == null ? appUpdateInfoForInstall : updateInfoForInstall;

        // Recomputes status from the cached info, so a later check also returns a downloading
        // status to checked.
        resetStatus();

        informCheckForUpdateResult(onCheckForUpdateListener);
    }

    @Override
    public void forceUpdate(final Context context) {
        if (!Utils.isMain()) {
            Utils.postOnMainThread(() -> retryForceUpdate(context));
            return;
        }

        appUpdateStatusPresenter.setContext(context);

        // The dialog is offered only while a version is known (checked) or being fetched
        // (downloading); idle attempts are only logged.
        if (getUpdateState() == STATUS_CHECKED || getUpdateState() == STATUS_DOWNLOADING) {
            // The listener installs whatever path the dialog reports.
            showUpdateDialog(context, true, (apkPath) -> installDownloadedApk(context, apkPath));
        } else {
            Log.d(TAG, "forceUpdate failed due to wrong state:" + getUpdateState());
        }
    }

    final void retryForceUpdate(final Context context) {
        forceUpdate(context);
    }

    final void installDownloadedApk(final Context context, final String installPath) {
        install(context, installPath);
    }

    @Override
    public void update(final Context context, final OnPatchDownloadedListener onPatchDownloadedListener) {
        if (!Utils.isMain()) {
            Utils.postOnMainThread(() -> retryUpdate(context, onPatchDownloadedListener));
            return;
        }

        appUpdateStatusPresenter.setContext(context);

        if (getUpdateState() == STATUS_CHECKED || getUpdateState() == STATUS_DOWNLOADING) {
            showUpdateDialog(context, false, onPatchDownloadedListener);
        } else {
            Log.d(TAG, "update failed due to wrong state:" + getUpdateState());
        }
    }

    final void retryUpdate(final Context context, final OnPatchDownloadedListener onPatchDownloadedListener) {
        update(context, onPatchDownloadedListener);
    }

    @Override
    public void silentUpdate(final Context context, final OnPatchDownloadedListener onPatchDownloadedListener) {
        if (!Utils.isMain()) {
            Utils.postOnMainThread(() -> retrySilentUpdate(context, onPatchDownloadedListener));
            return;
        }

        appUpdateStatusPresenter.setContext(context);

        // Unlike update, this requires exactly the checked state, so a download already in
        // progress is not started twice.
        if (getUpdateState() == STATUS_CHECKED) {
            download(context, (path) -> {
                informSilentDownloadResult(onPatchDownloadedListener, path);
            });
        } else {
            Log.d(TAG, "silentUpdate failed due to wrong state:" + getUpdateState());
        }
    }

    final void retrySilentUpdate(final Context context, final OnPatchDownloadedListener onPatchDownloadedListener) {
        silentUpdate(context, onPatchDownloadedListener);
    }

    final void informSilentDownloadResult(final OnPatchDownloadedListener onPatchDownloadedListener, final String installPath) {
        informDownloadResult(onPatchDownloadedListener, installPath);
    }

    private void showUpdateDialog(final Context context, final boolean isNecessary, final OnPatchDownloadedListener onPatchDownloadedListener) {
        // The presenter is filled before the visibility check, so even when a dialog is already
        // showing its bound fields get the new version data and necessary flag. appUpdateInfo is
        // non-null here because checked and downloading are only reached with info cached.
        initAppUpdateStatusPresenter(appUpdateInfo, isNecessary);

        if (dialog != null) {
            // A dialog still on screen is kept and no second one is opened.
            if (dialog.isShowing()) {
                return;
            }

            // A dialog that is no longer showing is cancelled and dropped, with any error printed;
            // a new one is always built afterwards.
            try {
                dialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dialog = null;
            }
        }
        dialog = new UpdateDialog(context, !isNecessary, onPatchDownloadedListener);
        dialog.show();
    }

    @Override
    public void install(final Context context, final String patchFilePath) {
        // Status is reset before the argument checks, so even a rejected install returns a
        // downloading status to checked or idle.
        resetStatus();

        if (null == context) {
            Log.d(TAG, "install failed due to context is null!");
            return;
        }

        if (TextUtils.isEmpty(patchFilePath)) {
            Log.d(TAG, "install failed due to EMPTY path!");
            return;
        }

        BDAutoUpdateSDK.cpUpdateInstall(context, patchFilePath);
    }

    @Override
    public void download(final Context context, final OnPatchDownloadedListener onPatchDownloadedListener) {
        if (null == context) {
            return;
        }

        // Guards the SDK call: with no cached info or a status other than checked, nothing is
        // downloaded and the listener is never called.
        if (appUpdateInfo == null || getUpdateState() != STATUS_CHECKED) {
            Log.d(TAG, "start download failed due to update info was wrong!");
            return;
        }

        BDAutoUpdateSDK.cpUpdateDownload(context, appUpdateInfo, new CPUpdateDownloadCallback() {
            @Override
            public void onStart() {
                Log.d(TAG, "start download!");
                // Each start and progress callback sets downloading again, which also refreshes
                // the presenter's caption.
                setStatus(STATUS_DOWNLOADING);
            }

            @Override
            public void onPercent(final int current, long i1, long i2) {
                setStatus(STATUS_DOWNLOADING);
                // The first argument of onPercent is shown as the percentage, for example 42 as
                // "(42%)".
                getInstance().getAppUpdateStatusPresenter().setUpdateDownloadProgress(current);
            }

            @Override
            public void onDownloadComplete(final String apkPath) {
                Log.d(TAG, "onDownloadComplete!");
                // Returns to checked, because the info stays cached, before the listener receives
                // the package path.
                resetStatus();
                informDownloadResult(onPatchDownloadedListener, apkPath);
            }

            @Override
            public void onFail(Throwable t, String extInfo) {
                resetStatus();
                // On failure the listener gets an empty path, which install rejects, so callers
                // can use the empty string to detect failure.
                informDownloadResult(onPatchDownloadedListener, "");
                Log.d(TAG, "download failed due to " + extInfo);
                t.printStackTrace();
            }

            @Override
            public void onStop() {
                // Only logged here; status is not reset, so it remains downloading.
                Log.d(TAG, "onDownload onStop!");
            }
        });
    }

    @Override
    public int getUpdateState() {
        return status;
    }

    public AppUpdateStatusPresenter getAppUpdateStatusPresenter() {
        return appUpdateStatusPresenter;
    }

    private void initAppUpdateStatusPresenter(AppUpdateInfo appUpdateInfo, boolean isNecessary) {
        appUpdateStatusPresenter.versionName.set(appUpdateInfo.getAppVersionName());
        appUpdateStatusPresenter.versionSize.set(Utils.parsePatchSize(appUpdateInfo.getAppSize()));
        appUpdateStatusPresenter.versionLog.set(Utils.parsePatchLog(appUpdateInfo.getAppChangeLog()));
        // Set last, so its change callback updates the caption after the version fields are
        // filled.
        appUpdateStatusPresenter.isNecessary.set(isNecessary);
    }

    private void setStatus(int status) {
        this.status = status;
        appUpdateStatusPresenter.setStatus(status);
    }

    private void resetStatus() {
        setStatus(appUpdateInfo == null ? STATUS_IDLE : STATUS_CHECKED);
    }

    private boolean hasPatchReadyForInstall() {
        return appUpdateInfoForInstall != null
                && TextUtils.equals(appUpdateInfoForInstall.getAppVersionName(), appUpdateInfo.getAppVersionName())
                && Utils.isFileExist(appUpdateInfoForInstall.getInstallPath());
    }

    private void informCheckForUpdateResult(final OnCheckForUpdateListener onCheckForUpdateListener) {
        if (onCheckForUpdateListener != null) {
            // Reports -1 when no update info has ever been cached.
            onCheckForUpdateListener.onCheckForUpdate(appUpdateInfo != null ? appUpdateInfo.getAppVersionCode() : -1);
        }
    }

    private void informDownloadResult(final OnPatchDownloadedListener onPatchDownloadedListener, final String apkPath) {
        if (onPatchDownloadedListener != null) {
            onPatchDownloadedListener.onPatchDownloaded(apkPath);
        }
    }

}
