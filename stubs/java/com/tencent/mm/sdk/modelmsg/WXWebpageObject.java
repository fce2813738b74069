/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk, libammsdk), which no registry here
 * serves. Nothing talks to WeChat: requests are recorded and answered by StandInWXAPI.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * A web page link shared in a message.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
