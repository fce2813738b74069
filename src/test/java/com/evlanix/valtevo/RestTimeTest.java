/*
 * Drives the teacher's rest time page, which shows each week as a LessonTimeTableGrid, and the
 * RestTimeRequest calls behind it. The helpers find the grid holding a day through its private
 * mStartTime, turn a day and time into a touch point, and format times as the backend keeps them.
 * Dialogs a tap opens are answered through ModalShadow before the tap. The saved spans are read
 * back with TeachingApi.kept.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evlanix.valtevo.gui.page.personalcenter.RestTimePage;
import com.evlanix.valtevo.model.beans.personalcenter.PersonalCenterItemBean;
import com.evlanix.valtevo.view.LessonTimeTableGrid;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.TeachingApi;

/** The teacher sets his rest time on the week's time table: a day off but for an hour, then submits. */
public class RestTimeTest extends TeachingRun {

    /**
     * Collects every LessonTimeTableGrid under v, depth first, including v itself.
     */
    static void grids(View v, List<LessonTimeTableGrid> out) {
        if (v instanceof LessonTimeTableGrid) out.add((LessonTimeTableGrid) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) grids(((ViewGroup) v).getChildAt(i), out);
    }

    static Calendar startOf(LessonTimeTableGrid g) throws Exception {
        // mStartTime is private, so it is read by reflection. The returned Calendar is the grid's
        // own object, which is why gridOf clones it before changing it.
        java.lang.reflect.Field f = LessonTimeTableGrid.class.getDeclaredField("mStartTime");
        f.setAccessible(true);
        return (Calendar) f.get(g);
    }

    /** The Thursday of next week (no lessons of the teacher's): on the next week's page whatever today is. */
    static Calendar nextThursday() {
        // Keeps the current time of day. Monday plus 7 days is next Monday, and 3 more is its
        // Thursday. On a Sunday, mondayOf goes back six days, so the result is four days ahead.
        Calendar c = mondayOf(Calendar.getInstance());   // weeks run Monday to Sunday
        c.add(Calendar.DAY_OF_MONTH, 7 + 3);
        return c;
    }

    /** The grid of the shown week holding day, and the day's column in it. */
    LessonTimeTableGrid gridOf(Calendar day) throws Exception {
        List<LessonTimeTableGrid> gs = new ArrayList<>();
        grids(page(), gs);
        for (LessonTimeTableGrid g : gs) {
            // The week runs seven days from the start's date at midnight. Only a grid with a
            // width, meaning it has been laid out, is taken, and null means no shown week holds
            // the day.
            Calendar s = (Calendar) startOf(g).clone();
            s.set(Calendar.HOUR_OF_DAY, 0);
            Calendar e = (Calendar) s.clone();
            e.add(Calendar.DAY_OF_MONTH, 7);
            if (!day.before(s) && day.before(e) && g.getWidth() > 0) return g;
        }
        return null;
    }

