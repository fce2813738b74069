/*
 * Runs reflective method calls on a shared cached thread pool, or on the caller's thread, and
 * reports each outcome to a listener through deliver. runTask holds the whole life cycle: it makes
 * the call through Utility.callObjectMethod, then sends either a TYPE_RESULT message or a
 * TYPE_EXCEPTION message. The answer to a TYPE_EXCEPTION message chooses between sleeping
 * RETRY_DELAY and calling again, or sending TYPE_FAILED and stopping. deliver picks the thread: it
 * calls the listener directly, or, for uiSafe tasks off the main thread, posts the call to the
 * main looper and waits for it on a latch. The start overloads only fill in defaults.
 */
package com.evlanix.android.gui.task;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evlanix.android.gui.task.TaskListener.TaskMessage;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.app.Utility;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs a method of a task by reflection: the static method of that name when the task is a
 * Class, else the object's own method. The method is picked by name and by the arguments given.
 * <p>
 * The listener gets a TYPE_RESULT message with the return value, or a TYPE_EXCEPTION message with
 * what the method threw. If it answers Boolean.TRUE to an exception the method runs again a second
 * later; otherwise a TYPE_FAILED message follows and the task ends. A listener is a TaskListener,
 * or any object together with the name of its one-argument method that takes the TaskMessage.
 * <p>
 * "UI safe" tasks hand their messages to the listener on the UI thread, the others on the thread
 * that runs the task. With showProgress the shared progress window is up while the method runs.
 */
public class TaskManager {
	/**
	 * Shared instance; apart from its thread pool the class holds no state, so every caller uses
	 * the same threads.
	 */
	public static final TaskManager sTheOne = new TaskManager();

	private static final String TAG = "TaskManager";
	private static final long RETRY_DELAY = 1000;

