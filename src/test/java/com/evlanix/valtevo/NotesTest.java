/*
 * Covers a teacher writing the note of a taken lesson, the push that tells the student, and what
 * the student and the teacher then read of it. Each test starts as the teacher, makes lessons
 * through BuyingApi where needed, opens the teacher's note list and fills in the first note. It
 * may then log in as the student and launch a fresh activity. Notes are checked in the backend
 * through MessagesApi and on screen through visible texts, and modals such as the push notice are
 * answered through ModalShadow.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.gui.page.personalcenter.NoteListPage;
import com.evlanix.valtevo.gui.page.personalcenter.StudentNoteDetailsPage2;
import com.evlanix.valtevo.gui.page.personalcenter.TeacherNoteDetailsPage2;
import com.evlanix.valtevo.model.beans.personalcenter.PersonalCenterItemBean;
import com.evlanix.valtevo.view.NoteListItemView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import backend.MessagesApi;

/**
 * The whole com.evlanix.android.gui package is instrumented, so ModalShadow applies to BlockDialog
 * there.
 */
@Config(shadows = ModalShadow.class, instrumentedPackages = "com.evlanix.android.gui")
public class NotesTest extends MessagesRun {

    @Test
    public void aTeacherWritesTheNoteOfATakenLessonAndTheStudentReadsIt() throws Exception {
        startAs("13800000001", "teacher123");
        View note = openFirstOfTeachersNotes(2);   // the seed's two taken lessons
        ((EditText) note.findViewById(R.id.lessonTaughtEditText)).setText("Unit 3 dialogues");
        // an empty field is reported and nothing is sent
        assertTrue(AppRun.tap(note.findViewById(R.id.submitButton)));
        // Gives the refused submit half a second to send, if it were going to, before the backend
        // is checked.
        waitFor(() -> false, 500);
        // A missing content reads as either null or empty, and the replace makes both compare
        // equal to the empty string.
        assertEquals("", MessagesApi.noteOf(5002, "content").replace("null", ""));
        ((EditText) note.findViewById(R.id.reviewEditText)).setText("Spoke clearly");
        ((EditText) note.findViewById(R.id.reviewContentForLearnersEditText)).setText("Practise the past tense");
        ((EditText) note.findViewById(R.id.reviewForSellerEditText)).setText("Needs more listening");
        assertTrue(AppRun.tap(note.findViewById(R.id.submitButton)));
        // The text for learners is stored as content, and the review is stored as review.
        assertTrue("the backend holds the note", waitFor(() -> "Practise the past tense".equals(MessagesApi.noteOf(5002, "content")), 10000));
        assertEquals("Spoke clearly", MessagesApi.noteOf(5002, "review"));

        // the student, running the app, is told through push and reads the note
        AppRun.loginAs("13800000002", "student123");
        // Launches a fresh activity after the login, so the app starts as the student.
        activity = AppRun.launch().get();
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.MainPage.class, 20000));
        // Delivery needs a bound channel, so the test first waits for the channel id.
        assertTrue("push bound", waitFor(() -> com.baidu.android.pushservice.PushManager.getChannelId() != null, 5000));
        // The push notice is a modal, and answering yes opens the note.
        ModalShadow.answer(R.id.positiveButton);
        // Event type 113 with 5002 as value1, the lesson whose note was written above;
        // deliverNotification must report true.
        assertTrue(com.baidu.android.pushservice.PushManager.deliverNotification(activity, "老师写了课堂笔记", "请查看",
                "{\"event_type\":113,\"value1\":5002,\"value2\":0}"));
        assertTrue("the note opens", waitFor(() -> PageActivity.getCurrentPage() instanceof StudentNoteDetailsPage2, 10000));
        // The first modal recorded holds the push title.
        assertTrue(ModalShadow.shown.get(0).contains("老师写了课堂笔记"));
        assertTrue(shows("Practise the past tense"));
        assertTrue(shows("Spoke clearly"));
        assertTrue("the seller-only review stays with the teacher", !AppRun.visibleTexts(activity).contains("Needs more listening"));
    }

    /** From a note he wrote, the teacher opens the student's history notes: his note of the student's other lesson. */
    @Test
    public void aTeacherSeesTheStudentsHistoryNotes() throws Exception {
        startAs("13800000001", "teacher123");
        // Adds two more taken lessons, so with the seed's two the list has at least three rows.
        backend.BuyingApi.takenLesson(3, 1001, 1, 3, 14, "Greetings");
        backend.BuyingApi.takenLesson(3, 1001, 1, 5, 14, "Numbers");
        openPersonalItem(PersonalCenterItemBean.ItemType.ID_NOTE);
        assertTrue("note list", AppRun.pageShown(NoteListPage.class, 5000));
        ListView teacherList = (ListView) page().findViewById(R.id.teacherNoteListView);
        // The visible texts serve as the failure message, showing what the screen held.
        assertTrue(AppRun.visibleTexts(activity).toString(), waitFor(() -> rows(teacherList, NoteListItemView.class) >= 3, 10000));
        View first = firstRow(teacherList, NoteListItemView.class);
        AppRun.tapItem(teacherList, first, teacherList.getPositionForView(first), 0);
        assertTrue("note page", AppRun.pageShown(TeacherNoteDetailsPage2.class, 5000));
        // The right button in the action bar of the note page opens the history notes.
        assertTrue(AppRun.tap(activity.getActionBar().getCustomView().findViewById(R.id.action_bar_right_image_button)));
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.personalcenter.HistoryNotePage.class, 5000));
        ListView history = (ListView) page().findViewById(R.id.historyNoteListView);
        // Exactly one history row must appear.
        assertTrue(waitFor(() -> rows(history, com.evlanix.valtevo.view.HistoryNoteListItemView.class) == 1, 10000));
    }

    /** A lesson taken two days ago with no note stands first in its teacher's list; his note counts and opens in the student's growth centre. */
    @Test
    public void aTakenLessonWithoutANoteIsNotedAndThenRead() throws Exception {
        startAs("13800000001", "teacher123");
        // takenLesson returns the new lesson's id, which the backend check below uses; the null
        // leaves the lesson without a note.
        int lesson = backend.BuyingApi.takenLesson(3, 1001, 1, 2, 14, null);
        View note = openFirstOfTeachersNotes(3);   // the seed's two and this one
        ((EditText) note.findViewById(R.id.lessonTaughtEditText)).setText("Ordering food");
        ((EditText) note.findViewById(R.id.reviewEditText)).setText("Good questions");
        ((EditText) note.findViewById(R.id.reviewContentForLearnersEditText)).setText("Learn the menu words");
        ((EditText) note.findViewById(R.id.reviewForSellerEditText)).setText("Shy at first");
        assertTrue(AppRun.tap(note.findViewById(R.id.submitButton)));
        assertTrue("the backend holds the note", waitFor(() -> "Learn the menu words".equals(MessagesApi.noteOf(lesson, "content")), 10000));

        // the student passes by the start's offer to confirm the lesson and opens his growth centre: 3 of Starter's 4 lessons
        AppRun.loginAs("13800000002", "student123");
        activity = AppRun.launch().get();
        // The student's app first opens on the confirm-and-pay page, and back returns to the main
        // page.
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.ConfirmAndPayPage.class, 20000));
        back();
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.MainPage.class, 5000));
        openPersonalItem(PersonalCenterItemBean.ItemType.ID_GROWTH_CENTER);
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.personalcenter.StudentGrowthCenter.class, 10000));
        // The growth centre row is found by its time span: two days ago from 14:00 to 15:00. Both
        // times are formatted as yyyy-MM-dd HH:mm:ss and then joined the way TimeSpanUtil renders
        // a span.
        java.util.Calendar start = BuyingTest.daysAhead(-2, 14), end = BuyingTest.daysAhead(-2, 15);
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = com.evlanix.android.utils.TimeSpanUtil.parseFullTimeSpanString(f.format(start.getTime()), f.format(end.getTime()));
        ListView growth = (ListView) page().findViewById(R.id.listView);
        // Waits until both the 3/4 count and the row with that span show, with the visible texts
        // as the failure message.
        assertTrue(AppRun.visibleTexts(activity).toString(), waitFor(() -> shows("3/4") && row(growth, time) != null, 10000));
        // row is called again for each argument, so each call looks the laid-out row up anew.
        AppRun.tapItem(growth, row(growth, time), growth.getPositionForView(row(growth, time)), 0);
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.personalcenter.StudentNotePagerPage.class, 10000));
        assertTrue(shows("Learn the menu words"));
        assertTrue(shows("Good questions"));
    }

    /** The teacher opens his note list from his personal centre (taken lessons in it), then the note page of its first. */
    View openFirstOfTeachersNotes(int taken) {
        openPersonalItem(PersonalCenterItemBean.ItemType.ID_NOTE);
        assertTrue("note list", AppRun.pageShown(NoteListPage.class, 5000));
        ListView teacherList = (ListView) page().findViewById(R.id.teacherNoteListView);
        assertTrue("the taken lessons", waitFor(() -> rows(teacherList, NoteListItemView.class) == taken, 10000));
        View first = firstRow(teacherList, NoteListItemView.class);
        AppRun.tapItem(teacherList, first, teacherList.getPositionForView(first), 0);
        assertTrue("note page", AppRun.pageShown(TeacherNoteDetailsPage2.class, 5000));
        return page();
    }

    /**
     * Counts only the children laid out now that are of the given type, so other views in the list
     * are left out.
     */
    static int rows(ListView list, Class<?> type) {
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) if (type.isInstance(list.getChildAt(i))) n++;
        return n;
    }

    /**
     * Returns the first laid-out child of the type; with none, the test fails at once.
     */
    static View firstRow(ListView list, Class<?> type) {
        for (int i = 0; i < list.getChildCount(); i++) if (type.isInstance(list.getChildAt(i))) return list.getChildAt(i);
        throw new AssertionError("no row");
    }
}
