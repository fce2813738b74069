/*
 * One callback for each button click, implemented by whatever drives the dialog.
 */
package com.valtevo.appupdater.interfaces;

/**
 * What the buttons of the update dialog do.
 */
public interface IAppUpdaterDialogOperationHandler {

    void onStartDownloadClicked();

    void onStartInstallClicked();

    void onNextTimeClicked();

    void onExitNecessaryUpdateClicked();
}
