/*
 * Starts the messaging app with an ACTION_SENDTO smsto: intent and leaves the sending to the user.
 */
package com.evlanix.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PhoneUtil {
    /**
     * Opens the SMS app with the message filled in. phoneNumbers holds one or more numbers, each
     * followed by ';'.
     */
    public static void sendMessage(Activity activity, String phoneNumbers, String content) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumbers));
        intent.putExtra("sms_body", content);
        // Throws ActivityNotFoundException when no installed app handles the intent.
        activity.startActivity(intent);
    }
}
