/*
 * Turns back presses into a two-step exit around one static timestamp taken from
 * SystemClock.elapsedRealtime, which wall-clock changes do not move.
 */
package com.evlanix.android.gui.task;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

import com.evlanix.android.R;
import com.evlanix.android.app.Application;

/**
 * Back on the last page: the first press shows the exit tip, a second press within two seconds
 * closes the app.
 */
public class ExitAppTask {
	private static final long CONFIRM_INTERVAL = 2000;
	/**
	 * Static, so every ExitAppTask instance shares one timer; 0 means no first press is pending.
	 */
	private static long sLastRequestTime = 0;

	private final Activity mActivity;

	public ExitAppTask(Activity activity) {
		mActivity = activity;
	}

	public void doTask() {
		long now = SystemClock.elapsedRealtime();
		// Example: presses at 10000 and 11500 ms differ by 1500 < 2000, so the second exits;
		// presses at 10000 and 12000 differ by exactly 2000, so the second only re-arms and shows
		// the tip.
		if (sLastRequestTime > 0 && now - sLastRequestTime < CONFIRM_INTERVAL) {
			sLastRequestTime = 0;
			Application.exit();
		} else {
			sLastRequestTime = now;
			Toast.makeText(mActivity, R.string.app_exit_tips, Toast.LENGTH_SHORT).show();
		}
	}
}
