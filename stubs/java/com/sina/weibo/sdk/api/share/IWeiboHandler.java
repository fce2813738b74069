/*
 * Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk), which no registry here serves.
 * Nothing talks to Weibo: share requests are recorded and answered by StandInWeiboShareAPI.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    /** Receives Weibo's answers, through IWeiboShareAPI.handleWeiboResponse. */
    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
