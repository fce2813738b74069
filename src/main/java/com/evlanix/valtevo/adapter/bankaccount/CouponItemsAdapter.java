/*
 * Shows a list of coupon items fetched through a loader request. createRequestInfo names the
 * loader class and the method "loadCouponItems", with no parameters. onLoaded replaces the local
 * list with beans parsed from a JSONArray result. The count, item and getView overrides then read
 * that list, and each row is drawn by a reused or newly built ViewCouponItem.
 */
package com.evlanix.valtevo.adapter.bankaccount;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.valtevo.adapter.HttpBaseAapter;
import com.evlanix.valtevo.model.BankAccoutRequest;
import com.evlanix.valtevo.model.beans.bankaccount.CouponItemBean;
import com.evlanix.valtevo.view.bankaccount.ViewCouponItem;
import com.evlanix.valtevo.view.bankaccount.ViewCouponItem_;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CouponItemsAdapter extends HttpBaseAapter {

	final List<CouponItemBean> dataSets = new ArrayList<CouponItemBean>();

	public CouponItemsAdapter(Context context) {
		super(context);
	}

	@Override
	public RequestInfo createRequestInfo() {
		RequestInfo info = new RequestInfo();
		info.mLoader = BankAccoutRequest.class;
		info.mLoadFunName = "loadCouponItems";
		info.mParams = null;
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
		// The list is cleared first, so a null result, a non-array result or a parse failure
		// leaves it empty rather than holding the previous load. A JSONException is thrown before
		// addAll runs, so nothing is added.
		dataSets.clear();
		if (result != null) {
			if (result instanceof JSONArray) {
				try {
					dataSets.addAll(CouponItemBean.parseJsonArray(result.toString()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCouponItem view = null;
		// A recycled view is reused only if it is a ViewCouponItem. Any other view type, or null,
		// falls through and a fresh view is built.
		if (convertView != null) {
			if (convertView instanceof ViewCouponItem) {
				view = (ViewCouponItem) convertView;
			}
		}
		if (view == null) {
			view = ViewCouponItem_.build(mContext);
		}
		view.setCouponItemBean((CouponItemBean) getItem(position));
		return view;
	}
}
