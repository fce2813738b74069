/*
 * Base for the message tests. startAs clears the data cache, starts the backend, optionally logs
 * in and launches the app to its main page, and stop ends the backend after each test. The helpers
 * find the current page's view, wait while advancing the main looper's clock, tap personal centre
 * items, send chat text and read list rows' texts. waitFor is what every other wait in these tests
 * rests on, and startAs must run before any helper that reads activity.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.gui.page.ChatPage;
import com.evlanix.valtevo.gui.page.MainPage;
import com.evlanix.valtevo.gui.page.personalcenter.MailBoxPage;
import com.evlanix.valtevo.gui.page.personalcenter.PersonalCenterPageV2;
import com.evlanix.valtevo.model.beans.personalcenter.PersonalCenterItemBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.MessagesApi;

/** What the messages tests share: the app started as its user starts it, and the user's gestures. */
@RunWith(RobolectricTestRunner.class)
public abstract class MessagesRun {

    /**
     * Set by startAs; stop checks for null so that tests which never started a backend still pass.
     */
    BackendServer server;
    Activity activity;

    /** The backend, the user logged in, the app launched to its main page. */
    void startAs(String phone, String password) throws Exception {
        // each test is a new run of the app: nothing cached from the one before (same JVM)
        com.evlanix.android.gui.task.DataCacheManager.sTheOne.clear();
        server = AppRun.startBackend();
        // A null phone launches the app logged out.
        if (phone != null)
            AppRun.loginAs(phone, password);
        activity = AppRun.launch().get();
        assertTrue("main page shown", AppRun.pageShown(MainPage.class, 20000));
    }

    @After
    public void stop() {
        if (server != null)
            server.stop();
    }

    /**
     * The current page is a Fragment, and this returns its root view, so lookups stay within that
     * page.
     */
    View page() {
        return ((android.app.Fragment) PageActivity.getCurrentPage()).getView();
    }

    boolean shows(final String text) {
        return waitFor(() -> AppRun.visibleTexts(activity).contains(text), 10000);
    }

    /** AppRun.runUntil, with the main looper's clock kept up with the time that passes (for delayed posts). */
    static boolean waitFor(final Callable<Boolean> done, long timeoutMs) {
        // Each pass idles the main looper by the wall-clock time since the previous pass, so
        // postDelayed callbacks come due as in real time. For example, passes 40 ms apart advance
        // the looper 40 ms each before the condition is checked.
        final long[] last = {System.currentTimeMillis()};
        return AppRun.runUntil(() -> {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last[0]));
            last[0] = now;
            return done.call();
        }, timeoutMs);
    }

    /** Opens the personal centre from the main page's action bar and taps the item of that type. */
    void openPersonalItem(PersonalCenterItemBean.ItemType type) {
        openPersonalCentre();
        tapPersonalItem(type);
    }

    void openPersonalCentre() {
        assertTrue(AppRun.tap(activity.getActionBar().getCustomView().findViewById(R.id.action_bar_right_button)));
        assertTrue("personal centre", AppRun.pageShown(PersonalCenterPageV2.class, 5000));
    }

    /** Taps the personal centre's item of that type. */
    void tapPersonalItem(PersonalCenterItemBean.ItemType type) {
        AdapterView<?> grid = (AdapterView<?>) page().findViewById(R.id.personConterItemsGridView);
        ListAdapter a = (ListAdapter) grid.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Items are matched by adapter id against the type's value, not by position.
            if (a.getItemId(i) == type.toValue()) {
                // Waits for the grid's children to be laid out; the result is ignored.
                AppRun.runUntil(() -> grid.getChildCount() > 0, 3000);
                // The child index is the adapter position minus the first visible position, so the
                // item must be on screen.
                AppRun.tapItem(grid, grid.getChildAt(i - grid.getFirstVisiblePosition()), i, a.getItemId(i));
                return;
            }
        }
        // Reached only when the adapter holds no item of that type.
        throw new AssertionError("no item " + type);
    }

    ChatPage openChat() {
        View contact = activity.findViewById(R.id.view_online_contact);
        assertNotNull("online contact button", contact);
        assertTrue(AppRun.tap(contact));
        assertTrue("chat page", AppRun.pageShown(ChatPage.class, 5000));
        return (ChatPage) PageActivity.getCurrentPage();
    }

    void send(String text) {
        EditText box = (EditText) page().findViewById(R.id.chatMessageBox);
        box.setText(text);
        // Fires the box's send action as the keyboard's send key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }



    /** The row of the list whose texts include text. */
    static View row(AdapterView<?> list, String text) {
        // Only rows currently laid out are searched, so a row scrolled out of view yields null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            // Only ViewGroups count as rows, so a bare TextView child is skipped.
            if (v instanceof android.view.ViewGroup && textsOf(v).contains(text))
                return v;
        }
        return null;
    }

    /**
     * Collects the texts of visible TextViews depth-first. Only each view's own visibility is
     * checked, so a visible text inside a hidden parent is still included.
     */
    static List<String> textsOf(View v) {
        List<String> out = new ArrayList<String>();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
            out.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                out.addAll(textsOf(((android.view.ViewGroup) v).getChildAt(i)));
        return out;
    }

    /**
     * Passes only if the call throws OperationFailedException. Any other exception propagates, and
     * a call that returns normally raises AssertionError.
     */
    static void assertFailed(Callable<?> call) throws Exception {
        try {
            call.call();
            throw new AssertionError("not failed");
        } catch (com.evlanix.app.OperationFailedException expected) {
        }
    }

    void back() {
        // Sends the back key straight to the activity's onKeyDown, without a matching key-up.
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
    }

    /**
     * The red dot is read as the checked state of the action bar's right button.
     */
    boolean redDot() {
        return ((android.widget.Checkable) activity.getActionBar().getCustomView()
                .findViewById(R.id.action_bar_right_button)).isChecked();
    }
}
