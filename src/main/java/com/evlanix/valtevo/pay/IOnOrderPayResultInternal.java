/*
 * Callback that receives the server's payOrder reply code and the raw JSON reply.
 */
package com.evlanix.valtevo.pay;

public interface IOnOrderPayResultInternal {
    void onOrderPayResultInternal(int errCode, Object result);
}
