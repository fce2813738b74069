/*
 * Pages unpaid payment orders from PaymentRequest's getUnpaidOrders twenty at a time. Each loaded
 * page is a JSON object with orders, sub_orders and teacher_infos arrays plus a server_time.
 * getLoadedItem picks one order by its offset in the page, writes its matching sub-orders and its
 * seller's teacher info into that order's JSON, wraps it in OrderInfo, and updates OrderInfo's
 * shared server time along the way. getLoadedCount counts cached pages in the same way, reading
 * only the orders array.
 */
package com.evlanix.valtevo.adapter.loader;

import android.util.Log;

import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.PageLoader;
import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.valtevo.model.PaymentRequest;
import com.evlanix.valtevo.model.beans.OrderInfo;
import com.evlanix.net.JSONResultObject;
import com.evlanix.net.Utility;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnpaidOrderPageLoader extends PageLoader
{
	public UnpaidOrderPageLoader()
	{
		super(20);
	}

	@Override
	public RequestInfo createRequestInfo(int fromItemPosition, int pageSize)
	{
		RequestInfo ri = new RequestInfo();
		ri.mLoader = PaymentRequest.class;
		ri.mLoadFunName = "getUnpaidOrders";
		ri.mParams = new Object[] { fromItemPosition, pageSize };
		return ri;
	}

	public OrderInfo getLoadedItem(int index)
	{
		Object ret = getIndexHitLoadedPage(index);
		if (ret == null)
		{
			return null;
		}
		else
		{
			JSONObject jRet = (JSONObject) ret;

			JSONArray orders = (JSONArray) JSONResultObject.getRecursive(jRet, "orders");
			JSONArray subOrders = (JSONArray) JSONResultObject.getRecursive(jRet, "sub_orders");
			JSONArray teachers = (JSONArray) JSONResultObject.getRecursive(jRet, "teacher_infos");

			{
				// 在常用请求结果的收割点，收割server_time，供全局使用
				Calendar time = Utility.parseTimeFromServerFormat(JSONResultObject.getStringRecursive(jRet,
						"server_time", null));
				Log.d("setEndTime", time.getTime().toLocaleString());
				// Every item read refreshes the server time that OrderInfo keeps statically, so it
				// reflects the page of the most recently read item.
				OrderInfo.updateServerTime(time);
			}

			int indexInPage = getIndexInPage(index);
			JSONObject order = orders.optJSONObject(indexInPage);

			OrderInfo orderInfo = new OrderInfo(order);

			JSONArray jArray = new JSONArray();
			try
			{
				// i scans sub_orders, while j is the next free slot in the new array, so matches
				// stay packed from index 0.
				int i = 0, j = 0;
				int id = orderInfo.getOrderId();
				for (; i < subOrders.length(); i++)
				{
					// A sub-order belongs to the order when its pay_order_id equals the order id.
					// For order 7 with sub-orders whose pay_order_id values are 7, 9 and 7, the
					// first and third are collected.
					if (id == (subOrders.optJSONObject(i).optInt("pay_order_id")))
					{
						jArray.put(j, subOrders.optJSONObject(i));
						j++;
					}
				}
				// The filtered list overwrites the order's own sub_orders field, so reading the
				// same item again rebuilds it from the page-wide array.
				order.put("sub_orders", jArray);

				// restore teacher info
				// 填充order的teacher_info
				id = order.optInt("seller_id");
				// Only the first teacher whose id equals seller_id is attached; with no match,
				// teacher_info is left as it was.
				for (i = 0; i < teachers.length(); i++)
				{
					if (id == teachers.optJSONObject(i).optInt("id"))
					{
						order.put("teacher_info", teachers.optJSONObject(i));
						break;
					}
				}

			}
			catch (Exception e)
			{
				// JSONObject.put declares the checked JSONException, so any failure is rethrown
				// unchecked.
				throw new RuntimeException(e);
			}

			return orderInfo;
		}
	}

	@Override
	public int getLoadedCount()
	{
		if (mCount != -1)
		{
			return mCount;
		}
		int count = 0;
		int page_size = getPageSize();
		while (true)
		{
			RequestInfo requestInfo = createRequestInfo(count, page_size);
			DataCacheManager.Result ret = DataCacheManager.sTheOne.getCallResult(requestInfo.mLoader,
					requestInfo.mLoadFunName, requestInfo.mParams);
			if (ret == null)
			{
				break;
			}
			else
			{
				// Pages here are JSON objects rather than arrays, so the count comes from the
				// length of their orders array.
				JSONArray orders = ((JSONObject) ret.getData()).optJSONArray("orders");
				count += orders.length();
				if (orders.length() != page_size)
				{
					break;
				}
			}
		}
		mCount = count;
		return mCount;
	}

}
