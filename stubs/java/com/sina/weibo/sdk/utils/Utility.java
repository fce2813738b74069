/*
 * Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk), which no registry here serves.
 * Nothing talks to Weibo: share requests are recorded and answered by StandInWeiboShareAPI.
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    /** A new random id, 32 hex digits. */
    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
