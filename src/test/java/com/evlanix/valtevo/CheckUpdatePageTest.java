/*
 * Starts a local backend before each test and stops it after. The test walks from the settings
 * page into the update page and back through the activity's back key, then in again. It checks the
 * title, the shown version name, and that the silent-update toggle and
 * SystemConfig.isSilentUpdateOn agree after every tap, including after leaving and re-entering the
 * page.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import android.widget.ToggleButton;

import com.evlanix.valtevo.config.SystemConfig;
import com.evlanix.valtevo.gui.page.CheckUpdatePage;
import com.evlanix.valtevo.gui.page.SystemConfigPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** The update settings from the settings page: the version the user runs and the silent-update switch. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ModalShadow.class, instrumentedPackages = "com.evlanix.android.gui")
public class CheckUpdatePageTest {
    /**
     * Set in start; stop checks for null so that a backend that failed to start adds no second
     * error.
     */
    BackendServer server;

    @Before
    public void start() throws Exception { server = WebRun.startBackend(); }

    @After
    public void stop() { if (server != null) server.stop(); }

    @Test
    public void theSilentUpdateSwitchIsKeptAcrossVisits() throws Exception {
        ActivityController<MainActivity> c = WebRun.openSystemConfig();
        WebRun.click(WebRun.pageView(R.id.checkUpdate));
        assertTrue(AppRun.pageShown(CheckUpdatePage.class, 5000));
        // The update page sets the activity's title to the version-info string, so title and
        // resource must match exactly.
        assertEquals(c.get().getString(R.string.version_info), String.valueOf(c.get().getTitle()));
        assertEquals("3.0", ((TextView) WebRun.pageView(R.id.versionNameTextView)).getText().toString());
        ToggleButton silent = (ToggleButton) WebRun.pageView(R.id.silentUpdateToggleButton);
        // The switch starts checked, so the first tap below turns it off.
        assertTrue("on until the user turns it off", silent.isChecked());
        AppRun.tap(silent);
        assertFalse(silent.isChecked());
        // The tap is written to SystemConfig at once, not when the page is left.
        assertFalse(SystemConfig.isSilentUpdateOn());

        // back to the settings and in again: the switch stays off
        c.get().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(AppRun.pageShown(SystemConfigPage.class, 5000));
        WebRun.click(WebRun.pageView(R.id.checkUpdate));
        assertTrue(AppRun.pageShown(CheckUpdatePage.class, 5000));
        // Looked up again rather than reusing silent, so the check reads the toggle of the page
        // shown now, which must start from the stored off value.
        assertFalse(((ToggleButton) WebRun.pageView(R.id.silentUpdateToggleButton)).isChecked());
        AppRun.tap(((ToggleButton) WebRun.pageView(R.id.silentUpdateToggleButton)));
        // Turning it on again leaves the setting on, as the test found it.
        assertTrue(SystemConfig.isSilentUpdateOn());
    }
}
