/*
 * WeChat payment method (id 3). When the server's payOrder reply has code 0 and the WeChat app is
 * usable, the nested "result" object becomes a PayReq. The app id is stored on WXPayEntryActivity,
 * this object is set there as the event handler, and the request is sent. The app's answer returns
 * through onResp, which maps it to an OrderPayResult and shows a toast.
 */
package com.evlanix.valtevo.pay;

import android.content.Context;

import com.evlanix.android.utils.T;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WeChatOrderPay extends BaseOrderPay implements IWXAPIEventHandler{

    protected WeChatOrderPay(Context context, IOnOrderPayResultInternal handler) {
        super(context, handler);
    }

    /**
     * Created lazily by checkApi and then reused for later payments on the same instance.
     */
    IWXAPI iwxapi;

    @Override
    public int getPayMethodId() {
        return 3;
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp != null) {
            // WeChat code 0 means success and -2 means the user canceled; any other code is a
            // failure, and its errStr is appended to the message.
            if(baseResp.errCode == 0){
                nofityPayResult(IOrderPay.OrderPayResult.PAY_RESULT_OK);
                T.showLong(R.string.purchase_pending);
            }else if (baseResp.errCode == -2) {
                nofityPayResult(IOrderPay.OrderPayResult.PAY_RESULT_CANCELED);
                T.showLong(R.string.order_pay_was_canceld);
            }else {
                nofityPayResult(IOrderPay.OrderPayResult.PAY_RESULT_FAILED);
                String failedString = context.getString(R.string.order_pay_failed);
                T.showLong(failedString + baseResp.errStr);
            }
        }
    }

    @Override
    public void onOrderPayResultInternal(int errCode, Object result) {
        if(errCode == 0 && checkApi()) {
            JSONObject resultJsonObj = (JSONObject) result;
            // Replaces the reply with its nested "result" object, and every payment field is read
            // from it.
            resultJsonObj = resultJsonObj.optJSONObject("result");

            // Stored statically before registration so that WXPayEntryActivity and registerApp use
            // the same app id.
            WXPayEntryActivity.APP_ID = resultJsonObj.optString("appid");

            PayReq req = new PayReq();
            req.appId = WXPayEntryActivity.APP_ID;
            req.partnerId = resultJsonObj.optString("partnerid");
            req.prepayId = resultJsonObj.optString("prepayid");
            req.packageValue = resultJsonObj.optString("package");
            req.nonceStr = resultJsonObj.optString("noncestr");
            req.timeStamp = resultJsonObj.optString("timestamp");
            req.sign = resultJsonObj.optString("sign");

            // A failed registration only shows a toast, and the request is still sent.
            if(!iwxapi.registerApp(WXPayEntryActivity.APP_ID)){
                T.showLong("Register failed!");
            }

            // Must come before sendReq so that the response delivered through WXPayEntryActivity
            // reaches onResp on this instance.
            WXPayEntryActivity.setWXAPIEventHandler(this);
            iwxapi.sendReq(req);
        }
    }

    /**
     * Returns true only when a context exists and the WeChat app is installed and supports the
     * API; each failing case shows its own toast.
     */
    protected boolean checkApi(){
        boolean checkResult = false;

        if(context == null) {
            T.showLong(R.string.discount_order_id_err);
        }else {
            if (iwxapi == null) {
                iwxapi = WXAPIFactory.createWXAPI(context, null);
            }
            if (!iwxapi.isWXAppInstalled()) {
                T.showLong(R.string.need_install_wechat);
            } else if (!iwxapi.isWXAppSupportAPI()) {
                T.showLong(R.string.need_update_wechat);
            } else {
                checkResult = true;
            }
        }

        return checkResult;
    }

    public static WeChatOrderPay create(Context context, IOnOrderPayResultInternal handler) {
        WeChatOrderPay newIns = new WeChatOrderPay(context, handler);
        return newIns;
    }
}
