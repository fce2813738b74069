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

/** The courses jobs, each run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {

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
    }

    // ---- helpers ----

    /** The backend stand-in on ports 80/443, waiting while another run on this machine holds them. */
    static BackendServer startBackendWhenFree() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return AppRun.startBackend();
            } catch (java.net.BindException e) {
                if (i > 600) throw e;
                Thread.sleep(500);
            }
        }
    }

    boolean shows(String text) {
        return AppRun.visibleTexts(activity).contains(text);
    }

    boolean waitFor(String text) {
        return AppRun.runUntil(() -> shows(text), 10000);
    }

    /** The visible view whose text is text. */
    View find(String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) return v;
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
        v.performClick();
        AppRun.runUntil(() -> false, 300);
    }

    /** Clicks the row of list showing text, as a user's tap on it does. */
    void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (find(row, text) != null) {
                int pos = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
                AppRun.runUntil(() -> false, 300);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    // ---- jobs ----

    @Test
    public void mainPageShowsBannerButtonsAndTheCategoriesOfTheCurrentCity() {
        assertTrue(waitFor("语言"));
        List<String> texts = AppRun.visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("1/2"));          // two banners
        assertTrue(texts.contains(activity.getString(R.string.contact_service)));
        assertTrue(texts.contains("音乐"));
        assertEquals(510100, DistrictManager.sTheOne.getCurrentCity().getId());
    }

    @Test
    public void choosingAnotherCityReloadsTheMainList() {
        assertTrue(waitFor("音乐"));
        PageActivity.setPage(new CurrentCityChoosePage_(), true);
        assertTrue(waitFor("Beijing"));
        ListView list = (ListView) activity.findViewById(R.id.enabledCitiesListview);
        clickRow(list, "Beijing");
        assertTrue(AppRun.pageShown(MainPage.class, 10000));
        assertTrue(AppRun.runUntil(() -> shows("语言") && !shows("音乐"), 10000));   // Beijing has a language course only
        assertEquals(110100, DistrictManager.sTheOne.getCurrentCity().getId());
    }

    @Test
    public void aTemplateOfACategoryOpensItsCoursesInTheCity() {
        assertTrue(waitFor("音乐"));
        click("音乐");
        assertTrue(waitFor("钢琴启蒙"));
        click("钢琴启蒙");
        assertTrue(AppRun.pageShown(CourseSearchPage.class, 10000));
        assertTrue(AppRun.runUntil(() -> shows("钢琴启蒙") && !shows("民谣吉他"), 10000));
    }
}
