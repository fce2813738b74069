/*
 * Bridges a PageLoader and a RefreshableListView. Requests from the list become loader calls with
 * this adapter as the PageLoaderListener. The loader's callbacks then clear mIsLoading and redraw
 * the rows. mIsLoading is set before every loader call and cleared only in onLoaded or onFailed,
 * and onQueryFinished hands it to the list's polling. The row count always comes from the loader's
 * loaded count.
 */
package com.evlanix.android.gui.listview;

import android.widget.BaseAdapter;

import com.evlanix.android.gui.task.PageLoader;
import com.evlanix.android.gui.task.PageLoaderListener;

/**
 * Adapter over a PageLoader that answers a RefreshableListView: a pull reloads from the first
 * page, reaching the end loads the next page. mIsLoading tells the list when a load has ended.
 */
public abstract class RefreshableAdapter extends BaseAdapter implements PageLoaderListener,
        RefreshableListView.RefreshableListViewListener {
    protected PageLoader mPageLoader;
    protected boolean mIsLoading = false;

    public RefreshableAdapter(PageLoader pageLoader) {
        mPageLoader = pageLoader;
    }

    public void refresh() {
        // Set before the call, because a cached page may be reported back at once.
        mIsLoading = true;
        mPageLoader.refresh(this);
    }

    /**
     * With notifyNow the rows shown are redrawn from what is loaded before the reload ends.
     */
    public void refresh(boolean notifyNow) {
        refresh();
        if (notifyNow) {
            notifyDataSetChanged();
        }
    }

    /**
     * Reloads the page holding the row at position, e.g. after that row was changed elsewhere.
     * With notifyNow the rows shown are redrawn from what is loaded before the reload ends.
     */
    public void refreshPageByPos(int position, boolean notifyNow) {
        mIsLoading = true;
        // The page index comes from integer division: with a page size of 20, position 45 loads
        // page 45 / 20 = 2.
        mPageLoader.loadPage(this, position / mPageLoader.getPageSize());
        if (notifyNow) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mPageLoader.getLoadedCount();
    }

    /**
     * Items are typed by each loader, so subclasses return them; rows are bound from the loader.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onLoaded(int newLoadedCount) {
        mIsLoading = false;
        // Redraws the rows so that getCount reads the loader's new loaded count.
        notifyDataSetChanged();
    }

    @Override
    public void onFailed() {
        // The rows already shown stay.
        mIsLoading = false;
    }

    @Override
    public boolean onRefreshOrMore(RefreshableListView listView, boolean isRefresh) {
        if (isRefresh) {
            refresh();
        } else {
            // Set before loadNextPage for the same reason as in refresh.
            mIsLoading = true;
            mPageLoader.loadNextPage(this);
        }
        // Completion is reported through onQueryFinished.
        return false;
    }

    @Override
    public boolean onQueryFinished(boolean isRefresh) {
        // The list polls this until it returns true, so a load that never calls onLoaded or
        // onFailed keeps the list in its loading state.
        return !mIsLoading;
    }
}
