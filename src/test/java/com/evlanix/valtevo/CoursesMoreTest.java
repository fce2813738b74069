/*
 * Opens a piano course, follows its "More lessons" link and checks that the list holds that
 * teacher's courses in every city and no other teacher's.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evlanix.valtevo.gui.page.*;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The detail page's "more lessons" lists the teacher's courses in every city. */
@Config(shadows = ModalShadow.class, instrumentedPackages = "com.evlanix.android.gui")
public class CoursesMoreTest extends CoursesRun {
    @Test
    public void moreLessonsListsTheTeachersCourses() {
        CoursesDetailTest.openCourse(this, "音乐", "钢琴启蒙", "Rmb200");
        assertTrue(MessagesRun.waitFor(() -> shows("李老师"), 10000));
        click("More lessons");
        assertTrue(AppRun.pageShown(MoreCoursePage.class, 10000));
        // All three prices and the guitar course must be present; this teacher's courses span
        // cities.
        assertTrue(AppRun.visibleTexts(activity).toString(), MessagesRun.waitFor(() -> shows("民谣吉他")
                && shows("Rmb120") && shows("Rmb200") && shows("Rmb300"), 10000));
        // Another teacher's course must not appear.
        assertFalse(shows("英语口语"));
        assertFalse(shows("Rmb260"));   // another teacher's piano course
    }
}
