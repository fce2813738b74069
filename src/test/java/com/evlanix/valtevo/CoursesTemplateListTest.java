/*
 * Checks the piano template's course list in the current city. Its two courses at Rmb200 and
 * Rmb260 must appear, and courses from other cities must not. The template's card and its
 * introduction dialog must show the template's prices. Both tests reach CourseSearchPage the same
 * way, through the music category and the template row, and ModalShadow records the dialogs shown
 * so that their texts can be checked.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evlanix.valtevo.gui.page.*;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** A template opened from the main page lists the current city's courses of that template. */
@Config(shadows = ModalShadow.class, instrumentedPackages = "com.evlanix.android.gui")
public class CoursesTemplateListTest extends CoursesRun {
    @Test
    public void aTemplateListsItsCoursesInTheCity() {
        assertTrue(waitFor("音乐"));
        click("音乐");
        assertTrue(waitFor("钢琴启蒙"));
        click("钢琴启蒙");
        assertTrue(AppRun.pageShown(CourseSearchPage.class, 10000));
        // the page loads its list after a short delay: the looper's clock is kept moving
        android.view.View list = activity.findViewById(R.id.listView);
        // On failure the message gives the visible texts, the recorded dialogs and the adapter's
        // row count, which tells an empty list apart from one that has not loaded.
        assertTrue(AppRun.visibleTexts(activity) + " " + ModalShadow.shown + " " + ((android.widget.ListView) list).getAdapter().getCount(),
                MessagesRun.waitFor(() -> find(list, "Rmb200") != null && find(list, "Rmb260") != null, 10000));
        assertFalse(shows("Rmb300"));    // Beijing's course of the template
        assertFalse(shows("Rmb120"));    // Chengdu's guitar course
        // Checks the duration text: a slash, then 45, then the short minute label.
        assertTrue(shows("/45" + activity.getString(R.string.minute_short)));
    }

    /** The template's card and its introduction (shown at the first visit) give its prices: Rmb200 alone, Rmb180 each for two. */
    @Test
    public void theTemplatesCardAndIntroductionShowItsPrices() {
        // Cleared first, so the wait below only sees the dialog that this test opens.
        ModalShadow.shown.clear();
        assertTrue(waitFor("音乐"));
        click("音乐");
        assertTrue(waitFor("钢琴启蒙"));
        click("钢琴启蒙");
        assertTrue(AppRun.pageShown(CourseSearchPage.class, 10000));
        // Rmb180-200 runs from the price each for two to the single price, and the introduction
        // dialog must also have been shown.
        assertTrue(AppRun.visibleTexts(activity).toString(), MessagesRun.waitFor(() -> shows("Rmb180-200") && !ModalShadow.shown.isEmpty(), 10000));
        assertTrue(ModalShadow.texts().toString(), ModalShadow.texts().containsAll(java.util.Arrays.asList(
                "钢琴启蒙", "认识键盘、识谱与双手配合，适合五岁以上儿童", "Rmb200.00", "Rmb180.00")));
    }
}
