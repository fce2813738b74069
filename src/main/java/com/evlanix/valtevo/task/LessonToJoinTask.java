/*
 * Runs two server requests for joining a lesson and sends the user somewhere based on the returned
 * code. openLessonToJoinPage asks CourseRequest for the lesson's join info and opens the details
 * page on success. joinLesson asks PaymentRequest to create an order for one lesson and opens the
 * payment page for the returned order id. Both methods build a listener chain with the default web
 * listener first and their own handler second. Each handler acts only on messages of type 2 that
 * carry a JSON body.
 */
package com.evlanix.valtevo.task;

import android.app.Activity;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskListenerChain;
import com.evlanix.android.gui.task.TaskManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.utils.T;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.gui.page.CourseDetailPage;
import com.evlanix.valtevo.gui.page.CourseDetailPage_;
import com.evlanix.valtevo.gui.page.joinlesson.JoinLessonDetailsPage;
import com.evlanix.valtevo.gui.page.joinlesson.JoinLessonDetailsPage_;
import com.evlanix.valtevo.gui.page.personalcenter.OrderPayPage;
import com.evlanix.valtevo.gui.page.personalcenter.OrderPayPage_;
import com.evlanix.valtevo.model.CourseRequest;
import com.evlanix.valtevo.model.PaymentRequest;
import com.evlanix.net.JSONResultObject;

import org.json.JSONObject;

public class LessonToJoinTask {

    /**
     * Takes lessonId before courseId, the reverse of joinLesson, and passes them to
     * getLessonInfoToJoin in that same order.
     */
    public static void openLessonToJoinPage(int lessonId, int courseId) {

        TaskListenerChain listenerChain = new TaskListenerChain();
        listenerChain.addListener(WebTaskListener.sDefault);
        listenerChain.addListener(new TaskListener() {

            @Override
            public Object onProcessTaskMessage(TaskMessage m) {

                if (m != null && m.getMessageType() == 2
                        && m.getMessage() != null) {
                    JSONObject data = (JSONObject) m.getMessage();
                    // A reply with no code reads as -1 and falls through to the generic failure
                    // text.
                    int code = JSONResultObject.getIntRecursive(data, "code", -1);

                    Activity activity = Application.getCurrentActivity();
                    // With no current activity no page can be set, so only the message is shown
                    // and the reply is dropped.
                    if (activity == null) {
                        T.showLong("App was exited, please try again later!");
                    } else if (code == 0) {
                        JoinLessonDetailsPage page = new JoinLessonDetailsPage_();
                        // The nested result object is handed to the page before the page is set,
                        // so the page already holds its data when shown.
                        JSONObject result = (JSONObject) JSONResultObject.getRecursive(data, "result");
                        page.setLessonToJoinInfo(result);

                        PageActivity.popupPage(JoinLessonDetailsPage_.class);
                        PageActivity.setPage(page, true);
                    } else if (code == 4001) {
                        T.showLong(R.string.join_lesson_failed_due_to_full);
                        CourseDetailPage page = new CourseDetailPage_();
                        page.setCourseId(courseId);
                        PageActivity.popupPage(CourseDetailPage_.class);
                        PageActivity.setPage(page, true);
                    } else {
                        T.showLong("Execute failed, please try again later!");
                    }
                }

                return null;
            }
        });


        // The arguments are packed as lessonId then courseId, and the chain built above receives
        // the reply.
        TaskManager.sTheOne.startUiSafeTask(CourseRequest.class, "getLessonInfoToJoin", new Object[]{lessonId, courseId}, listenerChain, true);
    }

    public static void joinLesson(int courseId, int lessonId) {
        TaskListenerChain listenerChain = new TaskListenerChain();
        listenerChain.addListener(WebTaskListener.sDefault);
        listenerChain.addListener(new TaskListener() {

            @Override
            public Object onProcessTaskMessage(TaskMessage m) {

                if (m != null && m.getMessageType() == 2
                        && m.getMessage() != null) {
                    JSONObject data = (JSONObject) m.getMessage();
                    int code = JSONResultObject.getIntRecursive(data, "code", -1);

                    Activity activity = Application.getCurrentActivity();
                    if (activity == null) {
                        T.showLong("App was exited, please try again later!");
                    } else if (code == 0) {

                        T.showLong(R.string.join_lesson_succeed);
                        // The unpaid-order cache is cleared as soon as the code is 0, before the
                        // order id is checked, so a reply without an id still drops it.
                        UnpaidOrderTask.clearCache();

                        OrderPayPage page = new OrderPayPage_();
                        // pay_order_id defaults to -1 when absent, and the check below turns that
                        // into the failure text; a value of 0 passes the check.
                        int orderId = JSONResultObject.getIntRecursive(data, "pay_order_id", -1);

                        if (orderId < 0) {
                            T.showLong("Execute failed, please try again later!");
                        } else {
                            page.setOrderId(orderId);
                            // Unlike the other pages in this file, this one is set with false and
                            // without a popupPage call first.
                            PageActivity.setPage(page, false);
                        }
                    } else if (code == 3002) {
                        T.showLong(R.string.join_lesson_failed_due_to_full_2);
                    } else if (code == 3004) {
                        T.showLong(R.string.join_lesson_failed_due_to_too_late);
                    } else if (code == 3003) {
                        T.showLong(R.string.join_lesson_failed_due_to_out_of_sync);
                    } else {
                        T.showLong("Execute failed, please try again later!");
                    }
                }

                return null;
            }
        });


        // createOrder gets courseId, two nulls, a one-element array holding lessonId, and 0; for
        // lessonId 12 the array is {12}.
        TaskManager.sTheOne.startUiSafeTask(PaymentRequest.class, "createOrder", new Object[]{courseId, null, null, new Integer[]{lessonId}, 0}, listenerChain, true);


    }
}
