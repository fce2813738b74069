/*
 * Launches MainActivity against a local backend that is started before each test and stopped after
 * it. The test taps the main page's ability test button and checks the LevelTestPage it opens. It
 * checks the URL its WebView loaded, the two JavaScript interfaces registered on it and the
 * activity title.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.evlanix.valtevo.gui.page.LevelTestPage;
import com.evlanix.valtevo.gui.page.MainPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

/** The level test from the main page's function buttons: the backend's test page with the app's bridge. */
@RunWith(RobolectricTestRunner.class)
public class LevelTestTest {
    /**
     * Set in start. stop checks for null so that a start which threw does not fail a second time.
     */
    BackendServer server;

    @Before
    public void start() throws Exception { server = WebRun.startBackend(); }

    @After
    public void stop() { if (server != null) server.stop(); }

    @Test
    public void theLevelTestOpensFromTheMainPage() throws Exception {
        ActivityController<MainActivity> c = AppRun.launch();
        assertTrue(AppRun.pageShown(MainPage.class, 20000));
        // The button is looked up through the decor view of the activity's window, which holds
        // whatever page is current.
        WebRun.click(c.get().getWindow().getDecorView().findViewById(R.id.view_ability_test));
        assertTrue(AppRun.pageShown(LevelTestPage.class, 5000));
        WebView web = (WebView) WebRun.pageView(R.id.webView);
        // The shadow records the last URL the WebView loaded. The comparison is exact, trailing
        // '#' included.
        assertEquals("http://localhost/mobile/exam/app/index.html#", shadowOf(web).getLastLoadedUrl());
        // Only the presence of each named interface is checked, not its methods.
        assertNotNull(shadowOf(web).getJavascriptInterface("nativeInterfaces"));
        assertNotNull(shadowOf(web).getJavascriptInterface("audioCtrlInterfaces"));
        assertEquals(c.get().getString(R.string.lvl_test_page_title), c.get().getTitle().toString());
    }
}
