/*
 * Shows loaded courses two per row in an Android list, with the rows read from a CoursePageLoader.
 * When the list view asks to refresh or load more, the request goes to the loader with this
 * adapter as the callback, and mIsLoading stays true until onLoaded or onFailed clears it;
 * onQueryFinished reports that flag back to the list view. setOptions swaps in a new loader built
 * from search options. Subclasses pick their loader by overriding onCreatePageLoader, which the
 * constructor calls before any subclass field initializers have run.
 */
package com.evlanix.valtevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evlanix.android.gui.listview.RefreshableListView;
import com.evlanix.android.gui.task.PageLoaderListener;
import com.evlanix.valtevo.adapter.loader.CoursePageLoader;
import com.evlanix.valtevo.adapter.loader.MainPageCoursePageLoader;
import com.evlanix.valtevo.model.beans.CourseSearchOption;
import com.evlanix.valtevo.view.CourseLine;

public class CourseList extends BaseAdapter implements PageLoaderListener,
		RefreshableListView.RefreshableListViewListener {
	/**
	 * Optional listener told each time a refresh or load-more starts; it may stay null.
	 */
	protected OnRefreshOrLoadMoreStartedListener onRefreshOrLoadMoreStartedListener;
	
	public interface OnRefreshOrLoadMoreStartedListener {
		void OnRefreshOrLoadMoreStarted(boolean isRefresh);
	}

	protected Context mContext;

	protected CoursePageLoader mPageLoader = null;

	protected boolean mIsSortingPageAdapter = false;

	protected boolean mIsLoading = false;

	public CourseList(Context context) {
		mContext = context;
		// No options yet, so onCreatePageLoader falls back to a loader built from
		// CourseSearchOption.build().
		mPageLoader = onCreatePageLoader(null);
	}

	protected CoursePageLoader onCreatePageLoader(CourseSearchOption option) {
		return option == null ? (new MainPageCoursePageLoader(CourseSearchOption.build())) : (new MainPageCoursePageLoader(option));
	}

	@Override
	public int getCount() {
		// Rows hold two items each, rounded up: 5 loaded items give (5 + 1) / 2 = 3 rows, and the
		// last row has a single course.
		return (mPageLoader.getLoadedCount() + 1) / 2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CourseLine courseLine = null;
		if (convertView == null || !(convertView instanceof CourseLine))
			courseLine = CourseLine.create(mContext, parent);
		else
			courseLine = (CourseLine) convertView;

		// Row 2 shows loaded items 4 and 5; on the last row of an odd count, baseIndex + 1 equals
		// the loaded count.
		final int baseIndex = position * 2;
		courseLine.setCell(mPageLoader.getLoadedItem(baseIndex),
				mPageLoader.getLoadedItem(baseIndex + 1));
		return courseLine;
	}

	public void setOptions(CourseSearchOption option) {
		// The old loader is dropped, so the row count now follows whatever the new loader has
		// loaded.
		mIsSortingPageAdapter = true;
		mPageLoader = onCreatePageLoader(option);
		notifyDataSetChanged();
	}

	@Override
	public void onLoaded(int loadedCount) {
		mIsLoading = false;
		notifyDataSetChanged();
	}

	@Override
	public boolean onRefreshOrMore(RefreshableListView currentListView,
			boolean isRefresh) {
		// Set before calling the loader, so a callback that arrives during the call still clears
		// the flag afterwards.
		mIsLoading = true;
		if (!isRefresh)
			mPageLoader.loadNextPage(this);
		else
			mPageLoader.refresh(this);
		
		notifyOnRefreshOrLoadMoreListener(isRefresh);
		return false;
	}

	@Override
	public boolean onQueryFinished(boolean isRefresh) {
		// True once no load started here is still pending.
		return !mIsLoading;
	}

	@Override
	public void onFailed() {
		// Unlike onLoaded, this does not notify the list, so the rows already shown stay as they
		// were.
		mIsLoading = false;
	}

	public void setIsSortingPageAdapter(boolean isSortingPageAdapter) {
		this.mIsSortingPageAdapter = isSortingPageAdapter;
	}
	
	
	private void notifyOnRefreshOrLoadMoreListener(boolean isRefresh) {
		if (onRefreshOrLoadMoreStartedListener != null)
			onRefreshOrLoadMoreStartedListener.OnRefreshOrLoadMoreStarted(isRefresh);
	}

	public void setRefreshableListViewListener(
			OnRefreshOrLoadMoreStartedListener onRefreshOrLoadMoreStartedListener) {
		this.onRefreshOrLoadMoreStartedListener = onRefreshOrLoadMoreStartedListener;
	}
}
