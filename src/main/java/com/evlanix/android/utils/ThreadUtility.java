/*
 * Runs work on the Android main thread, either blocking the caller until the work ends or posting
 * it to the main looper's queue. The blocking path wraps the task so that a failure is passed back
 * to the waiting thread, and openUrl and runObjectOnUiThread both use it. The posting methods
 * share one main-looper Handler, and removeRunnableOnUiThread cancels only from that queue.
 */
package com.evlanix.android.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.evlanix.android.app.Application;
import com.evlanix.net.HttpClient;

public class ThreadUtility 
{
	/**
	 * Builds a VIEW intent for the address from HttpClient.createUrl and starts it from the
	 * application context, so FLAG_ACTIVITY_NEW_TASK is set; the current activity is read first
	 * and finished afterwards only when closeAcitivity is true and there is one.
	 */
	public static void openUrl(final String url,final boolean closeAcitivity) 
	{

		ThreadUtility.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				String upgradeUrl = HttpClient.createUrl(url);

				Uri content_url = Uri.parse(upgradeUrl);
				intent.setData(content_url);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Context context = Application.instance().getApplicationContext();
				Activity curActivity = Application.getCurrentActivity();
				
				context.startActivity(intent);
				
				if(closeAcitivity && curActivity != null)
				{
					curActivity.finish();
				}
			}
		});
	}

	/**
	 * A Fragment counts as running only if it is attached, not being removed and resumed, and then
	 * its host activity decides; for an Activity the object itself is checked, and null gives
	 * false.
	 */
	public static boolean isRunningUi(Object uiObject) {
		boolean running = false;
		if (uiObject != null) {
			Activity activity = null;
			if (uiObject instanceof Fragment) {
				Fragment frag = (Fragment) uiObject;
				if (frag.isDetached() || frag.isRemoving() || !frag.isResumed()) {
					return running;
				}
				activity = frag.getActivity();
			} else if (uiObject instanceof Activity) {
				activity = (Activity) uiObject;
			}
			running = Application.isActivityRunning(activity);
		}

		return running;
	}

	/**
	 * runOnUiThread blocks until the call ends, so mRet is filled in when it is returned; a
	 * failing call comes back as a RuntimeException.
	 */
	public static Object runObjectOnUiThread(final Object object, final String method,
			final Object... params) {
		class R implements Runnable {
			Object mRet = null;

			@Override
			public void run() {
				try {
					mRet = com.evlanix.app.Utility.callObjectMethod(object, method, params);
				} catch (Throwable e) {
					throw new RuntimeException(e);
				}
			}
		}

		;

		R r = new R();
		ThreadUtility.runOnUiThread(r);

		return r.mRet;
	}

	// Runs the runnable on the main thread and blocks the caller until it has finished.
	public static void runOnUiThread(Runnable runnable) {
		class SynRun implements Runnable {
			protected Runnable mRunnable = null;
			protected Throwable mError = null;

			public SynRun(Runnable runnable) {
				mRunnable = runnable;
			}

			@Override
			synchronized public void run() {
				
				try {
					mRunnable.run();
				} catch (Throwable e) {
					mError = e;
				} finally {
					notifyAll();
				}

			}
		}

		;

		{
			SynRun run = new SynRun(runnable);

			// The lock is taken before posting, so the synchronized SynRun.run cannot reach
			// notifyAll until this thread is inside wait, which releases the lock; without that
			// order the notification could come too early and be missed.
			synchronized (run) {

				// On the main thread the task runs directly, so its exceptions propagate unwrapped
				// rather than through mError.
				if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
					runnable.run();
				} else {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(run);
					try {
						run.wait();
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					}
					if (run.mError != null) {
						throw new RuntimeException(run.mError);
					}

				}
			}
		}
	}

	/**
	 * The posting methods share this handler; runOnUiThread posts SynRun wrappers through its own
	 * Handler, so removeRunnableOnUiThread cannot cancel those.
	 */
	private static final Handler sUiHandler = new Handler(Looper.getMainLooper());

	public static boolean isMain() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	// Runs the runnable on the main thread and blocks the caller until it has finished.
	public static void runOnUiThreadBlocked(Runnable runnable) {
		runOnUiThread(runnable);
	}

	public static void postOnUiThread(Runnable runnable) {
		sUiHandler.post(runnable);
	}

	public static void postOnUiThread(Runnable runnable, boolean reuse) {
		if (reuse) {
			postOnUiThreadReuse(runnable);
		} else {
			postOnUiThreadNonReuse(runnable);
		}
	}

	public static void postOnUiThreadDelayed(Runnable runnable, long delayMillis) {
		sUiHandler.postDelayed(runnable, delayMillis);
	}

	/**
	 * Runs at once when already on the main thread, reusing the caller's turn; else posts.
	 */
	public static void postOnUiThreadReuse(Runnable runnable) {
		if (isMain()) {
			runnable.run();
		} else {
			sUiHandler.post(runnable);
		}
	}

	/**
	 * Always posts, so the runnable runs in a later turn of the main thread.
	 */
	public static void postOnUiThreadNonReuse(Runnable runnable) {
		sUiHandler.post(runnable);
	}

	public static void removeRunnableOnUiThread(Runnable runnable) {
		sUiHandler.removeCallbacks(runnable);
	}
}
