/*
 * Sets up every courses test and gives the subclasses their UI helpers. Before each test it starts
 * the backend, launches MainActivity through AppRun and waits up to 20 seconds for the main page.
 * After each test it stops the backend and resets the ModalShadow hooks that subclasses set. The
 * helpers find views by the exact text they display: find walks the visible view tree, click and
 * clickRow tap what find returns, and shows and waitFor read AppRun's list of visible texts. The
 * helpers read the server and activity fields that start sets, so they only work between start and
 * stop.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.district.DistrictManager;
import com.evlanix.valtevo.gui.page.CourseSearchPage;
import com.evlanix.valtevo.gui.page.CurrentCityChoosePage_;
import com.evlanix.valtevo.gui.page.MainPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import backend.BackendServer;

/**
 * Shared start of the courses tests: the backend stand-in (waiting while another run on this machine
 * holds its ports), the app launched to its main page, and helpers that find and tap what a user sees.
 * Each job is its own test class, so each runs in a fresh JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CoursesRun {

    /**
     * Stays null if startBackendWhenFree threw, which is why stop checks it before stopping.
     */
    BackendServer server;
    Activity activity;

    @Before
    public void start() throws Exception {
        server = startBackendWhenFree();
        ActivityController<MainActivity> controller = AppRun.launch();
        activity = controller.get();
        assertTrue("main page shown", AppRun.pageShown(MainPage.class, 20000));
    }

    @After
    public void stop() {
        if (server != null) server.stop();
        // Reset so that a dialog hook or a queued answer left by one test cannot act on the next
        // test's dialogs.
        ModalShadow.onShown = null;
        ModalShadow.answers.clear();
    }

    // ---- helpers ----

    /** The backend stand-in on ports 80/443, waiting while another run on this machine holds them. */
    static BackendServer startBackendWhenFree() throws Exception {
        // Only a BindException is retried; any other failure to start propagates at once.
        for (int i = 0; ; i++) {
            try {
                return AppRun.startBackend();
            } catch (java.net.BindException e) {
                // Failures at i = 0 to 2400 sleep 500 ms and try again, and the failure at i =
                // 2401 is rethrown, so there are 2402 attempts in all.
                if (i > 2400) throw e;   // up to 20 minutes
                Thread.sleep(500);
            }
        }
    }

    boolean shows(String text) {
        return AppRun.visibleTexts(activity).contains(text);
    }

    /**
     * Polls shows for up to 10 seconds and returns true as soon as the text appears, or false on
     * timeout; callers wrap the result in assertTrue.
     */
    boolean waitFor(String text) {
        return AppRun.runUntil(() -> shows(text), 10000);
    }

    /** The visible view whose text is text. */
    View find(String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    static View find(View v, String text) {
        // A view that is invisible or gone hides its whole subtree, so nothing under it is
        // searched.
        if (v.getVisibility() != View.VISIBLE) return null;
        // The view's text is trimmed, so padding spaces still match, but the comparison is
        // otherwise exact and not a substring match.
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) return v;
        // The search is depth-first in child order, so the first match in layout order wins.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** Clicks the view showing text, or the first clickable view holding it. */
    void click(String text) {
        View v = find(text);
        assertTrue("shown: " + text + " in " + AppRun.visibleTexts(activity), v != null);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        AppRun.tap(v);
        // The condition never holds, so this only runs the looper for 300 ms to let the tap's
        // effects settle.
        AppRun.runUntil(() -> false, 300);
    }

    /** Clicks the row of list showing text, as a user's tap on it does. */
    void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (find(row, text) != null) {
                // Child indices count from the first row on screen, so the adapter position adds
                // getFirstVisiblePosition: child 2 with row 5 at the top is position 7.
                int pos = list.getFirstVisiblePosition() + i;
                AppRun.tapItem(list, row, pos, list.getAdapter().getItemId(pos));
                AppRun.runUntil(() -> false, 300);
                return;
            }
        }
        // Only rows that are currently laid out are searched, so a row scrolled off screen ends
        // here.
        throw new AssertionError("no row " + text);
    }


    /** The adapter a list view wraps with its headers. */
    static Object unwrap(android.widget.ListAdapter a) {
        // A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter; any
        // other adapter is returned as it is.
        return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }
}
