/*
 * Pages through note headers as buyer, ten per request, via NotesRequest.getArchivesHeaderAsBuyer;
 * each page payload is a JSONArray of items.
 */
package com.evlanix.valtevo.adapter.loader;

import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.PageLoader;
import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.valtevo.model.NotesRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentNotePageLoader extends PageLoader {

	private static final int PAGE_SIZE = 10;
	
	public StudentNotePageLoader(){
		super(PAGE_SIZE);
	}

	@Override
	public RequestInfo createRequestInfo(int offset, int count) {
		RequestInfo ri = new RequestInfo();
		ri.mLoader = NotesRequest.class;
		ri.mLoadFunName = "getArchivesHeaderAsBuyer";
		// count is narrowed to byte, and the page size of 10 fits; getLoadedCount builds its
		// lookup parameters through this same method.
		ri.mParams = new Object[]{offset, (byte)count};
		return ri;
	}

	public JSONObject getLoadedItem(int index) {
		Object ret = getIndexHitLoadedPage(index);
		if(ret == null){
			return null;
		}
		int indexInPage = getIndexInPage(index);
		JSONArray result = (JSONArray) ret;
		return result.optJSONObject(indexInPage);
	}

	/**
	 * Uses createRequestInfo for its lookups, so a subclass that overrides it counts its own
	 * request. Counting stops at the first missing or short page; e.g. pages of 10, 10 and 4 give
	 * 24.
	 */
	public int getLoadedCount() {
		int ret;
		if (mCount == -1) {
			// count cached pages until a page comes back short or is missing
			ret = 0;
			int step = getPageSize();
			while (true) {
				RequestInfo requestor = createRequestInfo(ret, step);
				DataCacheManager.Result r = DataCacheManager.sTheOne.getCallResult(requestor.mLoader, requestor.mLoadFunName, requestor.mParams);
				if(null == r){
					break;
				}
				JSONArray courses = (JSONArray)r.getData();
				ret += courses.length();
				if (courses.length() == step) {
					continue;
				}
				break;
			}
			mCount = ret;
		} else {
			ret = mCount;
		}
		return ret;
	}

}
