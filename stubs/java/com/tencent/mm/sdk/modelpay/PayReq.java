/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk, libammsdk), which no registry here
 * serves. Nothing talks to WeChat: requests are recorded and answered by StandInWXAPI.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * A WeChat Pay request, filled from the server's prepay order.
 */
public class PayReq extends BaseReq {
    public static final int COMMAND_PAY_BY_WX = 5;

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    @Override
    public int getType() {
        return COMMAND_PAY_BY_WX;
    }
}
