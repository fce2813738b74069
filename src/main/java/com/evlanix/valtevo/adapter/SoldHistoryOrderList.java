/*
 * Pages through sold-order history with a SoldHistoryOrderPageLoader and draws each loaded order
 * as a HistorySoldOrderInfoView, reusing recycled views of that type.
 */
package com.evlanix.valtevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.valtevo.adapter.loader.SoldHistoryOrderPageLoader;
import com.evlanix.valtevo.view.HistorySoldOrderInfoView;
import com.evlanix.valtevo.view.HistorySoldOrderInfoView_;

public class SoldHistoryOrderList extends PosRestoredRefreshableAdapter {

	Context mContext = null;

	public SoldHistoryOrderList(Context context) {
		super(new SoldHistoryOrderPageLoader());
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistorySoldOrderInfoView itemView;
		if (convertView != null && convertView instanceof HistorySoldOrderInfoView) {
			itemView = (HistorySoldOrderInfoView) convertView;
		} else {
			itemView = HistorySoldOrderInfoView_.build(mContext);
		}
		// The cast holds because the constructor always installs a SoldHistoryOrderPageLoader as
		// mPageLoader.
		itemView.setSubOrderInfo(((SoldHistoryOrderPageLoader) (mPageLoader)).getLoadedItem(position));
		return itemView;
	}

}
