/*
 * Starts the backend, launches the main activity, waits up to 20 s for the main page and lets the
 * clock run. It then prints whether the page showed and its visible texts, and writes a PNG of the
 * window under target. The server is stopped in finally, so a failed launch or screenshot still
 * frees it.
 */
package com.evlanix.valtevo;

import com.evlanix.valtevo.gui.page.MainPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import backend.BackendServer;

/**
 * The start command (see README): the backend stand-in, then the app launched as its user
 * launches it; prints the main page's visible texts and saves what it shows as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer server = AppRun.startBackend();
        try {
            ActivityController<MainActivity> controller = AppRun.launch();
            // A page that never shows is reported as false in the output rather than failing the
            // run.
            boolean shown = AppRun.pageShown(MainPage.class, 20000);
            MessagesRun.waitFor(() -> false, 2000);  // the clock runs, as the picture loader's batched deliveries need
            System.out.println("Main page shown: " + shown);
            System.out.println("Visible texts: " + AppRun.visibleTexts(controller.get()));
            File png = AppRun.screenshot(controller.get(), new File("target/start-screenshot.png"));
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
