package com.evlanix.valtevo;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.net.HttpClient;
import com.evlanix.valtevo.gui.page.MainPage;

import org.junit.After;
import org.junit.Before;

import backend.BackendServer;

/**
 * What the account tests share: the backend stand-in and the app launched to its main page, and
 * the few ways a user touches a page (type, click, the action bar's buttons).
 */
public abstract class AccountBase {

    BackendServer server;
    Activity activity;

    @Before
    public void start() throws Exception {
        // The app keeps its login in static caches and cookies: each test starts logged out, as a
        // new install does.
        DataCacheManager.sTheOne.clear();
        HttpClient.instance().getCookieStore().clear();
        AccountModal.shown.clear();
        AccountModal.taps.clear();
        server = AppRun.startBackend();
        activity = AppRun.launch().get();
        assertTrue("main page shown", AppRun.pageShown(MainPage.class, 20000));
    }

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    static View find(int id) {
        View v = ((Fragment) PageActivity.getCurrentPage()).getView().findViewById(id);
        assertTrue("view " + id + " on " + PageActivity.getCurrentPage(), v != null);
        return v;
    }

    static void type(int id, String text) {
        ((EditText) find(id)).setText(text);
    }

    static String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    static CharSequence error(int id) {
        return ((TextView) find(id)).getError();
    }

    static void click(int id) {
        assertTrue(find(id).performClick());
    }

    void clickActionBar(int id) {
        assertTrue(activity.getActionBar().getCustomView().findViewById(id).performClick());
    }

    /** Lets the app run for a while (tasks, answers, page changes). */
    static void settle(long ms) {
        AppRun.runUntil(() -> false, ms);
    }

    static boolean shown(Class<?> page) {
        return AppRun.pageShown(page, 10000);
    }
}
