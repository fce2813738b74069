/*
 * Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk), which no registry here serves.
 * Nothing talks to Weibo: share requests are recorded and answered by StandInWeiboShareAPI.
 */
package com.sina.weibo.sdk.api.share;

/**
 * Weibo's answer to a share request.
 */
public class BaseResponse {
    /** 0 shared, 1 cancelled, 2 failed. */
    public int errCode;
    public String errMsg;
    public String transaction;
}
