/*
 * Pages through bought sub-orders via LessonRequest.getBoughtSubOrders. getLoadedItem joins one
 * sub-order with its course, teacher and sale info from the same page reply, and getLoadedCount
 * totals sub-orders by walking cached page replies from offset 0.
 */
package com.evlanix.valtevo.adapter.loader;

import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.PageLoader;
import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.valtevo.model.LessonRequest;
import com.evlanix.valtevo.model.beans.SubOrderInfo;
import com.evlanix.net.JSONResultObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoughtHistoryOrderPageLoader extends PageLoader
{
	public BoughtHistoryOrderPageLoader()
	{
		// Page size 20, sent as the size argument of each request and used by getLoadedCount to
		// spot the last page.
		super(20);
	}

	@Override
	public RequestInfo createRequestInfo(int offset, int size)
	{
		RequestInfo ri = new RequestInfo();
		
		ri.mLoader = LessonRequest.class;
		ri.mLoadFunName = "getBoughtSubOrders";
		ri.mParams = new Object[] { offset, size };
		
		return ri;
	}
	
	public SubOrderInfo getLoadedItem(int position)
	{
		// Null when the page holding this absolute position has not been loaded yet.
		Object ret = getIndexHitLoadedPage(position);
		SubOrderInfo orderItem = null;
		
		if(ret == null) return null;
		
		do
		{
			JSONObject jRet = (JSONObject)ret;
			JSONArray subOrders = (JSONArray) JSONResultObject.getRecursive(jRet, "sub_orders");
			JSONArray teachers = (JSONArray) JSONResultObject.getRecursive(jRet, "teacher_infos");
			JSONObject saleInfos = (JSONObject) JSONResultObject.getRecursive(jRet, "sale_infos");
			JSONObject courseInfos = (JSONObject) JSONResultObject.getRecursive(jRet, "courses");
			// 切换到列表中的位置
			position = getIndexInPage(position);
			// From here position is the index within that page's sub_orders array.
			orderItem = new SubOrderInfo();
			orderItem.mSubOrder = subOrders.optJSONObject(position);
			String idStr = orderItem.mSubOrder.optString("course_id");
			// courses is keyed by course ID as a string, so the lookup uses the sub-order's
			// course_id text.
			orderItem.mCourseInfo = courseInfos.optJSONObject(idStr);
			int id = orderItem.mSubOrder.optInt("seller_id");
			// With no break, the last teacher whose id equals seller_id wins; no match leaves
			// mTeacherInfo unset.
			for(int i = 0; i < teachers.length(); i++)
			{
				if(id == teachers.optJSONObject(i).optInt("id"))
				{
					orderItem.mTeacherInfo = teachers.optJSONObject(i);
				}
			}
			idStr = orderItem.mSubOrder.optString("course_sale_info_id");
			orderItem.mSaleInfo = saleInfos.optJSONObject(idStr);
		}while(false);
		
		return orderItem;
	}

    @Override
    public int getLoadedCount()
    {
        int startIndex = 0;
        JSONArray suborders = null;

        // -1 means not yet counted; once set, later calls return the stored count without
        // scanning.
        if (mCount == -1)
        {
            do
            {
                final int pageSize = getPageSize();

                // 循环累计所有购买记录的总条目数
                do
                {
                    RequestInfo requestInfo = createRequestInfo(startIndex, pageSize);
                    // Reads only the cache, so pages never requested add nothing.
                    DataCacheManager.Result ret = DataCacheManager.sTheOne.getCallResult(requestInfo.mLoader,
                            requestInfo.mLoadFunName, requestInfo.mParams);

                    // An uncached page ends the scan and the entries counted so far become mCount;
                    // three cached full pages then a missing fourth give 60.
                    if (ret == null)
                        break;

                    JSONObject jRet = (JSONObject) ret.getData();
                    suborders = jRet.optJSONArray("sub_orders");
                    startIndex += suborders.length();
                } while (suborders.length() == pageSize);

                mCount = startIndex;
            } while (false);
            return startIndex;
        }
        else
            return mCount;
    }	
}
