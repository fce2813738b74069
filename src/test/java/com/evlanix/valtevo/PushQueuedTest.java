/*
 * Checks push messages that arrive while no activity runs. After startAs logs in and push gets a
 * channel, leaveTheApp finishes the activity. PushManager.deliverNotification then has PushService
 * queue each message in sPendingMessages and broadcast a badged launcher shortcut, with no dialog.
 * PushManager.clickNotification starts MainActivity, which relaunch builds with no page stacks.
 * The app then opens the message's page, empties the queue and removes the badge.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.AdapterView;

import com.baidu.android.pushservice.PushManager;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.gui.page.MainPage;
import com.evlanix.valtevo.gui.page.personalcenter.MailBoxPage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Push while the app is not running: queued, counted on the launcher icon, opened from the notification. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ModalShadow.class, instrumentedPackages = "com.evlanix.android.gui")
public class PushQueuedTest extends MessagesRun {

    /**
     * ModalShadow keeps its shown dialogs and queued answers in static lists, so they are cleared
     * before each test.
     */
    @Before
    public void noModalsYet() {
        ModalShadow.shown.clear();
        ModalShadow.answers.clear();
    }


    /**
     * This payload is queued alongside the mail event; its effect is checked later as the dot on
     * the wait-to-pay item.
     */
    static final String UNPAID_EVENT = "{\"event_type\":112,\"value1\":0,\"value2\":0}";
    static final String INSTALL = "com.android.launcher.action.INSTALL_SHORTCUT";
    static final String UNINSTALL = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    /**
     * Returns every broadcast the application has sent with this action, in sending order.
     */
    static List<Intent> broadcasts(String action) {
        List<Intent> out = new ArrayList<>();
        for (Intent i : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (action.equals(i.getAction())) out.add(i);
        return out;
    }

    /** The user leaves the app: its activity finishes, push stays bound. */
    void leaveTheApp() {
        // Waits 300 ms, its condition never true, so the finish runs through the lifecycle before
        // checking that no activity is current.
        activity.finish();
        waitFor(() -> false, 300);
        assertTrue(!com.evlanix.android.app.Application.isCurrentActivityRunning());
    }

    @Test
    public void aPushWhileTheAppIsClosedIsCountedOnTheIconAndItsNotificationOpensItsPage() throws Exception {
        startAs("13800000002", "student123");
        assertTrue("push bound", waitFor(() -> PushManager.getChannelId() != null, 5000));
        leaveTheApp();
        Application app = RuntimeEnvironment.getApplication();

        assertTrue(PushManager.deliverNotification(app, "您有待付款的订单", "请查看", UNPAID_EVENT));
        assertTrue(PushManager.deliverNotification(app, "您有新的站内信", "请查看", PushTest.MAIL_EVENT));
        assertTrue("queued", waitFor(() -> PushService.sPendingMessages.size() == 2, 5000));
        assertTrue("nothing shown", ModalShadow.shown.isEmpty());
        // the launcher's shortcut is replaced by one whose icon carries the red badge
        List<Intent> installed = broadcasts(INSTALL);
        // Two deliveries give two install broadcasts; the later one holds the current icon.
        assertEquals(2, installed.size());
        Intent last = installed.get(1);
        assertEquals(MainActivity.class.getName(),
                ((Intent) last.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
        Bitmap icon = last.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        // The badge is probed near the top-right corner, r being a fifth of the shorter side. For
        // a 100 by 100 icon, r is 20 and the pixel read is (80, 6).
        float r = Math.min(icon.getWidth(), icon.getHeight()) / 5f;
        int badge = icon.getPixel((int) (icon.getWidth() - r), (int) (r / 3));
        assertEquals("the badge is red", Color.RED, badge);

        // the user taps the notification: MainActivity starts with the message, and its page opens
        shadowOf(app).clearNextStartedActivities();
        assertTrue(PushManager.clickNotification(app, "您有新的站内信", "请查看", PushTest.MAIL_EVENT));
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        // Counted before the relaunch, so removing the badge shows as an additional uninstall
        // broadcast.
        int uninstalledBefore = broadcasts(UNINSTALL).size();
        activity = relaunch(start);
        // Up to 20000 ms are allowed for the mail box to open after this cold start.
        assertTrue("the mail box opens", waitFor(() -> PageActivity.getCurrentPage() instanceof MailBoxPage, 20000));
        assertTrue("the queue is emptied", PushService.sPendingMessages.isEmpty());
        assertTrue("the badge is taken off", broadcasts(UNINSTALL).size() > uninstalledBefore);
        assertTrue(shows("课程提醒"));
        // the queued pushes are taken in too: the unpaid order's shows as the dot on "wait to pay"
        back();
        assertTrue(AppRun.pageShown(MainPage.class, 5000));
        openPersonalCentre();
        AdapterView<?> grid = (AdapterView<?>) page().findViewById(R.id.personConterItemsGridView);
        assertTrue("unpaid order dot", waitFor(() -> row(grid, activity.getString(R.string.wait_to_pay))
                .findViewById(R.id.indicator).getVisibility() == android.view.View.VISIBLE, 5000));
    }

    @Test
    public void aNotificationWithoutContentOnlyStartsTheApp() throws Exception {
        startAs("13800000002", "student123");
        assertTrue("push bound", waitFor(() -> PushManager.getChannelId() != null, 5000));
        leaveTheApp();
        Application app = RuntimeEnvironment.getApplication();
        // A payload that is not JSON is still queued. Clicking a notification with empty content
        // only starts the app on its main page, empties the queue and shows no dialog.
        assertTrue(PushManager.deliverNotification(app, "活动通知", "", "not json"));
        assertTrue(waitFor(() -> PushService.sPendingMessages.size() == 1, 5000));
        assertTrue(PushManager.clickNotification(app, "活动通知", "", ""));
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        activity = relaunch(shadowOf(app).getNextStartedActivity());
        // Waits the full 2000 ms so any page the app would open has time to appear before checking
        // it stayed on the main page.
        waitFor(() -> false, 2000);
        assertTrue(PageActivity.getCurrentPage() instanceof MainPage);
        assertTrue(PushService.sPendingMessages.isEmpty());
        assertTrue(ModalShadow.shown.isEmpty());
    }

    /** MainActivity started by the intent, as a new task starts it (no pages yet). */
    static android.app.Activity relaunch(Intent intent) throws Exception {
        // mPageStacks is a static list on PageActivity, read with a null receiver. Clearing it
        // makes the new MainActivity start as a fresh task would, with no pages to restore.
        java.lang.reflect.Field stacks = PageActivity.class.getDeclaredField("mPageStacks");
        stacks.setAccessible(true);
        ((List<?>) stacks.get(null)).clear();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }
}
