/*
 * Loads course search pages like CoursePageLoader, but merges every cached page into one
 * insertion-ordered map keyed by course id and serves items from that map. When mCount is -1,
 * getLoadedCount clears the map and walks consecutive cached pages. It joins each course to its
 * teacher and schedule, stores the result in the map, then sets mCount to the map's size.
 * getLoadedItem calls getLoadedCount on each lookup and reads the entry at that position. A course
 * id repeated across pages therefore takes one slot: it keeps its first position, and its later
 * data replaces the earlier data.
 */
package com.evlanix.valtevo.adapter.loader;

import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.valtevo.model.beans.CourseSearchOption;
import com.evlanix.valtevo.model.beans.SiteInformation;
import com.evlanix.net.JSONResultObject;
import com.evlanix.net.JSONUtility;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainPageCoursePageLoader extends CoursePageLoader {

    /**
     * Filled by getLoadedCount and read by position in getCourseItemFromCache; it is shared state
     * between the two.
     */
    final LinkedHashMap<Integer, CourseItem> loadedCoursesHashMap = new LinkedHashMap<Integer, CourseItem>(); // 存放已补课程集合

    public MainPageCoursePageLoader(CourseSearchOption option) {
        super(option);
    }

    @Override
    public CoursePageItem getLoadedItem(int index) {
        CourseItem ret = getCourseItemFromCache(index);
        CoursePageItem pageItem;
        if (ret == null) {
            pageItem = null;
        } else {
            pageItem = new CoursePageItem();
            if (filterOption != null) {
                List<SiteInformation> selectedSiteInformations = filterOption.getSelectedSites();
                if (selectedSiteInformations != null && selectedSiteInformations.size() == 1)
                    pageItem.mSelectedSiteInfo = selectedSiteInformations.get(0);
                else
                    pageItem.mSelectedSiteInfo = null;
            }
            // The joined objects come straight from the stored CourseItem: they were matched once
            // when cached, not on each lookup.
            pageItem.mCourseInfo = ret.getCourseInfo();
            pageItem.mTeacherInfo = ret.getTeacherInfo();
            pageItem.mScheduleInfo = ret.getScheduleInfo();
        }
        return pageItem;
    }

    @Override
    public int getLoadedCount() {
        int count = 0;
        if (mCount == -1) {
            // Cleared so that a recount, after mCount goes back to -1, does not keep courses from
            // an earlier set of pages.
            clearCache();
            int offset = 0;
            count = 0;
            int pageSize = getPageSize();
            do {
                JSONArray courses, teachers, scheduleInfos;
                final RequestInfo requestInfo = createRequestInfo(offset, pageSize);
                DataCacheManager.Result ret = DataCacheManager.sTheOne.getCallResult(requestInfo.mLoader,
                        requestInfo.mLoadFunName, requestInfo.mParams);
                if (ret == null) {
                    break;
                }
                courses = (JSONArray) JSONResultObject.getRecursive((JSONObject) ret.getData(), "courses");
                teachers = (JSONArray) JSONResultObject.getRecursive((JSONObject) ret.getData(), "teacher_infos");
                scheduleInfos = (JSONArray) JSONResultObject.getRecursive((JSONObject) ret.getData(), "schedule_infos");
                // This running sum counts repeated ids and is overwritten below, so it is not the
                // value returned.
                count += courses == null ? 0 : courses.length();
                putCourse2Cache(courses, teachers, scheduleInfos);
                // Page length, not growth of the map, decides when to stop, so a full page of
                // repeated ids still moves on to the next page.
                if ((courses == null ? 0 : courses.length()) != pageSize) {
                    break;
                }
                offset += pageSize;
            } while (true);
            // For example, pages of 40 and 12 courses with 2 ids repeated sum to 52, but the map
            // holds 50, so the count is 50.
            mCount = loadedCoursesHashMap.size();
            count = mCount;
        } else {
            count = mCount;
        }
        return count;
    }

    protected void clearCache() {
        loadedCoursesHashMap.clear();
    }

    private CourseItem getCourseItemFromCache(int index) {
        // Each call copies every map value into a new array, so one lookup costs time in
        // proportion to the map size; an index below 0 or at or past the count gives null.
        return index >= 0 && index < getLoadedCount() ? (CourseItem) loadedCoursesHashMap.values().toArray()[index % getLoadedCount()] : null;
    }

    private void putCourse2Cache(JSONArray courses, JSONArray teachers, JSONArray scheduleInfos) {
        // A page that has courses but no teacher_infos array adds nothing to the map. A null
        // scheduleInfos is passed on to the lookup as it is.
        if (courses != null && teachers != null) {
            for (int i = 0; i < courses.length(); i++) {
                JSONObject courseInfo = courses.optJSONObject(i);
                // Courses without an id all share key 0, so only the last of them stays in the
                // map.
                int courseId = courseInfo.optInt("id", 0);
                JSONObject teacherInfo = JSONUtility.findJSONObjectByValue(teachers, "id",
                        courseInfo.optInt("seller_id", 0));
                JSONObject scheduleInfo = JSONUtility.findJSONObjectByValue(scheduleInfos, "course_id",
                        courseId);
                loadedCoursesHashMap.put(courseId, new CourseItem(courseInfo, teacherInfo, scheduleInfo));
            }
        }
    }

    /**
     * Inner holder tying a course to the teacher and schedule objects that the lookups returned
     * when the course was cached.
     */
    private class CourseItem {
        JSONObject courseInfo;
        JSONObject teacherInfo;
        public JSONObject scheduleInfo;

        public CourseItem(JSONObject courseInfo, JSONObject teacherInfo, JSONObject scheduleInfo) {
            this.courseInfo = courseInfo;
            this.teacherInfo = teacherInfo;
            this.scheduleInfo = scheduleInfo;
        }

        public JSONObject getCourseInfo() {
            return courseInfo;
        }

        public void setCourseInfo(JSONObject courseInfo) {
            this.courseInfo = courseInfo;
        }

        public JSONObject getTeacherInfo() {
            return teacherInfo;
        }

        public void setTeacherInfo(JSONObject teacherInfo) {
            this.teacherInfo = teacherInfo;
        }

        public JSONObject getScheduleInfo() {
            return scheduleInfo;
        }

        public void setScheduleInfo(JSONObject mScheduleInfo) {
            this.scheduleInfo = mScheduleInfo;
        }
    }
}
