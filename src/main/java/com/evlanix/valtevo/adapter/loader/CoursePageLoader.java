/*
 * Pages course search results, 40 per request, through CourseRequest's search call with a
 * CourseSearchOption filter. Each cached page is a JSON object holding parallel courses,
 * teacher_infos and schedule_infos arrays. getLoadedItem takes the course at an index's position
 * inside its page. It joins that course to its schedule by course_id and to its teacher by
 * seller_id. getLoadedCount totals the courses across consecutive cached pages and keeps the sum
 * in mCount.
 */
package com.evlanix.valtevo.adapter.loader;

import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.PageLoader;
import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.valtevo.model.CourseRequest;
import com.evlanix.valtevo.model.beans.CourseSearchOption;
import com.evlanix.valtevo.model.beans.SiteInformation;
import com.evlanix.net.JSONResultObject;
import com.evlanix.net.JSONUtility;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoursePageLoader extends PageLoader {
    /**
     * Declared as a byte to match the byte-narrowed count sent in each request.
     */
    public static final byte PAGE_SIZE = 40 ;
    /**
     * May be null, as JoinLessonListPageLoader passes; item building then leaves mSelectedSiteInfo
     * unset.
     */
    protected CourseSearchOption filterOption ;

    public CoursePageLoader( CourseSearchOption option) {
        super( PAGE_SIZE );
        filterOption = option ;
    }

    @Override
    public RequestInfo createRequestInfo(int start, int count) {
        RequestInfo ri = new RequestInfo();
        ri.mLoader = CourseRequest.class ;
        ri.mLoadFunName = "search" ;
        ri.mParams = new Object[]{ start , ( byte)count , filterOption};
        return ri;
    }

    /**
     * One course together with the teacher and schedule objects found for it; each field holds
     * whatever the lookups returned for that page.
     */
    public static class CoursePageItem {
        public JSONObject mCourseInfo ;
        public JSONObject mTeacherInfo ;
        public JSONObject mScheduleInfo;
        public SiteInformation mSelectedSiteInfo;
    }

    public CoursePageItem getLoadedItem( int index) {
        Object ret = getIndexHitLoadedPage(index);
        CoursePageItem pageItem ;
        // A null page hit gives a null item, with no parsing.
        if ( ret == null ) {
            pageItem = null ;
        }
        else {
            JSONObject jRet = (JSONObject) ret ;
            JSONArray courses = (JSONArray)JSONResultObject.getRecursive(jRet, "courses");
            JSONArray teachers = (JSONArray)JSONResultObject.getRecursive(jRet, "teacher_infos");
            JSONArray scheduleInfos = ( JSONArray)JSONResultObject.getRecursive(jRet, "schedule_infos");
            int i = getIndexInPage(index);

            pageItem =  new CoursePageItem();
            // Only exactly one selected site is copied into the item; zero or several selected
            // sites leave mSelectedSiteInfo null.
            if (filterOption != null ) {
                List<SiteInformation> selectedSiteInformations = filterOption.getSelectedSites();
                if (selectedSiteInformations != null && selectedSiteInformations.size() == 1)
                    pageItem.mSelectedSiteInfo = selectedSiteInformations.get(0);
                else
                    pageItem.mSelectedSiteInfo = null;
            }
            pageItem.mCourseInfo = courses.optJSONObject( i );
            // Joins by value: the schedule whose course_id equals the course's id, and the teacher
            // whose id equals the course's seller_id. When the course lacks that key, -1 is used
            // as the value to match.
            pageItem.mScheduleInfo  = JSONUtility.findJSONObjectByValue(scheduleInfos, "course_id",
                    JSONResultObject.getIntRecursive(pageItem.mCourseInfo, "id", -1));
            pageItem.mTeacherInfo = JSONUtility.findJSONObjectByValue( teachers, "id",
                    JSONResultObject.getIntRecursive(pageItem.mCourseInfo, "seller_id", -1) );
        }
        return pageItem ;
    }

    @Override
    public int getLoadedCount() {
        int count ;
        if ( mCount == -1 ){
            int offset = 0 ;
            count = 0 ;
            int pageSize = getPageSize() ;
            do {
                JSONArray courses;
                final RequestInfo requestInfo = createRequestInfo(offset, pageSize);
                DataCacheManager.Result ret = DataCacheManager.sTheOne.getCallResult(requestInfo.mLoader, requestInfo.mLoadFunName, requestInfo.mParams);
                if ( ret == null ){
                    break ;
                }

                courses = (JSONArray) JSONResultObject.getRecursive((JSONObject)ret.getData(), "courses");
                // A page without a courses array counts as zero, and because zero differs from the
                // page size it also ends the walk.
                count += courses == null ? 0 : courses.length();
                if ( (courses == null ? 0 : courses.length()) != pageSize ) {
                    break;
                }
                offset += pageSize;
            }while ( true);
            mCount = count ;
        }
        else {
            count  = mCount ;
        }
        return count ;
    }
}
