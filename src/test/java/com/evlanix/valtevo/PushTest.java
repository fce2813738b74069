/*
 * Checks a push arriving while the app runs. PushManager.deliverNotification shows a dialog at
 * once instead of queuing, and ModalShadow's pre-set answer decides whether the message's page
 * opens.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.android.pushservice.PushManager;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.gui.page.MainPage;
import com.evlanix.valtevo.gui.page.personalcenter.MailBoxPage;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(shadows = ModalShadow.class, instrumentedPackages = "com.evlanix.android.gui")
public class PushTest extends MessagesRun {

    /**
     * This mail event payload is also used by PushQueuedTest.
     */
    static final String MAIL_EVENT = "{\"event_type\":99,\"value1\":0,\"value2\":0}";

    @Test
    public void aPushWhileTheAppRunsAsksAndOpensItsPage() throws Exception {
        startAs("13800000002", "student123");
        // the main page starts push: the stand-in binds and hands the app its channel
        assertTrue("push bound", waitFor(() -> PushManager.getChannelId() != null, 5000));
        // ignored: the user stays where they are
        ModalShadow.answer(R.id.negativeButton);
        assertTrue(PushManager.deliverNotification(activity, "课程提醒", "请查看", MAIL_EVENT));
        // The first dialog appears within 5000 ms. The extra 300 ms give any unwanted navigation
        // time to happen before the page check.
        assertTrue(waitFor(() -> ModalShadow.shown.size() == 1, 5000));
        waitFor(() -> false, 300);
        assertTrue(PageActivity.getCurrentPage() instanceof MainPage);
        // checked: the page the message names opens
        ModalShadow.answer(R.id.positiveButton);
        assertTrue(PushManager.deliverNotification(activity, "您有新的站内信", "请查看", MAIL_EVENT));
        assertTrue("the mail box opens", waitFor(() -> PageActivity.getCurrentPage() instanceof MailBoxPage, 5000));
        // There are two dialogs in all, and the second holds the second notification's text.
        assertEquals(2, ModalShadow.shown.size());
        assertTrue(ModalShadow.shown.get(1).contains("您有新的站内信"));
        assertTrue("nothing queued while the app runs", PushService.sPendingMessages.isEmpty());
    }
}
