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

public class PushTest extends MessagesRun {

    @org.junit.Ignore("can hang: a modal dialog (nested Looper.loop) under the paused main looper; see the messages report")
    @Test
    public void aPushWhileTheAppIsClosedIsQueuedAndItsTapOpensItsPage() throws Exception {
        startAs("13800000002", "student123");
        android.app.Application app = activity.getApplication();
        // the main page starts push: the push stand-in binds and the app binds the channel to the account
        assertTrue("push bound", waitFor(() -> com.baidu.android.pushservice.PushManager.getChannelId() != null, 5000));
        activity.finish();
        waitFor(() -> false, 200);
        PushService.sPendingMessages.clear();
        String event = "{\"event_type\":99,\"value1\":0,\"value2\":0}";
        assertTrue(com.baidu.android.pushservice.PushManager.deliverNotification(app, "您有新的站内信", "请查看", event));
        assertTrue(com.baidu.android.pushservice.PushManager.deliverNotification(app, "课程提醒", "请查看", event));
        assertTrue("queued", waitFor(() -> PushService.sPendingMessages.size() == 2, 3000));
        android.content.Intent badge = null;
        for (android.content.Intent i : shadowOf(app).getBroadcastIntents())
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()))
                badge = i;
        assertNotNull("the icon's count is set", badge);
        assertNotNull(badge.getParcelableExtra(android.content.Intent.EXTRA_SHORTCUT_ICON));
        // tapping the notification opens MainActivity, which opens the page it names
        assertTrue(com.baidu.android.pushservice.PushManager.clickNotification(app, "您有新的站内信", "请查看", event));
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 3000));
        android.content.Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        java.lang.reflect.Field stacks = PageActivity.class.getDeclaredField("mPageStacks");
        stacks.setAccessible(true);
        ((List<?>) stacks.get(null)).clear();
        activity = org.robolectric.Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertTrue("the mail box opens", waitFor(() -> PageActivity.getCurrentPage() instanceof MailBoxPage, 15000));
        assertTrue(PushService.sPendingMessages.isEmpty());
    }
}
