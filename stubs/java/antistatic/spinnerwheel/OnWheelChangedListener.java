/*
 * Small replacement for android-spinnerwheel (antistatic.spinnerwheel), a wheel picker library
 * that no registry here serves.
 */
package antistatic.spinnerwheel;

/**
 * Told when a wheel's current item changes.
 */
public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
