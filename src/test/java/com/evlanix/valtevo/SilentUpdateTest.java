/*
 * Checks that on Wi-Fi, with the silent-update setting left as it is, a newer version is
 * downloaded without the update dialog and then offered for install in one modal. Setup starts a
 * backend and makes a connected Wi-Fi network the active one. The answer to the modal is queued
 * before launch, so the prompt is accepted as soon as it appears.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.evlanix.valtevo.gui.page.MainPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.BackendServer;
import backend.WebSeed;

/** Silent update (on unless the user turns it off) on Wi-Fi: a newer version is downloaded without asking, then offered for install. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ModalShadow.class, instrumentedPackages = "com.evlanix.android.gui")
public class SilentUpdateTest {
    /**
     * Null when WebRun.startBackend throws; stop checks it first.
     */
    BackendServer server;

    @Before
    public void start() throws Exception {
        server = WebRun.startBackend();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void stop() { if (server != null) server.stop(); }

    @Test
    public void onWiFiANewerVersionIsDownloadedWithoutAskingThenInstalled() throws Exception {
        WebSeed.versions(server, 51, 1);
        // Queued before launch so the install prompt, whenever it comes, is answered with its
        // positive button.
        ModalShadow.answer(R.id.positiveButton);
        AppRun.launch();
        assertTrue("main page", AppRun.pageShown(MainPage.class, 20000));
        // The wait ends only once getInstalledPath is non-null, that is, after the prompt was
        // answered, or it fails after 10 s.
        assertTrue("installed", AppRun.runUntil(() -> BDAutoUpdateSDK.getInstalledPath() != null, 10000));
        assertNull("no update dialog", UpdateTest.updateDialog());
        // Exactly one modal was shown, and its first text is the install question, so the download
        // itself asked nothing.
        assertEquals(1, ModalShadow.shown.size());
        assertEquals("A new version was downloaded. Install it now?", ModalShadow.shown.get(0).get(0));
        // The installed file is named after the seeded version, 51.
        assertTrue(BDAutoUpdateSDK.getInstalledPath().endsWith("update_51.apk"));
    }
}
