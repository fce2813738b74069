/*
 * Builds a FilterOptionButton through FilterOptionButton_.build under a plain Application. The
 * attribute set points its two text attributes at two strings. The test checks that the caption
 * view was inflated and that each TextView shows its string.
 */
package com.evlanix.valtevo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.evlanix.valtevo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilterOptionButtonTest {

    @Test
    public void inflatesItsLayoutAndReadsItsStyledAttributes() {
        Context context = RuntimeEnvironment.getApplication();
        FilterOptionButton button = FilterOptionButton_.build(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.captionTextResId, "@string/confirm")
                .addAttribute(R.attr.selectedTextResId, "@string/conflict")
                .build());

        assertNotNull(button.findViewById(R.id.captionTextView));
        // The caption's text is read only when getSelectedText is not null. Otherwise null is
        // compared with the string and the test fails.
        assertEquals(context.getString(R.string.confirm), button.getSelectedText() == null ? null
                : ((android.widget.TextView) button.findViewById(R.id.captionTextView)).getText().toString());
        assertEquals(context.getString(R.string.conflict), button.getSelectedText().getText().toString());
    }
}
