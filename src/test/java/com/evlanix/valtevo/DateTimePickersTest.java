/*
 * Turns the day and hour/minute wheels of the lesson time dialog in two places: the leave-message
 * page, reached through LeaveMsgTest's helpers, and the course page's time table, reached through
 * LessonSiteTest's site chooser. Each test sets ModalShadow.onShown to turn the wheels and tap
 * confirm as the dialog appears. It then compares the result with at, which builds the expected
 * timestamp from today's date. The message test also draws the dialog with native graphics to
 * check that the chosen rows can be read.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evlanix.valtevo.gui.page.CourseDetailPage;
import com.evlanix.valtevo.model.beans.LessonBlock;
import com.evlanix.valtevo.view.LessonTimeTableGrid;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import antistatic.spinnerwheel.AbstractWheel;

/** The lesson time chosen on the day and hour/minute wheels: for a message to the teacher, and for a lesson booked on the course page. */
@Config(shadows = ModalShadow.class, instrumentedPackages = ModalShadow.CLASS)
public class DateTimePickersTest extends CoursesRun {

    @After
    public void noAnswers() {
        // Repeats the reset in CoursesRun.stop; JUnit runs a subclass's @After methods before its
        // superclass's.
        ModalShadow.onShown = null;
        ModalShadow.answers.clear();
    }

    /**
     * The wheels turned: the day (items from the dialog's first day), then the hour item and the
     * quarter; then confirmed. Other modals (the course page's notices, shown when they load) are
     * left unanswered.
     */
    static void turn(Dialog d, int dayItem, int hourItem, int quarter) {
        // Returns without confirming when the dialog has no day wheel, so notice modals are left
        // open.
        if (d.findViewById(R.id.weekDay) == null) return;
        ((AbstractWheel) d.findViewById(R.id.weekDay)).setCurrentItem(dayItem);
        // The hour wheel is child 0 and the minute wheel child 2; child 1 is not a wheel that is
        // turned.
        ViewGroup hourMin = (ViewGroup) d.findViewById(R.id.hourMin);
        ((AbstractWheel) hourMin.getChildAt(0)).setCurrentItem(hourItem);
        ((AbstractWheel) hourMin.getChildAt(2)).setCurrentItem(quarter);
        // Confirmed by a direct tap inside the hook, so the turned values are applied without a
        // queued answer.
        AppRun.tap(d.findViewById(R.id.confirm));
    }

    static String at(int daysAhead, int hour, int minute) {
        // Built from the current date and the default time zone, so the expected value moves with
        // the day the test runs: at(3, 15, 30) is the date three days from now at 15:30:00.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysAhead);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        // Callers compare this string with the kept message and the picked block, or cut it with
        // substring(0, 16) to compare only up to the minutes.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
    }

