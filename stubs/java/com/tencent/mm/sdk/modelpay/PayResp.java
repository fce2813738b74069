/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk, libammsdk), which no registry here
 * serves. Nothing talks to WeChat: requests are recorded and answered by StandInWXAPI.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * WeChat's answer to a PayReq.
 */
public class PayResp extends BaseResp {
    @Override
    public int getType() {
        return PayReq.COMMAND_PAY_BY_WX;
    }
}
