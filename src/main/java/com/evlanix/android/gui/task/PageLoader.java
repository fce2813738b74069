/*
 * Pages a list through the shared DataCacheManager and uses that cache as the record of which
 * pages are loaded: a page counts as kept when getPageResult finds a cached result for the call
 * createRequestInfo builds for it. loadNextPage scans from page 0 for the first page with no
 * result and loads it. loadPage sends the request and, when the result arrives, clears the later
 * pages if it is a refresh, resets mCount and reports getLoadedCount. Lookups and clears only find
 * a page if createRequestInfo builds the same call each time for the same start and count.
 */
package com.evlanix.android.gui.task;

/**
 * Loads a list page by page through DataCacheManager. Page p is the call createRequestInfo(p *
 * pageSize, pageSize); its result, kept by DataCacheManager, is the page's data. Subclasses say how
 * to request a page and how many items the kept pages hold.
 */
public abstract class PageLoader {
	private final int mPageSize;

	/**
	 * Items in the kept pages as last counted by getLoadedCount; -1 until counted. Reset whenever
	 * a page arrives.
	 */
	protected int mCount = -1;

	public PageLoader(int pageSize) {
		mPageSize = pageSize;
	}

	public int getPageSize() {
		return mPageSize;
	}

	public abstract RequestInfo createRequestInfo(int start, int count);

	public abstract int getLoadedCount();

	// The data of the kept page holding item index; null when that page is not loaded.
	public Object getIndexHitLoadedPage(int index) {
		if (index < 0) {
			return null;
		}
		// Example with page size 20: index 45 falls in page 45 / 20 = 2, at position 45 % 20 = 5
		// of it, which getIndexInPage gives.
		DataCacheManager.Result r = getPageResult(index / mPageSize);
		return r == null ? null : r.getData();
	}

	public int getIndexInPage(int index) {
		return index % mPageSize;
	}

	// Loads the page after the kept ones.
	public void loadNextPage(PageLoaderListener listener) {
		int page = 0;
		// Stops at the first page with no kept result, so if page 1 is missing while page 2 is
		// kept, page 1 is what loads next.
		while (getPageResult(page) != null) {
			page++;
		}
		loadPage(listener, page);
	}

	// Loads the first page again and then drops the other kept pages.
	public void refresh(PageLoaderListener listener) {
		loadPage(listener, -1);
	}

	/**
	 * Asks the server for page pageIndex (0 based), even when it is kept; a negative index
	 * refreshes. The listener hears the end on the UI thread; errors get WebTaskListener's handling
	 * first.
	 */
	public void loadPage(final PageLoaderListener listener, int pageIndex) {
		final boolean refresh = pageIndex < 0;
		final int page = refresh ? 0 : pageIndex;
		// A refresh asks only for page 0; the other pages are cleared after its result arrives, so
		// they stay readable while it loads.
		RequestInfo ri = createRequestInfo(page * mPageSize, mPageSize);
		DataCacheManager.sTheOne.ayncCall(ri.mLoader, ri.mLoadFunName, ri.mParams, new TaskListener() {
			@Override
			public Object onProcessTaskMessage(TaskMessage message) {
				// The default web handling sees every message first, and its answer is returned
				// unchanged as this listener's own.
				Object ret = WebTaskListener.sDefault.onProcessTaskMessage(message);
				if (message.getMessageType() == TaskMessage.TYPE_RESULT) {
					if (refresh) {
						// Walks pages 1, 2, … and stops at the first one without a kept result.
						for (int p = 1; getPageResult(p) != null; p++) {
							RequestInfo old = createRequestInfo(p * mPageSize, mPageSize);
							DataCacheManager.sTheOne.clear(old.mLoader, old.mLoadFunName, old.mParams);
						}
					}
					// Reset before getLoadedCount so the count is taken again with the new page
					// included.
					mCount = -1;
					if (listener != null) {
						listener.onLoaded(getLoadedCount());
					}
				} else if (message.getMessageType() == TaskMessage.TYPE_FAILED && listener != null) {
					listener.onFailed();
				}
				return ret;
			}
		}, -1, false, true);
	}

	private DataCacheManager.Result getPageResult(int page) {
		RequestInfo ri = createRequestInfo(page * mPageSize, mPageSize);
		return DataCacheManager.sTheOne.getCallResult(ri.mLoader, ri.mLoadFunName, ri.mParams);
	}
}
