/*
 * Stand-in for the Android data binding runtime (android.databinding, from the
 * com.android.databinding:library artifact), which no registry here serves.
 */
package android.databinding;

/**
 * A watched value; set notifies only when a different object is stored.
 */
public class ObservableField<T> extends BaseObservable {
    private T mValue;

    public ObservableField() {
    }

    public ObservableField(T value) {
        mValue = value;
    }

    public T get() {
        return mValue;
    }

    public void set(T value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}
