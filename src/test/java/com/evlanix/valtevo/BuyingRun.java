/*
 * Drives the app's buying flows through its real pages under Robolectric, against a backend
 * started fresh for each test. up clears the shared data cache and starts the backend. A subclass
 * test then calls start, which is the only place the activity is set, and then chains helpers such
 * as openCourse, chooseSite, pickLesson and payFromBalance; each expects the page the previous one
 * left open. Dialogs are answered through ModalShadow's static answers and onShown hook, which
 * down resets along with the mock location.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.gui.page.CourseDetailPage;
import com.evlanix.valtevo.gui.page.CourseSearchPage;
import com.evlanix.valtevo.gui.page.MainPage;
import com.evlanix.valtevo.gui.page.personalcenter.OrderPayPage;
import com.evlanix.valtevo.model.PaymentRequest;
import com.evlanix.valtevo.view.LessonTimeTableGrid;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import backend.BackendServer;

/** The buying jobs as the user runs them, through the pages: the app started, a user logged in, and helpers that tap what the user sees. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ModalShadow.class, instrumentedPackages = "com.evlanix.android.gui")
public abstract class BuyingRun {
    BackendServer server;
    /**
     * Set only by start, so every helper that reads views needs start to have run first.
     */
    Activity activity;

    @Before public void up() throws Exception {
        // each test is a new run of the app: nothing cached from the one before (same JVM)
        com.evlanix.android.gui.task.DataCacheManager.sTheOne.clear();
        // Started only after the cache is cleared, so the new run fetches everything from this
        // backend.
        server = AppRun.startBackend();
    }

    /**
     * The mock location, the dialog hook and the queued answers are static and outlive the test
     * instance, so without this they would carry into the next test.
     */
    @After public void down() { com.baidu.location.LocationClient.setMockLocation(null); server.stop(); ModalShadow.onShown = null; ModalShadow.answers.clear(); }

    /**
     * The location is mocked before launch so the app's first location request gets a fix, and the
     * login comes before launch so the app starts signed in; the test fails if the main page is
     * not shown within 20 s.
     */
    void start(String phone, String password) throws Exception {
        // the phone is in Chengdu, by the seed's sites (春熙路): its location service has a fix
        com.baidu.location.LocationClient.setMockLocation(new com.baidu.location.BDLocation(30.6577, 104.0810, "成都", "春熙路"));
        AppRun.loginAs(phone, password);
        ActivityController<MainActivity> c = AppRun.launch();
        activity = c.get();
        assertTrue(AppRun.pageShown(MainPage.class, 20000));
    }

    /**
     * Read fresh on each call, so a wait that calls it sees the screen as it changes.
     */
    List<String> texts() { return AppRun.visibleTexts(activity); }

    /**
     * Polls for up to 10 s; List.contains compares whole strings, so the text must match a view's
     * text exactly.
     */
    boolean waitFor(String text) { return AppRun.runUntil(() -> texts().contains(text), 10000); }

    static View find(View v, String text) { return CoursesRun.find(v, text); }

    /**
     * Depth-first search, parent before children and children in index order. A view whose isShown
     * is false, because it or an ancestor is hidden, is never returned, so a hidden view of the
     * type cannot shadow a shown one. Returns null when none is found.
     */
    static <T> T findType(View v, Class<T> type) {
        if (type.isInstance(v) && v.isShown()) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = findType(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        return null;
    }

    void click(String text) {
        assertTrue(text + " in " + texts(), waitFor(text));
        View v = find(activity.getWindow().getDecorView(), text);
        while (!v.isClickable()) v = (View) v.getParent();
        AppRun.tap(v);
        // A condition that is never true just runs the looper for 300 ms, so the tap's effects
        // settle before the next step.
        AppRun.runUntil(() -> false, 300);
    }

    /** Touches v at (x, y) through its window, as a finger does: the view on top there takes the touch. */
    void tap(View v, float x, float y) {
        int[] at = new int[2];
        // The offset turns a point local to v into window coordinates for the root view; for
        // example, v at (0, 400) tapped at (50, 30) gives (50, 430).
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // Dispatching to the root instead of v lets hit testing pick whichever view is on top at
        // that point.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        // Both events share the down time t, and the up comes 50 ms later, so the pair reads as a
        // short press.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
        AppRun.runUntil(() -> false, 300);
    }

    /** Opens course 1001 (英语口语, 150 a lesson) as the user does: 语言 on the main page, its template 英语口语, then the course's cell in the list. */
    void openCourse() {
        click("语言");
        click("英语口语");
        assertTrue(AppRun.pageShown(CourseSearchPage.class, 10000));
        // The search stays inside the list, so a price shown elsewhere on the page cannot match.
        View list = activity.findViewById(R.id.listView);
        assertTrue(texts().toString(), MessagesRun.waitFor(() -> find(list, "Rmb150") != null, 10000));
        View cell = find(list, "Rmb150");
        while (!cell.isClickable()) cell = (View) cell.getParent();
        AppRun.tap(cell);
        assertTrue(AppRun.coursePageShown(CourseDetailPage.class, 10000));
    }

    /**
     * marker is an index into the map's getMarkers list; a value past its end throws before
     * anything is tapped.
     */
    void chooseSite(int marker) {
        AppRun.tap(activity.findViewById(R.id.locationButtonLayout));
        AppRun.runUntil(() -> !(PageActivity.getCurrentPage() instanceof CourseDetailPage), 10000);
        // Extra time for the site page to add its markers before they are read.
        AppRun.runUntil(() -> false, 800);
        BaiduMap map = AppRun.siteMap(activity, 2);
        List<Marker> markers = map.getMarkers();
        map.performMarkerClick(markers.get(marker));
        AppRun.runUntil(() -> false, 300);
        // The action bar's right button confirms the chosen site and returns to the course page.
        AppRun.tap(activity.findViewById(R.id.action_bar_right_image_button));
        assertTrue(AppRun.coursePageShown(CourseDetailPage.class, 10000));
        MessagesRun.waitFor(() -> false, 800);   // the page scrolls to the chosen site
    }

    /**
     * Taps the time table's cell in the given day column (0 = the page's first day) and half-hour row (0 = 10:00),
     * and confirms the picked time. The grid has 23 half rows, its first cell half a row down; the grid reads
     * the row from the touch without that margin, so the tap is in the cell's upper half.
     */
    void pickLesson(int column, int row) {
        // Queued before the tap, so the confirm dialog that the tap opens is answered with its
        // confirm button.
        ModalShadow.answer(R.id.confirm);
        tapCell(column, row);
    }

    /** Taps the time table's cell, as pickLesson does, answering nothing. */
    void tapCell(int column, int row) {
        LessonTimeTableGrid grid = findType(activity.getWindow().getDecorView(), LessonTimeTableGrid.class);
        assertTrue("time table laid out", grid.getWidth() > 0 && grid.getHeight() > 0);
        // Example: a 400×920 grid gives w = 100 and h = 40. Cell (1, 2) is tapped at x = 150 and y
        // = 2.75 × 40 = 110. That point reads as row 2 (110 / 40 rounds down to 2) and lies in the
        // upper half of the cell, which spans 100 to 140.
        float w = grid.getWidth() / 4f, h = grid.getHeight() / 23f;
        // scrolled into view first, as a user scrolls, above the order bar when it shows
        View bar = activity.findViewById(R.id.submitOrderLayout);
        // The rectangle is extended by the bar's height, so the cell is scrolled clear of the bar,
        // which would otherwise take the touch.
        int below = bar != null && bar.isShown() ? bar.getHeight() : 0;
        grid.requestRectangleOnScreen(new android.graphics.Rect((int) (column * w), (int) (row * h), (int) ((column + 1) * w), (int) ((row + 1) * h) + below), true);
        AppRun.runUntil(() -> false, 100);
        tap(grid, column * w + w / 2, (row + 0.75f) * h);
        // Leaves time for the pick and its dialog to finish before the next step.
        AppRun.runUntil(() -> false, 1500);
    }

    /** Books two lessons of course 1001 from its time table at the first site, tomorrow 11:00 and the day after 16:00 (its teacher rests 12:00-14:00), and submits: the pay page shows the order. */
    void bookTwoLessons() {
        openCourse();
        chooseSite(0);
        // Row r starts at 10:00 plus r half-hours, so row 2 is 11:00 and row 12 is 16:00.
        pickLesson(1, 2);
        pickLesson(2, 12);
        AppRun.tap(activity.findViewById(R.id.submit_order_button));
        assertTrue(AppRun.pageShown(OrderPayPage.class, 10000));
        // Rmb300.00 is two lessons at 150; 500 is the student's balance shown on the pay page.
        assertTrue(texts().toString(), AppRun.runUntil(() -> texts().contains("Rmb300.00") && texts().contains("500"), 10000));
    }

    /** Taps the pay row and answers the password dialog with password. */
    void payFromBalance(String password) {
        // The hook runs on every dialog shown; dialogs without the password field are left alone.
        ModalShadow.onShown = d -> {
            EditText e = (EditText) d.findViewById(R.id.passwordEditText);
            if (e != null) e.setText(password);
        };
        ModalShadow.answer(R.id.confirmButton);
        // Reset first, so the wait below stops only for a toast this payment raises.
        org.robolectric.shadows.ShadowToast.reset();
        AppRun.tap(activity.findViewById(R.id.payViaBalance));
        // Nothing is asserted here; callers read the outcome through toast().
        AppRun.runUntil(() -> toast() != null, 5000);
        // Cleared so later dialogs are not filled with the password.
        ModalShadow.onShown = null;
    }

    /**
     * The current page is a Fragment; its view limits searches to that page.
     */
    View page() { return ((android.app.Fragment) PageActivity.getCurrentPage()).getView(); }

    /** Opens the personal centre from the main page's action bar and taps the item of that type. */
    void openPersonalItem(com.evlanix.valtevo.model.beans.personalcenter.PersonalCenterItemBean.ItemType type) {
        // Steps back one page at a time, pausing 200 ms after each, until the main page is on top.
        while (!(PageActivity.getCurrentPage() instanceof MainPage)) {
            PageActivity.goPreviousPage();
            AppRun.runUntil(() -> false, 200);
        }
        assertTrue(AppRun.tap(activity.getActionBar().getCustomView().findViewById(R.id.action_bar_right_button)));
        assertTrue("personal centre", AppRun.pageShown(com.evlanix.valtevo.gui.page.personalcenter.PersonalCenterPageV2.class, 5000));
        android.widget.AdapterView<?> grid = (android.widget.AdapterView<?>) page().findViewById(R.id.personConterItemsGridView);
        android.widget.ListAdapter a = (android.widget.ListAdapter) grid.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Items are matched by the adapter's item id against the type's value, not by their
            // position.
            if (a.getItemId(i) == type.toValue()) {
                AppRun.runUntil(() -> grid.getChildCount() > 0, 3000);
                // An AdapterView only holds children for visible items, so the child index is the
                // adapter position minus the first visible position.
                AppRun.tapItem(grid, grid.getChildAt(i - grid.getFirstVisiblePosition()), i, a.getItemId(i));
                AppRun.runUntil(() -> false, 2000);
                return;
            }
        }
        throw new AssertionError("no item " + type);
    }

    static String toast() { return org.robolectric.shadows.ShadowToast.getTextOfLatestToast(); }

    /**
     * Uses the same account request as BuyingTest.
     */
    static double balance() throws Exception { return BuyingTest.balance(); }

    /**
     * First page of up to 10 unpaid orders; optJSONArray yields null when the answer has no
     * "orders" array.
     */
    static org.json.JSONArray unpaid() throws Exception { return PaymentRequest.getUnpaidOrders(0, 10).optJSONArray("orders"); }
}
