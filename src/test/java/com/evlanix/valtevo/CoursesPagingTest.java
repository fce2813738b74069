/*
 * Seeds extra courses into the backend and records every search the app sends. The test scrolls a
 * template's list to its end to load the next page and checks it stops asking after an empty page.
 * It then pulls the list down to reload only the first page. Searches are recorded as
 * "offset/size" strings, so "40/40" is the second page and "0/40" a reload from the top. courses,
 * scrollToEndUntil and pull read and drive the list much as a user would.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.evlanix.valtevo.gui.page.CourseSearchPage;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import backend.CoursesSeed;

/**
 * A template's course list (pages of 40): scrolled to its end it asks the backend for the next page and
 * appends its rows, after the last page it asks no more; pulled down at its top it reloads the first page.
 */
@Config(shadows = ModalShadow.class, instrumentedPackages = "com.evlanix.android.gui")
public class CoursesPagingTest extends CoursesRun {
    @Test
    public void theListLoadsTheNextPageAtItsEndAndReloadsWhenPulled() {
        // 45 piano courses in Chengdu: the seed's two (most bought) and 43 more at Rmb1000..Rmb1042
        for (int i = 0; i < 43; i++) CoursesSeed.copy(server, 1005, 1000 + i, 0);
        // Returns the list that later searches are added to, so the checks below read it as it
        // grows.
        List<String> asked = CoursesSeed.recordSearches(server);
        click("音乐");
        assertTrue(waitFor("钢琴启蒙"));
        click("钢琴启蒙");
        assertTrue(AppRun.pageShown(CourseSearchPage.class, 10000));
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // The first page is full: 40 courses, the most bought Rmb200 among them.
        assertTrue(MessagesRun.waitFor(() -> find(list, "Rmb200") != null && courses(list) == 40, 10000));
        // Nothing beyond the first page is asked until the user scrolls.
        assertFalse(asked.contains("40/40"));

        // the user scrolls to the end: the second page (5 courses) is asked for and appended
        assertTrue(scrollToEndUntil(list, () -> courses(list) == 45));
        assertTrue(asked.contains("40/40"));
        assertTrue(scrollToEndUntil(list, () -> find(list, "Rmb1042") != null));
        // at the end once more: the page after the short one brings nothing, and then nothing more is asked
        scrollToEndUntil(list, () -> asked.contains("80/40"));
        int asks = asked.size();
        // A never-true condition keeps scrolling at the end for the full 3 s; the asks counted
        // before must not grow.
        scrollToEndUntil(list, () -> false);
        assertEquals(asks, asked.size());
        assertEquals(45, courses(list));

        // a new course sold most; the user pulls the list down at its top: only the first page, afresh
        CoursesSeed.copy(server, 1005, 990, 100);
        list.setSelection(0);
        // A plain half-second pause so the list settles at its top before the pull.
        MessagesRun.waitFor(() -> false, 500);
        // "0/40" was already asked at the first load, so only an increase proves the pull
        // reloaded.
        int before = count(asked, "0/40");
        pull(list);
        assertTrue(MessagesRun.waitFor(() -> count(asked, "0/40") > before && find(list, "Rmb990") != null, 10000));
        // Back to one page: the reload drops the five courses of the second page.
        assertEquals(40, courses(list));
    }

    /** The courses the list holds: its adapter's rows less the separator row before the far ones (all, here). */
    static int courses(ListView list) {
        // Adapter count less one: with 40 courses the adapter holds 41 rows.
        return ((android.widget.ListAdapter) unwrap(list.getAdapter())).getCount() - 1;
    }

    static int count(List<String> asked, String s) {
        int n = 0;
        // Loops over a copy, so searches recorded while counting don't disturb the loop.
        for (String a : new ArrayList<String>(asked)) if (a.equals(s)) n++;
        return n;
    }

    /** Drags the list up, a screen at a time, to its end and keeps it there until done (at most 3 s). */
    static boolean scrollToEndUntil(ListView list, java.util.concurrent.Callable<Boolean> done) {
        return MessagesRun.waitFor(() -> {
            // Each try scrolls one list height further; at the end scrolling does nothing and the
            // list stays there.
            list.scrollListBy(list.getHeight());
            return done.call();
        }, 3000);
    }

    /** A finger pulls the list down from its top by 300 px and lets go. */
    static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        // Starts 20 px from the top in the middle of the list; ten moves of 30 px every 30 ms
        // carry the finger 300 px down before it lifts at 400 ms.
        float x = list.getWidth() / 2f, y = 20;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, x, y + 30 * i, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + 300, 0));
    }
}
