/*
 * Switches the current city through settings, as a user does, and checks that the main page swaps
 * its list for the empty-result view when the city has no courses and swaps back when a city with
 * courses is chosen. chooseCity always returns to the main page, so each check runs against the
 * page's rebuilt views.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.evlanix.district.DistrictManager;
import com.evlanix.valtevo.gui.page.*;

import org.junit.Test;

/** A city without courses leaves the main list empty: the page shows its empty view; a city with courses hides it again. */
public class CoursesEmptyListTest extends CoursesRun {
    @Test
    public void aCityWithoutCoursesShowsTheEmptyViewUntilACityWithCoursesIsChosen() {
        assertTrue(waitFor("音乐"));
        // Baseline: with the first city's rows loaded, the empty view is hidden.
        assertEquals(View.GONE, visibility(R.id.nofilterResultView));
        chooseCity("Hangzhou");
        // 330100 is the id the current city must have after choosing Hangzhou.
        assertEquals(330100, DistrictManager.sTheOne.getCurrentCity().getId());
        // Polled until both views have swapped, since the reload finishes in the background.
        assertTrue(AppRun.runUntil(() -> visibility(R.id.nofilterResultView) == View.VISIBLE && visibility(R.id.mainPageListView) == View.GONE, 10000));
        assertTrue(shows(activity.getString(R.string.search_no_result)));
        chooseCity("Chengdu");
        assertTrue(waitFor("音乐"));
        // After the rows are back the empty view is hidden and the list shown again.
        assertEquals(View.GONE, visibility(R.id.nofilterResultView));
        assertEquals(View.VISIBLE, visibility(R.id.mainPageListView));
    }

    /** The visibility of the shown main page's view (the page builds its views again when it comes back). */
    int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Settings' city item, the city's row, then back to the main page, as a user goes. */
    void chooseCity(String name) {
        AppRun.tap(activity.findViewById(R.id.action_bar_left_button));
        assertTrue(AppRun.pageShown(SystemConfigPage.class, 10000));
        click(activity.getString(R.string.main_page_choose_enabled_city));
        assertTrue(AppRun.pageShown(CurrentCityChoosePage.class, 10000));
        assertTrue(waitFor(name));
        clickRow((ListView) activity.findViewById(R.id.enabledCitiesListview), name);
        // Choosing a city returns to settings, the page that opened the list, not to the main
        // page; the back key below covers the last step.
        assertTrue(AppRun.pageShown(SystemConfigPage.class, 10000));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(AppRun.pageShown(MainPage.class, 10000));
    }
}
