/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk, libammsdk), which no registry here
 * serves. Nothing talks to WeChat: requests are recorded and answered by StandInWXAPI.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(context, appId);
    }
}
