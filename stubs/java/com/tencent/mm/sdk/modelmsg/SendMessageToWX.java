/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk, libammsdk), which no registry here
 * serves. Nothing talks to WeChat: requests are recorded and answered by StandInWXAPI.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Sharing a message to a WeChat chat or to the timeline (Moments).
 */
public class SendMessageToWX {
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return COMMAND_SENDMESSAGE_TO_WX;
        }
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return COMMAND_SENDMESSAGE_TO_WX;
        }
    }
}
