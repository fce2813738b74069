/*
 * Connects the update dialog layout to an AppUpdateStatusPresenter and an operation handler. Seven
 * observable fields of the presenter are watched, and each change sets one bit in mDirtyFlags.
 * requestRebind later runs executeBindings, which copies and clears the flags, reads only the
 * fields whose bits (or the presenter or initial-pass bits) are set, and pushes their values into
 * the text, enabled state and visibility of the text views. Three click listeners are installed on
 * the initial pass and forward to whichever handler is current at click time. Static inflate and
 * bind helpers build the binding from the layout or from a view already inflated from it.
 */
package com.valtevo.appupdater.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.valtevo.R;
import com.valtevo.appupdater.interfaces.IAppUpdaterDialogOperationHandler;
import com.valtevo.appupdater.model.AppUpdateStatusPresenter;

public class DialogAppUpdateBinding extends ViewDataBinding implements OnClickListener.Listener {
    /**
     * Source of every displayed value; when null, executeBindings sets all texts to null, enables
     * the four actions and hides exitNow and titleMustMark.
     */
    private AppUpdateStatusPresenter mAppUpdateStatusInfo;
    /**
     * Read at click time by _internalCallbackOnClick, not while binding views.
     */
    private IAppUpdaterDialogOperationHandler mOperationHandler;
    private final LinearLayout mboundView0;
    public final TextView exitNow;
    public final TextView nextTime;
    public final TextView titleMustMark;
    public final TextView versionDesc;
    public final TextView versionName;
    public final TextView versionSize;
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // bits 0-6: observable fields, bit 7: operationHandler, bit 8: appUpdateStatusInfo, bit 9: initial binding
    private long mDirtyFlags = -1;
    public final TextView updateTextView;
    private final View.OnClickListener mCallback3;
    public final TextView updateProgressTexView;
    private final View.OnClickListener mCallback2;
    /**
     * mCallback1 to mCallback3 carry source ids 1 to 3, which _internalCallbackOnClick maps to
     * download, next time and exit.
     */
    private final View.OnClickListener mCallback1;

    public DialogAppUpdateBinding(DataBindingComponent bindingComponent, View root) {
        // 7 is the number of observable fields this binding can register, matching localFieldId 0
        // to 6 in onFieldChange.
        super(bindingComponent, root, 7);
        // Nine view slots: index 0 is the root LinearLayout, and 1 to 8 are the bound text views
        // assigned below.
        Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.exitNow = (TextView) bindings[8];
        this.exitNow.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.nextTime = (TextView) bindings[7];
        this.nextTime.setTag(null);
        this.titleMustMark = (TextView) bindings[1];
        this.titleMustMark.setTag(null);
        this.updateProgressTexView = (TextView) bindings[6];
        this.updateProgressTexView.setTag(null);
        this.updateTextView = (TextView) bindings[5];
        this.updateTextView.setTag(null);
        this.versionDesc = (TextView) bindings[4];
        this.versionDesc.setTag(null);
        this.versionName = (TextView) bindings[2];
        this.versionName.setTag(null);
        this.versionSize = (TextView) bindings[3];
        this.versionSize.setTag(null);
        setRootTag(root);
        // Created after the views are mapped, but attached to them only during the first
        // executeBindings.
        this.mCallback3 = new OnClickListener(this, 3);
        this.mCallback2 = new OnClickListener(this, 2);
        this.mCallback1 = new OnClickListener(this, 1);
        // Sets the initial-pass bit so the first executeBindings runs every branch.
        invalidateAll();
    }

