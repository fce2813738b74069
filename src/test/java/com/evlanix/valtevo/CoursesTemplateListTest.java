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
        assertTrue(AppRun.visibleTexts(activity) + " " + ModalShadow.shown + " " + ((android.widget.ListView) list).getAdapter().getCount(),
                MessagesRun.waitFor(() -> find(list, "Rmb200") != null && find(list, "Rmb260") != null, 10000));
        assertFalse(shows("Rmb300"));    // Beijing's course of the template
        assertFalse(shows("Rmb120"));    // Chengdu's guitar course
        assertTrue(shows("/45" + activity.getString(R.string.minute_short)));
    }
}
