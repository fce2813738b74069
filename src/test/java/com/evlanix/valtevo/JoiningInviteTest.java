package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.gui.page.MainPage;
import com.evlanix.valtevo.gui.page.joinlesson.InviteToJoinFromClassMate;
import com.evlanix.valtevo.gui.page.joinlesson.InviteToJoinFromContactPage;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import com.evlanix.valtevo.gui.page.joinlesson.InviteToJoinPage;
import com.evlanix.valtevo.gui.page.joinlesson.InviteToJoinPage_;
import com.evlanix.valtevo.model.beans.InviteToJoinInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

/** Inviting others to join a lesson: classmates and phone contacts. */
@RunWith(RobolectricTestRunner.class)
public class JoiningInviteTest {

    BackendServer server;
    ActivityController<MainActivity> controller;

    @Before
    public void startBackend() throws Exception {
        server = AppRun.startBackend();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    List<String> texts() {
        return AppRun.visibleTexts(controller.get());
    }

    /** Logs in as 小红 (a buyer of lessons 7001 and 7003) and opens the invite page of lesson 7003
     *  as the mailbox and the course page do. */
    void openInvitePage() throws Exception {
        AppRun.loginAs("13800000005", "student123");
        controller = AppRun.launch();
        assertTrue("main page shown", AppRun.pageShown(MainPage.class, 20000));
        InviteToJoinPage page = new InviteToJoinPage_();
        page.setInviteToJoinInfo(new InviteToJoinInfo(1003, 7003));
        PageActivity.setPage(page, true);
        assertTrue(AppRun.pageShown(InviteToJoinPage.class, 5000));
    }

    /**
     * The phone's contacts provider: Robolectric registers none, so the test registers this one
     * under ContactsContract's authority; it keeps the phone rows inserted into Phone.CONTENT_URI
     * (display name, number, contact id) and answers the app's query of them.
     */
    public static class Contacts extends android.content.ContentProvider {
        final java.util.List<Object[]> rows = new java.util.ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
            String[] cols = projection != null ? projection : ContactInfoManagerColumns.ALL;
            android.database.MatrixCursor c = new android.database.MatrixCursor(cols);
            for (Object[] row : rows) {
                Object[] out = new Object[cols.length];
                for (int i = 0; i < cols.length; i++) out[i] = row[java.util.Arrays.asList(ContactInfoManagerColumns.ALL).indexOf(cols[i])];
                c.addRow(out);
            }
            return c;
        }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) {
            rows.add(new Object[] { v.getAsString(Phone.DISPLAY_NAME), v.getAsString(Phone.NUMBER), (long) rows.size() + 1 });
            return android.content.ContentUris.withAppendedId(uri, rows.size());
        }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    static final class ContactInfoManagerColumns {
        static final String[] ALL = { Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID };
    }

    /** Puts the contacts (name, number, name, number ...) into the phone's contacts. */
    static void putContacts(String... nameNumbers) {
        org.robolectric.Robolectric.setupContentProvider(Contacts.class, android.provider.ContactsContract.AUTHORITY);
        android.content.ContentResolver cr = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
        for (int i = 0; i < nameNumbers.length; i += 2) {
            android.content.ContentValues v = new android.content.ContentValues();
            v.put(Phone.DISPLAY_NAME, nameNumbers[i]);
            v.put(Phone.NUMBER, nameNumbers[i + 1]);
            cr.insert(Phone.CONTENT_URI, v);
        }
    }

    @Test
    public void invitePhoneContacts() throws Exception {
        putContacts("王芳", "139-0000-1111", "李雷", "+86 137 0000 2222", "Anna", "13600003333");
        openInvitePage();
        controller.get().findViewById(R.id.inviteFromContactButton).performClick();
        assertTrue(AppRun.pageShown(InviteToJoinFromContactPage.class, 5000));
        assertTrue("contacts listed", JoiningTest.waitFor(() -> {
            ListView l = (ListView) controller.get().findViewById(R.id.frientsListView);
            return l != null && l.getChildCount() == 3;
        }, 10000));
        ListView list = (ListView) controller.get().findViewById(R.id.frientsListView);
        assertTrue(texts().toString(), texts().containsAll(java.util.Arrays.asList("王芳", "13900001111", "李雷", "13700002222", "Anna")));
        // Nothing picked yet: the page asks to pick some.
        controller.get().findViewById(R.id.inviteFrientToJoinButton).performClick();
        assertEquals(controller.get().getString(R.string.join_lesson_invite_from_contact_select_tips), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < list.getChildCount(); i++) {
            String name = ((android.widget.TextView) list.getChildAt(i).findViewById(R.id.contactName)).getText().toString();
            if (!name.equals("Anna")) list.getChildAt(i).findViewById(R.id.checkableLayout).performClick();
        }
        controller.get().findViewById(R.id.inviteFrientToJoinButton).performClick();
        android.content.Intent sms = org.robolectric.Shadows.shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_SENDTO, sms.getAction());
        String to = sms.getData().getSchemeSpecificPart();
        assertTrue(to, to.contains("13900001111;") && to.contains("13700002222;") && !to.contains("13600003333"));
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").startsWith("Come and join my lesson: http")
                && sms.getStringExtra("sms_body").contains("course_id=1003&lesson_id=7003"));
    }

}
