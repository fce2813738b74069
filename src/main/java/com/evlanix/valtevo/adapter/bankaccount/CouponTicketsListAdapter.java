/*
 * Lists coupon tickets that are loaded through BankAccoutRequest's "getCouponTicketList" with a
 * single argument of 0. Each load replaces the ticket list with beans parsed from a JSONArray
 * result. getView reuses or builds a ViewCouponTicket row and delegates the filling to the
 * overridable bindView, which is the hook the use-list subclass changes. addTicketCoupon lets
 * callers push a new ticket to the top without reloading.
 */
package com.evlanix.valtevo.adapter.bankaccount;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.valtevo.adapter.HttpBaseAapter;
import com.evlanix.valtevo.model.BankAccoutRequest;
import com.evlanix.valtevo.model.beans.bankaccount.CouponTicketBean;
import com.evlanix.valtevo.view.bankaccount.ViewCouponTicket;
import com.evlanix.valtevo.view.bankaccount.ViewCouponTicket_;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CouponTicketsListAdapter extends HttpBaseAapter {

	final List<CouponTicketBean> dataSets = new ArrayList<CouponTicketBean>();

	public CouponTicketsListAdapter(Context context) {
		super(context);
	}

	@Override
	public RequestInfo createRequestInfo() {
		RequestInfo info = new RequestInfo();
		info.mLoader = BankAccoutRequest.class;
		info.mLoadFunName = "getCouponTicketList";
		// 0 is the default argument. CouponTicketsUseListAdapter replaces it with its order ID.
		info.mParams = new Object[] { 0 };
		return info;
	}

	@Override
	public int getLoadedCount() {
		return dataSets.size();
	}

	@Override
	public Object getLoadedItem(int position) {
		return dataSets.get(position);
	}

	@Override
	public void onLoaded(Object result) {
		// Clearing first means that a null, non-array or unparseable result shows no tickets
		// instead of stale ones.
		dataSets.clear();
		if (result != null) {
			if (result instanceof JSONArray) {
				try {
					dataSets.addAll(CouponTicketBean.parseJsonArray(result.toString()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCouponTicket view = null;
		if (convertView != null) {
			if (convertView instanceof ViewCouponTicket) {
				view = (ViewCouponTicket) convertView;
			}
		}
		if (view == null) {
			// New rows are built from the application context rather than the adapter's context.
			view = ViewCouponTicket_.build(Application.instance());
		}
		CouponTicketBean item = dataSets.get(position);
		bindView(view, item);
		return view;
	}

	/**
	 * Both flags are false here. The use-list subclass passes true and the row's current selection
	 * state instead.
	 */
	protected void bindView(ViewCouponTicket itemView, CouponTicketBean item) {
		itemView.bind(item, false, false);
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	public void addTicketCoupon(CouponTicketBean item) {
		if (item != null) {
			// The ticket is inserted at index 0, so it appears first, and notifyDataSetChanged
			// redraws the rows at once. A null item is ignored and triggers no refresh.
			dataSets.add(0, item);
			notifyDataSetChanged();
		}
	}
}
