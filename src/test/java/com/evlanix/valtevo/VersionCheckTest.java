/*
 * Points the app at a port where nothing listens and launches it. It then checks that the one
 * modal shown asks to reconnect, and that the launcher page stays current.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.gui.page.MainPage;
import com.evlanix.valtevo.gui.page.MeLauncherPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The launcher's version check when the backend can't be reached: after its retries the app asks
 * whether to try again; declining leaves the user on the launcher page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ModalShadow.class, instrumentedPackages = "com.evlanix.android.gui")
public class VersionCheckTest {

    @Test
    public void serverUnreachableAsksToReconnect() throws Exception {
        McApplication app = (McApplication) RuntimeEnvironment.getApplication();
        // Nothing listens on this port.
        app.getAppContext().setResource("com.evlanix.net.hostaddr", "localhost:1");
        // The host is set on the application context before launch, so the launcher's first
        // request already uses it.
        AppRun.launch();
        // Allows up to 20 s for the retries before the question appears.
        assertTrue(AppRun.runUntil(() -> !ModalShadow.shown.isEmpty(), 20000));
        assertTrue(ModalShadow.shown.get(0).contains(
                app.getString(com.evlanix.android.R.string.query_reconnect, true)));
        // Lets a further second pass, so a late page change or second modal would be seen.
        AppRun.runUntil(() -> false, 1000);
        assertTrue(PageActivity.getCurrentPage() instanceof MeLauncherPage);
        assertFalse(PageActivity.getCurrentPage() instanceof MainPage);
        // Only one modal may appear during the whole run.
        assertEquals(1, ModalShadow.shown.size());
    }
}
