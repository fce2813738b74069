/*
 * Contract for a shared course filter. It covers on and off status with a toggle, a listener for
 * option changes, and the current CourseSearchOption. It also covers reset and getters and setters
 * for date time spans, category, one or many locations, and keyword. Each setter takes an update
 * flag, and a separate update() method refreshes the filter conditions.
 */
package com.evlanix.valtevo.interfaces;

import com.evlanix.valtevo.adapter.CourseCategoryItem;
import com.evlanix.valtevo.model.beans.CourseSearchOption;
import com.evlanix.valtevo.model.beans.SiteInformation;
import com.evlanix.valtevo.model.beans.TimeSpan;

import java.util.List;

public interface ICourseFilterController {

	/**
	 * 判断课程筛选功能是否打开
	 */
	public abstract boolean isCourseFilterOn();

	public abstract void setCourseFilterOn();

	public abstract void setCourseFilterOff();

	public abstract void setCourseFilterStatusChangedListener(ICourseFilterStatusChangedListener listener);

	/**
	 * 取得当前课程搜索(筛选)条件
	 */
	public abstract CourseSearchOption getCourseFiltSearchOption();

	/**
	 * 重置筛选条件
	 */
	public abstract void resetCourseFilter();

	/**
	 * 更新筛选条件
	 */
	void update();

	public TimeSpan[] getCourseDateTimeSpan();

	public void setCourseDateTimeSpan(TimeSpan[] courseDateTimeSpan, boolean update);

	public CourseCategoryItem getCoureCategory();

	public void setCoureCategory(CourseCategoryItem courseCategory, boolean update);

	public void setCourseLocation(SiteInformation courseLocation, boolean update);

	public void setCourseLocations(List<SiteInformation> courseLocations, boolean update);

	public void setKeyWord(String keyword, boolean update);

	public List<SiteInformation> getCourseLocations();

	public void toggleCourseFilterStatus();
}
