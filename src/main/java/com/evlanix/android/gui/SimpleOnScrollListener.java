/*
 * No-op scroll listener; subclasses override onScrollStateChanged or onScroll alone, and the other
 * call does nothing.
 */
package com.evlanix.android.gui;

import android.widget.AbsListView;

/**
 * OnScrollListener with empty methods, so users override only what they need.
 */
public class SimpleOnScrollListener implements AbsListView.OnScrollListener {
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
