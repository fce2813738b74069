/*
 * Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk), which no registry here serves.
 * Nothing talks to Weibo: share requests are recorded and answered by StandInWeiboShareAPI.
 */
package com.sina.weibo.sdk.api;

/**
 * A web page card attached to a post.
 */
public class WebpageObject extends BaseMediaObject {
    public String defaultText;
}
