/*
 * Opens the search page from the action bar's centre button and types three queries into its box,
 * checking after each one that the visible results change to match it, down to a query with no
 * match.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.evlanix.valtevo.gui.page.*;

import org.junit.Test;

/** Search from the main page's search button: results follow the query; no match shows the no-result view. */
public class CoursesSearchTest extends CoursesRun {
    @Test
    public void searchResultsFollowTheQuery() {
        // Waits until the main page shows its category text before the search button is used.
        assertTrue(waitFor("音乐"));
        AppRun.tap(activity.findViewById(R.id.action_bar_center_button));
        assertTrue(AppRun.pageShown(SearchPage.class, 10000));
        EditText box = (EditText) activity.findViewById(R.id.searchEditText);
        box.setText("口语");
        // The result of this first wait is not asserted; the visible texts are printed, and then
        // the same condition is asserted.
        AppRun.runUntil(() -> shows("英语口语") && !shows("钢琴启蒙"), 10000);
        System.out.println("SEARCH " + AppRun.visibleTexts(activity));
        assertTrue(AppRun.runUntil(() -> shows("英语口语") && !shows("钢琴启蒙"), 10000));
        box.setText("钢琴");
        assertTrue(AppRun.runUntil(() -> shows("钢琴启蒙") && !shows("英语口语"), 10000));
        String none = activity.getString(R.string.search_no_result);
        // Checked while matching results are on screen, so the last step shows that the no-result
        // view appears only for the unmatched query.
        assertFalse(shows(none));
        box.setText("zzz");
        assertTrue(AppRun.runUntil(() -> shows(none) && !shows("钢琴启蒙"), 10000));
    }
}
