/*
 * Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk), which no registry here serves.
 * Nothing talks to Weibo: share requests are recorded and answered by StandInWeiboShareAPI.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the Weibo client: every share request is recorded, then answered the way the client
 * answers, by starting the app's activity that handles Weibo responses (the declared activity
 * implementing IWeiboHandler.Response) with the answer in its extras, for it to pass to
 * handleWeiboResponse. Shares are answered as done (0) unless a test sets another result.
 */
public class StandInWeiboShareAPI implements IWeiboShareAPI {
    private static final List<SendMultiMessageToWeiboRequest> sSentRequests =
            new ArrayList<SendMultiMessageToWeiboRequest>();
    private static int sShareErrCode = 0;
    private static String sShareErrMsg = null;

    private final Context mContext;
    private final String mAppKey;

    StandInWeiboShareAPI(Context context, String appKey) {
        mContext = context;
        mAppKey = appKey;
    }

    /** Test hook: the result later shares are answered with (0 done, 1 cancelled, 2 failed). */
    public static synchronized void setShareResult(int errCode, String errMsg) {
        sShareErrCode = errCode;
        sShareErrMsg = errMsg;
    }

    /** Test hook: the share requests sent so far, oldest first. */
    public static synchronized List<SendMultiMessageToWeiboRequest> getSentRequests() {
        return new ArrayList<SendMultiMessageToWeiboRequest>(sSentRequests);
    }

    @Override
    public boolean registerApp() {
        // Only checks that an app key was given, unlike the Weibo SDK, which registers the app
        // with the Weibo client.
        return !TextUtils.isEmpty(mAppKey);
    }

    @Override
    public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
            String token, WeiboAuthListener authListener) {
        // authInfo, token and authListener are ignored here, so no sign-in runs and authListener
        // is never called; the Weibo SDK uses them to sign the user in when sharing through the
        // web.
        if (activity == null || request == null) {
            return false;
        }
        Intent intent = new Intent();
        synchronized (StandInWeiboShareAPI.class) {
            sSentRequests.add(request);
            intent.putExtra("_weibo_resp_errcode", sShareErrCode);
            intent.putExtra("_weibo_resp_errstr", sShareErrMsg);
        }
        intent.putExtra("_weibo_transaction", request.transaction);
        String handlerActivity = findResponseActivity(activity);
        // An app without such an activity never hears back, as with the client itself.
        if (handlerActivity != null) {
            intent.setClassName(activity.getPackageName(), handlerActivity);
            activity.startActivity(intent);
        }
        return true;
    }

    private static String findResponseActivity(Context context) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (info.activities == null) {
            return null;
        }
        for (ActivityInfo activityInfo : info.activities) {
            try {
                Class<?> type = Class.forName(activityInfo.name, false, context.getClassLoader());
                if (IWeiboHandler.Response.class.isAssignableFrom(type)) {
                    return activityInfo.name;
                }
            } catch (ClassNotFoundException e) {
                // A declared activity without a class cannot be the handler.
            }
        }
        return null;
    }

    @Override
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
        if (intent == null || handler == null || !intent.hasExtra("_weibo_resp_errcode")) {
            return false;
        }
        BaseResponse response = new BaseResponse();
        response.errCode = intent.getIntExtra("_weibo_resp_errcode", 0);
        response.errMsg = intent.getStringExtra("_weibo_resp_errstr");
        response.transaction = intent.getStringExtra("_weibo_transaction");
        handler.onResponse(response);
        return true;
    }
}
