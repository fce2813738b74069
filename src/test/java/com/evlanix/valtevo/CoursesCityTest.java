/*
 * Goes from the main page through settings to the city list, picks Beijing, and returns by the
 * back key. The test then checks the current city id and that the reloaded rows carry the new
 * city's templates.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.district.DistrictManager;
import com.evlanix.valtevo.gui.page.*;

import org.junit.Test;

/** Settings' city item opens the city list; choosing another city reloads the main list with that city's categories. */
public class CoursesCityTest extends CoursesRun {
    @Test
    public void choosingAnotherCityReloadsTheMainList() {
        // The category row appears once the first load is done; waiting for it keeps the taps from
        // racing that load.
        assertTrue(waitFor("音乐"));
        AppRun.tap(activity.findViewById(R.id.action_bar_left_button));
        assertTrue(AppRun.pageShown(SystemConfigPage.class, 10000));
        click(activity.getString(R.string.main_page_choose_enabled_city));
        assertTrue(AppRun.pageShown(CurrentCityChoosePage.class, 10000));
        assertTrue(waitFor("Beijing"));
        clickRow((ListView) activity.findViewById(R.id.enabledCitiesListview), "Beijing");
        assertTrue(AppRun.pageShown(SystemConfigPage.class, 10000));   // back on the page that opened it
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));   // the back key
        assertTrue(AppRun.pageShown(MainPage.class, 10000));
        // 110100 is the id the current city must now have after choosing Beijing.
        assertEquals(110100, DistrictManager.sTheOne.getCurrentCity().getId());
        // the reloaded rows hold Beijing's templates: Japanese, and no longer Chengdu's English
        assertTrue(waitFor("语言"));
        click("语言");
        // Both conditions in one wait: rows of the old city may still show until the reload lands.
        assertTrue(AppRun.runUntil(() -> shows("日语入门") && !shows("英语口语"), 10000));
    }
}
