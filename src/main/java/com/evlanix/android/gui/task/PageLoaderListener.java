/*
 * Callback that PageLoader calls once when a load ends: onLoaded for a result, onFailed when it is
 * given up.
 */
package com.evlanix.android.gui.task;

/**
 * Told on the UI thread how a PageLoader load ended.
 */
public interface PageLoaderListener {
	// newLoadedCount is the loader's getLoadedCount() after the page arrived
	void onLoaded(int newLoadedCount);

	void onFailed();
}
