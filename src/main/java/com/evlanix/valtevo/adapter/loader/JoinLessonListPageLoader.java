/*
 * Reuses CoursePageLoader's item joining and counting with no search filter, but fetches
 * join-lesson lists for the current city from JoinLessonRequest.
 */
package com.evlanix.valtevo.adapter.loader;

import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.district.DistrictManager;
import com.evlanix.valtevo.model.JoinLessonRequest;

public class JoinLessonListPageLoader extends CoursePageLoader {
    public JoinLessonListPageLoader() {
        super(null);
    }

    @Override
    public RequestInfo createRequestInfo(int start, int count) {
        RequestInfo ri = new RequestInfo();
        ri.mLoader = JoinLessonRequest.class ;
        ri.mLoadFunName = "getJoinLessonList" ;
        // The count is passed as an int, not narrowed to a byte as in the parent, and the current
        // city is read again for every request.
        ri.mParams = new Object[]{DistrictManager.sTheOne.getCurrentCity().getId(), start, count };
        return ri;
    }

}
