/*
 * Tests inviting others into a lesson. One test fills a fake contacts provider, opens the invite
 * page directly, picks two of three contacts and checks the SMS intent and that its link opens the
 * lesson in the app. Another walks from the personal centre's mailbox to the classmate list and
 * checks the invitations the backend records, and a third calls CourseRequest directly to check
 * which invitations are refused. A backend is started before and stopped after each test;
 * controller holds the launched activity that texts() and the lookups read.
 */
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

import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.JoiningApi;

/** Inviting others to join a lesson: classmates and phone contacts. */
@RunWith(RobolectricTestRunner.class)
public class JoiningInviteTest {

    BackendServer server;
    /**
     * Set only when a test launches the app, so texts() may only be called after that.
     */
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
        AppRun.loginAs("13800000007", "student123");
        controller = AppRun.launch();
        assertTrue("main page shown", AppRun.pageShown(MainPage.class, 20000));
        // The page is built through its InviteToJoinPage_ subclass and given course 1003 and
        // lesson 7003, the same pair the SMS link must carry later.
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
        /**
         * One array per inserted phone row, in the column order of ContactInfoManagerColumns.ALL;
         * rows are only ever added.
         */
        final java.util.List<Object[]> rows = new java.util.ArrayList<>();
        @Override public boolean onCreate() { return true; }
        /**
         * The uri, selection, arguments and sort are ignored: every query returns all stored rows.
         */
        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A null projection means every column, as with a real provider.
            String[] cols = projection != null ? projection : ContactInfoManagerColumns.ALL;
            android.database.MatrixCursor c = new android.database.MatrixCursor(cols);
            for (Object[] row : rows) {
                Object[] out = new Object[cols.length];
                // Each requested column is looked up by name in ALL, so the projection may list
                // the three known columns in any order.
                for (int i = 0; i < cols.length; i++) out[i] = row[java.util.Arrays.asList(ContactInfoManagerColumns.ALL).indexOf(cols[i])];
                c.addRow(out);
            }
            return c;
        }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) {
            // The contact id is the row's position counted from 1: the first insert gets id 1, the
            // third id 3, and the returned URI ends in the same number.
            rows.add(new Object[] { v.getAsString(Phone.DISPLAY_NAME), v.getAsString(Phone.NUMBER), (long) rows.size() + 1 });
            return android.content.ContentUris.withAppendedId(uri, rows.size());
        }
        /**
         * Type, delete and update answer nothing; the tests only insert and query.
         */
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * insert builds its rows and query reads them by this one order, so the two stay in step only
     * through ALL.
     */
    static final class ContactInfoManagerColumns {
        static final String[] ALL = { Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID };
    }

    /** Puts the contacts (name, number, name, number ...) into the phone's contacts. */
    static void putContacts(String... nameNumbers) {
        // Registering the provider under ContactsContract's authority sends both the inserts below
        // and the app's query of Phone.CONTENT_URI to it.
        org.robolectric.Robolectric.setupContentProvider(Contacts.class, android.provider.ContactsContract.AUTHORITY);
        android.content.ContentResolver cr = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
        // Arguments are taken in pairs, so an odd count leaves the last name without a number and
        // the index i + 1 runs past the array.
        for (int i = 0; i < nameNumbers.length; i += 2) {
            android.content.ContentValues v = new android.content.ContentValues();
            v.put(Phone.DISPLAY_NAME, nameNumbers[i]);
            v.put(Phone.NUMBER, nameNumbers[i + 1]);
            cr.insert(Phone.CONTENT_URI, v);
        }
    }

    @Test
    public void invitePhoneContacts() throws Exception {
        // Two numbers are written with separators and one with a country prefix; the list below
        // expects them all shown as bare digits without that prefix.
        putContacts("王芳", "139-0000-1111", "李雷", "+86 137 0000 2222", "Anna", "13600003333");
        openInvitePage();
        AppRun.tap(controller.get().findViewById(R.id.inviteFromContactButton));
        assertTrue(AppRun.pageShown(InviteToJoinFromContactPage.class, 5000));
        assertTrue("contacts listed", JoiningTest.waitFor(() -> {
            ListView l = (ListView) controller.get().findViewById(R.id.frientsListView);
            // Three children means all three contacts are laid out as rows, which the tap loop
            // below relies on.
            return l != null && l.getChildCount() == 3;
        }, 10000));
        ListView list = (ListView) controller.get().findViewById(R.id.frientsListView);
        assertTrue(texts().toString(), texts().containsAll(java.util.Arrays.asList("王芳", "13900001111", "李雷", "13700002222", "Anna")));
        // Nothing picked yet: the page asks to pick some.
        AppRun.tap(controller.get().findViewById(R.id.inviteFrientToJoinButton));
        assertEquals(controller.get().getString(R.string.join_lesson_invite_from_contact_select_tips), ShadowToast.getTextOfLatestToast());
        // Contacts are ticked by the name in each row, not by position, so the check holds
        // whatever order the page lists them in.
        for (int i = 0; i < list.getChildCount(); i++) {
            String name = ((android.widget.TextView) list.getChildAt(i).findViewById(R.id.contactName)).getText().toString();
            if (!name.equals("Anna")) AppRun.tap(list.getChildAt(i).findViewById(R.id.checkableLayout));
        }
        // A picked contact's row shows checked, unlike Anna's.
        assertEquals(0xFF90CAF9, rowColour(rowOf(list, "王芳")));
        assertEquals(0, rowColour(rowOf(list, "Anna")));
        AppRun.tap(controller.get().findViewById(R.id.inviteFrientToJoinButton));
        // Robolectric records the started intent instead of opening a messaging app, so the SMS
        // can be inspected here.
        android.content.Intent sms = org.robolectric.Shadows.shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_SENDTO, sms.getAction());
        // The sendto URI's scheme-specific part lists the recipients, each number followed by a
        // semicolon; the unpicked contact must be absent.
        String to = sms.getData().getSchemeSpecificPart();
        assertTrue(to, to.contains("13900001111;") && to.contains("13700002222;") && !to.contains("13600003333"));
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").startsWith("Come and join my lesson: http")
                && sms.getStringExtra("sms_body").contains("course_id=1003&lesson_id=7003"));
        // The friend (小明) taps the link the SMS carries: it opens the app, which opens the lesson to join.
        String body = sms.getStringExtra("sms_body");
        // The link is the body from its first http on; CATEGORY_BROWSABLE makes the query match as
        // a browser's tap would, so the manifest's intent filter is what is checked.
        android.content.Intent link = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(body.substring(body.indexOf("http"))))
                .addCategory(android.content.Intent.CATEGORY_BROWSABLE);
        List<android.content.pm.ResolveInfo> apps = controller.get().getPackageManager().queryIntentActivities(link, 0);
        // Exactly one activity, MainActivity, must claim the link.
        assertEquals(1, apps.size());
        assertEquals(MainActivity.class.getName(), apps.get(0).activityInfo.name);
        // The friend who taps the link is another user, so the login changes before the app is
        // launched again with the link.
        AppRun.loginAs("13800000002", "student123");
        android.app.Activity opened = PushQueuedTest.relaunch(link.setClassName(apps.get(0).activityInfo.packageName, apps.get(0).activityInfo.name));
        assertTrue(AppRun.visibleTexts(opened).toString(), JoiningTest.waitFor(() -> PageActivity.getCurrentPage() instanceof com.evlanix.valtevo.gui.page.joinlesson.JoinLessonDetailsPage
                && AppRun.visibleTexts(opened).contains("民谣吉他"), 20000));
    }


    /** The colour a contact row's background shows in its present state. */
    static int rowColour(android.view.View row) {
        // getCurrent picks the drawable of the background's present state, so the colour follows
        // the row's checked state; the cast needs that state to be a GradientDrawable.
        return ((android.graphics.drawable.GradientDrawable) row.findViewById(R.id.checkableLayout).getBackground().getCurrent()).getColor().getDefaultColor();
    }

    /** The current page's view with that id. */
    static android.view.View onPage(int id) {
        // Only the current page's fragment view is searched, so a view with the same id elsewhere
        // on screen is not found.
        return ((android.app.Fragment) PageActivity.getCurrentPage()).getView().findViewById(id);
    }

    /** The list row that shows the text. */
    static android.view.View rowOf(android.widget.AdapterView<?> list, String text) {
        // Only rows that are laid out are searched; null comes back when none shows the text,
        // which the waits on a mail row rely on.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> t = new java.util.ArrayList<>();
            collect(list.getChildAt(i), t);
            if (t.contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Walks the whole view tree below v depth-first, adding each TextView's text.
     */
    static void collect(android.view.View v, List<String> out) {
        if (v instanceof android.widget.TextView) out.add(((android.widget.TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    /** Taps the classmate's invite button and waits for the page's answer. */
    void invite(android.widget.AdapterView<?> list, String name) {
        // The row must already be listed: a missing name makes rowOf return null and this lookup
        // fail.
        AppRun.tap(rowOf(list, name).findViewById(R.id.inviteJoinLessonButton));
        final String sent = controller.get().getString(R.string.invite_class_mate_send_request_successd);
        assertTrue("invite sent to " + name, JoiningTest.waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Clearing the toast record makes the next invite wait for its own success toast instead
        // of seeing this one.
        ShadowToast.reset();
    }

    @Test
    public void inviteClassmatesFromTheMailOfAFreedSeat() throws Exception {
        AppRun.loginAs("13800000007", "student123");
        controller = AppRun.launch();
        assertTrue("main page shown", AppRun.pageShown(MainPage.class, 20000));
        // Personal centre, then its mail box.
        AppRun.tap(controller.get().getActionBar().getCustomView().findViewById(R.id.action_bar_right_button));
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.personalcenter.PersonalCenterPageV2.class, 5000));
        final android.widget.AdapterView<?> items = (android.widget.AdapterView<?>) onPage(R.id.personConterItemsGridView);
        assertTrue(JoiningTest.waitFor(() -> items.getChildCount() > 0, 5000));
        long mailBox = com.evlanix.valtevo.model.beans.personalcenter.PersonalCenterItemBean.ItemType.ID_MAIL_BOX.toValue();
        // The mailbox is found by its adapter item id, not by position; getChildAt(i) needs every
        // item of the grid to be laid out.
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (items.getAdapter().getItemId(i) == mailBox) AppRun.tapItem(items, items.getChildAt(i), i, mailBox);
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.personalcenter.MailBoxPage.class, 5000));
        // The mail of lesson 7001's freed seat opens its invite page.
        final android.widget.AdapterView<?> mails = (android.widget.AdapterView<?>) onPage(R.id.personalMailBoxListview);
        assertTrue("mail listed", JoiningTest.waitFor(() -> rowOf(mails, "《英语口语》有空位了") != null, 10000));
        android.view.View mail = rowOf(mails, "《英语口语》有空位了");
        // The mail is tapped at the position the list reports for its row, with an item id of 0.
        AppRun.tapItem(mails, mail, mails.getPositionForView(mail), 0);
        assertTrue(AppRun.pageShown(InviteToJoinPage.class, 5000));
        AppRun.tap(onPage(R.id.inviteFromClassMateButton));
        assertTrue(AppRun.pageShown(InviteToJoinFromClassMate.class, 5000));
        final ListView list = (ListView) onPage(R.id.classMateListView);
        assertTrue("classmates listed", JoiningTest.waitFor(() -> list.getChildCount() == 2, 10000));
        assertTrue(texts().toString(), texts().containsAll(Arrays.asList("小明", "小刚", "民谣吉他")));
        invite(list, "小刚");
        invite(list, "小明");
        // JoiningApi records each invitation as inviter>invitee:lesson, so user 7 invited 6 and
        // then 3 to lesson 7001, in tap order.
        assertEquals(Arrays.asList("7>6:7001", "7>3:7001"), JoiningApi.invitations());
        // An invited classmate's button sends nothing more.
        AppRun.tap(rowOf(list, "小刚").findViewById(R.id.inviteJoinLessonButton));
        // A second of idle time gives any request from the repeated tap time to reach the backend
        // before the count is checked.
        JoiningTest.waitFor(() -> false, 1000);
        assertEquals(2, JoiningApi.invitations().size());
    }

    /** What ClassMateListItem sends: an invite to nobody, or to a lesson not of the course, is refused. */
    @Test
    public void anInviteToNobodyOrToAnotherCoursesLessonIsRefused() throws Exception {
        AppRun.loginAs("13800000007", "student123");
        List<String> refused = new java.util.ArrayList<>();
        // Each row holds a course id, a lesson id and the invitee ids: course 1001 with no
        // invitees, then course 1003 with lesson 7001 and invitee 6.
        for (Object[] call : new Object[][] { { 1001, 7001, new Integer[0] }, { 1003, 7001, new Integer[] { 6 } } }) {
            try {
                com.evlanix.valtevo.model.CourseRequest.sendInviteMailToClassMates((Integer) call[0], (Integer) call[1], (Integer[]) call[2]);
            } catch (com.evlanix.app.OperationFailedException e) {
                refused.add(e.getMessage());
            }
        }
        assertEquals(Arrays.asList("请选择要邀请的同学", "课程不存在"), refused);
        // Neither refused call may have recorded an invitation.
        assertEquals(0, JoiningApi.invitations().size());
        // Lesson 7001 with its own course 1001 and two invitees goes through, and they are
        // recorded in the order given.
        com.evlanix.valtevo.model.CourseRequest.sendInviteMailToClassMates(1001, 7001, new Integer[] { 6, 3 });
        assertEquals(Arrays.asList("7>6:7001", "7>3:7001"), JoiningApi.invitations());
    }
}
