/*
 * Holds the bindable state shown by the update screen: version name, size, change log, button
 * caption, button info text and the updating and necessary flags. setStatus maps a task status
 * code to caption, info text and the isUpdating flag, and setUpdateDownloadProgress fills the info
 * text with a percentage. Every string comes from resources through the Context given to
 * setContext. Until setContext has been called, each lookup returns the empty string.
 */
package com.valtevo.appupdater.model;

import android.content.Context;
import android.databinding.Observable;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;

import com.valtevo.appupdater.R;

public final class AppUpdateStatusPresenter {

    /**
     * Field initializers run before any setContext call, so this lookup meets a null context, is
     * caught, and the caption starts as "".
     */
    public ObservableField<String> updateBtnCaption = new ObservableField<>(getStrByResId(R.string.update_upgrade_now));
    public ObservableField<String> updateBtnInfo = new ObservableField<>("");
    public ObservableField<String> versionName = new ObservableField<>();
    public ObservableField<String> versionSize = new ObservableField<>();
    public ObservableField<String> versionLog = new ObservableField<>();
    public ObservableBoolean isUpdating = new ObservableBoolean(false);
    public ObservableBoolean isNecessary = new ObservableBoolean(false);

    private Context context;

    public AppUpdateStatusPresenter() {
        // Each time isNecessary changes, the caption switches between the plain upgrade text and
        // the upgrade-in-background text, so setting that flag alone keeps the button label in
        // step.
        isNecessary.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable o, int p) {
                updateBtnCaption.set(isNecessary.get() ? getStrByResId(R.string.update_upgrade) : getStrByResId(R.string.update_upgrade_in_bg));
            }
        });
    }

    public void setStatus(final int status) {
        switch(status) {
            // Codes 0 and 1 share one branch and show the same idle caption; codes not listed here
            // leave every field unchanged.
            case 1:
            case 0:
                isUpdating.set(false);
                updateBtnInfo.set("");
                // This uses the same choice as the constructor's callback, because setting
                // isNecessary does not fire when its value stays the same.
                updateBtnCaption.set(isNecessary.get() ? getStrByResId(R.string.update_upgrade) : getStrByResId(R.string.update_upgrade_in_bg));
                break;
            case 2:
                isUpdating.set(false);
                updateBtnCaption.set(getStrByResId(R.string.update_install));
                updateBtnInfo.set(getStrByResId(R.string.update_downloaded));
                break;
            case 4:
                isUpdating.set(true);
                // set(true) does not notify when the flag is already true, so this forces bindings
                // to refresh on every downloading update.
                isUpdating.notifyChange();
                // updateBtnInfo is left alone here so the progress text from
                // setUpdateDownloadProgress stays visible.
                updateBtnCaption.set(getStrByResId(R.string.update_downloading));
                break;
        }
    }

    public void setUpdateDownloadProgress(int percent) {
        // For example, 42 becomes "(42%)"; the doubled percent sign prints a literal percent.
        this.updateBtnInfo.set(String.format("(%d%%)", percent));
    }

    /**
     * Any failure, including a null context or a missing resource, is printed and yields "" rather
     * than propagating.
     */
    private String getStrByResId(int strId) {
        String s = "";
        try {
            s = context.getResources().getString(strId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return s;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
