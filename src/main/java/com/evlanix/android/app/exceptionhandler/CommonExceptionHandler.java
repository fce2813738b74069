/*
 * Handles a crash by relaunching the main activity. Given a non-null throwable while the
 * application instance exists, it submits an error report when errReportEnabled() returns false.
 * It then schedules the main activity class from the resource registry to start 2.5 s later
 * through AlarmManager, shows a toast on a helper looper thread, and forcibly exits the process
 * after 2.2 s. Because the exit comes before the alarm fires, the relaunch starts in a new
 * process. It returns true only if every step through starting the exit thread ran without
 * throwing.
 */
package com.evlanix.android.app.exceptionhandler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.evlanix.android.R;
import com.evlanix.android.analytics.AnalyticsUtils;
import com.evlanix.android.app.Application;
import com.evlanix.android.app.CrashHandler;
import com.evlanix.android.app.EvlanixWebApplicationContext;
import com.evlanix.android.gui.task.SubmitErrorTask;

class CommonExceptionHandler implements CrashHandler.ExceptionHandler {
    @Override
    public boolean handleException(Thread t, Throwable ex) {
        boolean handled = false;
        if (ex == null || Application.instance() == null) {
            return handled;
        }
        try {
            // With no main activity class registered there is nothing to restart, so the crash is
            // reported as not handled.
            final Class<?> restartClass = (Class<?>)
                    com.evlanix.app.Application.getApplication()
                            .getResource(EvlanixWebApplicationContext.RES_MAIN_ACTIVITY_CLASS);
            if (restartClass == null) {
                return handled;
            }

            if (!AnalyticsUtils.getInstance().errReportEnabled()) {
                SubmitErrorTask task = new SubmitErrorTask();
                task.setException(ex);
                task.submit();
            }

            final Context context = Application.instance();
            Intent intent = new Intent();
            int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
            intent.addFlags(flags);
            intent.setClass(context, restartClass);
            final PendingIntent restartIntent = PendingIntent.getActivity(
                    context, 0,
                    intent,
                    flags);

            // "alarm" is the Context.ALARM_SERVICE name. RTC uses wall-clock time, so the restart
            // fires 2500 ms from now, 300 ms after the 2200 ms exit delay below.
            AlarmManager mgr = (AlarmManager) context.getSystemService("alarm");
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2500, restartIntent); // 2.5秒钟后重启应用

            // Toast.makeText needs a Looper on the calling thread, so this thread prepares its own
            // and then loops so the toast can show and time out. It is a daemon so it does not
            // keep the JVM alive by itself.
            Thread displayMsgThread = new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    try {
                        Toast toast = Toast.makeText(context, R.string.app_error_tips, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } catch (Exception e) {
                    }
                    Looper.loop();
                }
            };
            displayMsgThread.setDaemon(true);
            displayMsgThread.start();

            // The 2200 ms wait gives the toast time to appear before the process is killed.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Application.exitForcely();
                }
            };

            new Thread(r).start();
            handled = true;
        } catch (Exception e) {
        }
        // Any exception in the steps above skips the assignment, so the result stays false.
        return handled;
    }

}
