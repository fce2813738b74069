/*
 * Contract for a payment method: two pay overloads that differ only in the form of the coupon, a
 * method id sent to the server, and result codes delivered to OnPayResultListener.
 */
package com.evlanix.valtevo.pay;

public interface IOrderPay {
    interface OrderPayResult{
        int PAY_RESULT_OK = 0;
        int PAY_RESULT_CANCELED = 1;
        int PAY_RESULT_FAILED = 2;
    }

    interface OnPayResultListener {
        void onPayResult(int errCode);
    }

    void pay(int orderId, String couponCode, int sellCount, String payPassword, float balance, OnPayResultListener listener);
    void pay(int orderId, int couponTicketId, int sellCount, String payPassword, float balance, OnPayResultListener listener);

    int getPayMethodId();
}
