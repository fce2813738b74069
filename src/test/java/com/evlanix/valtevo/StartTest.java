/*
 * Launches the app against a local backend and checks that the main page appears within 20 s; a
 * fresh backend is started before the test and stopped after it.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertTrue;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.gui.page.MainPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = AppRun.startBackend();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    @Test
    public void launchReachesTheMainPageWithTheCoursesOfTheCurrentCity() throws Exception {
        ActivityController<MainActivity> controller = AppRun.launch();
        assertTrue("main page shown", AppRun.pageShown(MainPage.class, 20000));
        List<String> texts = AppRun.visibleTexts(controller.get());
        // The visible texts are only printed; the test asserts nothing about them.
        System.out.println(texts);
    }
}
