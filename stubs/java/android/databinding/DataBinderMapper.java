/*
 * Stand-in for the class the Android data binding compiler generates for this app
 * (android.databinding), which no registry here serves: it knows which binding belongs to
 * each data-binding layout.
 */
package android.databinding;

import android.view.View;

import com.evlanix.valtevo.R;
import com.valtevo.appupdater.databinding.DialogAppUpdateBinding;

class DataBinderMapper {

    /** The binding for a view inflated from layoutId, or null if that layout has none. */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.dialog_app_update) {
            return DialogAppUpdateBinding.bind(view, bindingComponent);
        }
        return null;
    }
}
