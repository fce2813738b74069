package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.gui.page.MainPage;
import com.evlanix.valtevo.gui.page.joinlesson.JoinLessonDetailsPage;
import com.evlanix.valtevo.gui.page.personalcenter.OrderPayPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

/** Joining a lesson opened from its invite link: the user confirms and goes on to pay. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ModalShadow.class, instrumentedPackages = "com.evlanix.android.gui")
public class JoiningJoinTest {

    BackendServer server;
    ActivityController<MainActivity> controller;

    @Before
    public void startBackend() throws Exception {
        server = AppRun.startBackend();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    List<String> texts() {
        return AppRun.visibleTexts(controller.get());
    }

    /** Logs in and opens the invite link to the lesson, as a tap on a shared link does. */
    void openLessonToJoin(String phone, int courseId, int lessonId, String course) throws Exception {
        AppRun.loginAs(phone, "student123");
        controller = AppRun.launch();
        assertTrue("main page shown", AppRun.pageShown(MainPage.class, 20000));
        controller.newIntent(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(
                "http://mobile.app-host.example/mobile/promotion/share_lesson/lesson_info?course_id=" + courseId + "&lesson_id=" + lessonId)));
        assertTrue(JoiningTest.waitFor(() -> PageActivity.getCurrentPage() instanceof JoinLessonDetailsPage
                && texts().contains(course), 10000));
    }

    /** Taps the free seat offered to the user, answering the join question with the given button. */
    void tapFreeSeat(int answer) {
        GridView grid = (GridView) controller.get().findViewById(R.id.joinLessonGridView).findViewById(R.id.gridView);
        for (int i = 0; i < grid.getChildCount(); i++)
            if (grid.getChildAt(i) instanceof com.evlanix.valtevo.view.joinlesson.JoinLessonGridViewSelfToJoinItem) {
                ModalShadow.answer(answer);
                grid.performItemClick(grid.getChildAt(i), i, 0);
            }
    }

    @Test
    public void joinALessonAndGoOnToPay() throws Exception {
        openLessonToJoin("13800000002", 1003, 7002, "民谣吉他");
        int asked = ModalShadow.shown.size();
        tapFreeSeat(R.id.positiveButton);
        assertEquals(asked + 1, ModalShadow.shown.size());
        assertTrue(ModalShadow.shown.get(asked).toString(),
                ModalShadow.shown.get(asked).contains(controller.get().getString(R.string.join_lesson_query_to_join_or_not)));
        assertTrue("pay page", JoiningTest.waitFor(() -> PageActivity.getCurrentPage() instanceof OrderPayPage, 10000));
        assertTrue(ShadowToast.showedToast(controller.get().getString(R.string.join_lesson_succeed)));
    }

    @Test
    public void answeringNoJoinsNothing() throws Exception {
        openLessonToJoin("13800000002", 1001, 7001, "英语口语");
        tapFreeSeat(R.id.negativeButton);
        JoiningTest.waitFor(() -> false, 1500);
        assertTrue(PageActivity.getCurrentPage() instanceof JoinLessonDetailsPage);
        assertTrue(!ShadowToast.showedToast(controller.get().getString(R.string.join_lesson_succeed)));
        // The seat is still free: tapping it again and answering yes joins.
        tapFreeSeat(R.id.positiveButton);
        assertTrue("pay page", JoiningTest.waitFor(() -> PageActivity.getCurrentPage() instanceof OrderPayPage, 10000));
    }
}
