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

    /** Launches the app logged in as the student and waits for the main page. */
    void launchAsStudent() throws Exception {
        AppRun.loginAs("13800000002", "student123");
        controller = AppRun.launch();
        assertTrue("main page shown", AppRun.pageShown(MainPage.class, 20000));
    }

    /**
     * AppRun.runUntil with the main looper's clock moved on 100 ms a round, so that the app's
     * delayed posts (the list's 400 ms load, the 1500 ms intent parse) come due.
     */
    static boolean waitFor(java.util.concurrent.Callable<Boolean> done, long timeoutMs) {
        return AppRun.runUntil(() -> {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return done.call();
        }, timeoutMs);
    }

    List<String> texts() {
        return AppRun.visibleTexts(controller.get());
    }

    @Test
    public void browseLessonsOpenToJoinAndOpenOne() throws Exception {
        launchAsStudent();
        controller.get().findViewById(R.id.view_join_course).performClick();
        assertTrue(AppRun.pageShown(JoinLessonListPage.class, 5000));
        final ListView list = (ListView) controller.get().findViewById(R.id.listView);
        assertTrue("lessons listed", waitFor(() -> list.getAdapter().getCount() > 0
                && texts().contains("民谣吉他"), 10000));
        List<String> shown = texts();
        assertTrue(shown.toString(), shown.contains("英语口语") && shown.contains("Up to 3 can join"));
    }

    @Test
    public void inviteLinkOpensTheLessonToJoin() throws Exception {
        launchAsStudent();
        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://mobile.app-host.example/mobile/promotion/share_lesson/lesson_info?course_id=1003&lesson_id=7002")));
        assertTrue(waitFor(() -> PageActivity.getCurrentPage() instanceof JoinLessonDetailsPage
                && texts().contains("民谣吉他"), 10000));
        assertTrue(texts().contains("小刚"));
        // The free seat offered to the user is the second one, after the buyer already in; its
        // price is the second seat's.
        android.widget.GridView grid = (android.widget.GridView) controller.get().findViewById(R.id.joinLessonGridView).findViewById(R.id.gridView);
        assertTrue(grid.getChildAt(1) instanceof com.evlanix.valtevo.view.joinlesson.JoinLessonGridViewSelfToJoinItem);
        assertTrue(texts().contains("108.00"));
    }
}
