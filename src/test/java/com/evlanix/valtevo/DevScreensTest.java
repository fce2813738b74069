/*
 * Opens the system settings page through WebRun and checks that the test entry's visibility
 * follows BuildConfig.DEBUG. It then sets TestPage directly and presses two of its buttons. Each
 * press is read back as the intent the application recorded, and started builds the named activity
 * from that intent so its screen can be checked. The backend is started before each test and
 * stopped after it.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.test.TestPage;
import com.evlanix.valtevo.test.TestPage_;
import com.evlanix.valtevo.test.TestPicFigureActivity_;
import com.evlanix.valtevo.test.TestUIActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/**
 * The developer screens: the settings page's test entry (shown in debug builds only) opens TestPage,
 * whose buttons start the test activities.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ModalShadow.class, instrumentedPackages = "com.evlanix.android.gui")
public class DevScreensTest {
    BackendServer server;

    @Before
    public void start() throws Exception { server = WebRun.startBackend(); }

    @After
    public void stop() { if (server != null) server.stop(); }

    /**
     * Every child of the container is cast to TextView, so a child that is not a TextView throws
     * ClassCastException; labels must match exactly, with no trimming.
     */
    static View button(ViewGroup container, String text) {
        for (int i = 0; i < container.getChildCount(); i++)
            if (text.equals(String.valueOf(((android.widget.TextView) container.getChildAt(i)).getText()))) return container.getChildAt(i);
        throw new AssertionError("no button " + text);
    }

    /** The activity a TestPage button starts, started from the intent it sent. */
    static <T extends Activity> T started(Class<T> type) {
        // Takes the next intent the application recorded as started; a null intent fails the
        // assertion that follows.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume, so its views exist when it
        // is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void theTestPageStartsTheTestActivities() throws Exception {
        ActivityController<MainActivity> c = WebRun.openSystemConfig();
        // a release build hides the entry; its click handler opens the test page
        assertEquals(BuildConfig.DEBUG ? View.VISIBLE : View.GONE, WebRun.pageView(R.id.testEntrance).getVisibility());
        // The page is set directly instead of tapping the entry, so the test also runs in release
        // builds, where the entry is gone.
        PageActivity.setPage(new TestPage_(), true);
        assertTrue(AppRun.pageShown(TestPage.class, 5000));
        ViewGroup container = (ViewGroup) WebRun.pageView(R.id.container);
        // TestPage's container must hold 13 children.
        assertEquals(13, container.getChildCount());

        WebRun.click(button(container, "打开Test UI Activity页面"));
        TestUIActivity_ ui = started(TestUIActivity_.class);
        ListView coupons = ui.findViewById(R.id.couponTicketsListView);
        assertEquals("the add box only", 1, coupons.getAdapter().getCount());
        // its options menu runs its do* methods
        Menu menu = new org.robolectric.fakes.RoboMenu(ui);
        assertTrue(ui.onCreateOptionsMenu(menu));
        android.view.MenuItem add = null;
        for (int i = 0; i < menu.size(); i++)
            if ("doAddCouponTicket".equals(String.valueOf(menu.getItem(i).getTitle()))) add = menu.getItem(i);
        assertNotNull("menu item", add);
        // Selected twice: the list starts with one row and ends with 13, so together the two
        // selections add 12 rows.
        ui.onOptionsItemSelected(add);
        ui.onOptionsItemSelected(add);
        assertEquals(1 + 12, coupons.getAdapter().getCount());

        WebRun.click(button(container, "打开Test pic figure Activity页面"));
        Activity pic = started(TestPicFigureActivity_.class);
        // The picture activity must still be running after setup, not finishing.
        assertTrue(!pic.isFinishing());
    }
}
