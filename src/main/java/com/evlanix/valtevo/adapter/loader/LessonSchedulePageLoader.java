/*
 * Pages lesson schedule entries, 20 at a time, through LessonRequest's getLessonScheduleV2 call;
 * each cached page is a list of LessonScheduleModel. getLoadedItem returns the entry at an index's
 * position inside its page. getLoadedCount totals consecutive cached pages into mCount.
 */
package com.evlanix.valtevo.adapter.loader;

import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.PageLoader;
import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.valtevo.model.LessonRequest;
import com.evlanix.valtevo.model.LessonScheduleModel;

import java.util.List;

/*
    课程表数据分页加载器
 */
public class LessonSchedulePageLoader extends PageLoader {

    public static final int PAGE_SIZE = 20;

    public LessonSchedulePageLoader() {
        super(PAGE_SIZE);
    }

    @Override
    public RequestInfo createRequestInfo(int start, int count) {
        RequestInfo info = new RequestInfo();
        info.mLoader = LessonRequest.class;
        info.mLoadFunName = "getLessonScheduleV2";
        // The count goes through as an int, not narrowed to a byte as in the course and comment
        // loaders.
        info.mParams = new Object[]{start, count};
        return info;
    }

    public LessonScheduleModel getLoadedItem(int index) {
        List<LessonScheduleModel> ret = (List<LessonScheduleModel>) getIndexHitLoadedPage(index);
        // Unlike optJSONObject in the JSON loaders, List.get throws when the in-page position is
        // past the end of the page.
        return ret == null ? null : ret.get(getIndexInPage(index));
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
                List<LessonScheduleModel> lessonScheduleItems = (List<LessonScheduleModel>) ret.getData();
                // For example, cached pages of 20, 20 and 5 give 45; a page of exactly 20 followed
                // by a page that is not cached stops the walk at that point.
                count += lessonScheduleItems.size();
                if (lessonScheduleItems.size() != pageSize) {
                    break;
                }
                offset += pageSize;
            } while (true);
            mCount = count;
        } else
            count = mCount;
        return count;
    }
}
