/*
 * Opens the guitar template's course list from the music category and taps the Rmb140 course,
 * which must open SoldOutCourseDetailPage with the teacher's name and the leave-message title. It
 * then goes back and taps the Rmb120 course, which must open CourseDetailPage. ModalShadow is
 * installed for the com.evlanix.android.gui classes, so the dialogs those classes show are handled
 * by it.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evlanix.valtevo.gui.page.*;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** A sold-out course of a template's list opens the sold-out detail page; one for sale opens the course detail. */
@Config(shadows = ModalShadow.class, instrumentedPackages = "com.evlanix.android.gui")
public class CoursesSoldOutTest extends CoursesRun {
    @Test
    public void aSoldOutCourseOpensTheSoldOutPage() {
        assertTrue(waitFor("音乐"));
        click("音乐");
        assertTrue(waitFor("民谣吉他"));
        click("民谣吉他");
        assertTrue(AppRun.pageShown(CourseSearchPage.class, 10000));
        View list = activity.findViewById(R.id.listView);
        // Both prices must be in the list before any tap, so the tap does not land on a list that
        // is only partly filled.
        assertTrue(MessagesRun.waitFor(() -> find(list, "Rmb140") != null && find(list, "Rmb120") != null, 10000));
        tapCell(list, "Rmb140");
        assertTrue(AppRun.coursePageShown(SoldOutCourseDetailPage.class, 10000));
        assertTrue(AppRun.visibleTexts(activity).toString(), MessagesRun.waitFor(() -> shows("张老师")
                && shows(activity.getString(R.string.leave_msg_to_teacher_title)), 10000));
        // back on the list, the course for sale opens its detail page
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(AppRun.pageShown(CourseSearchPage.class, 10000));
        // Looked up again after going back rather than reusing list, so the checks read the view
        // that is on screen now.
        View list2 = activity.findViewById(R.id.listView);
        assertTrue(MessagesRun.waitFor(() -> find(list2, "Rmb120") != null, 10000));
        tapCell(list2, "Rmb120");
        assertTrue(AppRun.coursePageShown(CourseDetailPage.class, 10000));
    }

    /**
     * Climbs from the price label to its first clickable ancestor. If the price is not shown, find
     * returns null and the loop throws a NullPointerException, which fails the test.
     */
    static void tapCell(View list, String price) {
        View cell = find(list, price);
        while (!cell.isClickable()) cell = (View) cell.getParent();
        AppRun.tap(cell);
    }
}
