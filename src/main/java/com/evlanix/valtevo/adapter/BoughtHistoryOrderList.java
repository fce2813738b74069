/*
 * Lists past bought orders. Rows are paged in by a BoughtHistoryOrderPageLoader handed to the
 * refreshable base adapter and rendered as HistoryBoughtOrderInfoView items.
 */
package com.evlanix.valtevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.valtevo.adapter.loader.BoughtHistoryOrderPageLoader;
import com.evlanix.valtevo.view.HistoryBoughtOrderInfoView;
import com.evlanix.valtevo.view.HistoryBoughtOrderInfoView_;

/**
 * 已购订单历史列表适配器
 */
public class BoughtHistoryOrderList extends PosRestoredRefreshableAdapter {

    Context mContext = null;

    public BoughtHistoryOrderList(Context context) {
        super(new BoughtHistoryOrderPageLoader());
        mContext = context;
    }

    //------------------------------------------------------------------------------------------------------------------
    // 更新 HistoryBoughtOrderInfoView 的参数
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryBoughtOrderInfoView itemView = null;
        // A recycled row is reused only if it is already an order view; otherwise the generated
        // view class builds a new one.
        if ((convertView != null) && (convertView instanceof HistoryBoughtOrderInfoView)) {
            itemView = (HistoryBoughtOrderInfoView) convertView;
        } else {
            itemView = HistoryBoughtOrderInfoView_.build(mContext);
        }
        // mPageLoader comes from the base class and is the BoughtHistoryOrderPageLoader passed in
        // the constructor, which makes the cast hold.
        itemView.setSubOrderInfo(((BoughtHistoryOrderPageLoader) mPageLoader).getLoadedItem(position));

        return itemView;
    }

}
