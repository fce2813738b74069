/*
 * Shows a one-time tip on Xiaomi devices and, if the user accepts, opens the MIUI permission
 * screen for floating windows. doTask runs only while an activity is in the foreground and no flag
 * is stored under FIRST_INIT_KEY_AT_XIAOMI. The flag is written only after a positive answer, so
 * declining leaves it unset and the tip can appear again on a later call.
 */
package com.evlanix.valtevo.task;

import android.app.Activity;
import android.content.DialogInterface;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.BlockMessageDialog;
import com.evlanix.android.phone.MiUIFloatingWindowHelper;
import com.evlanix.android.phone.Utils;
import com.evlanix.android.preference.PreferenceUtil;
import com.evlanix.valtevo.R;

/**
 * 小米手机悬浮窗权限检测
 */
public class XiaoMiPopsWinPermmitCheckTask {
    private static final XiaoMiPopsWinPermmitCheckTask sTask = new XiaoMiPopsWinPermmitCheckTask();

    private static final String FIRST_INIT_KEY_AT_XIAOMI = "Valtevo_first_init_xiaomi";
    /**
     * Activity taken by doTask and used to open the permission screen; the static instance keeps
     * holding it afterwards.
     */
    private Activity context;

    private XiaoMiPopsWinPermmitCheckTask() {
    }

    public static void doTask(){
        if(Application.isCurrentActivityRunning() && sTask.checkIfXiaomiInitFirstTime()) {
            sTask.context = Application.getCurrentActivity();
            //弹出提示对话框
            BlockMessageDialog messageDialog = new BlockMessageDialog(sTask.context.getString(R.string.xiaomi_tips), true);
            // doModal blocks until the dialog closes; any result other than BUTTON_POSITIVE skips
            // both the jump and the flag update.
            if (messageDialog.doModal() == DialogInterface.BUTTON_POSITIVE) {
                sTask.jump2OpenPermmitWindow4Xiaomi();//进入小米手机权限管理界面
                sTask.updateFirstTimeInit4Xiaomi();//更新首次进入标识
            }
        }
    }

    private boolean checkIfXiaomiInitFirstTime(){
        return isXiaomi() && isFirstTimeInit4Xiaomi();
    }

    private boolean isXiaomi(){
        return Utils.getManufacturer() == Utils.Manufacturer.XiaoMi;
    }

    private void jump2OpenPermmitWindow4Xiaomi() {
        MiUIFloatingWindowHelper.openMiuiPermissionActivity(context);
    }

    private boolean isFirstTimeInit4Xiaomi() {
        // A missing key yields the default -1, so a fresh install counts as a first start; once 1
        // is saved this returns false.
        return PreferenceUtil.getLongByKey(FIRST_INIT_KEY_AT_XIAOMI, -1) < 0;
    }

    private void updateFirstTimeInit4Xiaomi(){
        PreferenceUtil.putLong(FIRST_INIT_KEY_AT_XIAOMI, 1);
    }
}