	/**
	 * A cached pool starts a new thread for each task that arrives while all threads are busy and
	 * reuses idle threads; daemon threads do not keep the VM from exiting.
	 */
	private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, TAG);
			t.setDaemon(true);
			return t;
		}
	});

	public void startUiSafeTask(Object task, String method) {
		// No arguments and no listener: the result is dropped, and a failure is given up at once
		// because deliver answers null.
		startTask(task, method, null, null, null, false, true);
	}

	public void startUiSafeTask(Object task, String method, Object[] args, TaskListener listener) {
		startTask(task, method, args, listener, null, false, true);
	}

	public void startUiSafeTask(Object task, String method, Object[] args, TaskListener listener, boolean showProgress) {
		startTask(task, method, args, listener, null, showProgress, true);
	}

	public void startUiSafeTask(Object task, String method, Object[] args, Object listener, String listenerMethod,
			boolean showProgress) {
		startTask(task, method, args, listener, listenerMethod, showProgress, true);
	}

	public void startTask(Object task, String method, Object[] args, TaskListener listener) {
		startTask(task, method, args, listener, null, false, false);
	}

	// For a method without arguments.
	public void startTask(Object task, String method, Object listener, String listenerMethod) {
		startTask(task, method, null, listener, listenerMethod, false, false);
	}

	public void startTask(Object task, String method, Object[] args, TaskListener listener, boolean showProgress,
			boolean uiSafe) {
		startTask(task, method, args, listener, null, showProgress, uiSafe);
	}

	public void startTask(final Object task, final String method, final Object[] args, final Object listener,
			final String listenerMethod, final boolean showProgress, final boolean uiSafe) {
		// Returns at once; the caller only gets the result through the listener.
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				runTask(task, method, args, listener, listenerMethod, showProgress, uiSafe);
			}
		});
	}

	/**
	 * Runs the task on the calling thread, which must not be the UI thread when the task does
	 * network work. Returns the method's result, or null when the task was given up.
	 */
	public Object startSyncTask(Object task, String method, Object[] args, Object listener, String listenerMethod,
			boolean showProgress, boolean uiSafe) {
		return runTask(task, method, args, listener, listenerMethod, showProgress, uiSafe);
	}

	protected Object runTask(Object task, String method, Object[] args, Object listener, String listenerMethod,
			boolean showProgress, boolean uiSafe) {
		// retry counts the earlier runs and goes into every message, so a listener can cap
		// retries. Example: answering TRUE only while getRetryTimes() < 3 gives runs 0 to 3, four
		// runs in all.
		for (int retry = 0;; retry++) {
			Object result = null;
			Throwable error = null;
			// The window is shown and hidden around each attempt rather than the whole task, so it
			// is down during the retry delay.
			if (showProgress) {
				ProgressWindowHelper.showProgressWindow();
			}
			try {
				// Catches Throwable, so errors as well as exceptions reach the listener, and a
				// method that cannot be found arrives as NoSuchMethodException like any other
				// failure.
				result = Utility.callObjectMethod(task, method, args);
			} catch (Throwable t) {
				error = t;
			} finally {
				if (showProgress) {
					ProgressWindowHelper.hideProgressWindow();
				}
			}
			if (error == null) {
				// In uiSafe mode this waits for the listener on the UI thread, so the result is
				// returned only after the listener has run.
				deliver(listener, listenerMethod, uiSafe, new TaskMessage(TaskMessage.TYPE_RESULT, result, retry));
				return result;
			}
			Log.w(TAG, method + " failed", error);
			Object answer = deliver(listener, listenerMethod, uiSafe,
					new TaskMessage(TaskMessage.TYPE_EXCEPTION, error, retry));
			// Only Boolean.TRUE retries; null, false, any other value, or a listener that threw
			// ends the task with TYPE_FAILED carrying the same retry count.
			if (!Boolean.TRUE.equals(answer)) {
				deliver(listener, listenerMethod, uiSafe, new TaskMessage(TaskMessage.TYPE_FAILED, null, retry));
				return null;
			}
			try {
				// An interrupt during the delay ends the task and returns null without sending
				// TYPE_FAILED.
				Thread.sleep(RETRY_DELAY);
			} catch (InterruptedException e) {
				return null;
			}
		}
	}

	private Object deliver(final Object listener, final String listenerMethod, boolean uiSafe, final TaskMessage msg) {
		// Nothing to call: either there is no listener, or the listener is not a plain
		// TaskListener and has no method name. The answer is then null, which never triggers a
		// retry.
		if (listener == null || (!isPlainListener(listener, listenerMethod)
				&& (listenerMethod == null || listenerMethod.length() == 0))) {
			return null;
		}
		// When already on the main thread, the listener is called directly; waiting on the latch
		// there would block the very thread that the posted runnable needs.
		if (!uiSafe || Looper.myLooper() == Looper.getMainLooper()) {
			return callListener(listener, listenerMethod, msg);
		}
		// Waits for the UI thread, since the answer to an exception decides about a retry.
		final Object[] answer = new Object[1];
		final CountDownLatch done = new CountDownLatch(1);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					// The finally counts down even if the call throws, so the waiting worker
					// thread is always released.
					answer[0] = callListener(listener, listenerMethod, msg);
				} finally {
					done.countDown();
				}
			}
		});
		try {
			// Blocks the worker thread until the UI thread has run the listener; an interrupt
			// gives null, which for an exception message means no retry.
			done.await();
		} catch (InterruptedException e) {
			return null;
		}
		return answer[0];
	}

	private static boolean isPlainListener(Object listener, String listenerMethod) {
		// A TaskListener is called through its interface when no method name is given or the name
		// is onProcessTaskMessage; any other name goes through reflection, even on a TaskListener.
		return listener instanceof TaskListener
				&& (listenerMethod == null || "onProcessTaskMessage".equals(listenerMethod));
	}

	// A listener that throws is logged and counts as answering null.
	static Object callListener(Object listener, String listenerMethod, TaskMessage msg) {
		// Package-private so that TaskListenerChain gives object-and-method listeners the same
		// handling for thrown errors.
		try {
			if (isPlainListener(listener, listenerMethod)) {
				return ((TaskListener) listener).onProcessTaskMessage(msg);
			}
			// The TaskMessage is the only argument, so the named method must take exactly one
			// parameter that accepts a TaskListener.TaskMessage.
			return Utility.callObjectMethod(listener, listenerMethod, msg);
		} catch (Throwable t) {
			Log.e(TAG, "listener " + listenerMethod + " failed", t);
			return null;
		}
	}
}
