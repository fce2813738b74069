/*
 * Handles an incoming intent in two steps, push data first and then the URI in its data field.
 * Push handling removes the app shortcut and replays every message queued in
 * PushService.sPendingMessages. It then clears that queue and finally parses any notification text
 * carried in the intent extras.
 */
package com.evlanix.valtevo.task;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.AppShortCutUtil;
import com.evlanix.valtevo.MainActivity;
import com.evlanix.valtevo.PushService;
import com.evlanix.valtevo.adapter.loader.NotificationLoader;
import com.evlanix.valtevo.uri.UriHandleManager;

public class ParseIntentTask {

    public static void parseIntent(Intent intent) {
        if (intent != null) {
            //解析推送数据
            tryToParsePushData(intent);
            //解析url数据
            tryToParseUrlData(intent);
        }
    }

    private static void tryToParseUrlData(Intent intent) {
        Uri uriData = intent.getData();
        // The URI is passed on even when the intent carries none, so parseUri can receive null.
        UriHandleManager.sTheOne.parseUri(uriData);
    }


    private static void tryToParsePushData(Intent intent) {
        //push 解析
        try {
            AppShortCutUtil.deleteShortCut(Application.instance(), MainActivity.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        int size = PushService.sPendingMessages.size();
        for (int i = 0; i < size; ++i) {
            NotificationLoader.sTheOne.parsePushedNotifications("", PushService.sPendingMessages.get(i));
        }
        // The queue is cleared only after the loop, so each queued message is parsed once per
        // call.
        PushService.sPendingMessages.clear();

        String userData = "";
        Bundle extras = intent.getExtras();
        String titleKey = "Notify_Conent";
        if (extras != null) {
            userData = extras.getString(titleKey, "");
        }

        if (!TextUtils.isEmpty(userData)) {
            // Text from the extras uses the three-argument overload, unlike the queued messages
            // above.
            NotificationLoader.sTheOne.parsePushedNotifications("", userData, true);
        }
    }
}
