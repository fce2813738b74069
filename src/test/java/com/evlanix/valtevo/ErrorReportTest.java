/*
 * Crashes a worker thread of the launched app and checks how the app handles the uncaught
 * exception in three setups. With the analytics engine in place, the error goes to MobclickAgent,
 * a tip is toasted, an alarm to relaunch MainActivity is set and the process is killed. With the
 * engine resource cleared, the trace is posted to the backend's suggestions in 900-character
 * parts. With the main activity class name cleared, DialogActivity shows a permission error. Each
 * test changes at most one app resource before the crash.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.alibaba.fastjson.JSONArray;
import com.evlanix.android.gui.DialogActivity;
import com.evlanix.valtevo.gui.page.MainPage;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.WebApi;

/** A crash of the running app: reported, the app restarted, or the crash dialog shown. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {
    BackendServer server;

    @Before
    public void start() throws Exception {
        server = WebRun.startBackend();
        // MobclickAgent's recorded errors and the killed-process list are static, so both are
        // reset to count only this test's crash.
        MobclickAgent.clear();
        ShadowProcess.clearKilledProcesses();
    }

    @After
    public void stop() { if (server != null) server.stop(); }

    /** A worker thread of the running app dies of an exception no code catches. */
    static void crash(Throwable error) throws Exception {
        // The cast requires error to be a RuntimeException; the exception escapes the thread so
        // that its uncaught-exception handler receives it.
        Thread t = new Thread(() -> { throw (RuntimeException) error; }, "worker");
        t.start();
        // The handler runs on the dying thread before it ends, so after join the checks below see
        // the handler's immediate effects.
        t.join();
    }

    static String joined(JSONArray kept) {
        StringBuilder all = new StringBuilder();
        // Joins the content of every kept suggestion in the order the backend returns them.
        for (int i = 0; i < kept.size(); i++) all.append(kept.getJSONObject(i).getString("content"));
        return all.toString();
    }

    static McApplication.AppContext app() {
        // The application's AppContext, whose resources the tests clear to choose which crash path
        // runs.
        return ((McApplication) RuntimeEnvironment.getApplication()).getAppContext();
    }

    @Test
    public void aCrashIsReportedAndTheAppRestarts() throws Exception {
        AppRun.launch();
        assertTrue(AppRun.pageShown(MainPage.class, 20000));
        IllegalStateException boom = new IllegalStateException("boom");
        crash(boom);
        // The analytics engine (Umeng) reports it, so no second report goes to the backend.
        assertEquals(1, MobclickAgent.getErrors().size());
        assertEquals(boom, MobclickAgent.getErrors().get(0));
        String tip = RuntimeEnvironment.getApplication().getString(R.string.app_error_tips);
        assertTrue("tip shown", AppRun.runUntil(() -> tip.equals(ShadowToast.getTextOfLatestToast()), 3000));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // The alarm's PendingIntent carries the intent that relaunches the app.
        Intent restart = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue("process ended", AppRun.runUntil(() -> ShadowProcess.wasKilled(Process.myPid()), 4000));
        // Nothing was posted to the backend's suggestions.
        assertEquals(0, WebApi.suggestions(server).size());
    }

    @Test
    public void withoutAnAnalyticsEngineTheTraceGoesToTheBackendIn900CharacterParts() throws Exception {
        AppRun.launch();
        assertTrue(AppRun.pageShown(MainPage.class, 20000));
        // Clearing this resource sends the crash to the backend.
        app().setResource("com.evlanix.app.3rd.anylyticsengine", null);
        StringBuilder message = new StringBuilder();
        // The message has 790 characters, "step 0 " through "step 99 ", so with the trace and its
        // cause the report needs more than one 900-character part.
        for (int i = 0; i < 100; i++) message.append("step ").append(i).append(' ');
        crash(new IllegalArgumentException(message.toString(), new SecurityException("denied")));
        // The parts arrive in order; the cause's message comes after the whole first trace.
        assertTrue("reported", AppRun.runUntil(() -> joined(WebApi.suggestions(server)).contains("denied<br/>"), 5000));
        JSONArray kept = WebApi.suggestions(server);
        assertTrue(kept.size() >= 2);
        for (int i = 0; i < kept.size(); i++) {
            assertEquals("*DEBUG*", kept.getJSONObject(i).getString("title"));
            int length = kept.getJSONObject(i).getString("content").length();
            // Every part but the last is exactly 900 characters; the last holds the 1 to 900
            // characters left over.
            assertTrue(i < kept.size() - 1 ? length == 900 : length > 0 && length <= 900);
        }
        // The report begins with the exception's message followed by the line break marker.
        assertTrue(joined(kept).startsWith(message + "<br/>"));
        assertTrue(AppRun.runUntil(() -> ShadowProcess.wasKilled(Process.myPid()), 4000));
    }

    @Test
    public void withoutAMainActivityToRestartTheCrashDialogShows() throws Exception {
        AppRun.launch();
        assertTrue(AppRun.pageShown(MainPage.class, 20000));
        // With no main activity class name there is nothing to restart, so the crash dialog is
        // shown instead.
        app().setResource("com.evlanix.app.mainactivity.classname", null);
        crash(new IllegalStateException("no restart", new SecurityException("no permission")));
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), shown.getComponent().getClassName());
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, shown).setup().get();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(dialog.getString(com.evlanix.android.R.string.app_error_due_to_permission),
                shadowOf(alert).getMessage().toString());
        AppRun.tap(alert.getButton(AlertDialog.BUTTON_POSITIVE));
        AppRun.runUntil(() -> dialog.isFinishing(), 1000);
        assertTrue("closed with its button", dialog.isFinishing());
        // The crash is still reported once to the analytics engine.
        assertEquals(1, MobclickAgent.getErrors().size());
        assertTrue(AppRun.runUntil(() -> ShadowProcess.wasKilled(Process.myPid()), 5000));
    }
}
