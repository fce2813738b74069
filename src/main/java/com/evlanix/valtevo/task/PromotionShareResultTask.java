/*
 * Handles the outcome of a promotion share. It brings MainActivity to the front, reports a
 * successful share to the server with the stored promotion code, and removes that code five
 * seconds later. The code is kept in preferences under PromotionPage_share_pm_key and is cleared
 * whether or not the share succeeded.
 */
package com.evlanix.valtevo.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskListenerChain;
import com.evlanix.android.gui.task.TaskManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.preference.PreferenceUtil;
import com.evlanix.android.utils.T;
import com.evlanix.valtevo.MainActivity;
import com.evlanix.valtevo.model.PromotionRequest;

import org.json.JSONObject;

public class PromotionShareResultTask {

    public static void promotionShareResultHandle(Context context, boolean isShareSucceed) {
        Activity topActivity = Application.getCurrentActivity();
        if (topActivity == null || !(topActivity instanceof MainActivity)) {
            if (context != null) {
                Intent intent = new Intent();
                intent.setClass(context, MainActivity.class);
                // Starting an activity from a context that may not be an activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }

        // A missing key yields -1, which fails the check below; the stored long is narrowed to
        // int.
        int pmCode = (int) PreferenceUtil.getLongByKey("PromotionPage_share_pm_key", -1l);
        //完成推广分享任务
        if (isShareSucceed && pmCode > 0) {
            TaskListenerChain listenerChain = new TaskListenerChain();
            listenerChain.addListener(WebTaskListener.sDefault);
            listenerChain.addListener(new TaskListener() {
                @Override
                public Object onProcessTaskMessage(TaskMessage taskMessage) {
                    if (taskMessage != null && taskMessage.getMessageType() == 2 && taskMessage.getMessage() != null) {
                        JSONObject result = ((JSONObject) taskMessage.getMessage());
                        // optString gives an empty string when result is absent, and that empty
                        // text is still passed on.
                        String stringResult = result.optString("result");
                        T.showLong(stringResult);
                    }
                    return null;
                }
            });

            TaskManager.sTheOne.startUiSafeTask(PromotionRequest.class, "commitTask", new Object[]{pmCode}, listenerChain, false);
        }

        //5秒后清除推广分享码
        Handler mHandler = new Handler();
        // The delayed clear runs on the calling thread's looper 5000 ms after the call, whether or
        // not the commit request has answered.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PreferenceUtil.clear("PromotionPage_share_pm_key");
            }
        }, 5000);
    }
}
