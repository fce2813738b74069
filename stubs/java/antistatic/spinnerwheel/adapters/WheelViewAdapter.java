/*
 * Small replacement for android-spinnerwheel (antistatic.spinnerwheel), a wheel picker library
 * that no registry here serves.
 */
package antistatic.spinnerwheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies a wheel with its item count and item views.
 */
public interface WheelViewAdapter {
    int getItemsCount();

    /** The view for item index; cachedView, if not null, is an old item view to reuse. */
    View getItem(int index, View cachedView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
