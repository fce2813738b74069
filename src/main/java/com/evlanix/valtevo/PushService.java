package com.evlanix.valtevo;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evlanix.android.gui.AppShortCutUtil;
import com.evlanix.android.push.BaiduMessageReceiver;
import com.evlanix.valtevo.adapter.loader.NotificationLoader;

import java.util.ArrayList;
import java.util.List;

public class PushService extends BaiduMessageReceiver {
    static final String TAG = "PushService";
    /**
     * Static and unsynchronized. Entries are only added here, so the list keeps growing while the
     * activity is not running.
     */
    public static List<String> sPendingMessages = new ArrayList<String>();

    @Override
    public void onNotificationClicked(Context context, final String tile, final String content, final String customContentString) {
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(), MainActivity.class);
        // NEW_TASK is required because the start comes from a receiver's application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The extra key is spelled "Notify_Conent". Readers must use the same spelling.
        intent.putExtra("Notify_Conent", customContentString);
        context.getApplicationContext().startActivity(intent);
    }

    @Override
    public void onNotificationArrived(Context context, String notificationTitle, String notificationContent, String customContent) {
        String msg = notificationTitle;
        String customContentString = customContent;

        // A running activity parses the message at once. Otherwise its custom content is queued,
        // which ParseIntentTask parses at the next start, and the badge shows the queue size, e.g.
        // 3 after three queued messages.
        if (McApplication.isCurrentActivityRunning() && context != null) {
            Log.d("onNotificationArrived", "msg:" + msg + "," + notificationContent + "," + customContentString);
            NotificationLoader.sTheOne.parsePushedNotifications(msg, customContentString, false);
        } else {
            sPendingMessages.add(customContentString);

            // show the number of pending messages as a badge on the app icon
            final Class<MainActivity> c = MainActivity.class;
            final int num = sPendingMessages.size();
            AppShortCutUtil.addNumShortCut(context, c, R.drawable.ic_icon, true, String.valueOf(num), false);
        }
    }
}