    @Override // android.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment suffices because 512 is part of every mask in executeBindings; for
            // example 512 & 769 is nonzero, so versionName is refreshed along with everything
            // else.
            this.mDirtyFlags = 512L;
        }
        requestRebind();
    }

    @Override // android.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including one from a field change not yet bound, counts as pending.
            return this.mDirtyFlags != 0;
        }
    }

    @Override // android.databinding.ViewDataBinding
    public boolean setVariable(int variableId, Object variable) {
        // Ids come from BR: 1 is appUpdateStatusInfo and 2 is operationHandler; any other id is
        // refused by returning false.
        switch (variableId) {
            case 1:
                setAppUpdateStatusInfo((AppUpdateStatusPresenter) variable);
                return true;
            case 2:
                setOperationHandler((IAppUpdaterDialogOperationHandler) variable);
                return true;
            default:
                return false;
        }
    }

    public void setOperationHandler(IAppUpdaterDialogOperationHandler operationHandler) {
        this.mOperationHandler = operationHandler;
        synchronized (this) {
            // Bit 7 (128) is in no mask tested by executeBindings, so this rebind changes no view;
            // the new handler still takes effect because clicks read mOperationHandler when they
            // happen.
            this.mDirtyFlags |= 128;
        }
        // Notifies observers of this binding with the BR id of the variable.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public IAppUpdaterDialogOperationHandler getOperationHandler() {
        return this.mOperationHandler;
    }

    public void setAppUpdateStatusInfo(AppUpdateStatusPresenter appUpdateStatusInfo) {
        this.mAppUpdateStatusInfo = appUpdateStatusInfo;
        synchronized (this) {
            // Bit 8 (256) is in every field mask (769, 770, 772, 776, 784, 800, 832), so a new
            // presenter makes all seven fields be re-read and re-registered; it is not in 512, so
            // click listeners are not set again.
            this.mDirtyFlags |= 256;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public AppUpdateStatusPresenter getAppUpdateStatusInfo() {
        return this.mAppUpdateStatusInfo;
    }

    @Override // android.databinding.ViewDataBinding
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index given to updateRegistration in executeBindings (0 versionName,
        // 1 updateBtnCaption, 2 versionLog, 3 versionSize, 4 updateBtnInfo, 5 isUpdating, 6
        // isNecessary); returning true makes the library request a rebind.
        switch (localFieldId) {
            case 0:
                return onChangeVersionNameA((ObservableField) object, fieldId);
            case 1:
                return onChangeUpdateBtnCap((ObservableField) object, fieldId);
            case 2:
                return onChangeVersionLogAp((ObservableField) object, fieldId);
            case 3:
                return onChangeVersionSizeA((ObservableField) object, fieldId);
            case 4:
                return onChangeUpdateBtnInf((ObservableField) object, fieldId);
            case 5:
                return onChangeIsUpdatingAp((ObservableBoolean) object, fieldId);
            case 6:
                return onChangeIsNecessaryA((ObservableBoolean) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeVersionNameA(ObservableField<String> observableField, int fieldId) {
        // Only fieldId 0 (BR._all), the id an observable field reports when its value is set,
        // dirties bit 0 (1); any other id is ignored and returns false.
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 1;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeUpdateBtnCap(ObservableField<String> observableField, int fieldId) {
        // Same rule for updateBtnCaption: bit 1 (2), read under mask 770.
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 2;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeVersionLogAp(ObservableField<String> observableField, int fieldId) {
        // versionLog: bit 2 (4), read under mask 772.
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 4;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeVersionSizeA(ObservableField<String> observableField, int fieldId) {
        // versionSize: bit 3 (8), read under mask 776.
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 8;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeUpdateBtnInf(ObservableField<String> observableField, int fieldId) {
        // updateBtnInfo: bit 4 (16), read under mask 784.
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 16;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeIsUpdatingAp(ObservableBoolean observableField, int fieldId) {
        // isUpdating: bit 5 (32), read under mask 800, which also drives the enabled state of four
        // views.
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 32;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeIsNecessaryA(ObservableBoolean observableField, int fieldId) {
        // isNecessary: bit 6 (64), read under mask 832, which drives visibility.
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 64;
                }
                return true;
            default:
                return false;
        }
    }

    @Override // android.databinding.ViewDataBinding
    protected void executeBindings() {
        long dirtyFlags;
        // Flags are copied and reset under the lock, so a change that arrives while views are
        // updated sets fresh bits and triggers another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        IAppUpdaterDialogOperationHandler operationHandler = this.mOperationHandler;
        String versionSizeText = null;
        String versionNameText = null;
        ObservableField<String> versionNameObservable = null;
        boolean notUpdating = false;
        boolean isUpdatingValue = false;
        ObservableField<String> updateBtnCaptionObservable = null;
        ObservableField<String> versionLogObservable = null;
        ObservableField<String> versionSizeObservable = null;
        ObservableField<String> updateBtnInfoObservable = null;
        int necessaryVisibility = 0;
        AppUpdateStatusPresenter appUpdateStatusInfo = this.mAppUpdateStatusInfo;
        ObservableBoolean isUpdatingObservable = null;
        ObservableBoolean isNecessaryObservable = null;
        String updateBtnCaptionText = null;
        String updateBtnInfoText = null;
        boolean isNecessaryValue = false;
        String versionLogText = null;
        // 895 covers bits 0 to 6, 8 and 9, that is every bit except the handler's bit 7; only
        // these bits need values from the presenter.
        if ((dirtyFlags & 895L) != 0) {
            // Each mask is the field's own bit plus 256 (presenter replaced) plus 512 (initial
            // pass): 769 = 1 + 256 + 512. With dirtyFlags 1 after only versionName changed, just
            // this block and the matching setText run.
            if ((dirtyFlags & 769L) != 0) {
                if (appUpdateStatusInfo != null) {
                    versionNameObservable = appUpdateStatusInfo.versionName;
                }
                // Registered under local id 0 so its changes reach onFieldChange case 0; this
                // repeats on every pass that gets here, so after a presenter swap the binding
                // follows the new presenter's field.
                updateRegistration(0, versionNameObservable);
                if (versionNameObservable != null) {
                    versionNameText = versionNameObservable.get();
                }
            }
            if ((dirtyFlags & 770L) != 0) {
                if (appUpdateStatusInfo != null) {
                    updateBtnCaptionObservable = appUpdateStatusInfo.updateBtnCaption;
                }
                updateRegistration(1, updateBtnCaptionObservable);
                if (updateBtnCaptionObservable != null) {
                    updateBtnCaptionText = updateBtnCaptionObservable.get();
                }
            }
            if ((dirtyFlags & 772L) != 0) {
                if (appUpdateStatusInfo != null) {
                    versionLogObservable = appUpdateStatusInfo.versionLog;
                }
                updateRegistration(2, versionLogObservable);
                if (versionLogObservable != null) {
                    versionLogText = versionLogObservable.get();
                }
            }
            if ((dirtyFlags & 776L) != 0) {
                if (appUpdateStatusInfo != null) {
                    versionSizeObservable = appUpdateStatusInfo.versionSize;
                }
                updateRegistration(3, versionSizeObservable);
                if (versionSizeObservable != null) {
                    versionSizeText = versionSizeObservable.get();
                }
            }
            if ((dirtyFlags & 784L) != 0) {
                if (appUpdateStatusInfo != null) {
                    updateBtnInfoObservable = appUpdateStatusInfo.updateBtnInfo;
                }
                updateRegistration(4, updateBtnInfoObservable);
                if (updateBtnInfoObservable != null) {
                    updateBtnInfoText = updateBtnInfoObservable.get();
                }
            }
            if ((dirtyFlags & 800L) != 0) {
                if (appUpdateStatusInfo != null) {
                    isUpdatingObservable = appUpdateStatusInfo.isUpdating;
                }
                updateRegistration(5, isUpdatingObservable);
                if (isUpdatingObservable != null) {
                    isUpdatingValue = isUpdatingObservable.get();
                }
                // A missing presenter or field reads as false, so the actions stay enabled.
                notUpdating = !isUpdatingValue;
            }
            if ((dirtyFlags & 832L) != 0) {
                if (appUpdateStatusInfo != null) {
                    isNecessaryObservable = appUpdateStatusInfo.isNecessary;
                }
                updateRegistration(6, isNecessaryObservable);
                if (isNecessaryObservable != null) {
                    isNecessaryValue = isNecessaryObservable.get();
                }
                if ((dirtyFlags & 832L) != 0) {
                    if (isNecessaryValue) {
                        dirtyFlags |= 2048;
                    } else {
                        dirtyFlags |= 1024;
                    }
                }
                // A necessary update shows exitNow and titleMustMark (0, View.VISIBLE); otherwise
                // they are removed from layout (8, View.GONE).
                if (isNecessaryValue) {
                    necessaryVisibility = 0;
                } else {
                    necessaryVisibility = 8;
                }
            }
        }
        // While isUpdating is true, notUpdating is false, so setEnabled(false) disables exit, next
        // time, the download button and its progress text.
        if ((dirtyFlags & 800L) != 0) {
            this.exitNow.setEnabled(notUpdating);
            this.nextTime.setEnabled(notUpdating);
            this.updateProgressTexView.setEnabled(notUpdating);
            this.updateTextView.setEnabled(notUpdating);
        }
        // Only on the initial pass, since the listener objects never change and resolve the
        // handler themselves.
        if ((dirtyFlags & 512L) != 0) {
            this.exitNow.setOnClickListener(this.mCallback3);
            this.nextTime.setOnClickListener(this.mCallback2);
            this.updateTextView.setOnClickListener(this.mCallback1);
        }
        if ((dirtyFlags & 832L) != 0) {
            this.exitNow.setVisibility(necessaryVisibility);
            this.titleMustMark.setVisibility(necessaryVisibility);
        }
        // Each apply step uses the same mask as its compute step, so a local left null because its
        // block was skipped is never written into a view.
        if ((dirtyFlags & 784L) != 0) {
            TextViewBindingAdapter.setText(this.updateProgressTexView, updateBtnInfoText);
        }
        if ((dirtyFlags & 770L) != 0) {
            TextViewBindingAdapter.setText(this.updateTextView, updateBtnCaptionText);
        }
        if ((dirtyFlags & 772L) != 0) {
            TextViewBindingAdapter.setText(this.versionDesc, versionLogText);
        }
        if ((dirtyFlags & 769L) != 0) {
            TextViewBindingAdapter.setText(this.versionName, versionNameText);
        }
        if ((dirtyFlags & 776L) != 0) {
            TextViewBindingAdapter.setText(this.versionSize, versionSizeText);
        }
    }

    @Override // android.databinding.generated.callback.OnClickListener.Listener
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        boolean hasHandler;
        // sourceId matches the number given to each OnClickListener in the constructor: 1
        // updateTextView, 2 nextTime, 3 exitNow.
        switch (sourceId) {
            case 1:
                IAppUpdaterDialogOperationHandler handler = this.mOperationHandler;
                // With no handler set, the click does nothing.
                hasHandler = handler != null;
                if (hasHandler) {
                    handler.onStartDownloadClicked();
                    return;
                }
                return;
            case 2:
                IAppUpdaterDialogOperationHandler handler2 = this.mOperationHandler;
                hasHandler = handler2 != null;
                if (hasHandler) {
                    handler2.onNextTimeClicked();
                    return;
                }
                return;
            case 3:
                IAppUpdaterDialogOperationHandler handler3 = this.mOperationHandler;
                hasHandler = handler3 != null;
                if (hasHandler) {
                    handler3.onExitNecessaryUpdateClicked();
                    return;
                }
                return;
            default:
                return;
        }
    }

    public static DialogAppUpdateBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent; with a parent root, attachToRoot decides whether
        // the inflated view is added to it.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static DialogAppUpdateBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (DialogAppUpdateBinding) DataBindingUtil.inflate(inflater, R.layout.dialog_app_update, root, attachToRoot, bindingComponent);
    }

    public static DialogAppUpdateBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static DialogAppUpdateBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and binds the result, so the root view gets no layout params
        // from a container.
        return bind(inflater.inflate(R.layout.dialog_app_update, null, false), bindingComponent);
    }

    public static DialogAppUpdateBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static DialogAppUpdateBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only the root of a view inflated from this layout carries this tag; any other view,
        // including one with no tag, throws.
        if (!"layout/dialog_app_update_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DialogAppUpdateBinding(bindingComponent, view);
    }
}
