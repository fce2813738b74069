// Stand-in for the Baidu push SDK's com.baidu.android.pushservice.PushManager: a push-server
// stand-in. startWork records the binding (api key, made-up user and channel ids) and reports it
// to the app's PushMessageReceiver subclasses (the receivers the manifest declares) through onBind;
// a run or test then delivers messages and notifications with the host methods below.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PushManager {
    private static final String TAG = "PushManager";

    private static boolean sEnabled;
    private static String sApiKey, sUserId, sChannelId;
    private static int sRequestCounter;
    private static final Map<Integer, CustomPushNotificationBuilder> sBuilders = new HashMap<Integer, CustomPushNotificationBuilder>();

    private interface Call {
        void on(PushMessageReceiver receiver, Context context);
    }

    /** Binds with the api key; the receivers' onBind follows on the main thread. */
    public static synchronized void startWork(Context context, int loginType, String apiKey) {
        sEnabled = true;
        sApiKey = apiKey;
        int seed = (context.getPackageName() + "/" + apiKey).hashCode();
        sUserId = String.valueOf(seed & 0x7fffffff);
        sChannelId = String.valueOf((seed * 31 + 17) & 0x7fffffff);
        final String userId = sUserId, channelId = sChannelId, appId = String.valueOf(apiKey.hashCode() & 0xffff);
        final String requestId = String.valueOf(++sRequestCounter);
        deliver(context, new Call() {
            public void on(PushMessageReceiver r, Context c) {
                r.onBind(c, 0, appId, userId, channelId, requestId);
            }
        });
    }

    /** Unbinds; the receivers' onUnbind follows on the main thread. */
    public static synchronized void stopWork(Context context) {
        sEnabled = false;
        sUserId = null;
        sChannelId = null;
        final String requestId = String.valueOf(++sRequestCounter);
        deliver(context, new Call() {
            public void on(PushMessageReceiver r, Context c) {
                r.onUnbind(c, 0, requestId);
            }
        });
    }

    public static synchronized boolean isPushEnabled(Context context) {
        return sEnabled;
    }

    public static synchronized void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
        sBuilders.put(id, builder);
    }

    // ---- host side: what a run or test uses to play the push server ----

    /** Host: the api key of the current binding, or null when not bound. */
    public static synchronized String getApiKey() {
        return sEnabled ? sApiKey : null;
    }

    /** Host: the user id reported to onBind, or null when not bound. */
    public static synchronized String getUserId() {
        return sUserId;
    }

    /** Host: the channel id reported to onBind, or null when not bound. */
    public static synchronized String getChannelId() {
        return sChannelId;
    }

    /** Host: a notification arrives (onNotificationArrived). Returns false if push is not bound. */
    public static boolean deliverNotification(Context context, final String title, final String description,
                                              final String customContent) {
        return deliverIfEnabled(context, new Call() {
            public void on(PushMessageReceiver r, Context c) {
                r.onNotificationArrived(c, title, description, customContent);
            }
        });
    }

    /** Host: the user taps a delivered notification (onNotificationClicked). */
    public static boolean clickNotification(Context context, final String title, final String description,
                                            final String customContent) {
        return deliverIfEnabled(context, new Call() {
            public void on(PushMessageReceiver r, Context c) {
                r.onNotificationClicked(c, title, description, customContent);
            }
        });
    }

    /** Host: a pass-through message arrives (onMessage). */
    public static boolean deliverMessage(Context context, final String message, final String customContent) {
        return deliverIfEnabled(context, new Call() {
            public void on(PushMessageReceiver r, Context c) {
                r.onMessage(c, message, customContent);
            }
        });
    }

    private static boolean deliverIfEnabled(Context context, Call call) {
        synchronized (PushManager.class) {
            if (!sEnabled) {
                return false;
            }
        }
        deliver(context, call);
        return true;
    }

    /** Calls each PushMessageReceiver the package declares, each on a fresh instance, on the main thread. */
    private static void deliver(Context context, final Call call) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ActivityInfo[] receivers = null;
                try {
                    PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS);
                    receivers = info.receivers;
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w(TAG, "no package info", e);
                }
                if (receivers == null) {
                    return;
                }
                for (ActivityInfo ai : receivers) {
                    try {
                        Class<?> c = Class.forName(ai.name, false, app.getClassLoader());
                        if (PushMessageReceiver.class.isAssignableFrom(c)) {
                            call.on((PushMessageReceiver) c.getDeclaredConstructor().newInstance(), app);
                        }
                    } catch (ReflectiveOperationException e) {
                        Log.w(TAG, "cannot create receiver " + ai.name, e);
                    }
                }
            }
        });
    }
}
