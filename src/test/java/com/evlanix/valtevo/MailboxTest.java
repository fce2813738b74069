/*
 * Tests the personal centre's mail box against the backend. MessagesApi plants mails and reads
 * their stored state: false for unread, true for read, and null once the mail is gone.
 * MessagesRun's helpers start the app as a user and tap its items. The delete test calls
 * MailRequest directly to check who may delete which mail.
 */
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

public class MailboxTest extends MessagesRun {

    @Test
    public void mailboxListsAndReadsMails() throws Exception {
        startAs("13800000002", "student123");
        // sendMail returns the new mail's id, which is used below to read its state on the
        // backend.
        int mine = MessagesApi.sendMail("13800000002", "调课通知", "周六的课改到周日上午。");
        openPersonalItem(PersonalCenterItemBean.ItemType.ID_MAIL_BOX);
        assertTrue("mail box", AppRun.pageShown(MailBoxPage.class, 5000));
        assertTrue(shows("调课通知"));
        assertTrue(shows("课程提醒"));
        assertTrue(shows("欢迎加入"));
        // The list holds only the logged-in user's mails, so the teacher's order mail must not
        // show.
        assertFalse("the teacher's mail is not the student's", AppRun.visibleTexts(activity).contains("新订单"));
        AdapterView<?> list = (AdapterView<?>) page().findViewById(R.id.personalMailBoxListview);
        // tapping an unread mail reads it
        View row = row(list, "调课通知");
        // The unread mark is visible before the tap, and the backend agrees that the mail is
        // unread.
        assertEquals(View.VISIBLE, row.findViewById(R.id.unreadMark).getVisibility());
        assertFalse(MessagesApi.mailRead(mine));
        AppRun.tapItem(list, row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
        // The mark hides at once, while the backend is updated in the background, which is why the
        // next line waits for it.
        assertEquals(View.GONE, row.findViewById(R.id.unreadMark).getVisibility());
        assertTrue("read on the backend", waitFor(() -> Boolean.TRUE.equals(MessagesApi.mailRead(mine)), 5000));
        assertTrue(AppRun.visibleTexts(activity).contains("课程提醒"));
    }

    @Test
    public void theMailsShowOnceTheLoginThatAnExpiredSessionAskedForReturns() throws Exception {
        com.evlanix.android.gui.task.DataCacheManager.sTheOne.clear();     // no mails kept from an earlier test
        startAs("13800000002", "student123");
        openPersonalCentre();
        // The login page leaves at once while the login is younger than 15 s: the session ends later.
        AccountBase.settle(15500);
        com.evlanix.net.HttpClient.instance().getCookieStore().clear();     // the server's session is gone
        // With the session cleared, tapping the mail box item opens the login page instead.
        tapPersonalItem(PersonalCenterItemBean.ItemType.ID_MAIL_BOX);
        assertTrue("login page", AppRun.pageShown(com.evlanix.valtevo.gui.page.LoginPage.class, 10000));
        AccountBase.type(R.id.login_edit, "13800000002");
        AccountBase.type(R.id.password_edit, "student123");
        AccountBase.click(R.id.login_btn);
        // After the login the app goes on to the mail box that was asked for, not back to the
        // personal centre.
        assertTrue("back on the mail box", AppRun.pageShown(MailBoxPage.class, 10000));
        assertTrue(shows("欢迎加入"));
    }

    @Test
    public void aMailIsDeletedOnceAndOnlyByItsOwner() throws Exception {
        startAs("13800000002", "student123");
        // what MailBoxPage's delete choice sends
        assertFailed(() -> com.evlanix.valtevo.model.MailRequest.deleteMailByID(3));   // the teacher's
        // The refused delete left the teacher's mail 3 in place.
        assertNotNull(MessagesApi.mailRead(3));
        // A code of 0 marks success, and mail 2 belongs to the student.
        assertEquals(0, com.evlanix.valtevo.model.MailRequest.deleteMailByID(2).optInt("code"));
        assertEquals(null, MessagesApi.mailRead(2));
        assertFailed(() -> com.evlanix.valtevo.model.MailRequest.deleteMailByID(2));   // already gone
    }
}
