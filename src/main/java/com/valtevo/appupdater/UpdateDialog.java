/*
 * Shows the app-update prompt as a title-less dialog whose views are driven by data binding. On
 * creation it takes the shared presenter from the AppUpdateTask singleton, gives it the dialog's
 * context, and binds both the presenter and the dialog itself into the layout. The layout's click
 * callbacks therefore come back here as the handler methods. The download callback starts the
 * download through the same task, passing on the listener given at construction, then closes the
 * dialog. The other two actions cancel it, and the necessary-update exit also calls
 * Utils.exitForcely.
 */
package com.valtevo.appupdater;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.valtevo.appupdater.databinding.DialogAppUpdateBinding;
import com.valtevo.appupdater.interfaces.IAppUpdateOperation;
import com.valtevo.appupdater.interfaces.IAppUpdaterDialogOperationHandler;
import com.valtevo.appupdater.model.AppUpdateStatusPresenter;
import com.valtevo.appupdater.task.AppUpdateTask;
import com.valtevo.appupdater.utils.Utils;

public class UpdateDialog extends Dialog implements IAppUpdaterDialogOperationHandler {
    private static final String TAG = UpdateDialog.class.getCanonicalName();
    /**
     * Kept only to be handed to AppUpdateTask.download when the download button is clicked.
     */
    IAppUpdateOperation.OnPatchDownloadedListener onPatchDownloadedListener;

    public UpdateDialog(Context context, boolean cancelable, IAppUpdateOperation.OnPatchDownloadedListener onPatchDownloadedListener) {
        super(context, cancelable, (DialogInterface.OnCancelListener) null);
        this.onPatchDownloadedListener = onPatchDownloadedListener;
    }

    @Override // android.app.Dialog
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature 1 is Window.FEATURE_NO_TITLE; it has to be requested before setContentView
        // below, or the window rejects it.
        getWindow().requestFeature(1);
        DialogAppUpdateBinding dialogAppUpdateBinding = (DialogAppUpdateBinding) DataBindingUtil.inflate(getLayoutInflater(), R.layout.dialog_app_update, null, false);
        AppUpdateStatusPresenter appUpdateStatusInfo = AppUpdateTask.getInstance().getAppUpdateStatusPresenter();
        appUpdateStatusInfo.setContext(getContext());
        dialogAppUpdateBinding.setAppUpdateStatusInfo(appUpdateStatusInfo);
        dialogAppUpdateBinding.setOperationHandler(this);
        setContentView(dialogAppUpdateBinding.getRoot());
        // Full screen width (MATCH_PARENT, -1) and a height fitted to the content (WRAP_CONTENT,
        // -2).
        getWindow().setLayout(-1, -2);
    }

    @Override // com.valtevo.appupdater.interfaces.IAppUpdaterDialogOperationHandler
    public void onStartDownloadClicked() {
        Log.d("AAABBB", "onStartDownloadClicked");
        AppUpdateTask.getInstance().download(getContext(), this.onPatchDownloadedListener);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(getContext(), R.string.update_started_downloading, 1).show();
        // Dialog.onBackPressed cancels only when the dialog is cancelable, so a dialog built with
        // cancelable false stays open here while the download runs.
        onBackPressed();
    }

    @Override // com.valtevo.appupdater.interfaces.IAppUpdaterDialogOperationHandler
    public void onStartInstallClicked() {
        Log.d(TAG, "onStartInstallClicked");
    }

    @Override // com.valtevo.appupdater.interfaces.IAppUpdaterDialogOperationHandler
    public void onNextTimeClicked() {
        Log.d(TAG, "onNextTimeClicked");
        // cancel() closes the dialog whether or not it was built cancelable.
        cancel();
    }

    @Override // com.valtevo.appupdater.interfaces.IAppUpdaterDialogOperationHandler
    public void onExitNecessaryUpdateClicked() {
        Log.d(TAG, "onExitNecessaryUpdateClicked");
        cancel();
        Utils.exitForcely();
    }
}
