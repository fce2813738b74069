/*
 * Keeps one CourseSearchOption, built at construction, and changes it through the
 * ICourseFilterController methods. A single optional listener is notified with that same option
 * object. Switching the filter on or off, toggling it and resetting it always notify. The
 * category, location, time-span and keyword setters notify only when their update flag is true, so
 * callers can make several changes and then notify once through update().
 * getCourseFiltSearchOption returns the live object, so any change made through it sends no
 * notification.
 */
package com.evlanix.valtevo.model;

import com.evlanix.valtevo.adapter.CourseCategoryItem;
import com.evlanix.valtevo.interfaces.ICourseFilterController;
import com.evlanix.valtevo.interfaces.ICourseFilterStatusChangedListener;
import com.evlanix.valtevo.model.beans.CourseSearchOption;
import com.evlanix.valtevo.model.beans.SiteInformation;
import com.evlanix.valtevo.model.beans.TimeSpan;

import java.util.List;

public class CourseFilterController implements ICourseFilterController {

	/**
	 * Mutable option shared by reference with the listener and with getCourseFiltSearchOption
	 * callers.
	 */
	CourseSearchOption filterOption;

	public CourseFilterController() {

		filterOption = CourseSearchOption.build();
	}

	@Override
	public void setCourseFilterOn() {

		filterOption.setFilterOn();
		update();
	}

	@Override
	public void setCourseFilterOff() {

		filterOption.setFilterOff();
		update();
	}

	@Override
	public void toggleCourseFilterStatus() {

		// Goes through the setters so that a toggle also notifies.
		if (filterOption.isFilterOn()) {

			setCourseFilterOff();
		} else {
			setCourseFilterOn();
		}
	}

	@Override
	public void setCoureCategory(final CourseCategoryItem category,
			final boolean update) {

		// With update false, the change is stored silently until the next notification.
		filterOption.setCategoryItem(category);
		if (update) {
			notifyCourseFilterOptionChanged();
		}
	}

	@Override
	public void setCourseLocation(SiteInformation site, boolean update) {
		filterOption.setSelectedSite(site);
		if (update) {
			notifyCourseFilterOptionChanged();
		}
	}

	@Override
	public void setCourseLocations(List<SiteInformation> sites, boolean update) {
		filterOption.setSelectedSites(sites);
		if (update) {
			notifyCourseFilterOptionChanged();
		}
	}

	@Override
	public void setCourseDateTimeSpan(final TimeSpan[] timeSpans, final boolean update) {

		filterOption.setTimeSpan(timeSpans);
		if (update) {
			notifyCourseFilterOptionChanged();
		}
	}
	
	@Override
	public void setKeyWord(String keyWord, boolean update) {

		filterOption.setKeyword(keyWord);
		if (update) {
			notifyCourseFilterOptionChanged();
		}
	}

	@Override
	public CourseCategoryItem getCoureCategory() {

		return filterOption.getCategoryItem();
	}



	@Override
	public List<SiteInformation> getCourseLocations() {
		return filterOption.getSelectedSites();
	}

	@Override
	public TimeSpan[] getCourseDateTimeSpan() {

		return filterOption.getTimeSpans();
	}

	@Override
	public void update() {

		notifyCourseFilterOptionChanged();
	}

	@Override
	public void resetCourseFilter() {

		filterOption.reset();
		notifyCourseFilterOptionChanged();
	}

	@Override
	public CourseSearchOption getCourseFiltSearchOption() {

		return filterOption;
	}

	@Override
	public boolean isCourseFilterOn() {

		return filterOption.isFilterOn();
	}

	/**
	 * Does nothing while no listener is set, and passes the live filterOption rather than a copy.
	 */
	protected void notifyCourseFilterOptionChanged() {

		if (courseFilterStatusChangedListener != null) {
			courseFilterStatusChangedListener
					.onCourseFilterOptionChangedListener(filterOption);
		}
	}

	/**
	 * Holds only one listener; each set replaces the previous one, and setting null stops
	 * notifications.
	 */
	ICourseFilterStatusChangedListener  courseFilterStatusChangedListener;

	@Override
	public void setCourseFilterStatusChangedListener(
			ICourseFilterStatusChangedListener listener) {

		courseFilterStatusChangedListener = listener;
	}
}
