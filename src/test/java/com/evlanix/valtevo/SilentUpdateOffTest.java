/*
 * Checks that with silent update stored as off, a launch on Wi-Fi offers a newer version in the
 * update dialog and downloads nothing. Before each test a backend is started and a connected Wi-Fi
 * network is made the active one. The test then seeds the backend's versions and stores the
 * setting before launching, so both are in place when the app starts.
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

/** Silent update turned off in the update settings: on Wi-Fi too, a newer version is offered in the update dialog, nothing downloaded unasked. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ModalShadow.class, instrumentedPackages = "com.evlanix.android.gui")
public class SilentUpdateOffTest {
    /**
     * Null when WebRun.startBackend throws, which is why stop checks it before stopping.
     */
    BackendServer server;

    @Before
    public void start() throws Exception {
        server = WebRun.startBackend();
        // The shadowed ConnectivityManager reports a connected TYPE_WIFI network, so the case
        // under test is Wi-Fi, where a silent download would otherwise be allowed.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void stop() { if (server != null) server.stop(); }

    @Test
    public void withSilentUpdateOffTheUpdateDialogAsksFirst() throws Exception {
        WebSeed.versions(server, 51, 1);
        com.evlanix.valtevo.config.SystemConfig.updateSilentUpdateSetting(false);   // what CheckUpdatePage's switch stores
        AppRun.launch();
        assertTrue("main page", AppRun.pageShown(MainPage.class, 20000));
        assertTrue("update dialog", AppRun.runUntil(() -> UpdateTest.updateDialog() != null, 5000));
        // A condition that never holds keeps the app running for one more second, giving any
        // unasked download time to show up before the path is checked.
        AppRun.runUntil(() -> false, 1000);
        assertNull("nothing downloaded unasked", BDAutoUpdateSDK.getInstalledPath());
        // No modal was shown, so no install prompt was offered either.
        assertTrue(ModalShadow.shown.isEmpty());
    }
}
