/*
 * Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk), which no registry here serves.
 * Nothing talks to Weibo: share requests are recorded and answered by StandInWeiboShareAPI.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * A request to post a message on Weibo.
 */
public class SendMultiMessageToWeiboRequest {
    /** Lets the app match the answer to its request. */
    public String transaction;
    public WeiboMultiMessage multiMessage;
}
