/*
 * Drives the search page through the app harness that CoursesRun provides. Each test waits for the
 * main page to load, taps the centre action-bar button, types into the search field, and then
 * polls the visible texts until the expected course titles appear or disappear. The first test
 * checks that every new query replaces the previous results. The second checks that clearing the
 * field before the answer comes back leaves no results at all.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.evlanix.valtevo.gui.page.*;

import org.junit.Test;

/** Search from the main page's search button: results follow the query; no match shows the no-result view. */
public class CoursesSearchTest extends CoursesRun {
    @Test
    public void searchResultsFollowTheQuery() {
        // The search button is only tapped once the main page shows this text, that is, once it
        // has loaded.
        assertTrue(waitFor("音乐"));
        AppRun.tap(activity.findViewById(R.id.action_bar_center_button));
        assertTrue(AppRun.pageShown(SearchPage.class, 10000));
        EditText box = (EditText) activity.findViewById(R.id.searchEditText);
        box.setText("口语");
        AppRun.runUntil(() -> shows("英语口语") && !shows("钢琴启蒙"), 10000);
        System.out.println("SEARCH " + AppRun.visibleTexts(activity));
        assertTrue(AppRun.runUntil(() -> shows("英语口语") && !shows("钢琴启蒙"), 10000));
        box.setText("钢琴");
        assertTrue(AppRun.runUntil(() -> shows("钢琴启蒙") && !shows("英语口语"), 10000));
        String none = activity.getString(R.string.search_no_result);
        // The no-result text must be absent while a query has matches, so the check below proves
        // it appears only for the unmatched query.
        assertFalse(shows(none));
        box.setText("zzz");
        assertTrue(AppRun.runUntil(() -> shows(none) && !shows("钢琴启蒙"), 10000));
    }

    @Test
    public void clearingTheFieldAtOnceLeavesTheListEmpty() {
        assertTrue(waitFor("音乐"));
        AppRun.tap(activity.findViewById(R.id.action_bar_center_button));
        assertTrue(AppRun.pageShown(SearchPage.class, 10000));
        EditText box = (EditText) activity.findViewById(R.id.searchEditText);
        box.setText("口语");
        // the user clears the field with its clear button before the search has answered
        AppRun.tap(activity.findViewById(R.id.seachClearBtn));
        // The clear button has already emptied the field, even though the search for 口语 may not
        // have answered yet.
        assertEquals("", box.getText().toString());
        // Gives a late answer for 口语 up to 3 s to appear. The result is ignored because the
        // assertions below must hold after the wait either way.
        AppRun.runUntil(() -> shows("英语口语"), 3000);
        ListView list = (ListView) activity.findViewById(R.id.searchResultListView);
        assertFalse("results for a cleared field: " + AppRun.visibleTexts(activity), shows("英语口语"));
        // A count of zero proves there are no rows at all, not just that this one title is absent.
        assertEquals(0, list.getAdapter().getCount());
    }
}
