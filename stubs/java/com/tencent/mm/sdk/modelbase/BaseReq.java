/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk, libammsdk), which no registry here
 * serves. Nothing talks to WeChat: requests are recorded and answered by StandInWXAPI.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * A request sent to WeChat.
 */
public abstract class BaseReq {
    /** Lets the app match the answer to its request. */
    public String transaction;
    public String openId;

    /** The command type, one of the COMMAND_ values of the request classes. */
    public abstract int getType();
}
