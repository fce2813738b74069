/*
 * Opens the piano template's course list and then sets the lesson-day filter three times through
 * chooseDay. Before each tap on the time item, chooseDay arranges the wheel positions and the
 * confirm answer on ModalShadow. The day wheel's items count from today, so daysUntil turns a
 * weekday into the offset that item needs.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evlanix.valtevo.gui.page.*;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import antistatic.spinnerwheel.AbstractWheel;

/**
 * The template page's lesson time filter: the day chosen in the time selector goes with the search
 * and the list keeps the courses with a lesson that day (10:00 to 21:00); a day with none shows the
 * no-result view; "any time" lists them all again.
 */
@Config(shadows = ModalShadow.class, instrumentedPackages = "com.evlanix.android.gui")
public class CoursesTimeFilterTest extends CoursesRun {
    @Test
    public void theChosenLessonDayFiltersTheCourses() {
        assertTrue(waitFor("音乐"));
        click("音乐");
        assertTrue(waitFor("钢琴启蒙"));
        click("钢琴启蒙");
        assertTrue(AppRun.pageShown(CourseSearchPage.class, 10000));
        View list = activity.findViewById(R.id.listView);
        // Sunday 15:00 (Rmb200) and Saturday 09:00 (Rmb260); the template's introduction shows first
        assertTrue(MessagesRun.waitFor(() -> find(list, "Rmb200") != null && find(list, "Rmb260") != null
                && !ModalShadow.shown.isEmpty(), 10000));
        String none = activity.getString(R.string.search_no_result);
        // Checked before any filter is set, so the no-result view seen later can only come from
        // the Monday filter.
        assertTrue(!shows(none));

        // Item n is today plus n - 1, so 1 is added to the day offset: on a Friday, Sunday is 2
        // days away, which is item 3.
        chooseDay(daysUntil(Calendar.SUNDAY) + 1);
        assertTrue(MessagesRun.waitFor(() -> find(list, "Rmb200") != null && find(list, "Rmb260") == null, 10000));

        chooseDay(daysUntil(Calendar.MONDAY) + 1);
        assertTrue(MessagesRun.waitFor(() -> find(list, "Rmb200") == null && shows(none), 10000));

        chooseDay(0);   // any time
        assertTrue(MessagesRun.waitFor(() -> find(list, "Rmb200") != null && find(list, "Rmb260") != null && !shows(none), 10000));
    }

    /** Taps the time item, turns the day wheel to item (0: any time, n: today + n - 1), the hours to the whole day, and confirms. */
    void chooseDay(int item) {
        // The hook and the answer must be set before the click, because the dialog opens during
        // the click and ModalShadow handles it as it shows.
        ModalShadow.onShown = d -> {
            ((AbstractWheel) d.findViewById(R.id.weekDay)).setCurrentItem(item);
            ((AbstractWheel) d.findViewById(R.id.timeStart)).setCurrentItem(0);
        };
        ModalShadow.answer(R.id.confirm);
        click(activity.getString(R.string.choose_lesson_time));
    }

    static int daysUntil(int dayOfWeek) {
        // Adding 7 before the modulo keeps the result in 0 to 6: from Friday (6) to Monday (2), (2
        // - 6 + 7) % 7 is 3, and the same day gives 0.
        return (dayOfWeek - Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 7) % 7;
    }
}
