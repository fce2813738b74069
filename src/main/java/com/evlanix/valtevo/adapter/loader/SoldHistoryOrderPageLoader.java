/*
 * Pages through sub-orders sold by the account, 20 per request, via
 * LessonRequest.getSoldSubOrders. Each sub-order is joined with its course, buyer and sale info
 * taken from the same page payload. getLoadedCount sums only pages DataCacheManager already holds.
 */
package com.evlanix.valtevo.adapter.loader;

import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.PageLoader;
import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.valtevo.model.LessonRequest;
import com.evlanix.valtevo.model.beans.SubOrderInfo;
import com.evlanix.net.JSONResultObject;

import org.androidannotations.annotations.EBean;
import org.json.JSONArray;
import org.json.JSONObject;

@EBean
public class SoldHistoryOrderPageLoader extends PageLoader {

	public SoldHistoryOrderPageLoader() {
		super(20);
	}

	@Override
	public RequestInfo createRequestInfo(int offset, int count) {
		RequestInfo ri = new RequestInfo();
		ri.mLoader = LessonRequest.class;
		ri.mLoadFunName = "getSoldSubOrders";
		ri.mParams = new Object[] { offset, count };
		return ri;
	}

	/**
	 * Returns null when the page holding index is not loaded. In a page, sub_orders is indexed by
	 * position, courses and sale_infos are keyed by id strings, and buyer_infos is searched by id.
	 * E.g. a sub-order with course_id 12 and buyer_id 7 gets courses["12"] and the buyer entry
	 * whose id is 7.
	 */
	public SubOrderInfo getLoadedItem(int index) {
		Object ret = getIndexHitLoadedPage(index);
		SubOrderInfo orderItem = null;
		if (ret == null) {
			return null;
		}
		JSONObject jRet = (JSONObject) ret;
		JSONArray subOrders = (JSONArray) JSONResultObject.getRecursive(jRet,
				"sub_orders");
		JSONArray buyerInfos = (JSONArray) JSONResultObject.getRecursive(jRet,
				"buyer_infos");
		JSONObject saleInfos = (JSONObject) JSONResultObject.getRecursive(jRet,
				"sale_infos");
		JSONObject courseInfos = (JSONObject) JSONResultObject.getRecursive(
				jRet, "courses");
		int indexInPage = getIndexInPage(index);

		orderItem = new SubOrderInfo();
		orderItem.mSubOrder = subOrders.optJSONObject(indexInPage);
		String idStr = orderItem.mSubOrder.optString("course_id");
		orderItem.mCourseInfo = courseInfos.optJSONObject(idStr);
		int id = orderItem.mSubOrder.optInt("buyer_id");

		// There is no break, so if several entries share the id the last one wins; with no match,
		// mBuyerInfo stays unset.
		for (int i = 0; i < buyerInfos.length(); i++) {
			if (id == (buyerInfos.optJSONObject(i).optInt("id"))) {
				orderItem.mBuyerInfo = buyerInfos.optJSONObject(i);
			}
		}

		idStr = orderItem.mSubOrder.optString("course_sale_info_id");
		orderItem.mSaleInfo = saleInfos.optJSONObject(idStr);
		return orderItem;
	}

	/**
	 * Walks cached pages from offset 0 in steps of the page size and stops at the first missing
	 * page or one shorter than 20. E.g. cached pages of 20, 20 and 7 give 47; two full pages with
	 * no third one cached give 40. The sum is kept in mCount and reused while mCount is not -1.
	 */
	public int getLoadedCount() {
		int ret;
		if (mCount == -1) {
			// count cached pages until a page comes back short or is missing
			ret = 0;
			int step = getPageSize();
			while (true) {
				RequestInfo requestInfo = createRequestInfo(
						ret, step);
				DataCacheManager.Result r = DataCacheManager.sTheOne
						.getCallResult(requestInfo.mLoader,
								requestInfo.mLoadFunName, requestInfo.mParams);
				if (null == r) {
					break;
				}
				JSONArray suborders = ((JSONObject) r.getData())
						.optJSONArray("sub_orders");
				ret += suborders.length();
				if (suborders.length() != step) {
					break;
				}
			}
			mCount = ret;
		} else {
			ret = mCount;
		}
		return ret;
	}
}
