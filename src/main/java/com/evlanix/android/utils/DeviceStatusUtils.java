/*
 * Checks the active network through ConnectivityManager; a missing context, service or active
 * network gives false rather than an exception.
 */
package com.evlanix.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DeviceStatusUtils {
    // True when the active network is connected over Wi-Fi.
    public static boolean isCurrentNetworkWiFi(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A Wi-Fi network that is still connecting, or is disconnected, gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
