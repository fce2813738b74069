/*
 * Opens a course from its template's list and checks the detail page: the course and teacher
 * texts, the time table starting today, both seat prices, and the teacher's photo band. openCourse
 * is static and takes the running test, so other tests reuse the same path from the main list to a
 * course's page.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evlanix.valtevo.gui.page.*;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** A course of the template's list opens its detail page: the course, its teacher and its lessons for sale. */
@Config(shadows = ModalShadow.class, instrumentedPackages = "com.evlanix.android.gui")
public class CoursesDetailTest extends CoursesRun {
    @Test
    public void aCourseOpensItsDetail() {
        openCourse(this, "语言", "英语口语", "Rmb150");
        assertTrue(AppRun.visibleTexts(activity).toString(), MessagesRun.waitFor(() -> shows("王老师") && shows("十年英语教学经验")
                && shows("英语口语") && shows("/60" + activity.getString(R.string.minute)), 10000));
        // the time table starts today and holds the course's lessons for sale (every Wednesday and Saturday)
        assertTrue(shows(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH))));
        assertTrue(MessagesRun.waitFor(() -> shows(activity.getString(R.string.lesson_set)), 10000));
    }

    @Test
    public void aCourseOfTwoSeatsShowsItsPrices() {
        openCourse(this, "语言", "英语口语", "Rmb150");
        // Rmb150 for one student, Rmb135 each when both seats are taken
        assertTrue(AppRun.visibleTexts(activity).toString(), MessagesRun.waitFor(() -> shows("Rmb135-150"), 10000));
    }

    @Test
    public void aCourseShowsItsTeachersPhotos() {
        openCourse(this, "语言", "英语口语", "Rmb150");
        // 王老师's first of two photos, loaded into the page's photo band
        android.widget.TextView count = (android.widget.TextView) activity.findViewById(R.id.photo_count_text_view);
        android.view.ViewGroup photos = (android.view.ViewGroup) activity.findViewById(R.id.photo_view_pager);
        // The counter reads "1/2" only once the band knows both photos, and the first child must
        // hold a loaded drawable, not just exist.
        assertTrue(count.getText().toString(), MessagesRun.waitFor(() -> "1/2".equals(count.getText().toString()) && photos.getChildCount() > 0
                && ((android.widget.ImageView) photos.getChildAt(0)).getDrawable() != null, 10000));
    }

    /** Taps the category row, its template, then the cell of the course showing price in the template's list. */
    static void openCourse(CoursesRun t, String category, String template, String price) {
        assertTrue(t.waitFor(category));
        t.click(category);
        assertTrue(t.waitFor(template));
        t.click(template);
        assertTrue(AppRun.pageShown(CourseSearchPage.class, 10000));
        View list = t.activity.findViewById(R.id.listView);
        // The list fills in the background; the cell is looked for again after the wait, since a
        // view found earlier might have been replaced.
        assertTrue(MessagesRun.waitFor(() -> find(list, price) != null, 10000));
        View cell = find(list, price);
        while (!cell.isClickable()) cell = (View) cell.getParent();
        AppRun.tap(cell);
        assertTrue(AppRun.coursePageShown(CourseDetailPage.class, 10000));
    }
}
