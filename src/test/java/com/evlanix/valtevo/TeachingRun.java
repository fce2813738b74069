/*
 * Base for the Robolectric tests that drive the app against a local backend. The @Before step
 * starts the backend through AppRun, and the @After step clears ModalShadow's static hook and
 * answers and stops the server, so each test starts with no canned modal answers. A subclass first
 * calls startAs or openOwnCourse, which sets activity; every lookup and tap helper reads that
 * field, so they only work after that call. Text lookups walk the visible view tree depth-first.
 * Taps go to the nearest clickable ancestor, or to the row of the list that holds the text.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertTrue;


import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.gui.page.MainPage;
import com.evlanix.valtevo.gui.page.personalcenter.PersonalCenterPageV2;
import com.evlanix.valtevo.model.beans.personalcenter.PersonalCenterItemBean;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** What the teaching tests share: the app started as its user starts it, and the user's taps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ModalShadow.class, instrumentedPackages = ModalShadow.CLASS)
public abstract class TeachingRun {

    BackendServer server;
    /**
     * Null until startAs runs, so the helpers that read it need that call first.
     */
    Activity activity;

    @Before
    public void startBackend() throws Exception {
        server = AppRun.startBackend();
    }

    @After
    public void stopBackend() {
        // ModalShadow's hook and answers are static, so without this reset they would carry into
        // the next test in the same JVM.
        ModalShadow.onShown = null;
        ModalShadow.answers.clear();
        // Null when startBackend threw before assigning it.
        if (server != null)
            server.stop();
    }

    /** The user logged in, the app launched to its main page. */
    void startAs(String phone, String password) throws Exception {
        AppRun.loginAs(phone, password);
        // AppRun.launch gives an ActivityController, and get() returns its activity.
        activity = AppRun.launch().get();
        assertTrue("main page shown", AppRun.pageShown(MainPage.class, 20000));
    }

    View page() {
        // The current page must be a platform Fragment, or the cast throws. The result is null
        // while the page has no view yet.
        return ((android.app.Fragment) PageActivity.getCurrentPage()).getView();
    }

    /** AppRun.runUntil, with the main looper's clock kept up with the time that passes (for delayed posts). */
    static boolean waitFor(final Callable<Boolean> done, long timeoutMs) {
        return MessagesRun.waitFor(done, timeoutMs);
    }

    boolean shows(final String text) {
        // The visible texts are rechecked for up to 10 s, so text that loads later still counts.
        // The result is false if the text never appears.
        return waitFor(() -> AppRun.visibleTexts(activity).contains(text), 10000);
    }

    /** Opens the personal centre from the main page's action bar and taps the item of that type. */
    void openPersonalItem(PersonalCenterItemBean.ItemType type) {
        // The right button of the action bar's custom view opens the personal centre.
        assertTrue(AppRun.tap(activity.getActionBar().getCustomView().findViewById(R.id.action_bar_right_button)));
        assertTrue("personal centre", AppRun.pageShown(PersonalCenterPageV2.class, 5000));
        AdapterView<?> grid = (AdapterView<?>) page().findViewById(R.id.personConterItemsGridView);
        // The tap below needs a child view, so this waits until the grid has laid out at least
        // one.
        assertTrue(AppRun.runUntil(() -> grid.getChildCount() > 0, 5000));
        ListAdapter a = (ListAdapter) grid.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Items are matched by adapter item id against the type's value, not by their
            // position.
            if (a.getItemId(i) == type.toValue()) {
                // getChildAt counts only the children on screen, so the position is shifted by the
                // first visible one: position 5 with first visible 3 is child 2.
                AppRun.tapItem(grid, grid.getChildAt(i - grid.getFirstVisiblePosition()), i, a.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no item " + type);
    }

    /** The first shown view under root whose own text is text. */
    static View viewWithText(View root, String text) {
        // A hidden view hides its whole subtree, so the search does not enter it. Children are
        // searched in order, so the first match wins.
        if (root.getVisibility() != View.VISIBLE) return null;
        // Text is trimmed and must equal text exactly. A view showing "英语口语 " matches, and one
        // that merely contains the words does not.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim()))
            return root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View v = viewWithText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    /** The teacher's course 英语口语, opened from his lessons in the personal centre. */
    void openOwnCourse() throws Exception {
        startAs("13800000001", "teacher123");
        openPersonalItem(PersonalCenterItemBean.ItemType.ID_MY_LESSON);
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.personalcenter.MyLessonPage.class, 10000));
        // Waits for the lesson list to show the course before tapping it.
        assertTrue(waitFor(() -> AppRun.visibleTexts(activity).contains("英语口语"), 10000));
        tapText("英语口语");
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.personalcenter.mylessons.LessonDetailPage.class, 10000));
    }

    /** Taps the view showing text: the nearest clickable view, or else its row in a list. */
    void tapText(String text) {
        // Only the activity's window is searched from its decor view. A dialog's window is not
        // searched.
        View v = viewWithText(activity.getWindow().getDecorView(), text);
        assertTrue("no " + text, v != null);
        // Climbs toward the root until it reaches a clickable view. If it meets an AdapterView
        // parent first, the row is tapped as a list item, with its position and id, instead of as
        // a view.
        while (!v.isClickable()) {
            Object parent = v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int pos = list.getPositionForView(v);
                AppRun.tapItem(list, v, pos, list.getItemIdAtPosition(pos));
                return;
            }
            // At the root the parent is not a View, so the loop stops and the last view reached is
            // tapped even though it is not clickable.
            if (!(parent instanceof View)) break;
            v = (View) parent;
        }
        AppRun.tap(v);
    }

    /** Taps the view of id that lies over the text's item (the nearest ancestor holding one). */
    void tapItem(String text, int id) {
        View v = viewWithText(activity.getWindow().getDecorView(), text);
        assertTrue("no " + text, v != null);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        assertTrue(AppRun.tap(v.findViewById(id)));
    }

    /**
     * Collects the trimmed, non-empty texts of visible TextViews depth-first in child order. A
     * hidden subtree adds nothing.
     */
    static List<String> textsOf(View v) {
        List<String> out = new ArrayList<String>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0)
            out.add(((TextView) v).getText().toString().trim());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                out.addAll(textsOf(((android.view.ViewGroup) v).getChildAt(i)));
        return out;
    }

    static void assertFailed(Callable<?> call) throws Exception { MessagesRun.assertFailed(call); }

    void back() {
        // Sends only a key-down event, straight to the activity's onKeyDown, with no key-up.
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
    }

    /** Lays a shown dialog out on a 480 x 800 screen, as the screen shows it. */
    static void layOut(android.app.Dialog d) {
        View decor = d.getWindow().getDecorView();
        // The width is exactly 480 and the height at most 800, so a short dialog keeps its own
        // height. layout then places it at the origin with its measured size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
    }
}

/** Whether the current page is of a class. */
final class PageShown {
    static boolean is(Class<?> c) {
        // If there is no current page, isInstance(null) gives false.
        return c.isInstance(com.evlanix.android.gui.page.PageActivity.getCurrentPage());
    }
}
