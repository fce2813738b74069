/*
 * Seeds the backend with version data, launches the app and checks that a required update's dialog
 * appears, keeps the start off the main page, shows its texts in order and stays open on the back
 * key. The class gets its own backend per test, started before and stopped after.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.evlanix.valtevo.gui.page.MainPage;
import com.valtevo.appupdater.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.WebSeed;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ModalShadow.class, instrumentedPackages = "com.evlanix.android.gui")
/** The forced update at start; in its own class, as the update task is one per process. */
public class ForcedUpdateTest {
    BackendServer server;

    @Before
    public void start() throws Exception { server = WebRun.startBackend(); }

    /**
     * The null check covers a start that threw before the field was set, so the stop does not hide
     * that failure behind a NullPointerException.
     */
    @After
    public void stop() { if (server != null) server.stop(); }

    @Test
    public void aRequiredVersionBlocksTheStartUntilUpdated() throws Exception {
        WebSeed.versions(server, 52, 51);
        AppRun.launch();
        assertTrue("update dialog", AppRun.runUntil(() -> UpdateTest.updateDialog() != null, 20000));
        // A condition that never holds just runs the app for a full second, so a page switch
        // queued behind the dialog would have happened before the next assertion.
        AppRun.runUntil(() -> false, 1000);
        assertFalse(MainPage.class.isInstance(com.evlanix.android.gui.page.PageActivity.getCurrentPage()));
        UpdateDialog d = UpdateTest.updateDialog();
        assertEquals(List.of("This update is required to keep using the app.", "3.2", "12.00MB", "Faster course search\n\nLevel test", "Update", "Later", "Exit"), UpdateTest.texts(d));
        // The back key must leave a required update's dialog showing.
        d.onBackPressed();
        assertTrue("not cancelable", d.isShowing());
    }

}
