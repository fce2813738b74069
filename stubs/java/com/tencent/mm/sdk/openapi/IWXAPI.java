/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk, libammsdk), which no registry here
 * serves. Nothing talks to WeChat: requests are recorded and answered by StandInWXAPI.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The app's handle on WeChat.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    /** Sends a request to WeChat; its answer later arrives at the app's wxapi entry activity. */
    boolean sendReq(BaseReq req);

    /** Hands an answer that WeChat sent in intent to handler; false if intent holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
