/*
 * Pages a seller's owned note archives from NotesRequest's getOwnedArchivesAsSeller ten at a time,
 * each request described by a RequestInfo of class, method name and parameters. getLoadedItem maps
 * an absolute index to its loaded page and the offset inside it. getLoadedCount rebuilds the same
 * requests, sums the cached pages until one is missing or short, then keeps the total in mCount.
 */
package com.evlanix.valtevo.adapter.loader;

import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.PageLoader;
import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.valtevo.model.NotesRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherNotePageLoader extends PageLoader
{

	private static final int PAGE_SIZE = 10;

	public TeacherNotePageLoader()
	{
		super(PAGE_SIZE);
	}

	@Override
	public RequestInfo createRequestInfo(int fromItemPosition, int pageSize)
	{
		RequestInfo ri = new RequestInfo();
		ri.mLoader = NotesRequest.class;
		ri.mLoadFunName = "getOwnedArchivesAsSeller";
		// getLoadedCount rebuilds this exact request to find cached results, so both places must
		// produce the same parameters, including the byte cast of the page size.
		ri.mParams = new Object[] { fromItemPosition, (byte) pageSize };
		return ri;
	}

	public JSONObject getLoadedItem(int index)
	{
		Object ret = getIndexHitLoadedPage(index);
		JSONObject object = null;
		if (ret == null)
		{
		}
		else
		{
			int indexInPage = getIndexInPage(index);
			JSONArray result = (JSONArray)ret;
			// optJSONObject returns null for an offset past the page's end, so a short last page
			// yields null instead of throwing.
			object = result.optJSONObject(indexInPage);
		}
		return object;
	}

	@Override
	public int getLoadedCount()
	{

		// -1 marks the count as not yet computed; once set, it is reused without looking at the
		// cache again.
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
				JSONArray courses = ((JSONArray) ret.getData());
				count += courses.length();
				// A page shorter than the page size is the last one: pages of 10, 10 and 4 give 24
				// and stop. A full last page leads to one more lookup, and its null result ends
				// the loop.
				if (courses.length() != page_size)
				{
					break;
				}
			}
		}
		mCount = count;
		return mCount;
	}


}
