/*
 * Alipay payment method (id 2). When BaseOrderPay's server request comes back with code 0, the
 * "result" string from the reply goes to PayTask.pay. The outcome returns through onResult, which
 * shows a toast and forwards an OrderPayResult code to the caller's listener.
 */
package com.evlanix.valtevo.pay;

import android.content.Context;

import com.evlanix.android.utils.T;
import com.evlanix.valtevo.R;
import com.evlanix.payment.alipay.PayResult;
import com.evlanix.payment.alipay.PayTask;

import org.json.JSONObject;

public class AlipayOrderPay extends BaseOrderPay implements PayTask.ResultListener {
    protected AlipayOrderPay(Context context, IOnOrderPayResultInternal handler) {
        super(context, handler);
    }

    @Override
    public int getPayMethodId() {
        return 2;
    }

    @Override
    public void onOrderPayResultInternal(int errCode, Object result) {
        // A non-zero server code stops here and nothing reaches the listener; the shared handler
        // is left to report it.
        if(errCode == 0)
        {
            JSONObject jsonObjResult = (JSONObject)result;

            String payInfo = jsonObjResult.optString("result");
            PayTask.pay(payInfo, this);
        }
    }

    @Override
    public void onResult(PayResult payResult){
        if(payResult != null) {
            // Statuses 0 and 2 both count as success with the pending message, and -1 is a
            // failure. Any other status is also a failure and shows the memo. A null payResult
            // reports nothing.
            switch (payResult.getStatus()) {
                case 0:
                    T.showLong(R.string.purchase_pending);
                    nofityPayResult(IOrderPay.OrderPayResult.PAY_RESULT_OK);
                    break;
                case 2:
                    T.showLong(R.string.purchase_pending);
                    nofityPayResult(IOrderPay.OrderPayResult.PAY_RESULT_OK);
                    break;
                case -1:
                    T.showLong(R.string.purchase_failed);
                    nofityPayResult(IOrderPay.OrderPayResult.PAY_RESULT_FAILED);
                    break;
                default:
                    T.showLong("unknow status:" + payResult.getMemo());
                    nofityPayResult(IOrderPay.OrderPayResult.PAY_RESULT_FAILED);
                    break;
            }
        }
    }

    public static AlipayOrderPay create(Context context, IOnOrderPayResultInternal handler) {
        AlipayOrderPay newIns = new AlipayOrderPay(context, handler);
        return newIns;
    }
}
