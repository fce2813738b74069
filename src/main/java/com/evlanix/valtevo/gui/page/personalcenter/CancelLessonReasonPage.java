/*
 * Collects a teacher's reason for cancelling a lesson and sends it with a lesson id set by the
 * caller. Submit requires a non-blank reason and a non-negative id, then starts an asynchronous
 * cancel request. Its messages go to a chain of listeners: the default web listener, an optional
 * caller-supplied listener, and a local one that reads the result code. Code 0 clears the course
 * and lesson caches, shows success and goes back; any other code shows a failure dialog. The
 * setters must be called before submit, because both values are read only when the request starts.
 */
package com.evlanix.valtevo.gui.page.personalcenter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evlanix.android.gui.BlockIconDialog;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskListenerChain;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.utils.T;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.CourseRequest;
import com.evlanix.valtevo.model.LessonRequest;
import com.evlanix.net.JSONResultObject;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EFragment
public class CancelLessonReasonPage extends ActionBarPage {

    @ViewById EditText reasonEditText;

    /**
     * This listener is optional; it joins the chain only if it was set.
     */
    TaskListener feedbackTaskListener;
    /**
     * If setLessonId is never called, this stays 0, which passes the negative-id check.
     */
    int lessonId;

    @SuppressLint("InflateParams")
    @Override
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        return inflater.inflate(R.layout.fragment_cancel_lesson_reason,null);
    }

    @SuppressLint("InflateParams")
    @Override
    public void onSetuptActionBar(ActionBar actionBar) {
        getActivity().setTitle(R.string.teacher_cancel_order_page_title);
        super.onSetuptActionBar(actionBar);
    }

    @Click
    protected void submitbutton(){
        // getReason trims, so a reason made only of spaces counts as empty.
        if ( TextUtils.isEmpty(getReason())){
            T.showLong(R.string.teacher_cancel_order_should_input_reason);
            return;
        }
        if ( lessonId < 0 ){
            T.showLong(R.string.teacher_cancel_order_wrong_order_id);
            return;
        }
        startToCancelLesson();
    }

    private String getReason(){
        // A missing view yields an empty string, so submit shows the missing-reason message.
        return reasonEditText == null ? "" : reasonEditText.getText().toString().trim();
    }

    protected void startToCancelLesson(){
        TaskListenerChain chain = new TaskListenerChain();

        // Listeners are added in this order: default, then the caller's feedback listener, then
        // the result check below.
        chain.addListener(WebTaskListener.sDefault);
        if ( feedbackTaskListener != null )
            chain.addListener(feedbackTaskListener);

        chain.addListener(new TaskListener() {
            @Override
            public Object onProcessTaskMessage(TaskListener.TaskMessage message) {
                // Only message type 2 is inspected here; this listener ignores every other type.
                if ( message != null && message.getMessageType() == 2 )
                {
                    // The default of -1 makes a reply with no code count as a failure.
                    int code = JSONResultObject.getIntRecursive((JSONObject) message.getMessage(), "code", -1);
                    if (code == 0)
                    {
                        processCancelOK();
                    }
                    else
                    {
                        processCancelNG();
                    }
                }
                return null;
            }
        });

        // The reason is read from the field again at call time and sent trimmed, after the lesson
        // id.
        DataCacheManager.sTheOne.ayncCall(LessonRequest.class,"cancelLessonByTeacher",new Object[]{lessonId,getReason()},
                chain, "onProcessTaskMessage", Long.MIN_VALUE, true, true);
    }

    private void processCancelNG(){
        BlockIconDialog dlg = new BlockIconDialog(R.drawable.failed, R.string.teacher_cancel_order_failed_content, R.string.teacher_cancel_order_failed);
        dlg.doModal();
    }

    private void processCancelOK(){
        // Both caches are cleared before going back, so later requests for courses and lessons do
        // not reuse cached replies.
        DataCacheManager.sTheOne.clear(CourseRequest.class);
        DataCacheManager.sTheOne.clear(LessonRequest.class);

        BlockIconDialog dlg = new BlockIconDialog(R.drawable.ok, R.string.teacher_cancel_order_ok, R.string.teacher_cancel_order_ok);
        dlg.doModal();
        PageActivity.goPreviousPage();
    }

    public void setFeedbackTaskListener(TaskListener listener){
        this.feedbackTaskListener = listener;
    }

    public void setLessonId(int courseLessonId){
        this.lessonId = courseLessonId;
    }
}
