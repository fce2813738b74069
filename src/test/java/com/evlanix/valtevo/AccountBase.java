/*
 * JUnit base for the account tests. start resets the app's static login state and ModalShadow's
 * records, starts the backend, launches MainActivity and waits up to 20000 ms for the main page;
 * stop shuts the backend down. The helpers look views up in the current page's fragment, assert
 * they exist, and act through AppRun, so a tap fails the test when a user could not have made it.
 * logInFromMainPage combines them into the login flow.
 */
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
        // ModalShadow's shown and answers lists are static too, and would otherwise carry over
        // from the test before.
        ModalShadow.shown.clear();
        ModalShadow.answers.clear();
        server = AppRun.startBackend();
        activity = AppRun.launch().get();
        assertTrue("main page shown", AppRun.pageShown(MainPage.class, 20000));
    }

    @After
    public void stop() {
        // server is null when start failed before the backend came up, so stop does not throw a
        // second error on top of that first one.
        if (server != null) server.stop();
    }

    static View find(int id) {
        // Only the current page's fragment view is searched, so views in a dialog or in the action
        // bar are not found here; clickActionBar covers the action bar.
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
        assertTrue(AppRun.tap(find(id)));
    }

    void clickActionBar(int id) {
        assertTrue(AppRun.tap(activity.getActionBar().getCustomView().findViewById(id)));
    }

    /** The personal centre's grid item with this caption, clicked as the user taps it. */
    static void clickCentreItem(int captionRes) {
        android.widget.GridView grid = (android.widget.GridView) find(R.id.personConterItemsGridView);
        // Only rows laid out on screen are checked. The child index is the adapter position minus
        // the first visible one, e.g. position 7 with first visible 4 is child 3. An item scrolled
        // out of view is reported as missing.
        for (int i = grid.getFirstVisiblePosition(); i <= grid.getLastVisiblePosition(); i++) {
            View item = grid.getChildAt(i - grid.getFirstVisiblePosition());
            if (((com.evlanix.valtevo.model.beans.personalcenter.PersonalCenterItemBean) grid.getAdapter().getItem(i)).getCaptionResId() == captionRes) {
                assertTrue(AppRun.tapItem(grid, item, i, grid.getAdapter().getItemId(i)));
                return;
            }
        }
        throw new AssertionError("no item " + captionRes);
    }

    /** Logs in as the user does it, from the main page's right button and the login page. */
    void logInFromMainPage(String phone, String password) {
        clickActionBar(R.id.action_bar_right_button);
        assertTrue(shown(com.evlanix.valtevo.gui.page.LoginPage.class));
        type(R.id.login_edit, phone);
        type(R.id.password_edit, password);
        click(R.id.login_btn);
        assertTrue(shown(MainPage.class));
    }

    /** Lets the app run for a while (tasks, answers, page changes). */
    static void settle(long ms) {
        // A condition that is never true makes runUntil run the looper for the whole time.
        AppRun.runUntil(() -> false, ms);
    }

    static boolean shown(Class<?> page) {
        return AppRun.pageShown(page, 10000);
    }

    static java.util.List<String> texts(View view) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
        return out;
    }
}
