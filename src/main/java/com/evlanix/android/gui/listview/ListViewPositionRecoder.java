/*
 * Captures a list's scroll position as the adapter position of the first visible row plus that
 * row's top offset, and replays it later. parseListView takes the snapshot, and setupListView
 * applies it through setSelectionFromTop.
 */
package com.evlanix.android.gui.listview;

import android.view.View;
import android.widget.ListView;

/**
 * Remembers the first visible row of a list and its top offset, so the list can be scrolled back
 * there later (for example after its page is shown again).
 */
public class ListViewPositionRecoder {
    protected int mPosition;
    protected int mTop;

    protected ListViewPositionRecoder(int position, int top) {
        mPosition = position;
        mTop = top;
    }

    /**
     * A null list gives the top of the list.
     */
    public static ListViewPositionRecoder parseListView(ListView listView) {
        if (listView == null) {
            return new ListViewPositionRecoder(0, 0);
        }
        View first = listView.getChildAt(0);
        return new ListViewPositionRecoder(listView.getFirstVisiblePosition(),
                first == null ? 0 : first.getTop() - listView.getPaddingTop());
    }

    public void setupListView(ListView listView) {
        if (listView != null) {
            listView.setSelectionFromTop(mPosition, mTop);
        }
    }
}
