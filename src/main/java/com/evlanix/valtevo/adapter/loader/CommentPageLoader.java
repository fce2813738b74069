/*
 * Pages one course's reviews, 20 at a time and filtered by a rate level, through CourseRequest's
 * getCourseCommentByID call. createRequestInfo describes one page. getLoadedCount walks the pages
 * already held by DataCacheManager to total the reviews, then stores the sum in mCount.
 */
package com.evlanix.valtevo.adapter.loader;

import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.PageLoader;
import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.valtevo.model.CourseRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentPageLoader extends PageLoader {
    private int mCourseID ;
    private static final int PAGE_SIZE = 20 ;
    private int mRateLevel = 1 ;
    public CommentPageLoader(int course_id ) {
        super( PAGE_SIZE );
        mCourseID = course_id;
    }

    /**
     * Affects only requests built after this call; a count already stored in mCount is not reset
     * here.
     */
    public void setOption ( int rateLevel) {
        mRateLevel = rateLevel;
    }

    @Override
    public RequestInfo createRequestInfo(int start, int count) {
        RequestInfo ri = new RequestInfo();
        ri.mLoader = CourseRequest.class;
        ri.mLoadFunName = "getCourseCommentByID";
        // The count is narrowed to a byte, and PAGE_SIZE 20 fits in that range.
        ri.mParams = new Object[]{mCourseID, mRateLevel, start, (byte) count};
        return ri;
    }

    @Override
    public int getLoadedCount() {
        int count =0;
        if ( mCount == -1 ) {
            int offset = 0;
            count = 0 ;
            int pageSize = getPageSize();
            // Stops at the first page that is not cached or is shorter than a full page. For
            // example, cached pages of 20 and 7 give 27, while one cached page of exactly 20 with
            // nothing cached after it gives 20.
            do {
                final RequestInfo requestInfo = createRequestInfo(offset, pageSize);
                DataCacheManager.Result ret = DataCacheManager.sTheOne.getCallResult(requestInfo.mLoader, requestInfo.mLoadFunName, requestInfo.mParams);
                if (ret == null) {
                    break;
                }
                JSONArray reviews = ((JSONObject) ret.getData()).optJSONArray("reviews");
                count += reviews.length();
                if (reviews.length() != pageSize) {
                    break;
                }
                offset += pageSize;
            } while (true);
            mCount = count ;
        }
        else {
            count = mCount ;
        }
        return count ;
    }
}
