/*
 * Balance payment method (id 6), which uses no outside app: the server's payOrder reply code goes
 * straight to the listener, so the listener gets that raw code rather than an OrderPayResult
 * constant.
 */
package com.evlanix.valtevo.pay;

import android.content.Context;

public class BalanceOrderPay extends BaseOrderPay{

    protected BalanceOrderPay(Context context, IOnOrderPayResultInternal handler) {
        super(context, handler);
    }

    @Override
    public void onOrderPayResultInternal(int errCode, Object result) {
        nofityPayResult(errCode);
    }

    @Override
    public int getPayMethodId() {
        return 6;
    }


    public static BalanceOrderPay create(Context context, IOnOrderPayResultInternal handler) {
        BalanceOrderPay newIns = new BalanceOrderPay(context, handler);
        return newIns;
    }
}
