/*
 * Has the teacher close one of his courses through MyLessonRequest, then opens another of his
 * courses and checks that the "More lessons" page leaves the closed one out.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evlanix.valtevo.gui.page.*;
import com.evlanix.valtevo.model.MyLessonRequest;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** A course its teacher closed is no longer among the teacher's more lessons. */
@Config(shadows = ModalShadow.class, instrumentedPackages = "com.evlanix.android.gui")
public class CoursesMoreClosedTest extends CoursesRun {
    @Test
    public void aClosedCourseIsLeftOut() throws Exception {
        // Signed in as the teacher, because the close below is made on his behalf.
        AppRun.loginAs("13800000001", "teacher123");
        // 0 is the success result of closeCourse.
        assertEquals(0, MyLessonRequest.closeCourse(1004));   // 王老师 closes his Japanese course in Beijing
        CoursesDetailTest.openCourse(this, "语言", "英语口语", "Rmb150");
        assertTrue(MessagesRun.waitFor(() -> shows("王老师"), 10000));
        click("More lessons");
        assertTrue(AppRun.pageShown(MoreCoursePage.class, 10000));
        assertTrue(AppRun.visibleTexts(activity).toString(), MessagesRun.waitFor(() -> shows("英语口语") && shows("Rmb150"), 10000));
        // Checked only after the open course has shown, so the absence is not just a list still
        // loading.
        assertFalse(shows("日语入门"));
    }
}
