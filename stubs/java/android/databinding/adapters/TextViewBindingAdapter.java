/*
 * Stand-in for the Android data binding runtime (android.databinding, from the
 * com.android.databinding:adapters artifact), which no registry here serves.
 */
package android.databinding.adapters;

import android.text.Spanned;
import android.widget.TextView;

/**
 * Binding adapter for android:text.
 */
public class TextViewBindingAdapter {

    /** Sets the text unless it is unchanged, so the cursor and layout are not disturbed. */
    public static void setText(TextView view, CharSequence text) {
        CharSequence oldText = view.getText();
        if (text == oldText || (text == null && oldText.length() == 0)) {
            return;
        }
        if (text instanceof Spanned) {
            if (text.equals(oldText)) {
                return;
            }
        } else if (text != null && oldText != null && text.toString().equals(oldText.toString())) {
            return;
        }
        view.setText(text);
    }
}
