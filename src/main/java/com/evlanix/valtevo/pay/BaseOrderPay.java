/*
 * Order-payment flow shared by every method. pay stores the order details and listener, then
 * starts a "payOrder" task on PaymentRequest with the subclass's getPayMethodId. When the task
 * finishes, PayTaskLister reads "code" from the JSON reply and passes it first to the injected
 * handler, then to the subclass's onOrderPayResultInternal. The subclass either reports at once or
 * launches an outside payment app whose result later comes back through nofityPayResult.
 */
package com.evlanix.valtevo.pay;

import android.content.Context;

import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskListenerChain;
import com.evlanix.android.gui.task.TaskManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.valtevo.model.PaymentRequest;
import com.evlanix.net.JSONResultObject;

import org.json.JSONObject;

public abstract class BaseOrderPay implements IOrderPay, IOnOrderPayResultInternal {
    protected IOrderPay.OnPayResultListener listener;
    protected IOnOrderPayResultInternal handler;
    protected Context context;
    protected int orderId;
    protected String couponCode;
    protected int couponTicketId;
    protected int sellCount;

    protected BaseOrderPay(Context context, IOnOrderPayResultInternal handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void pay(int orderId, String couponCode, int sellCount, String payPassword, float balance, IOrderPay.OnPayResultListener listener) {
        this.orderId = orderId;
        this.couponCode = couponCode;
        this.sellCount = sellCount;
        this.listener = listener;

        // The argument order must match what PaymentRequest.payOrder expects; here the third slot
        // holds the coupon code string.
        TaskManager.sTheOne.startUiSafeTask(PaymentRequest.class, "payOrder", new Object[]{this.orderId, getPayMethodId(), couponCode, sellCount, payPassword, balance}, new PayTaskLister(), true);
    }

    @Override
    public void pay(int orderId, int couponTicketId, int sellCount, String payPassword, float balance, IOrderPay.OnPayResultListener listener) {
        this.orderId = orderId;
        this.couponTicketId = couponTicketId;
        this.sellCount = sellCount;
        this.listener = listener;

        // Same request, but the third slot holds the coupon ticket id instead of a code.
        TaskManager.sTheOne.startUiSafeTask(PaymentRequest.class, "payOrder", new Object[]{this.orderId, getPayMethodId(), this.couponTicketId, sellCount, payPassword, balance}, new PayTaskLister(), true);
    }

    protected class PayTaskLister extends TaskListenerChain{
        public PayTaskLister(){
            addListener(WebTaskListener.sDefault);
            addListener((TaskListener.TaskMessage message) -> {
                // message type 2: task finished with a result
                if(message.getMessageType() == 2) {
                    Object ret = (message.getMessage());
                    if (ret != null && ret instanceof JSONObject) {
                        // A reply with no "code" field yields -1, so it never counts as success
                        // (0).
                        int errCode = JSONResultObject.getIntRecursive((JSONObject) ret, "code", -1);

                        // The handler sees the result before the subclass does; a null handler is
                        // skipped.
                        if(BaseOrderPay.this.handler != null)
                            BaseOrderPay.this.handler.onOrderPayResultInternal(errCode, ret);

                        BaseOrderPay.this.onOrderPayResultInternal(errCode, ret);
                    }
                }

                return null;
            });
        }
    }

    public abstract int getPayMethodId();

    /**
     * Does nothing until pay has been called, because listener is set only there.
     */
    protected void nofityPayResult(int errCode) {
        if(listener != null)
            listener.onPayResult(errCode);
    }
}
