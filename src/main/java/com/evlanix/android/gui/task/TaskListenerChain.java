/*
 * Combines several listeners into one TaskListener so that one task can notify several parties;
 * the first non-null answer wins, and for an exception message that answer decides the retry.
 */
package com.evlanix.android.gui.task;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each message to its listeners in the order they were added, until one returns non-null;
 * that value is the chain's answer.
 */
public class TaskListenerChain implements TaskListener {
	private final List<TaskListener> mListeners = new ArrayList<TaskListener>();

	// null is ignored
	public void addListener(TaskListener listener) {
		if (listener != null) {
			mListeners.add(listener);
		}
	}

	// The one-argument method of listener that takes the TaskMessage.
	public void addListener(final Object listener, final String method) {
		if (listener != null) {
			mListeners.add(new TaskListener() {
				@Override
				public Object onProcessTaskMessage(TaskMessage message) {
					// Routed through TaskManager.callListener, so a wrapped object that throws is
					// logged and counts as null, and the chain moves on to the next listener.
					return TaskManager.callListener(listener, method, message);
				}
			});
		}
	}

	@Override
	public Object onProcessTaskMessage(TaskMessage message) {
		// Iterates over a copy, so a listener can add listeners while a message is being handled;
		// the new ones only see later messages.
		for (TaskListener l : new ArrayList<TaskListener>(mListeners)) {
			Object ret = l.onProcessTaskMessage(message);
			if (ret != null) {
				return ret;
			}
		}
		return null;
	}
}
