/*
 * Shows paged unpaid orders from an UnpaidOrderPageLoader, reusing UnpaidOrderInfoView rows and
 * giving each row both its order and a reference back to this adapter.
 */
package com.evlanix.valtevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.gui.listview.RefreshableAdapter;
import com.evlanix.valtevo.adapter.loader.UnpaidOrderPageLoader;
import com.evlanix.valtevo.view.UnpaidOrderInfoView;

public class UnpaidOrderList extends RefreshableAdapter {

	Context mContext = null;

	public UnpaidOrderList(Context context) {
		super(new UnpaidOrderPageLoader());
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UnpaidOrderInfoView itemView;
		if (convertView != null && convertView instanceof UnpaidOrderInfoView) {
			itemView = (UnpaidOrderInfoView) convertView;
		} else {
			itemView = new UnpaidOrderInfoView(mContext);
		}
		// The cast holds because the constructor always installs an UnpaidOrderPageLoader.
		itemView.setOrderInfo(((UnpaidOrderPageLoader) mPageLoader).getLoadedItem(position));
		// Set on every bind, so a recycled view always points at this adapter.
		itemView.setAdapter(this);
		return itemView;
	}
}
