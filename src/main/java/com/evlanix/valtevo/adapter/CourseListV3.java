/*
 * Shows the loaded courses one per cell, sorted by the same near/far and sold-out rules as
 * CourseListV2. A single separator entry may be placed among the courses. The inner wrapper
 * rebuilds its flat list on each onLoaded and serves getCount and getView, and the outer class
 * hands both calls to it.
 */
package com.evlanix.valtevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evlanix.android.app.Application;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.loader.CoursePageLoader.CoursePageItem;
import com.evlanix.valtevo.model.beans.SiteInformation;
import com.evlanix.valtevo.view.CourseCellV3;
import com.evlanix.valtevo.view.CourseCellV3_;
import com.evlanix.net.JSONResultObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CourseListV3 extends CourseList {

	public CourseListV3(Context context) {
		super(context);
	}

	SiteInformation selectedSiteInformation;

	public void setSelectedSiteInformation(
			SiteInformation selectedSiteInformation) {
		this.selectedSiteInformation = selectedSiteInformation;
	}

	public SiteInformation getSelectedSiteInformation() {
		return selectedSiteInformation;
	}

	
	/**
	 * Created during field initialization, after the parent constructor has already built the page
	 * loader.
	 */
	CourseListV3AdapterWrapper mV3Wrapper = new CourseListV3AdapterWrapper();
	class CourseListV3AdapterWrapper extends BaseAdapter {

		public void refresh() {
			List<CoursePageItem> coursePageItems = new ArrayList<CoursePageItem>();
			final int loadItemCount = mPageLoader.getLoadedCount();
			for (int i = 0; i < loadItemCount; i++) {
				CoursePageItem pageItem = mPageLoader.getLoadedItem(i);
				// The current site selection is stamped on each item during each refresh.
				pageItem.mSelectedSiteInfo = selectedSiteInformation;
				coursePageItems.add(pageItem);
			}

			Collections
					.sort(coursePageItems,
							(CoursePageItem lhs, CoursePageItem rhs) -> {
								final int lDis = getRelativeDistanceValue(lhs);
								final int rDis = getRelativeDistanceValue(rhs);
								if (lDis == 1 && lDis == rDis) { // both far from the user's location or sold out
									final boolean lSoldoOut = hasSoldOut(lhs);
									final boolean rSoldoOut = hasSoldOut(rhs);
									return lSoldoOut != rSoldoOut ? (lSoldoOut ? 1
											: -1) : 0;
								} else
									return lDis - rDis;
							});
			
			// insert the separator before the first far course that is not sold out
			if (loadItemCount > 0) {
				CoursePageItem firstItem = coursePageItems.get(0);
				// Sorting puts far courses that are not sold out ahead of sold-out ones, so a
				// first item in group 1 that is not sold out means every course is far.
				if (getRelativeDistanceValue(firstItem) > 0 && !hasSoldOut(firstItem)) {
					coursePageItems.add(0, seperatorObject);
				} else {
					// Trace: for groups [0, 0, 1] where the third course is not sold out, the
					// change is found at i = 2 and the separator is inserted there. If that first
					// far course is sold out, no separator is added at all.
					for (int i = 1; i < loadItemCount; i++) {
						CoursePageItem pageItemCur = coursePageItems.get(i);
						if (getRelativeDistanceValue(firstItem) != getRelativeDistanceValue(pageItemCur)) {
							if (!hasSoldOut(pageItemCur))
								coursePageItems.add(i, seperatorObject);
							break;
						}
						firstItem = pageItemCur;
					} 
				}
			}
			this.coursePageItems.clear();
			this.coursePageItems.addAll(coursePageItems);
		}

		private int getRelativeDistanceValue(CoursePageItem coursePageItem) {
			int distance = JSONResultObject.getIntRecursive(coursePageItem.mCourseInfo,
					"distance", 1);
			if (distance < 1 && !hasSoldOut(coursePageItem))
				return 0;
			else
				return 1;
		}

		private boolean hasSoldOut(CoursePageItem coursePageItem) {
			final int time_order_level = JSONResultObject.getIntRecursive(
					coursePageItem.mCourseInfo, "time_order_level", 1);
			return time_order_level < 0;
		}

		@Override
		public int getCount() {
			return coursePageItems.size();
		}

		@Override
		public Object getItem(int position) {
			return coursePageItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		final List<CoursePageItem> coursePageItems = new ArrayList<CoursePageItem>();

		/**
		 * An empty item used only as a marker; getView compares it by identity.
		 */
		final CoursePageItem seperatorObject = new CoursePageItem();
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CoursePageItem pageItem = (CoursePageItem) getItem(position);

			View ret = null;
			if (pageItem == seperatorObject) {
				ret = LayoutInflater
						.from(Application.instance())
						.inflate(
								R.layout.view_course_search_page_list_seperator,
								null);
			} else {
				CourseCellV3 courseCellV3 = null;
				if (convertView != null && convertView instanceof CourseCellV3)
					courseCellV3 = (CourseCellV3) convertView;
				else {
					// A new cell is built whenever the recycled view is not a CourseCellV3, for
					// example after it held a separator.
					courseCellV3 = CourseCellV3_.build(mContext);
				}
				ret = courseCellV3;
				courseCellV3.setPageItem(pageItem);
			}

			return ret;
		}
	}

	@Override
	public int getCount() {
		return mV3Wrapper.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mV3Wrapper.getView(position, convertView, parent);
	}

	@Override
	public void onLoaded(int loadedCount) {
		// The list is rebuilt before super.onLoaded notifies the list view.
		mV3Wrapper.refresh();
		super.onLoaded(loadedCount);
	}
}
