/*
 * Robolectric tests of a student joining lessons that other buyers opened. Each test starts a
 * local backend, logs in as the student and launches MainActivity. From there it goes to the join
 * list, a lesson's join page or an invite link. All waits go through waitFor, which moves the main
 * looper's clock forward so the app's delayed posts run. Rows are found by course name with
 * cellOf, and screen content is checked through AppRun.visibleTexts. One test changes the backend
 * between steps by placing an order as another user, then logs back in before tapping.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.gui.page.MainPage;
import com.evlanix.valtevo.gui.page.joinlesson.JoinLessonDetailsPage;
import com.evlanix.valtevo.gui.page.joinlesson.JoinLessonListPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class JoiningTest {

    /**
     * A fresh backend for each test: started before it, stopped after it.
     */
    BackendServer server;
    /**
     * Set only by launchAsStudent, so every test calls that first.
     */
    ActivityController<MainActivity> controller;

    @Before
    public void startBackend() throws Exception {
        server = AppRun.startBackend();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Launches the app logged in as the student and waits for the main page. */
    void launchAsStudent() throws Exception {
        // The login is stored before launch, so the app starts already signed in.
        AppRun.loginAs("13800000002", "student123");
        controller = AppRun.launch();
        assertTrue("main page shown", AppRun.pageShown(MainPage.class, 20000));
        // The function buttons head the course list, which shows "no course" until its courses load.
        assertTrue("function buttons shown", waitFor(() -> controller.get().findViewById(R.id.view_join_course).isShown(), 10000));
    }

    /**
     * AppRun.runUntil with the main looper's clock moved on 100 ms a round, so that the app's
     * delayed posts (the list's 400 ms load, the 1500 ms intent parse) come due.
     */
    static boolean waitFor(java.util.concurrent.Callable<Boolean> done, long timeoutMs) {
        // Each round moves the main looper 100 ms ahead before checking. The 400 ms list load
        // comes due on the 4th round and the 1500 ms parse on the 15th. The overall limit is
        // whatever AppRun.runUntil applies to timeoutMs.
        return AppRun.runUntil(() -> {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return done.call();
        }, timeoutMs);
    }

    /**
     * The texts currently visible in the launched activity.
     */
    List<String> texts() {
        return AppRun.visibleTexts(controller.get());
    }

    @Test
    public void browseLessonsOpenToJoinAndOpenOne() throws Exception {
        launchAsStudent();
        AppRun.tap(controller.get().findViewById(R.id.view_join_course));
        assertTrue(AppRun.pageShown(JoinLessonListPage.class, 5000));
        final ListView list = (ListView) controller.get().findViewById(R.id.listView);
        // A non-empty adapter alone is not enough. The named course must also be shown.
        assertTrue("lessons listed", waitFor(() -> list.getAdapter().getCount() > 0
                && texts().contains("民谣吉他"), 10000));
        List<String> shown = texts();
        // "Up to 3 can join" is the row's limit text for a listed lesson.
        assertTrue(shown.toString(), shown.contains("英语口语") && shown.contains("Up to 3 can join"));
    }

    /** The cell of the join list's rows that shows the text. */
    static android.view.View cellOf(ListView list, String text) {
        // Each list child is a row holding several cells. Only visible cells are compared. The
        // method returns null when no shown cell has the text yet, which is why callers wait for a
        // non-null result.
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.ViewGroup line = (android.view.ViewGroup) list.getChildAt(i);
            for (int j = 0; j < line.getChildCount(); j++) {
                android.view.View cell = line.getChildAt(j);
                if (cell.getVisibility() == android.view.View.VISIBLE
                        && text.equals(((android.widget.TextView) cell.findViewById(R.id.textViewCourseName)).getText().toString()))
                    return cell;
            }
        }
        return null;
    }

    @Test
    public void aRowOfTheJoinListOpensItsLessonToJoin() throws Exception {
        launchAsStudent();
        AppRun.tap(controller.get().findViewById(R.id.view_join_course));
        assertTrue(AppRun.pageShown(JoinLessonListPage.class, 5000));
        final ListView list = (ListView) controller.get().findViewById(R.id.listView);
        // Both rows must be laid out before one is tapped, since the later part of the test uses
        // the other row.
        assertTrue("lessons listed", waitFor(() -> cellOf(list, "民谣吉他") != null && cellOf(list, "英语口语") != null, 10000));
        AppRun.tap(cellOf(list, "英语口语"));
        assertTrue("lesson to join", waitFor(() -> PageActivity.getCurrentPage() instanceof JoinLessonDetailsPage
                && texts().contains("英语口语"), 10000));
        // Lesson 7001 has 小红 in; the seat offered is the second one, at its price (150 less 10%).
        assertTrue(texts().toString(), texts().contains("小红") && texts().contains("135.00"));
        // Back on the list, the other row opens its own lesson (7002, 小刚 in, 120 less 10%).
        AppRun.tap(controller.get().getActionBar().getCustomView().findViewById(R.id.action_bar_left_image_button));
        assertTrue(AppRun.pageShown(JoinLessonListPage.class, 5000));
        // The list is looked up again from the current page's own view instead of reusing the
        // earlier reference.
        final ListView back = (ListView) ((android.app.Fragment) PageActivity.getCurrentPage()).getView().findViewById(R.id.listView);
        // The rows have to be laid out again before the back list can be tapped.
        assertTrue("rows again", waitFor(() -> cellOf(back, "民谣吉他") != null, 5000));
        AppRun.tap(cellOf(back, "民谣吉他"));
        assertTrue(waitFor(() -> PageActivity.getCurrentPage() instanceof JoinLessonDetailsPage
                && texts().contains("民谣吉他") && texts().contains("小刚") && texts().contains("108.00"), 10000));
    }

    @Test
    public void aRowWhoseLessonFilledMeanwhileSaysSoAndOpensItsCourse() throws Exception {
        launchAsStudent();
        AppRun.tap(controller.get().findViewById(R.id.view_join_course));
        assertTrue(AppRun.pageShown(JoinLessonListPage.class, 5000));
        final ListView list = (ListView) controller.get().findViewById(R.id.listView);
        assertTrue("lessons listed", waitFor(() -> cellOf(list, "英语口语") != null, 10000));
        // Meanwhile 小刚 takes lesson 7001's last seat (of 2).
        AppRun.loginAs("13800000006", "student123");
        com.evlanix.valtevo.model.PaymentRequest.createOrder(1001, null, null, new Integer[] { 7001 }, 0);
        AppRun.loginAs("13800000002", "student123");
        // The row is tapped from the list loaded before the order, so it still offers the now-full
        // lesson.
        AppRun.tap(cellOf(list, "英语口语"));
        assertTrue("course page", waitFor(() -> PageActivity.getCurrentPage() instanceof com.evlanix.valtevo.gui.page.CourseDetailPage
                && texts().contains("英语口语"), 10000));
        // The refusal shows as the full-lesson toast, while the app goes to the course page
        // instead.
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(controller.get().getString(R.string.join_lesson_failed_due_to_full)));
    }

    @Test
    public void inviteLinkOpensTheLessonToJoin() throws Exception {
        launchAsStudent();
        // The link arrives as a new VIEW intent on the running activity. It names course 1003 and
        // lesson 7002.
        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://localhost/mobile/promotion/share_lesson/lesson_info?course_id=1003&lesson_id=7002")));
        assertTrue(waitFor(() -> PageActivity.getCurrentPage() instanceof JoinLessonDetailsPage
                && texts().contains("民谣吉他"), 10000));
        assertTrue(texts().contains("小刚"));
        // The free seat offered to the user is the second one, after the buyer already in; its
        // price is the second seat's.
        android.widget.GridView grid = (android.widget.GridView) controller.get().findViewById(R.id.joinLessonGridView).findViewById(R.id.gridView);
        // Child 1 of the grid is the user's own seat to take. Child 0 is the buyer already in.
        assertTrue(grid.getChildAt(1) instanceof com.evlanix.valtevo.view.joinlesson.JoinLessonGridViewSelfToJoinItem);
        assertTrue(texts().contains("108.00"));
    }
}
