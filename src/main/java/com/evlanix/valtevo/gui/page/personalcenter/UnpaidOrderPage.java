/*
 * Unpaid-order list page: onCreatePageView builds the list with its adapter and empty view. Every
 * onResumePage reloads the list and, through a fresh Handler, schedules clearing of the
 * order-created notification events 3000 ms later. onPause removes that pending clear, so the
 * events are cleared only when the page stays resumed for the full delay.
 */
package com.evlanix.valtevo.gui.page.personalcenter;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.gui.listview.RefreshableListView;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.UnpaidOrderList;
import com.evlanix.valtevo.adapter.loader.NotificationLoader;
import com.evlanix.valtevo.model.beans.Notification;

import org.androidannotations.annotations.EFragment;

/**
 * Lists the orders still waiting for payment. A row handles its own click (pay or cancel through
 * UnpaidOrderTask) and refreshes the list when that ends.
 * The views are looked up by hand, because the page is also opened as a plain new UnpaidOrderPage().
 */
@EFragment
public class UnpaidOrderPage extends ActionBarPage {

    RefreshableListView unpaidOrderListView;
    View noUnpaidOrderLayout;

    /**
     * Null before onCreatePageView; onResumePage checks it, so a resume without views skips the
     * reload.
     */
    UnpaidOrderList mAdapter = null;

    /**
     * A Handler built with no arguments is bound to the looper of the thread that creates it, here
     * the one calling onResumePage, so the clear runs on that thread.
     */
    private Handler mHandler;

    /**
     * The same instance is posted and removed, because removeCallbacks matches this exact
     * Runnable.
     */
    private Runnable mClearEventRunnable = new Runnable() {
        @Override
        public void run() {
            // 112: an order waits for payment
            NotificationLoader.sTheOne.clearEventByType(Notification.T_ORDER_CREATED);
        }
    };

    @Override
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unpaid_order, container, false);
        unpaidOrderListView = (RefreshableListView) view.findViewById(R.id.unpaidOrderListView);
        noUnpaidOrderLayout = view.findViewById(R.id.noUnpaidOrderLayout);

        mAdapter = new UnpaidOrderList(getActivity());
        unpaidOrderListView.setAdapter(mAdapter);
        // The list shows this layout itself whenever there is no unpaid order.
        unpaidOrderListView.setEmptyView(noUnpaidOrderLayout);
        return view;
    }

    @Override
    public void onSetuptActionBar(ActionBar actionBar) {
        getActivity().setTitle(R.string.wait_to_pay);
        super.onSetuptActionBar(actionBar);
    }

    @Override
    public void onResumePage() {
        super.onResumePage();
        // Orders may have been paid or cancelled elsewhere, so the list reloads on every resume.
        if (mAdapter != null) {
            mAdapter.onRefreshOrMore(unpaidOrderListView, true);
        }
        mHandler = new Handler();
        // For example, resumed at 0 s and paused at 2 s, the clear never runs; paused at 4 s, it
        // already ran at 3 s.
        mHandler.postDelayed(mClearEventRunnable, 3000);
    }

    @Override
    public void onPause() {
        // A page left within 3 seconds keeps its event.
        if (mHandler != null) {
            mHandler.removeCallbacks(mClearEventRunnable);
        }
        super.onPause();
    }
}
