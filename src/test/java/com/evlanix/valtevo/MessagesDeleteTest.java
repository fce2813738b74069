/*
 * Deletes items through their long-press dialogs. longPress calls the list's long-click listener
 * directly, and ModalShadow.answer picks the dialog's button beforehand. Each test then waits for
 * the row to leave the list, for the backend record to change and for the toast. In the mail box,
 * "课程提醒" is mail 2 and "欢迎加入" is mail 1, as the backend checks show.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;

import com.evlanix.valtevo.gui.page.personalcenter.MailBoxPage;
import com.evlanix.valtevo.gui.page.personalcenter.NoteListPage;
import com.evlanix.valtevo.model.beans.personalcenter.PersonalCenterItemBean;
import com.evlanix.valtevo.view.StudentListViewItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import backend.MessagesApi;

/** Deleting a mail from the mail box and a note from the student's note list, through their dialogs. */
@Config(shadows = ModalShadow.class, instrumentedPackages = "com.evlanix.android.gui")
public class MessagesDeleteTest extends MessagesRun {

    /**
     * ModalShadow's lists are static and would otherwise carry dialogs and answers over from
     * earlier tests, breaking the checks that count exactly one dialog.
     */
    @Before
    public void noModalsYet() {
        ModalShadow.shown.clear();
        ModalShadow.answers.clear();
    }


    /** A long press on the row, as the list reports it to its listener. */
    static void longPress(AdapterView<?> list, View row) {
        // Throws NullPointerException if the list has no long-click listener set.
        int pos = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getItemIdAtPosition(pos));
    }

    /**
     * Returns the mail list only once both of the student's mails are shown.
     */
    AdapterView<?> openMailBox() throws Exception {
        startAs("13800000002", "student123");
        openPersonalItem(PersonalCenterItemBean.ItemType.ID_MAIL_BOX);
        assertTrue("mail box", AppRun.pageShown(MailBoxPage.class, 5000));
        assertTrue(shows("课程提醒") && shows("欢迎加入"));
        return (AdapterView<?>) page().findViewById(R.id.personalMailBoxListview);
    }

    @Test
    public void aMailIsDeletedFromTheMailBox() throws Exception {
        AdapterView<?> list = openMailBox();
        ModalShadow.answer(R.id.delete);
        longPress(list, row(list, "课程提醒"));
        assertTrue("asked", waitFor(() -> ModalShadow.shown.size() == 1, 3000));
        // The delete dialog's texts include "Delete".
        assertTrue(ModalShadow.shown.get(0).contains("Delete"));
        assertTrue("gone from the list", waitFor(() -> row(list, "课程提醒") == null, 5000));
        assertNull("gone from the backend", MessagesApi.mailRead(2));
        assertEquals(activity.getString(R.string.personal_mail_box_delete_succeed), ShadowToast.getTextOfLatestToast());
        assertNotNull("the other mail stays", row(list, "欢迎加入"));
        assertNotNull(MessagesApi.mailRead(1));
    }

    @Test
    public void cancellingTheDialogKeepsTheMail() throws Exception {
        AdapterView<?> list = openMailBox();
        ModalShadow.answer(R.id.cancel);
        longPress(list, row(list, "欢迎加入"));
        assertTrue("asked", waitFor(() -> ModalShadow.shown.size() == 1, 3000));
        // A pause long enough for a wrong deletion to show before the mail is checked as still
        // present.
        waitFor(() -> false, 500);
        assertNotNull(row(list, "欢迎加入"));
        assertNotNull(MessagesApi.mailRead(1));
    }

    /**
     * Writes a note as the seller, meaning the user logged in at the time. It sends the lesson id,
     * the buyer's id, the content and a fixed review through NotesRequest.updateArchivesAsSeller.
     */
    static void writeNote(int lessonId, int buyerId, String content) throws Exception {
        Map<String, Object> p = new HashMap<>();
        p.put("lesson_id", lessonId);
        p.put("buyer_id", buyerId);
        p.put("content", content);
        p.put("review", "Good");
        com.evlanix.valtevo.model.NotesRequest.updateArchivesAsSeller(p);
    }

    /** The note list's student tab, which the personal centre offers to teachers: the notes of lessons they took. */
    @Test
    public void aTeacherDeletesTheNoteOfALessonTheyTook() throws Exception {
        // 李老师 has written the notes of two piano lessons that 王老师 took
        startAs("13800000003", "teacher123");
        // Both notes go to lessons bought by user 1, the account that logs in next.
        writeNote(5101, 1, "Scales in C major");
        writeNote(5102, 1, "Both hands together");
        // The backend started by startAs keeps running. Only the login changes, and a new activity
        // is launched for the buyer.
        AppRun.loginAs("13800000001", "teacher123");
        activity = AppRun.launch().get();
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.MainPage.class, 20000));
        openPersonalItem(PersonalCenterItemBean.ItemType.ID_NOTE);
        assertTrue("note list", AppRun.pageShown(NoteListPage.class, 5000));
        assertTrue(AppRun.tap(page().findViewById(R.id.studentNoteButton)));
        android.widget.ListView list = (android.widget.ListView) page().findViewById(R.id.studentNoteListView);
        assertTrue("two notes", waitFor(() -> NotesTest.rows(list, StudentListViewItem.class) == 2, 10000));
        View first = NotesTest.firstRow(list, StudentListViewItem.class);
        // Each row's tag is its note's JSON. Which note comes first is not fixed, so the other
        // lesson is derived from it, e.g. 5102 when the first row is 5101.
        int lesson = ((org.json.JSONObject) first.getTag()).optInt("lesson_id");
        int other = lesson == 5101 ? 5102 : 5101;
        ModalShadow.answer(R.id.delete);
        longPress(list, first);
        assertTrue("asked", waitFor(() -> ModalShadow.shown.size() == 1, 3000));
        // The buyer's delete only sets buyer_deleted to "true" on the stored note.
        assertTrue("deleted on the backend", waitFor(() -> "true".equals(MessagesApi.noteOf(lesson, "buyer_deleted")), 5000));
        assertTrue("one note left", waitFor(() -> NotesTest.rows(list, StudentListViewItem.class) == 1, 5000));
        assertEquals(other, ((org.json.JSONObject) NotesTest.firstRow(list, StudentListViewItem.class).getTag()).optInt("lesson_id"));
        assertTrue(waitFor(() -> activity.getString(R.string.string_delete_ok).equals(ShadowToast.getTextOfLatestToast()), 3000));
        // The content survives the buyer's delete, so the teacher's copy of the note remains.
        assertEquals("its teacher keeps it", "Scales in C major".equals(MessagesApi.noteOf(lesson, "content")) || "Both hands together".equals(MessagesApi.noteOf(lesson, "content")), true);
    }
}
