/*
 * Pages archived notes for one lesson and buyer, 10 at a time, through NotesRequest's
 * getOtherArchivesAsSeller call. Each cached page is a plain JSONArray. getLoadedItem returns the
 * entry at an index's position inside its page. getLoadedCount sums the sizes of consecutive
 * cached pages and keeps the total in mCount.
 */
package com.evlanix.valtevo.adapter.loader;

import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.PageLoader;
import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.valtevo.model.NotesRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryNotePageLoader extends PageLoader {
    private static final int PAGE_SIZE = 10;
    private int lessonId;
    private int buyerId;

    public HistoryNotePageLoader( int lessonId, int buyerId) {
        super(PAGE_SIZE);
        this.lessonId = lessonId ;
        this.buyerId = buyerId;
    }

    @Override
    public RequestInfo createRequestInfo(int start, int count) {
        RequestInfo ri = new RequestInfo();
        ri.mLoader = NotesRequest.class;
        ri.mLoadFunName = "getOtherArchivesAsSeller";
        // The constant 1 is sent with every page request; start and a byte-narrowed count select
        // the slice.
        ri.mParams = new Object[] { lessonId ,  buyerId, 1, start, (byte) count};
        return ri;
    }

    public JSONObject getLoadedItem(int index) {
        Object ret = getIndexHitLoadedPage(index);
        JSONObject object ;
        if (ret == null) {
            object = null;
        } else {
            int i = getIndexInPage(index);
            JSONArray result = (JSONArray) ret ;
            // optJSONObject returns null, instead of throwing, for a position past the array's end
            // or for an entry that is not an object.
            object =  result.optJSONObject(i) ;
        }
        return object;
    }

    @Override
    public int getLoadedCount() {
        int count;
        if (mCount == -1) {
            int offset = 0;
            count = 0;
            int pageSize = getPageSize();
            do {
                final RequestInfo requestInfo = createRequestInfo(offset, pageSize);
                DataCacheManager.Result ret = DataCacheManager.sTheOne.getCallResult(requestInfo.mLoader,
                        requestInfo.mLoadFunName, requestInfo.mParams);
                if (ret == null) {
                    break;
                }
                // The cached data is the array itself, with no wrapping object as in the course
                // loaders.
                JSONArray courses = (JSONArray)ret.getData();
                // For example, pages of 10, 10 and 3 sum to 23; if only full pages of 10 are
                // cached, the walk ends at the first page that is not cached.
                count += courses.length();
                if (courses.length() != pageSize) {
                    break;
                }
                offset += pageSize;
            } while (true);
            mCount = count;
        } else {
            count = mCount;
        }
        return count;
    }
}
