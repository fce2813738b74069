/*
 * Keeps one app-wide progress dialog over the current activity, with a count of requests. Each
 * show adds one, each hide removes one, and the dialog closes when the count reaches zero. All
 * state changes run in runnables posted through ThreadUtility, so mProgressWindow and the count
 * are changed on the UI thread. The helper registers for activity lifecycle callbacks on first
 * use. Any activity stopping closes the dialog, and every newly created dialog is hidden 10 s
 * later.
 */
package com.evlanix.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;

import com.evlanix.android.gui.ProgressWindow;

public class ProgressWindowHelper implements Application.ActivityLifecycleCallbacks {

	private static ProgressWindowHelper sHelper = null;



	private AlertDialog mProgressWindow;

	/**
	 * Number of pending show requests. It is reset to 0 whenever the dialog is hidden.
	 */
	private int mProgressWindowShowingCount = 0;

	// 10S
	private static final int PROGRESS_WIN_MAX_SHOW_TIME = 10 * 1000;

	private static ProgressWindowHelper getInstance() {
		if (null == sHelper) {
			synchronized (ProgressWindowHelper.class) {
				if (null == sHelper) {
					sHelper = new ProgressWindowHelper();
					try {
						// A failed registration is only logged. The helper still works, but
						// activity stops no longer hide the dialog.
						com.evlanix.android.app.Application.instance().registerActivityLifecycleCallbacks(sHelper);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}

		return sHelper;
	}

	public static void showProgressWindow() {
		getInstance()._showProgressWindow(false);
	}
	public static void showProgressWindow(boolean cancabe) {
		getInstance()._showProgressWindow(cancabe);
	}
	public static void showProgressWindow(int milisecond) {
		getInstance()._showProgressWindow(true);

		
		// Shows a cancelable dialog, then schedules one hide with the delay clamped to 1000..10000
		// ms. For example, 0 becomes 1000, 25000 becomes 10000 and 3000 stays 3000.
		if (milisecond <= 0) {
			milisecond = 1000;
		}else if (milisecond >= PROGRESS_WIN_MAX_SHOW_TIME) {
			milisecond = PROGRESS_WIN_MAX_SHOW_TIME;
		}
				
		ThreadUtility.postOnUiThreadDelayed(new Runnable() {

			@Override
			public void run() {
				hideProgressWindow();
			}
		}, milisecond);
	}


	public static void hideProgressWindow() {
		getInstance()._requestHideProgressWindow();
	}

	protected void _requestHideProgressWindow() {
		ThreadUtility.postOnUiThreadReuse(new Runnable() {

			@Override
			public void run() {
				// A hide with no dialog resets the count, so stray hides cannot push it below
				// zero.
				if (null == mProgressWindow) {
					mProgressWindowShowingCount = 0;
				} else {
					mProgressWindowShowingCount --;
					
					if (mProgressWindowShowingCount <= 0 ) {
						_hideProgressWindow();
					}
				}
			}
		});
	}

	protected void _hideProgressWindow() {
		ThreadUtility.postOnUiThreadReuse(new Runnable() {

			@Override
			public void run() {
				mProgressWindowShowingCount = 0;
				if (mProgressWindow != null) {
					DialogInterface pw = mProgressWindow;
					// The field is cleared before dismiss, so later requests see no dialog even if
					// dismiss throws.
					mProgressWindow = null;
					if (pw != null) {
						try {
							pw.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	protected void _showProgressWindow(final boolean cancelabe) {
		ThreadUtility.postOnUiThreadReuse(new Runnable() {

			@Override
			public void run() {

				// A show while the dialog is visible only raises the count. That call's cancelable
				// flag is ignored.
				if (mProgressWindow != null) {
					mProgressWindowShowingCount ++;
				} else {
					try {
						mProgressWindow = createDialog(cancelabe);
						mProgressWindow.show();
						mProgressWindowShowingCount ++;
					} catch (Exception e) {
						// Any failure while creating or showing resets the field and the count.
						_hideProgressWindow();
						e.printStackTrace();
					} finally {
						//无论出现什么问题，都要确保10秒以后窗口一定要被隐藏
						_forceAutoHideProgressWindowDelayed();
					}

				}
			}
		});
	}

	/**
	 * This hide is not tied to the dialog that scheduled it. It closes whatever dialog is showing
	 * when it fires and zeroes the count.
	 */
	protected void _forceAutoHideProgressWindowDelayed() {
		ThreadUtility.postOnUiThreadDelayed(new Runnable() {

			@Override
			public void run() {
				_hideProgressWindow();

			}
		}, PROGRESS_WIN_MAX_SHOW_TIME);

	}

	protected AlertDialog createDialog(boolean cancelabe) {

		AlertDialog pwin = null;

		try {

			// Built on the current activity. On failure the error is logged and null is returned.
			// Cancelling the dialog hides it fully, whatever the count.
			pwin = new ProgressWindow(com.evlanix.android.app.Application.getCurrentActivity());
			pwin.setCancelable(cancelabe);
	        pwin.setCanceledOnTouchOutside(cancelabe);
			pwin.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					_hideProgressWindow();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pwin;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {

	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// The dialog belongs to an activity, so any stop closes it and clears the count.
		_hideProgressWindow();
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

}
