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

public class ChatTest extends MessagesRun {

    @Test
    public void chatWithTheServiceDesk() throws Exception {
        startAs("13800000002", "student123");
        openChat();
        // the session starts (1.5 s after the page shows) and waits for the service desk
        assertTrue("waiting for the service desk", shows(activity.getString(R.string.chat_status_wait_for_answer)));
        send("你好，我想约课");
        assertTrue("sent message shown", shows("你好，我想约课"));
        send("");
        send("周六上午有空吗");
        assertTrue(shows("周六上午有空吗"));
        assertTrue(MessagesApi.serviceDeskSays("13800000002", "有的，请问哪门课？"));
        assertTrue("reply arrives", waitFor(() -> AppRun.visibleTexts(activity).contains("有的，请问哪门课？"), 15000));
        assertEquals(Arrays.asList("me: 你好，我想约课", "me: 周六上午有空吗", "desk: 有的，请问哪门课？"),
                MessagesApi.chatTexts("13800000002"));
        // that reply came with a fetch just done, the next is 3 s away: the desk says more and the
        // user answers before it, so the user's message has the higher id; the desk's still arrives
        assertTrue(MessagesApi.serviceDeskSays("13800000002", "周六上午九点可以吗？"));
        send("英语口语");
        assertTrue(shows("英语口语"));
        assertTrue("the desk's message sent before the user's arrives",
                waitFor(() -> AppRun.visibleTexts(activity).contains("周六上午九点可以吗？"), 10000));
        // leaving the page ends the chat
        back();
        assertTrue(AppRun.pageShown(MainPage.class, 5000));
    }
}
