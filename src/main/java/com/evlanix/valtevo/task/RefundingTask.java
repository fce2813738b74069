/*
 * Lets a teacher answer a refund request on a sub-order through a modal dialog that shows the
 * given reason. Refusing opens a page for entering a refusal reason, carrying the order and
 * sub-order ids and the caller's listener. Agreeing sends handleRefundingAsTeacher and shows a
 * success or failure dialog. The caller's listener is passed on in both paths.
 */
package com.evlanix.valtevo.task;

import android.content.Context;

import com.evlanix.android.gui.BlockIconDialog;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskListenerChain;
import com.evlanix.android.gui.task.TaskManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.gui.page.personalcenter.RefuseRefundingReasonPage;
import com.evlanix.valtevo.gui.page.personalcenter.RefuseRefundingReasonPage_;
import com.evlanix.valtevo.model.CourseRequest;
import com.evlanix.valtevo.model.LessonRequest;
import com.evlanix.valtevo.model.PaymentRequest;
import com.evlanix.valtevo.model.beans.SubOrderInfo;
import com.evlanix.valtevo.view.HandleRefundingDialog;

import org.json.JSONObject;

public class RefundingTask {

    public static void doTask(Context context, SubOrderInfo mSubOrderInfo, String reason, TaskListener feedbackTaskListener) {
        // With a null context or a null sub-order, no dialog is shown and nothing happens.
        if(context != null && mSubOrderInfo != null){
            final HandleRefundingDialog mHandleRefundingDialog = new HandleRefundingDialog(R.layout.dialog_refunding_agree_or_not);
            mHandleRefundingDialog.setReasonString(reason);
            int rlt = mHandleRefundingDialog.doModal();
            // Any other dialog result, such as closing it without choosing, ends the method
            // without a page or a request.
            if(rlt == R.id.disAgree ||  rlt == R.id.agree){
                if(rlt == R.id.disAgree){
                    //跳转到拒绝退款理由页
                    RefuseRefundingReasonPage page = new RefuseRefundingReasonPage_();
                    page.setOrderId(mSubOrderInfo.getPayOrderId());
                    page.setSubOrderId(mSubOrderInfo.getSubOrderId());
                    page.setFeedbackTaskListener(feedbackTaskListener);
                    PageActivity.setPage(page, true);
                }else{
                    TaskListenerChain taskListenerChain = new TaskListenerChain();
                    taskListenerChain.addListener(WebTaskListener.sDefault);
                    // This handler is added after the default web listener and before the caller's
                    // listener.
                    taskListenerChain.addListener(new TaskListener() {
                        @Override
                        public Object onProcessTaskMessage(TaskMessage msg) {
                            if (msg.getMessageType() == 2) {
                                JSONObject json = (JSONObject) msg.getMessage();
                                int code = json.optInt("code");
                                if (code == 0) {//成功
                                    //刷新数据
                                    DataCacheManager.sTheOne.clear(CourseRequest.class);
                                    DataCacheManager.sTheOne.clear(LessonRequest.class);
                                    DataCacheManager.sTheOne.clear(PaymentRequest.class);
                                    BlockIconDialog dialog = new BlockIconDialog(R.drawable.ok, R.string.order_refunding_hanled_ok_content, R.string.order_refunding_hanled_ok);
                                    dialog.doModal();
                                } else {//失败
                                    BlockIconDialog dialog = new BlockIconDialog(R.drawable.failed, R.string.order_refunding_hanled_failed_content, R.string.order_refunding_hanled_failed);
                                    dialog.doModal();
                                }
                            }
                            return null;
                        }
                    });
                    // The caller's listener is optional and, when present, goes last in the chain.
                    if (feedbackTaskListener != null) {
                        taskListenerChain.addListener(feedbackTaskListener);
                    }

                    // The arguments are the pay order id, the sub-order id, an empty string and
                    // true; this call omits the trailing flag that the other tasks pass.
                    TaskManager.sTheOne.startUiSafeTask(LessonRequest.class, "handleRefundingAsTeacher", new Object[]{mSubOrderInfo.getPayOrderId(), mSubOrderInfo.getSubOrderId(), "", true}, taskListenerChain);
                }
            }
        }
    }

}
