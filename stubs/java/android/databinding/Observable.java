/*
 * Stand-in for the Android data binding runtime (android.databinding, from the
 * com.android.databinding:library artifact), which no registry here serves.
 */
package android.databinding;

/**
 * An object whose property changes can be watched.
 */
public interface Observable {

    void addOnPropertyChangedCallback(OnPropertyChangedCallback callback);

    void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback);

    /** Told when a property of sender changes; propertyId 0 means the whole object. */
    abstract class OnPropertyChangedCallback {
        public abstract void onPropertyChanged(Observable sender, int propertyId);
    }
}
