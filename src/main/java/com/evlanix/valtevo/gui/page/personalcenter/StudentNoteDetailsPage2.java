/*
 * Shows one lesson's teacher note to a student: the note's content and review text in two text
 * views, with the course name as the screen title. The note either arrives through setNoteInfo or,
 * when none was given and a positive lesson ID was set, is fetched in onViewCreated. A fetch with
 * result code 0 stores the parsed note, clears lesson-archive notifications and refreshes the
 * title and text through updateContent. Any other code sends the user back. updateContent runs
 * both after view injection and on each data change, so it first checks that the note and the
 * views exist.
 */
package com.evlanix.valtevo.gui.page.personalcenter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskListenerChain;
import com.evlanix.android.gui.task.TaskManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.loader.NotificationLoader;
import com.evlanix.valtevo.model.NotesRequest;
import com.evlanix.valtevo.model.beans.Notification;
import com.evlanix.valtevo.model.beans.note.TeacherNoteInfo;
import com.evlanix.net.JSONResultObject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.json.JSONObject;

@EFragment
public class StudentNoteDetailsPage2 extends ActionBarPage {
    @StringRes(R.string.note_no_comment)
    String noCommentStr;

    @StringRes(R.string.note_no_review_content)
    String noReviewContentStr;

    @ViewById
    TextView reviewContent;

    @ViewById
    TextView reviewTextView;

    /**
     * 0 by default; only a positive value starts the fetch in onViewCreated.
     */
    int lessonID;

    TeacherNoteInfo teacherNoteInfo;

    @Override
    @SuppressLint("InflateParams")
    public void onSetuptActionBar(ActionBar actionBar) {
        getActivity().setTitle(getCourseName());
        super.onSetuptActionBar(actionBar);
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreatePageView(LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_student_note_page2, null);
    }

    @Override
    public void onViewCreated(View view , Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // Skips the request when the caller already supplied a note, so calling setNoteInfo before
        // display avoids a network round trip.
        if(lessonID > 0 && teacherNoteInfo == null){
            TaskListenerChain taskListenerChain = new TaskListenerChain();
            taskListenerChain.addListener(WebTaskListener.sDefault);
            taskListenerChain.addListener(new TaskListener() {
                @Override
                public Object onProcessTaskMessage(TaskMessage taskMessage) {
                    // Only messages of type 2 that carry a JSON object are read; other messages
                    // fall through and return null.
                    if (taskMessage != null && taskMessage.getMessageType() == 2) {
                        if (taskMessage.getMessage() != null) {
                            JSONObject jsonObject = (JSONObject) taskMessage.getMessage();
                            int retCode = JSONResultObject.getIntRecursive(jsonObject, "code", -1);
                            if (retCode == 0) {
                                JSONObject jsonResultObject = jsonObject.optJSONObject("result");
                                if (jsonResultObject != null) {
                                    try {
                                        // The finally block runs even if parsing throws, so the
                                        // notification is still cleared and the title reset;
                                        // teacherNoteInfo then stays null and updateContent
                                        // changes nothing.
                                        teacherNoteInfo = TeacherNoteInfo.parse(jsonResultObject.toString());
                                    } finally {
                                        clearEvent();
                                        getActivity().setTitle(getCourseName());
                                        updateContent();
                                    }
                                }
                            } else {
                                // Any code other than 0 leaves this page, while a 0 code without a
                                // result object does nothing.
                                PageActivity.goPreviousPage();
                            }
                        }
                    }
                    return null;
                }
            });
            TaskManager.sTheOne.startUiSafeTask(NotesRequest.class, "getStudentArchivesByLessonId", new Object[]{lessonID}, taskListenerChain, true);
        }
    }

    @AfterViews
    protected void updateContent(){
        // reviewContent is null until views are injected, so an earlier setNoteInfo call only
        // stores the note and the @AfterViews run shows it.
        if (teacherNoteInfo != null && reviewContent != null) {
            setupReviewContent();
            setupReview();
        }
    }

    private void setupReviewContent(){
        reviewContent.setText(getContent());
    }
    private void setupReview(){
        reviewTextView.setText(getReview());
    }

    /**
     * Returns "" when no note is held, and the no-review-content string when the note's content is
     * null or empty.
     */
    private String getContent(){
        String content = "";
        if (teacherNoteInfo != null) {
            content = teacherNoteInfo.getContent();
            if (TextUtils.isEmpty(content)) {
                content = noReviewContentStr;
            }
        }
        return content;
    }

    /**
     * Uses the same fallback scheme as getContent, with the no-comment string for an empty review.
     */
    private String getReview(){
        String review = "";
        if(teacherNoteInfo != null){
            review = teacherNoteInfo.getReview();
            if(TextUtils.isEmpty(review)){
                review = noCommentStr;
            }
        }
        return review;
    }

    private String getCourseName(){
        // Example: a note with an empty course_name and subject "Physics" gives the title
        // "Physics"; with no note yet, the generic note page title is used.
        return (teacherNoteInfo != null ? (!TextUtils.isEmpty(teacherNoteInfo.getCourse_name()) ? teacherNoteInfo.getCourse_name() : teacherNoteInfo.getSubject()) : getString(R.string.note_page_title));
    }

    private void clearEvent() {
        // 清除对老师点评提醒
        NotificationLoader.sTheOne.clearEventByType(Notification.T_LESSON_ARCHIVE_UPDATED);
    }

    /**
     * Can be called before or after the view exists, because updateContent only draws once views
     * are injected.
     */
    public void setNoteInfo(TeacherNoteInfo teacherNoteInfo){
        this.teacherNoteInfo = teacherNoteInfo;
        updateContent();
    }

    /**
     * Must be set before the view is created, since onViewCreated reads it to decide whether to
     * fetch.
     */
    public void setLessonID(int lessonID){
        this.lessonID = lessonID;
    }
}
