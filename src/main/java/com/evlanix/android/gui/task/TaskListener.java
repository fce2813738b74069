/*
 * Defines the callback that TaskManager reports to and the message type it sends; the listener's
 * return value only matters for TYPE_EXCEPTION messages.
 */
package com.evlanix.android.gui.task;

/**
 * Receives the messages of a task run by TaskManager. For a TYPE_EXCEPTION message, returning
 * Boolean.TRUE runs the task again; anything else gives it up.
 */
public interface TaskListener {

	/**
	 * Return null when there is nothing to decide; inside a TaskListenerChain, any non-null value
	 * also keeps the later listeners from seeing this message.
	 */
	Object onProcessTaskMessage(TaskMessage message);

	class TaskMessage {
		// the task returned; the message is its result
		public static final int TYPE_RESULT = 2;
		// the task threw; the message is the Throwable
		public static final int TYPE_EXCEPTION = 3;
		// the task was given up after an exception; the message is null
		public static final int TYPE_FAILED = 5;

		private final int mMessageType;
		private final Object mMessage;
		private final int mRetryTimes;

		public TaskMessage(int messageType, Object message, int retryTimes) {
			mMessageType = messageType;
			mMessage = message;
			mRetryTimes = retryTimes;
		}

		public int getMessageType() {
			return mMessageType;
		}

		public Object getMessage() {
			return mMessage;
		}

		// How many times the task was run again before this message; 0 on the first run.
		public int getRetryTimes() {
			return mRetryTimes;
		}
	}
}