    /** A finger's tap on the time table at day's column and this hour and minute. */
    void tapAt(Calendar day, int hour, int minute) throws Exception {
        LessonTimeTableGrid g = gridOf(day);
        // Counts whole days from the grid's start after adding 10 hours. A difference of 2 days 15
        // hours becomes 3 days 1 hour, so column 3. A day whose time of day is up to 10 hours
        // earlier than the start's still lands in its own column.
        int col = (int) ((day.getTimeInMillis() - startOf(g).getTimeInMillis() + 10 * 3600000L) / 86400000L);
        float colWidth = g.calculateColumnWidth() * 1.1f, half = g.calculateHalfRowHeight();
        // Rows are half hours from 10:00, and integer division drops to the half hour. 16:00 is
        // 360/30 + 0.5 = 12.5 half rows down, and 14:20 lands in row 8 like 14:00.
        float x = (col + 0.5f) * colWidth, y = (((hour - 10) * 60 + minute) / 30 + 0.5f) * half;
        long t = SystemClock.uptimeMillis();
        // A down and an up at one point, 80 ms apart, make a tap; the 300 ms wait lets the dialog
        // or picker it opens appear.
        g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        g.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> false, 300);
    }

    static String at(Calendar day, int hour) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // An hour of 14, for example, gives that date at 14:00:00; milliseconds are left as they
        // are but not printed.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
    }

    void openRestTime() throws Exception {
        startAs("13800000001", "teacher123");
        openPersonalItem(PersonalCenterItemBean.ItemType.ID_REST_TIME);
        assertTrue(AppRun.pageShown(RestTimePage.class, 10000));
        // The time table has loaded once the text Lesson is visible.
        assertTrue(waitFor(() -> AppRun.visibleTexts(activity).contains("Lesson"), 10000));
    }

    @Test
    public void teacherTakesADayOffButAnHour() throws Exception {
        Calendar day = nextThursday();
        openRestTime();
        // swipe to next week's page
        ((android.support.v4.view.ViewPager) page().findViewById(R.id.time_grid_view_pager)).setCurrentItem(1);
        waitFor(() -> false, 500);
        assertTrue(gridOf(day) != null);
        // the day's open times around the weekly rest (12:00 - 14:00): delete them
        ModalShadow.answer(R.id.delete);
        // Each delete answer is queued before its tap: 11:00 lies in the open time before the
        // 12:00 rest, 16:00 in the one after 14:00.
        tapAt(day, 11, 0);
        assertTrue(ModalShadow.texts().contains("Delete"));
        ModalShadow.answer(R.id.delete);
        tapAt(day, 16, 0);
        // then open 14:00 - 15:00 again on the time picker
        ModalShadow.answer(R.id.confirm);
        // With confirm queued, the tap at 14:00 goes through the time picker; the button then
        // submits the week.
        tapAt(day, 14, 0);
        AppRun.tap(page().findViewById(R.id.button));
        String ok = activity.getString(R.string.my_rest_set_rest_time_span_successful);
        assertTrue(waitFor(() -> ok.equals(ShadowToast.getTextOfLatestToast()), 10000));
        JSONArray off = TeachingApi.kept(server, "off_time_spans");
        List<String> spans = new ArrayList<>();
        for (Object o : off) spans.add(((JSONObject) o).getString("start_time") + " - " + ((JSONObject) o).getString("end_time"));
        // rest up to 14:00 (from 10:00, or after a morning lesson) and again from 15:00
        assertTrue(spans.toString(), spans.stream().anyMatch(s -> s.startsWith(at(day, 0).substring(0, 10)) && s.endsWith(" - " + at(day, 14))));
        assertTrue(spans.toString(), spans.stream().anyMatch(s -> s.startsWith(at(day, 15))));
        // the other days of the week keep the weekly rest
        Calendar friday = (Calendar) day.clone();
        friday.add(Calendar.DAY_OF_MONTH, 1);
        assertTrue(spans.toString(), spans.contains(at(friday, 12) + " - " + at(friday, 14)));
    }

    /** The Wednesday of next week, at midnight (its week's spans are asked from Monday 00:00), with 英语口语 at 19:00 - 20:00. */
    static Calendar nextWednesday() {
        // Takes today's midnight plus 7 days, then moves forward to a Wednesday. From a Monday
        // that is 9 days ahead, and from a Thursday it is 13.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, 7);
        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY) c.add(Calendar.DAY_OF_MONTH, 1);
        return c;
    }

    static Calendar mondayOf(Calendar day) {
        Calendar c = (Calendar) day.clone();
        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) c.add(Calendar.DAY_OF_MONTH, -1);
        return c;
    }

    @Test
    public void restTimeMustMissLessonsAndStayInItsWeek() throws Exception {
        AppRun.loginAs("13800000001", "teacher123");
        Calendar wed = nextWednesday();
        // Monday 00:00 of that week. Every update below names it and passes spans as a flat list
        // of start, end pairs.
        String monday = at(mondayOf(wed), 0);
        // over the lesson: refused with the code the app knows
        assertEquals(com.evlanix.valtevo.model.RestTimeRequest.CODE_HAS_LESSON_CHANGED, com.evlanix.valtevo.model.RestTimeRequest
                .updateRestTimeSpans(monday, java.util.Arrays.asList(at(wed, 18), at(wed, 20)), false).optInt("code"));
        // a span without its end, or outside the week
        assertFailed(() -> com.evlanix.valtevo.model.RestTimeRequest.updateRestTimeSpans(monday, java.util.Arrays.asList(at(wed, 10)), false));
        // The same times one week later fall outside the week starting at monday and are refused.
        Calendar later = (Calendar) wed.clone();
        later.add(Calendar.DAY_OF_MONTH, 7);
        assertFailed(() -> com.evlanix.valtevo.model.RestTimeRequest.updateRestTimeSpans(monday, java.util.Arrays.asList(at(later, 10), at(later, 12)), false));
        assertEquals(0, TeachingApi.kept(server, "off_time_spans").size());
        // two spans kept, then replaced by one
        assertEquals(0, com.evlanix.valtevo.model.RestTimeRequest.updateRestTimeSpans(monday,
                java.util.Arrays.asList(at(wed, 10), at(wed, 12), at(wed, 20), at(wed, 21)), false).optInt("code"));
        // The four times form two spans, 10:00 - 12:00 and 20:00 - 21:00, and both are read back.
        assertEquals(2, com.evlanix.valtevo.model.RestTimeRequest.getRestTimeSpans(1, mondayOf(wed), 7).length());
        // An update replaces the week's spans rather than adding to them: afterwards only 13:00 -
        // 14:00 remains.
        assertEquals(0, com.evlanix.valtevo.model.RestTimeRequest.updateRestTimeSpans(monday, java.util.Arrays.asList(at(wed, 13), at(wed, 14)), false).optInt("code"));
        org.json.JSONArray spans = com.evlanix.valtevo.model.RestTimeRequest.getRestTimeSpans(1, mondayOf(wed), 7);
        assertEquals(1, spans.length());
        assertEquals(at(wed, 13), spans.getJSONObject(0).getString("start_time"));
    }
}
