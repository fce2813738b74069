/*
 * Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk), which no registry here serves.
 * Nothing talks to Weibo: share requests are recorded and answered by StandInWeiboShareAPI.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * The app's Weibo registration, used when a share needs the user to sign in.
 */
public class AuthInfo {
    /** The stand-in signs nobody in, so the values are not kept. */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
