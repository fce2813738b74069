/*
 * Restarts the app from the given activity. It pops the system config page, starts a restart of
 * that activity's class, then finishes the activity.
 */
package com.evlanix.valtevo.task;

import android.app.Activity;

import com.evlanix.android.gui.RestartTaskActivity;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.gui.page.SystemConfigPage_;

public class RestartTask {

    public static void doRestart(Activity activity) {
        if (activity != null) {
            try {
                //重启前先弹出系统配置页面
                PageActivity.popupPage(SystemConfigPage_.class);
                RestartTaskActivity.invokeRestartTask(activity, activity.getClass());
                activity.finish();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
