// Stand-in for the Baidu push SDK's com.baidu.android.pushservice.PushMessageReceiver: the base of
// the app's push receiver (declared in the manifest). The stand-in PushManager calls these methods
// on a fresh receiver instance on the main thread, as the SDK's broadcasts do; each does nothing
// unless the app overrides it. The tag callbacks are never called: the app sets no tags.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing arrives as a broadcast: PushManager calls the methods below directly.
    }

    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
    }

    public void onUnbind(Context context, int errorCode, String requestId) {
    }

    public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
    }

    public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
    }

    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
    }

    public void onMessage(Context context, String message, String customContentString) {
    }

    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
    }

    public void onNotificationArrived(Context context, String title, String description, String customContentString) {
    }
}