    /** The dialog as drawn: the chosen (middle) row of each wheel is not one flat colour, its value reads through the mark. */
    static void assertChosenRowsRead(Dialog d) {
        // Runs the pending layout so the decor view has a size; Bitmap.createBitmap rejects a zero
        // width or height.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();   // laid out
        View root = d.getWindow().getDecorView();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        ViewGroup hourMin = (ViewGroup) d.findViewById(R.id.hourMin);
        for (View w : new View[] { d.findViewById(R.id.weekDay), hourMin.getChildAt(0), hourMin.getChildAt(2) }) {
            int[] at = new int[2];
            w.getLocationInWindow(at);
            java.util.Set<Integer> colours = new java.util.HashSet<>();
            // Samples the wheel's middle row across its width, 4 pixels in from each edge; a
            // single colour there means the value does not read through the mark.
            for (int x = at[0] + 4; x < at[0] + w.getWidth() - 4; x++) colours.add(b.getPixel(x, at[1] + w.getHeight() / 2));
            assertTrue("the chosen row reads: " + colours, colours.size() > 1);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aMessageToTheTeacherProposesTheTimeOnTheWheels() throws Exception {
        // The LeaveMsgTest object is used only for its helpers, so its fields are set by hand;
        // JUnit runs none of its own setup here.
        LeaveMsgTest leave = new LeaveMsgTest();
        leave.server = server;
        leave.activity = activity;
        leave.openLeaveMsgPage();
        leave.chooseSiteInSlot(R.id.editTextDeleteViewLocation1, 0);
        // the wheels start tomorrow, hours from 10: the third day at 15:30
        List<String> firstDay = new ArrayList<>();
        // Records the day wheel's starting item, and ignores any dialog that has no day wheel.
        ModalShadow.onShown = d -> {
            if (d.findViewById(R.id.weekDay) == null) return;
            firstDay.add(String.valueOf(((AbstractWheel) d.findViewById(R.id.weekDay)).getCurrentItem()));
            assertChosenRowsRead(d);
            // Hour item 5 is 15:00 because the hours start at 10, and quarter item 2 adds 30
            // minutes at 15 minutes an item.
            turn(d, 2, 5, 2);
        };
        assertTrue(AppRun.tap(leave.view(R.id.editTextDeleteViewDate1)));
        // Exactly one wheel dialog was shown, and it opened on item 0.
        assertEquals("[0]", firstDay.toString());
        // Only the date and the hours and minutes are checked in the field; the full form with
        // seconds is checked in the kept message.
        assertTrue(LeaveMsgTest.text(leave.view(R.id.editTextDeleteViewDate1)).contains(at(3, 15, 30).substring(0, 16)));
        assertTrue(AppRun.tap(leave.view(R.id.textViewSubmit)));
        assertTrue("kept", MessagesRun.waitFor(() -> leave.kept().size() == 1, 10000));
        JSONObject msg = leave.kept().getJSONObject(0);
        assertEquals(at(3, 15, 30), msg.getJSONArray("lesson_start_times").getString(0));
    }

    /** A finger's tap on the course page's time table, daysAhead days from today at hour:minute. */
    void tapTable(int daysAhead, int hour, int minute) {
        List<LessonTimeTableGrid> gs = new ArrayList<>();
        RestTimeTest.grids(activity.getWindow().getDecorView(), gs);
        LessonTimeTableGrid g = gs.get(0);
        // The column width is scaled by 1.1, and the rows are half-hours counted from 10:00. For
        // day 1 at 17:00, x is 1.5 columns and y is (420 / 30 + 0.5) = 14.5 half-rows.
        float colWidth = g.calculateColumnWidth() * 1.1f, half = g.calculateHalfRowHeight();
        float x = (daysAhead + 0.5f) * colWidth, y = (((hour - 10) * 60 + minute) / 30 + 0.5f) * half;
        // Down and up at the same point, 80 ms apart: the event pair a quick finger tap sends.
        long t = SystemClock.uptimeMillis();
        g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        g.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The student on 英语口语's page with its first site chosen. */
    void openCourseWithSite() throws Exception {
        AppRun.loginAs("13800000002", "student123");
        LessonSiteTest sites = new LessonSiteTest();
        sites.server = server;
        sites.activity = activity;
        // The chooser's map; clicking its first marker picks that site.
        com.baidu.mapapi.map.BaiduMap map = sites.openChooser();
        assertTrue(map.performMarkerClick(map.getMarkers().get(0)));
        // The condition never holds, so this only lets the looper run for 300 ms.
        MessagesRun.waitFor(() -> false, 300);
        AppRun.tap(activity.findViewById(R.id.action_bar_right_image_button));
        assertTrue(AppRun.coursePageShown(CourseDetailPage.class, 10000));
        MessagesRun.waitFor(() -> false, 500);
    }

    @Test
    public void aLessonTimeChosenOnTheWheelsIsPickedOnTheCoursePage() throws Exception {
        openCourseWithSite();
        // tomorrow 17:00 is free: the wheels open there; turned to the day after at 16:00
        ModalShadow.onShown = d -> turn(d, 2, 6, 0);
        tapTable(1, 17, 0);
        // Exactly one block must be picked, and it must start at the turned time rather than at
        // the tapped 17:00.
        assertTrue("picked", MessagesRun.waitFor(() -> LeaveMsgTest.blocks(activity, 3).size() == 1, 10000));
        LessonBlock picked = LeaveMsgTest.blockOf(LeaveMsgTest.blocks(activity, 3).get(0));
        assertEquals(at(2, 16, 0), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(picked.getStartTime().getTime()));
        // The lesson counter must then read one lesson.
        assertEquals("/1" + activity.getString(R.string.lesson), ((TextView) activity.findViewById(R.id.lesson_count_text_view)).getText().toString());
    }

    @Test
    public void aLessonEndingAfterNineIsNotPicked() throws Exception {
        openCourseWithSite();
        // 20:15 + 60 minutes ends after 21:00
        ModalShadow.onShown = d -> turn(d, 2, 10, 1);
        tapTable(1, 17, 0);
        // Waits a full second with a condition that never holds, so the toast has time to show.
        MessagesRun.waitFor(() -> false, 1000);
        assertEquals(activity.getString(R.string.exceed_end_time_cannot_order), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, LeaveMsgTest.blocks(activity, 3).size());
    }
}
