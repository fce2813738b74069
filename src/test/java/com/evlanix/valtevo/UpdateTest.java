/*
 * Tests the update check that runs at launch against the local backend. With a newer version
 * seeded, an UpdateDialog shows, and its visible texts are read in a fixed id order. Tapping
 * update, with the install prompt answered, leads BDAutoUpdateSDK to report an installed path.
 * With no seed, no dialog appears. WebRun starts the backend and waits while another run holds its
 * ports.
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
public class UpdateTest {
    BackendServer server;

    @Before
    public void start() throws Exception { server = WebRun.startBackend(); }

    @After
    public void stop() { if (server != null) server.stop(); }

    /**
     * The first dialog ever shown that is an UpdateDialog and still showing. A dismissed one does
     * not count, and null means none.
     */
    static UpdateDialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof UpdateDialog && d.isShowing()) return (UpdateDialog) d;
        return null;
    }

    static List<String> texts(Dialog d) {
        List<String> t = new ArrayList<>();
        // The list follows this id order, and hidden views are skipped. That is why the expected
        // list below has five texts for seven ids.
        for (int id : new int[]{R.id.titleMustMark, R.id.versionName, R.id.versionSize, R.id.versionDesc, R.id.updateTextView, R.id.nextTime, R.id.exitNow}) {
            android.widget.TextView v = d.findViewById(id);
            if (v.getVisibility() == View.VISIBLE) t.add(v.getText().toString());
        }
        return t;
    }

    @Test
    public void aNewerVersionIsOfferedAtStartDownloadedAndInstalled() throws Exception {
        // The 51 seeded here reappears in the name of the downloaded file checked below.
        WebSeed.versions(server, 51, 1);
        AppRun.launch();
        assertTrue("main page", AppRun.pageShown(MainPage.class, 20000));
        // The result is not checked here; the next line asserts, so a timeout fails with a named
        // message.
        AppRun.runUntil(() -> updateDialog() != null, 5000);
        assertTrue("update dialog", updateDialog() != null);
        UpdateDialog d = updateDialog();
        assertEquals(List.of("3.1", "12.00MB", "Faster course search\n\nLevel test", "Update in background", "Later"), texts(d));

        // The answer is set before the tap, so it is ready for the install question.
        ModalShadow.answer(R.id.positiveButton);
        AppRun.tap(d.findViewById(R.id.updateTextView));
        assertTrue("installed", AppRun.runUntil(() -> BDAutoUpdateSDK.getInstalledPath() != null, 5000));
        // shown holds each modal's texts in order. The first text of the first modal is the
        // install question.
        assertEquals("A new version was downloaded. Install it now?", ModalShadow.shown.get(0).get(0));
        assertTrue(BDAutoUpdateSDK.getInstalledPath().endsWith("update_51.apk"));
    }

    @Test
    public void theCurrentVersionStartsWithoutAnUpdateDialog() throws Exception {
        AppRun.launch();
        assertTrue("main page", AppRun.pageShown(MainPage.class, 20000));
        // A condition that is never true just lets 1000 ms pass, giving a late dialog time to
        // appear.
        AppRun.runUntil(() -> false, 1000);
        assertNull(updateDialog());
    }
}
