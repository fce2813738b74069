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

/** Chat with the service desk and the mailbox, from the app's start, logged in. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    BackendServer server;
    Activity activity;

    /** The backend, the user logged in, the app launched to its main page. */
    void startAs(String phone, String password) throws Exception {
        server = AppRun.startBackend();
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

    View page() {
        return ((android.app.Fragment) PageActivity.getCurrentPage()).getView();
    }

    boolean shows(final String text) {
        return waitFor(() -> AppRun.visibleTexts(activity).contains(text), 10000);
    }

    /** AppRun.runUntil, with the main looper's clock kept up with the time that passes (for delayed posts). */
    static boolean waitFor(final Callable<Boolean> done, long timeoutMs) {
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
        assertTrue(activity.getActionBar().getCustomView().findViewById(R.id.action_bar_right_button).performClick());
        assertTrue("personal centre", AppRun.pageShown(PersonalCenterPageV2.class, 5000));
        AdapterView<?> grid = (AdapterView<?>) page().findViewById(R.id.personConterItemsGridView);
        ListAdapter a = (ListAdapter) grid.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItemId(i) == type.toValue()) {
                AppRun.runUntil(() -> grid.getChildCount() > 0, 3000);
                grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, a.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no item " + type);
    }

    ChatPage openChat() {
        View contact = activity.findViewById(R.id.view_online_contact);
        assertNotNull("online contact button", contact);
        assertTrue(contact.performClick());
        assertTrue("chat page", AppRun.pageShown(ChatPage.class, 5000));
        return (ChatPage) PageActivity.getCurrentPage();
    }

    void send(String text) {
        EditText box = (EditText) page().findViewById(R.id.chatMessageBox);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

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
    }

    /** The row of the list whose texts include text. */
    static View row(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (v instanceof android.view.ViewGroup && textsOf(v).contains(text))
                return v;
        }
        return null;
    }

    static List<String> textsOf(View v) {
        List<String> out = new ArrayList<String>();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
            out.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                out.addAll(textsOf(((android.view.ViewGroup) v).getChildAt(i)));
        return out;
    }

    @Test
    public void mailboxListsAndReadsMails() throws Exception {
        startAs("13800000002", "student123");
        int mine = MessagesApi.sendMail("13800000002", "调课通知", "周六的课改到周日上午。");
        openPersonalItem(PersonalCenterItemBean.ItemType.ID_MAIL_BOX);
        assertTrue("mail box", AppRun.pageShown(MailBoxPage.class, 5000));
        assertTrue(shows("调课通知"));
        assertTrue(shows("课程提醒"));
        assertTrue(shows("欢迎加入"));
        assertFalse("the teacher's mail is not the student's", AppRun.visibleTexts(activity).contains("新订单"));
        AdapterView<?> list = (AdapterView<?>) page().findViewById(R.id.personalMailBoxListview);
        // tapping an unread mail reads it
        View row = row(list, "调课通知");
        assertEquals(View.VISIBLE, row.findViewById(R.id.unreadMark).getVisibility());
        assertFalse(MessagesApi.mailRead(mine));
        list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
        assertEquals(View.GONE, row.findViewById(R.id.unreadMark).getVisibility());
        assertTrue("read on the backend", waitFor(() -> Boolean.TRUE.equals(MessagesApi.mailRead(mine)), 5000));
        assertTrue(AppRun.visibleTexts(activity).contains("课程提醒"));
    }

    @Test
    public void aMailIsDeletedOnceAndOnlyByItsOwner() throws Exception {
        startAs("13800000002", "student123");
        // what MailBoxPage's delete choice sends
        assertFailed(() -> com.evlanix.valtevo.model.MailRequest.deleteMailByID(3));   // the teacher's
        assertNotNull(MessagesApi.mailRead(3));
        assertEquals(0, com.evlanix.valtevo.model.MailRequest.deleteMailByID(2).optInt("code"));
        assertEquals(null, MessagesApi.mailRead(2));
        assertFailed(() -> com.evlanix.valtevo.model.MailRequest.deleteMailByID(2));   // already gone
    }

    static void assertFailed(Callable<?> call) throws Exception {
        try {
            call.call();
            throw new AssertionError("not failed");
        } catch (com.evlanix.app.OperationFailedException expected) {
        }
    }

    void back() {
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
    }

    boolean redDot() {
        return ((android.widget.Checkable) activity.getActionBar().getCustomView()
                .findViewById(R.id.action_bar_right_button)).isChecked();
    }

    @Test
    public void theRedDotShowsAnEventUntilItsPageIsSeen() throws Exception {
        startAs("13800000002", "student123");           // the seed holds a new-mail event (99) for the student
        assertTrue("red dot on the main page", waitFor(this::redDot, 5000));
        openPersonalItem(PersonalCenterItemBean.ItemType.ID_MAIL_BOX);
        assertTrue(AppRun.pageShown(MailBoxPage.class, 5000));
        back();
        assertTrue(AppRun.pageShown(PersonalCenterPageV2.class, 5000));
        back();
        assertTrue(AppRun.pageShown(MainPage.class, 5000));
        assertTrue("red dot gone once the mail box is seen", waitFor(() -> !redDot(), 5000));
    }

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
