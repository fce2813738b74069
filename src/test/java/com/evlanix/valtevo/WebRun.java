/*
 * Static helpers for the web-area tests. They start the backend, retrying while its ports are
 * taken, and launch the app to open the system settings page from the action bar's left button.
 * They also find views on the current page and return the latest dialog.
 */
package com.evlanix.valtevo;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.evlanix.android.gui.BlockDialog;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.gui.page.MainPage;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertTrue;

/** Helpers of the web area's tests: reaching the settings page and answering modal dialogs. */
final class WebRun {

    /**
     * AppRun.startBackend, waiting while another test run on this machine holds the backend's ports.
     */
    static backend.BackendServer startBackend() throws Exception {
        // The deadline is 10 minutes from now, 600000 ms.
        long end = System.currentTimeMillis() + 10 * 60 * 1000;
        while (true) {
            try {
                return AppRun.startBackend();
            } catch (java.net.BindException e) {
                // Past the deadline, the last BindException is rethrown.
                if (System.currentTimeMillis() > end) throw e;
                // Sleeps a random 200 to 500 ms, so runs that wait together are unlikely to retry
                // at the same moment.
                Thread.sleep(200 + (long) (Math.random() * 300));
            }
        }
    }

    /** The app started, its main page shown, and the system settings page opened from its left button. */
    static ActivityController<MainActivity> openSystemConfig() throws Exception {
        ActivityController<MainActivity> c = AppRun.launch();
        assertTrue("main page", AppRun.pageShown(MainPage.class, 20000));
        click(c.get().findViewById(R.id.action_bar_left_button));
        assertTrue("settings", AppRun.pageShown(com.evlanix.valtevo.gui.page.SystemConfigPage.class, 5000));
        return c;
    }

    static void click(View v) {
        // Fails with a message on a missing view. The result of the tap itself is not checked.
        assertTrue("view shown", v != null);
        AppRun.tap(v);
    }

    /** A view of the page shown now. */
    static View pageView(int id) {
        // The current page must be a platform Fragment with a view. The result is null when no
        // view has the id.
        return ((android.app.Fragment) PageActivity.getCurrentPage()).getView().findViewById(id);
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
