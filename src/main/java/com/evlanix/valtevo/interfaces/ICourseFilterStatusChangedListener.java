/*
 * Callback that receives the new CourseSearchOption when the course filter options change.
 */
package com.evlanix.valtevo.interfaces;

import com.evlanix.valtevo.model.beans.CourseSearchOption;

/**
 * 课程搜索过滤条件改变后的事件监听器(接口)
 */
public interface ICourseFilterStatusChangedListener {
    public void onCourseFilterOptionChangedListener(CourseSearchOption courseSearchOption);
}
