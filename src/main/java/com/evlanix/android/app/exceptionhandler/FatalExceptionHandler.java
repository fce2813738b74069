/*
 * Handles a crash by showing a message and exiting. Given a non-null throwable while the
 * application exists, it submits an error report when errReportEnabled() returns false. It then
 * opens DialogActivity with a message chosen from the exception's last cause and a single confirm
 * button, and exits the process 3.5 s later from a background thread. Unlike the restarting
 * handler, nothing is relaunched.
 */
package com.evlanix.android.app.exceptionhandler;

import android.content.Context;
import android.content.Intent;

import com.evlanix.android.R;
import com.evlanix.android.analytics.AnalyticsUtils;
import com.evlanix.android.app.Application;
import com.evlanix.android.app.CrashHandler;
import com.evlanix.android.gui.DialogActivity;
import com.evlanix.android.gui.task.SubmitErrorTask;

class FatalExceptionHandler implements CrashHandler.ExceptionHandler {
    @Override
    public boolean handleException(Thread t, Throwable ex) {
        boolean handled = false;
        if (ex == null || Application.instance() == null) {
            return handled;
        }
        // Marked handled before the work begins. Only an exception escaping the outer try resets
        // it, and a failure to start the dialog is swallowed separately, so it still counts as
        // handled.
        handled = true;
        try {
            if (!AnalyticsUtils.getInstance().errReportEnabled()) {
                SubmitErrorTask task = new SubmitErrorTask();
                task.setException(ex);
                task.submit();
            }

            final Context context = Application.instance();
            Intent intent = new Intent();
            int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
            intent.addFlags(flags);
            intent.setClass(context, DialogActivity.class);
            // A SecurityException as the last cause selects the permission message; any other
            // cause gets the generic crash text.
            if (Utils.getLastCause(ex) instanceof SecurityException) {
                intent.putExtra("message_text", context.getString(R.string.app_error_due_to_permission));
            } else {
                intent.putExtra("message_text", context.getString(R.string.app_crashed_tips));
            }

            intent.putExtra("buttons_text", new String[]{context.getString(R.string.confirm)});

            try {
                context.startActivity(intent);
            } catch (Exception e) {
            }

            // The 3500 ms delay gives the dialog time to appear before exitForcely ends the
            // process.
            Thread t2 = new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(3500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Application.exitForcely();
                }
            };

            t2.start();

        } catch (Exception e) {
            handled = false;
        }

        return handled;
    }

}
