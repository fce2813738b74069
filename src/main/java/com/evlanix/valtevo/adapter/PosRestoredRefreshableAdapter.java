/*
 * Refreshable adapter that can restore a list's selected position once loading finishes.
 * refresh(listView, pos) remembers the list and the position, then refreshes. onLoaded notifies
 * the adapter, selects the remembered position if a list is still held, and then clears
 * mIsLoading. onRefreshOrMore forgets the list before delegating, so a load that goes through it
 * does not restore the position.
 */
package com.evlanix.valtevo.adapter;

import com.evlanix.android.gui.listview.RefreshableAdapter;
import com.evlanix.android.gui.listview.RefreshableListView;
import com.evlanix.android.gui.task.PageLoader;

public abstract class PosRestoredRefreshableAdapter extends RefreshableAdapter {

	RefreshableListView listView;
	int curPos = 0;

	public PosRestoredRefreshableAdapter(PageLoader pageLoader) {
		super(pageLoader);
	}

	public void refresh(RefreshableListView listView, int pos) {
		this.listView = listView;
		curPos = pos;
		refresh();
	}

	@Override
	public boolean onRefreshOrMore(RefreshableListView RefreshableListView,
			boolean isRefresh) {
		listView = null;
		return super.onRefreshOrMore(RefreshableListView, isRefresh);
	}

	@Override
	public void onLoaded(int newLoadedCount) {
		// The adapter is notified before the selection, so the list has its new rows when
		// setSelection runs; mIsLoading is cleared last.
		notifyDataSetChanged();
		restorPosIfNeed();
		mIsLoading = false;
	}

	private void restorPosIfNeed() {
		if (this.listView != null) {
			try {
				// Any exception from setSelection is printed and ignored, and the list keeps its
				// current scroll position.
				listView.setSelection(curPos);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
