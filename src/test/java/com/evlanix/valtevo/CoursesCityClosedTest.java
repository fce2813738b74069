/*
 * Opens the city chooser directly with PageActivity.setPage over the loaded main list, picks a
 * city that the list offers, lets three seconds pass and checks that the current city id has not
 * changed.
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

/** A city that is not opened yet is refused: the current city and the list stay. */
public class CoursesCityClosedTest extends CoursesRun {
    @Test
    public void aCityNotOpenedKeepsTheCurrentCity() {
        assertTrue(waitFor("音乐"));
        PageActivity.setPage(new CurrentCityChoosePage_(), true);
        assertTrue(waitFor("Chongqing"));
        clickRow((ListView) activity.findViewById(R.id.enabledCitiesListview), "Chongqing");
        // A never-true condition makes runUntil run the app for 3 s; its result is ignored.
        AppRun.runUntil(() -> false, 3000);
        // 510100 is the starting city, the same id CoursesMainPageTest checks on the main page.
        assertEquals(510100, DistrictManager.sTheOne.getCurrentCity().getId());
    }
}
