/*
 * Dialog for a lesson a teacher canceled. When its view is created it requests the cancel reason
 * for the sub-order and shows it. Its two choices send a forgive or no-forgive mark to the server
 * and close the dialog at once. The server reply reaches onProcessTaskMessage, which shows an icon
 * dialog with feedback for the chosen option or a fixed failure message. setSubOrderInfo must be
 * called before the view is created, and setFeedbackTaskListener before a choice is tapped, since
 * both are read then.
 */
package com.evlanix.valtevo.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evlanix.android.gui.BlockIconDialog;
import com.evlanix.android.gui.BlockSelectorDialog;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskListenerChain;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.LessonRequest;
import com.evlanix.valtevo.model.beans.SubOrderInfo;
import com.evlanix.net.JSONResultObject;

import org.json.JSONObject;

public class MarkCanceledLessonDialog extends BlockSelectorDialog implements View.OnClickListener,TaskListener
{
    public MarkCanceledLessonDialog(int layoutRes){
        super(layoutRes);
    }

    @Override
    protected View onCreateView(Bundle savedInstanceState)
    {
        View view = super.onCreateView(savedInstanceState);

        mForgiveTextView = (TextView)view.findViewById(R.id.canceledLessonForgive);
        mNoForgiveTextView = (TextView)view.findViewById(R.id.canceledLessonNoForgive);
        mTeacherCanceledReasonTextView = (TextView)view.findViewById(R.id.canceledLessonReason);

        mForgiveTextView.setOnClickListener(this);
        mNoForgiveTextView.setOnClickListener(this);

        getLessonCanceledReason();

        return view;
    }

    @Override
    public void onClick(View v)
    {
        // Taps from any other view return early, so no request is sent.
        if (v == mForgiveTextView)
        {
            this.isForgive = true;
        }
        else if (v == mNoForgiveTextView)
        {
            this.isForgive = false;
        }
        else
        {
            return;
        }

        // The request is sent before endModal; its reply is still handled by this object after the
        // dialog has closed.
        doForgiveOrUnforgive(isForgive);
        endModal(0);
    }

    @Override
    public Object onProcessTaskMessage(TaskListener.TaskMessage message)
    {
        // Only type 2 messages are handled; any other type is ignored and null is returned.
        if (message.getMessageType() == 2)
        {
            JSONObject jsonObject = (JSONObject) message.getMessage();
            // A missing code reads as -1 and falls to the failure branch; only code 0 counts as
            // success.
            int retCode = JSONResultObject.getIntRecursive(jsonObject, "code",
                    -1);
            if (retCode == 0)
            {
                // isForgive still holds the choice made in onClick, which selects the matching
                // icon, title and message.
                int iconResID = isForgive ? R.drawable.alert_forgive : R.drawable.alert_unforgive;
                int titleResID =isForgive ? R.string.lesson_canceled_mark_forgive_feedback_title : R.string.lesson_canceled_mark_unforgive_feedback_title;
                int messageResID = isForgive ? R.string.lesson_canceled_mark_forgive_feedback_message : R.string.lesson_canceled_mark_unforgive_feedback_message;

                BlockIconDialog blockPopupDialog = new BlockIconDialog(iconResID,messageResID,titleResID);
                blockPopupDialog.doModal();
            }
            else
            {
                BlockIconDialog blockPopupDialog = new BlockIconDialog(R.drawable.failed, "网络不稳定, 请稍后重试");
                blockPopupDialog.doModal();
            }
        }

        return null;
    }

    /**
     * The reason comes from the "result" field, empty if absent, and the listener writes it
     * straight into the reason text view.
     */
    private void getLessonCanceledReason(){
        TaskListenerChain taskListenerChain = new TaskListenerChain();
        taskListenerChain.addListener(WebTaskListener.sDefault);

        taskListenerChain.addListener(new TaskListener() {
            @Override
            public Object onProcessTaskMessage(TaskMessage message) {
                if (message.getMessageType() == 2) {
                    String reasonString = JSONResultObject.getStringRecursive((JSONObject)message.getMessage(), "result", "");
                    mTeacherCanceledReasonTextView.setText(reasonString);
                }
                return null;
            }
        });

        // The pay order id and the sub-order "id" identify the lesson in both requests; a missing
        // sub-order id reads as 0.
        int orderID = mSubOrderInfo.getPayOrderId();
        int subOrderID = mSubOrderInfo.getSubOrder().optInt("id");

        DataCacheManager.sTheOne.ayncCall(LessonRequest.class,
                "getCanceledLessonReason", new Object[] { orderID, subOrderID },taskListenerChain, -1L,false, true);
    }

    private void doForgiveOrUnforgive(boolean isForgive)
    {
        // Listeners are added in order: the shared web listener, this dialog, then the optional
        // caller listener.
        TaskListenerChain taskListenerChain=new TaskListenerChain();
        taskListenerChain.addListener(WebTaskListener.sDefault);
        taskListenerChain.addListener(this);
        if (feedbackTaskListener != null)
        {
            taskListenerChain.addListener(feedbackTaskListener);
        }

        int orderID = mSubOrderInfo.getPayOrderId();
        int subOrderID = mSubOrderInfo.getSubOrder().optInt("id");

        DataCacheManager.sTheOne.ayncCall(LessonRequest.class,
                "markCanceledLesson", new Object[]{orderID,subOrderID,isForgive}, taskListenerChain, -1L, false,true);
    }

    public void setSubOrderInfo(SubOrderInfo subOrderInfo)
    {
        mSubOrderInfo = subOrderInfo;
    }

    public void setFeedbackTaskListener(TaskListener listener)
    {
        this.feedbackTaskListener = listener;
    }

    private TextView mForgiveTextView;
    private TextView mNoForgiveTextView;
    private SubOrderInfo mSubOrderInfo;
    private boolean isForgive = false;
    private TaskListener feedbackTaskListener;
    private TextView mTeacherCanceledReasonTextView;
}
