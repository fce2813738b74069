/*
 * Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk), which no registry here serves.
 * Nothing talks to Weibo: share requests are recorded and answered by StandInWeiboShareAPI.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new StandInWeiboShareAPI(context, appKey);
    }
}
