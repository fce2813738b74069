/*
 * Schedules the app's main activity to be relaunched by the alarm service after a delay, shows a
 * centered toast, then ends the current process shortly before the alarm fires. doTask reads the
 * main activity class from the application resources, raises the delay to a minimum, sets the
 * alarm and starts two threads: a daemon looper thread for the toast and a timer thread that calls
 * Application.exitForcely.
 */
package com.evlanix.android.gui.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.evlanix.android.app.Application;

public class RestartAppTask {

	private static final int MIN_RESTART_DELAY_IN_MILISECONDS = 2000;

	private RestartAppTask() {
	}

	public static boolean doTask(final String msg,
			int restartDelayInMiliseconds) {
		// Without an application context nothing can be scheduled, so failure is reported at once.
		if (Application.instance() == null) {
			return false;
		}
		boolean success = false;
		try {
			Class mainActivity = (Class) com.evlanix.app.Application
					.getApplication().getResource("com.evlanix.app.mainactivity.classname");
			if (mainActivity == null) {
				return false;
			}
			// Delays under 2000 ms are raised to 2000, so a request of 500 becomes 2000.
			if (restartDelayInMiliseconds < MIN_RESTART_DELAY_IN_MILISECONDS) {
				restartDelayInMiliseconds = MIN_RESTART_DELAY_IN_MILISECONDS;
			}
			final Context context = Application.instance();
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(context, mainActivity);
			PendingIntent restartIntent = PendingIntent.getActivity(context, 0,
					intent, Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Following code will restart your application after
			// restartDelayInMiliseconds
			AlarmManager mgr = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			mgr.set(AlarmManager.RTC,
					System.currentTimeMillis() + restartDelayInMiliseconds,
					restartIntent);

			Thread displayMsgThread = new Thread() {
				@Override
				public void run() {
					// A toast needs a Looper on the calling thread, so this background thread
					// prepares and runs one, and the daemon flag keeps it from holding the process
					// open.
					Looper.prepare();
					try {
						Toast toast = Toast.makeText(context, msg,
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} catch (Exception e) {
					}
					Looper.loop();
				}
			};
			displayMsgThread.setDaemon(true);
			displayMsgThread.start();
			final int restartDelay = restartDelayInMiliseconds;
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// The thread sleeps 300 ms less than the alarm delay so the process ends
						// before the relaunch fires; with 2000 ms it sleeps 1700 ms.
						Thread.sleep(restartDelay - 300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Application.exitForcely();
				}
			}).start();
			// Any exception before this point leaves the result false.
			success = true;
		} catch (Exception e) {
		}
		return success;
	}
}
