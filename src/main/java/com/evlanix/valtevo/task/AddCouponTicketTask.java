/*
 * Sends a coupon ticket string through DataCacheManager to the BankAccoutRequest method
 * addCouponTicket. On success it passes a parsed CouponTicketBean to the caller. The chain runs
 * WebTaskListener.sDefault first, then the inline listener that reads the JSON reply.
 */
package com.evlanix.valtevo.task;

import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskListenerChain;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.utils.T;
import com.evlanix.valtevo.model.BankAccoutRequest;
import com.evlanix.valtevo.model.beans.bankaccount.CouponTicketBean;

import org.json.JSONObject;

public class AddCouponTicketTask {

    public interface AddCouponTicketResultListener {
        public void onSuccess(CouponTicketBean couponTicketBean);
    }

    public static void doTask(String str, final AddCouponTicketResultListener listener) {
        TaskListenerChain chain = new TaskListenerChain();
        chain.addListener(WebTaskListener.sDefault);
        chain.addListener(new TaskListener() {
            @Override
            public Object onProcessTaskMessage(TaskMessage message) {
                // Only type-2 messages that hold a JSONObject are read; anything else passes
                // through with null.
                if (message.getMessageType() == 2 && message.getMessage() instanceof JSONObject) {
                    int code = ((JSONObject) message.getMessage()).optInt("code", -1);
                    // A missing code reads as -1 and so also counts as failure: the server
                    // message, or an empty string, is toasted and the listener is not called.
                    if (code != 0) {
                        String result = ((JSONObject) message.getMessage()).optString("message", "");
                        T.showShort(result);
                        return null;
                    }
                    JSONObject result = ((JSONObject) message.getMessage()).optJSONObject("result");
                    // A success reply with no result object, or a null listener, ends without any
                    // output.
                    if (result != null && listener != null) {
                        listener.onSuccess(CouponTicketBean.parseJson(result.toString()));
                    }
                }
                return null;
            }
        });
        DataCacheManager.sTheOne.ayncCall(BankAccoutRequest.class, "addCouponTicket", new Object[]{str}, chain, -1L, true, true);
    }
}
