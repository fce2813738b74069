/*
 * Opens the level test page from the main page and takes the JavaScript interface registered on
 * its WebView under audioCtrlInterfaces. It then calls that interface the way the page's script
 * would, checking the recorder it wraps after each call. The backend is started before each test
 * and stopped after. The file cache is rebuilt each time so it sees mounted storage.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.evlanix.valtevo.gui.page.LevelTestPage;
import com.evlanix.valtevo.gui.page.MainPage;
import com.evlanix.valtevo.interfaces.js.AudioPlayControlInterfaces;
import com.evlanix.valtevo.view.AudioMachine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;

import backend.BackendServer;

/** The level test's audio bridge (audioCtrlInterfaces): the page records an answer, and throws it away. */
@RunWith(RobolectricTestRunner.class)
public class AudioBridgeTest {
    BackendServer server;

    @Before
    public void start() throws Exception {
        server = WebRun.startBackend();
        // a device with its storage mounted (Robolectric's has none): the app's file cache made on it
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The single instance is cleared first so newInstance builds a fresh cache under the
        // storage state just set, not one left from an earlier test.
        com.evlanix.valtevo.cache.WebResourceCache.sTheOne = null;
        com.evlanix.valtevo.cache.WebResourceCache.newInstance();
    }

    @After
    public void stop() { if (server != null) server.stop(); }

    @Test
    public void theLevelTestPageRecordsThroughTheAudioBridge() throws Exception {
        ActivityController<MainActivity> c = AppRun.launch();
        assertTrue(AppRun.pageShown(MainPage.class, 20000));
        // The ability-test view on the main page is what opens the level test page.
        WebRun.click(c.get().getWindow().getDecorView().findViewById(R.id.view_ability_test));
        assertTrue(AppRun.pageShown(LevelTestPage.class, 5000));
        WebView web = (WebView) WebRun.pageView(R.id.webView);
        AudioPlayControlInterfaces audio = (AudioPlayControlInterfaces) shadowOf(web).getJavascriptInterface("audioCtrlInterfaces");
        // The recorder is read by reflection from the private audioMachine field, since its state
        // is what each step checks.
        Field f = AudioPlayControlInterfaces.class.getDeclaredField("audioMachine");
        f.setAccessible(true);
        AudioMachine machine = (AudioMachine) f.get(audio);

        // as the page's script calls it
        audio.setMaxLength(30000);
        audio.startRecord();
        assertTrue("recording", machine.isRecording());
        File answer = machine.getAudioFile();
        assertNotNull(answer);
        assertTrue(answer.exists());
        // no playback while recording
        audio.playBack();
        assertFalse(machine.isPlaying());
        audio.stopRecord();
        assertFalse(machine.isRecording());
        // Stopping keeps the file; only delete removes it and sets the machine's file back to
        // null.
        assertTrue("kept until deleted", answer.exists());
        audio.delete();
        assertFalse("thrown away", answer.exists());
        assertNull(machine.getAudioFile());
    }
}
