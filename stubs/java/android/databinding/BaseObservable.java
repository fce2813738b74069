/*
 * Stand-in for the Android data binding runtime (android.databinding, from the
 * com.android.databinding:library artifact), which no registry here serves.
 */
package android.databinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the callbacks of an Observable and tells them about changes.
 */
public class BaseObservable implements Observable {
    private final List<OnPropertyChangedCallback> mCallbacks = new ArrayList<OnPropertyChangedCallback>();

    @Override
    public synchronized void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    @Override
    public synchronized void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        mCallbacks.remove(callback);
    }

    /** Tells every callback that the whole object changed (property id 0). */
    public void notifyChange() {
        notifyPropertyChanged(0);
    }

    public void notifyPropertyChanged(int fieldId) {
        List<OnPropertyChangedCallback> callbacks;
        synchronized (this) {
            // Callbacks are copied before being called, so a callback removed during a
            // notification still gets it in this stub; the library's CallbackRegistry skips
            // callbacks removed mid-notification.
            callbacks = new ArrayList<OnPropertyChangedCallback>(mCallbacks);
        }
        for (OnPropertyChangedCallback callback : callbacks) {
            callback.onPropertyChanged(this, fieldId);
        }
    }
}
