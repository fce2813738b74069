/*
 * Forwards an order payment to an IOrderPay; one overload takes a coupon code string and the other
 * a coupon ticket id.
 */
package com.evlanix.valtevo.task;

import com.evlanix.valtevo.pay.IOrderPay;

public class PaymentTask {

    public static void payOrder(IOrderPay orderPay, int orderId, String couponCode, int sellCount, String password, float balance, IOrderPay.OnPayResultListener listener) {
        // With a null payer or an order id of 0 or less, nothing is called, so the listener never
        // hears back.
        if (orderPay != null && orderId > 0) {
            orderPay.pay(orderId, couponCode, sellCount, password, balance, listener);
        }
    }

    public static void payOrder(IOrderPay orderPay, int orderId, int couponTicketId, int sellCount, String password, float balance, IOrderPay.OnPayResultListener listener) {
        if (orderPay != null && orderId > 0) {
            orderPay.pay(orderId, couponTicketId, sellCount, password, balance, listener);
        }
    }
}
