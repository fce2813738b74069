/*
 * Shows the user's history orders as two switchable lists, sold and bought, each with its own
 * refreshable adapter and its own empty-state layout. Once the views are injected, both adapters
 * are created and this page becomes the click and long-click listener of both lists. Each resume
 * then picks which list to show. Non-teachers get only the bought list, with the toggle hidden.
 * Teachers get the list they saw last, force-refreshed, or the sold list by default. Row clicks go
 * to the tapped row's task operator, whose callback refreshes that row in the list it came from,
 * and order-related notification events are cleared three seconds after each resume.
 */
package com.evlanix.valtevo.gui.page.personalcenter;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evlanix.android.gui.listview.RefreshableListView;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.BoughtHistoryOrderList;
import com.evlanix.valtevo.adapter.SoldHistoryOrderList;
import com.evlanix.valtevo.adapter.loader.NotificationLoader;
import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.valtevo.model.beans.Notification;
import com.evlanix.valtevo.view.BaseHistoryOrderInfoView;
import com.evlanix.valtevo.view.HistoryBoughtOrderInfoView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment
public class HistoryOrderPage extends ActionBarPage implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    @ViewById(R.id.soldOrdersLayout)
    FrameLayout soldOrdersLayout;

    @ViewById(R.id.boughtOrdersLayout)
    FrameLayout boughtOrdersLayout;

    @ViewById(R.id.noSoldOrdersLayout)
    LinearLayout noSoldOrdersLayout;

    @ViewById(R.id.noBoughtOrdersLayout)
    LinearLayout noBoughtOrdersLayout;

    @ViewById
    RadioGroup soldBoughtRadioGroup;

    @ViewById
    RadioButton soldLessonButton;

    @ViewById
    RadioButton bouthtLessonButton;

    @ViewById(R.id.soldOrdersListView)
    RefreshableListView soldOrdersListView;

    @ViewById(R.id.boughtOrdersListView)
    RefreshableListView boughtOrdersListView;

    /**
     * Both adapters stay null until updateContent finds the list views, and the showAs methods
     * dereference them, so the layout must hold both lists before the first resume.
     */
    BoughtHistoryOrderList mBoughtOrdersAdapter = null;
    SoldHistoryOrderList mSoldOrdersAdapter = null;

    /**
     * Read by updateButtonStatus on each resume to reopen a teacher's last list. It starts at
     * NONE, so the first resume shows the sold list without forcing a reload.
     */
    LastPage lastPage = LastPage.NONE;

    @Override
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_history_order, container, false);
    }

    @Override
    protected boolean onRetainCustomView() {
        return true;
    }

    /**
     * 设置ActionBar标题
     */
    @Override
    public void onSetuptActionBar(ActionBar actionBar) {
        getActivity().setTitle(R.string.history_sub_order);

        super.onSetuptActionBar(actionBar);
    }

    /**
     * Runs after view injection, which happens before onResumePage, so the adapters exist by the
     * time updateButtonStatus uses them.
     */
    @AfterViews
    void updateContent() {
        setupSoldOrdersListViewAdapter();
        setupBoughtOrdersListViewAdapter();
    }

    //----------------------------------------------------------------------
    // ListView数据适配器相关处理
    //----------------------------------------------------------------------
    private void setupBoughtOrdersListViewAdapter() {
        // The adapter is created only when the layout provides the list view. setEmptyView makes
        // noBoughtOrdersLayout appear in place of the list while the adapter reports no items.
        if (boughtOrdersListView != null) {
            mBoughtOrdersAdapter = new BoughtHistoryOrderList(getActivity());

            boughtOrdersListView.setAdapter(mBoughtOrdersAdapter);
            boughtOrdersListView.setEmptyView(noBoughtOrdersLayout);
            boughtOrdersListView.setOnItemClickListener(HistoryOrderPage.this);
            boughtOrdersListView.setOnItemLongClickListener(HistoryOrderPage.this);
        }
    }

    private void setupSoldOrdersListViewAdapter() {
        if (soldOrdersListView != null) {
            mSoldOrdersAdapter = new SoldHistoryOrderList(getActivity());

            soldOrdersListView.setAdapter(mSoldOrdersAdapter);
            soldOrdersListView.setEmptyView(noSoldOrdersLayout);
            soldOrdersListView.setOnItemClickListener(HistoryOrderPage.this);
            soldOrdersListView.setOnItemLongClickListener(HistoryOrderPage.this);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Stays false for any view that is not an order row, which leaves the long press
        // unconsumed.
        boolean processed = false;
        if (view != null) {
            if (view instanceof BaseHistoryOrderInfoView) {
                // The row's view class decides which list it belongs to. That flag and the
                // position are captured for the callback: for example, a long press on a bought
                // row at position 4 later calls mBoughtOrdersAdapter.refresh(boughtOrdersListView,
                // 4).
                final boolean isBoughtOrder = view instanceof HistoryBoughtOrderInfoView;
                BaseHistoryOrderInfoView historyOrderView = (BaseHistoryOrderInfoView) view;
                processed = historyOrderView.getHistoryOrderTaskOperator().processOnLongClick(new TaskListener() {

                    @Override
                    public Object onProcessTaskMessage(TaskMessage msg) {
                        // Only a non-null message of type 2 triggers the row refresh. Every other
                        // message is ignored, and the callback returns null either way.
                        if (msg != null && msg.getMessageType() == 2)
                            if (isBoughtOrder) {
                                mBoughtOrdersAdapter.refresh(boughtOrdersListView, position);
                            } else {
                                mSoldOrdersAdapter.refresh(soldOrdersListView, position);
                            }

                        return null;
                    }
                });
            }
        }
        return processed;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if (view != null) {
            if (view instanceof BaseHistoryOrderInfoView) {
                final boolean isBoughtOrder = view instanceof HistoryBoughtOrderInfoView;
                BaseHistoryOrderInfoView historyOrderView = (BaseHistoryOrderInfoView) view;
                // Same routing as onItemLongClick, but the result of processOnClick is not used
                // because onItemClick returns nothing.
                historyOrderView.getHistoryOrderTaskOperator().processOnClick(new TaskListener() {

                    @Override
                    public Object onProcessTaskMessage(TaskMessage msg) {
                        if (msg != null && msg.getMessageType() == 2)
                            if (isBoughtOrder) {
                                mBoughtOrdersAdapter.refresh(boughtOrdersListView, position);
                            } else {
                                mSoldOrdersAdapter.refresh(soldOrdersListView, position);
                            }

                        return null;
                    }
                });
            }
        }
    }

    //----------------------------------------------------------------------
    // 订单按钮点击处理
    //----------------------------------------------------------------------
    @Click
    void soldLessonButton() {
        // Bound by @Click to the view whose id matches the method name. A user tap never forces a
        // reload, so the list is fetched only when it is still empty.
        showAsSoldList();
    }

    @Click
    void bouthtLessonButton() {
        showAsBoughtList();
    }

    @Override
    public void onResumePage() {
        super.onResumePage();

        // The visible list is chosen and possibly reloaded first; the notification clearing is
        // only scheduled here and runs three seconds later.
        updateButtonStatus();
        postClearEvent();
    }

    private void updateButtonStatus() {
        if (!AccountRequest.isTeacher()) {
            //学生可直接查看订单
            hideRadioGroup();
            showAsBoughtList();
        } else {
            // A teacher coming back reloads the list seen last. When nothing was shown yet, the
            // sold list loads only if it is empty.
            if (lastPage == LastPage.BOUGHT_PAGE) {
                showAsBoughtList(true);
            } else if (lastPage == LastPage.SOLD_PAGE) {
                showAsSoldList(true);
            } else {
                showAsSoldList();
            }
        }
    }

    private void showAsSoldList() {
        showAsSoldList(false);
    }

    private void showAsSoldList(boolean forceRefresh) {
        // Recorded first, so the next resume restores this list.
        setLastPage(LastPage.SOLD_PAGE);

        // Checking the button here keeps the radio group in step when the switch comes from code,
        // as it does on resume.
        soldLessonButton.setChecked(true);
        soldOrdersLayout.setVisibility(View.VISIBLE);
        boughtOrdersLayout.setVisibility(View.GONE);

        // A count below 1 means the list has never been filled. For example, an adapter with 0
        // rows loads even without forceRefresh, while one with 5 rows reloads only when forced.
        if (mSoldOrdersAdapter.getCount() < 1 || forceRefresh) {
            //如果第一次显示或强制刷新，则刷新列表
            mSoldOrdersAdapter.onRefreshOrMore(soldOrdersListView, true);
        }
    }

    private void showAsBoughtList() {
        showAsBoughtList(false);
    }

    private void showAsBoughtList(boolean forceRefresh) {
        setLastPage(LastPage.BOUGHT_PAGE);

        bouthtLessonButton.setChecked(true);
        boughtOrdersLayout.setVisibility(View.VISIBLE);
        soldOrdersLayout.setVisibility(View.GONE);

        if (mBoughtOrdersAdapter.getCount() < 1 || forceRefresh) {
            //如果第一次显示或强制刷新，则刷新列表
            mBoughtOrdersAdapter.onRefreshOrMore(boughtOrdersListView, true);
        }
    }

    private void hideRadioGroup() {
        if (soldBoughtRadioGroup != null)
            soldBoughtRadioGroup.setVisibility(View.GONE);
    }

    @UiThread(delay = 3000)
    protected void postClearEvent() {
        NotificationLoader.sTheOne.clearEventByType(Notification.T_ORDER_PAID);
        NotificationLoader.sTheOne.clearEventByType(Notification.T_ORDER_SOLD);
        NotificationLoader.sTheOne.clearEventByType(Notification.T_LESSON_CANCELED_BY_BUYER);
        NotificationLoader.sTheOne.clearEventByType(Notification.T_LESSON_CONFIRMED);
    }

    public enum LastPage {
        NONE,
        SOLD_PAGE,
        BOUGHT_PAGE
    }

    /**
     * Callers can read or preset this value. Setting BOUGHT_PAGE or SOLD_PAGE before a teacher's
     * resume makes that list show with a forced reload.
     */
    public LastPage getLastPage() {
        return lastPage;
    }

    public void setLastPage(LastPage lastPage) {
        this.lastPage = lastPage;
    }
}
