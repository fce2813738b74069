package com.evlanix.valtevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evlanix.android.app.Application;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.loader.CoursePageLoader;
import com.evlanix.valtevo.adapter.loader.CoursePageLoader.CoursePageItem;
import com.evlanix.valtevo.model.beans.SiteInformation;
import com.evlanix.valtevo.view.CourseLineV2;
import com.evlanix.net.JSONResultObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows the loaded courses in a different order and layout than its parent. The inner wrapper
 * sorts them so that near courses come first and far or sold-out courses after them, pairs courses
 * from the same group into rows, and puts one separator row between the two groups. getCount and
 * getView are handed to the wrapper, and onLoaded rebuilds the wrapper's rows before the parent
 * notifies the list.
 */
public class CourseListV2 extends CourseList {
	public CourseListV2(Context context) {
		super(context);
	}

	final CourseListAdapterWrapper wrapper = new CourseListAdapterWrapper();

	class CourseListAdapterWrapper extends BaseAdapter {

		List<CoursePageItemPair> coursePageItemPairs = new ArrayList<CoursePageItemPair>();

		/**
		 * One shared marker; getView finds it by identity and draws a separator row instead of
		 * courses.
		 */
		final CoursePageItemPair speratorPlaceHolder = new CoursePageItemPair(
				0);

		public void refresh() {

			List<CoursePageItem> coursePageItems = new ArrayList<CoursePageItem>();
			final int loadItemCount = mPageLoader.getLoadedCount();
			for (int i = 0; i < loadItemCount; i++) {
				CoursePageItem pageItem = mPageLoader.getLoadedItem(i);
				// Stamps the current site selection on each item, so a new selection shows up only
				// after the next refresh.
				pageItem.mSelectedSiteInfo = selectedSiteInformation;
				coursePageItems.add(pageItem);
			}

			// Group 0 (near) sorts before group 1; within group 1, courses that are not sold out
			// come first. Collections.sort is stable, so any other ties keep the loader's order.
			Collections.sort(coursePageItems,
					new Comparator<CoursePageLoader.CoursePageItem>() {
						@Override
						public int compare(CoursePageItem lhs, CoursePageItem rhs) {
							final int lDis = getRelativeDistanceValue(lhs);
							final int rDis = getRelativeDistanceValue(rhs);
							if (lDis == 1 && lDis == rDis) { // both far from the user's location or sold out
								final boolean lSoldoOut = hasSoldOut(lhs);
								final boolean rSoldoOut = hasSoldOut(rhs);
								return lSoldoOut != rSoldoOut ? (lSoldoOut ? 1 : -1) : 0;
							} else
								return lDis - rDis;
						}
					});

			//-------------总结item两两配对-------------
			CoursePageItemPair pageItemPair = null;
			// Trace for groups [0, 0, 0, 1, 1]: pair A gets items 0 and 1, pair B gets item 2
			// alone, the group change at item 3 adds the separator, and pair C gets items 3 and 4.
			// The result is A, B, separator, C. Because the list is sorted, the group changes at
			// most once, so the separator appears at most once.
			List<CoursePageItemPair> newPairsList = new ArrayList<CoursePageItemPair>();
			for (int i = 0; i < coursePageItems.size(); i++) {

				final CoursePageItem coursePageItem = coursePageItems.get(i);
				final int distance = getRelativeDistanceValue(coursePageItem);

				if (pageItemPair == null) {
					// Also covers a row that starts the far group right after a full near row:
					// with groups [0, 0, 1] the separator comes before the pair holding item 2.
					if (!newPairsList.contains(speratorPlaceHolder) && distance == 1)
						newPairsList.add(speratorPlaceHolder);
					pageItemPair = new CoursePageItemPair(distance);
					pageItemPair.item0 = coursePageItem;
					newPairsList.add(pageItemPair);
				} else {
					if (pageItemPair.distance == distance) {
						pageItemPair.item1 = coursePageItem;
						pageItemPair = null;
					} else {
						newPairsList.add(speratorPlaceHolder);
						pageItemPair = new CoursePageItemPair(distance);
						pageItemPair.item0 = coursePageItem;
						newPairsList.add(pageItemPair);
					}
				}
			}
			// The new list is built on the side and then copied in, so coursePageItemPairs is only
			// changed in this one step.
			this.coursePageItemPairs.clear();
			this.coursePageItemPairs.addAll(newPairsList);
		}

		class CoursePageItemPair {
			CoursePageItem item0 = null, item1 = null;
			final int distance;

			public CoursePageItemPair(int _distance) {
				distance = _distance;
			}
		}

		/**
		 * Gives 0 only when distance is below 1 and the course is not sold out. For example,
		 * distance 0 with time_order_level 3 gives 0, distance 0 with time_order_level -1 gives 1,
		 * and a missing distance counts as 1.
		 */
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
			// A missing time_order_level defaults to 1, so the course counts as not sold out.
			return time_order_level < 0;
		}

		@Override
		public int getCount() {
			return coursePageItemPairs.size();
		}

		@Override
		public Object getItem(int position) {
			return coursePageItemPairs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CoursePageItemPair pageItemPair = (CoursePageItemPair) getItem(position);

			View ret = null;
			if (pageItemPair != this.speratorPlaceHolder) {
				CourseLineV2 courseLineV2 = null;
				if (convertView != null && convertView instanceof CourseLineV2)
					courseLineV2 = (CourseLineV2) convertView;
				else
					courseLineV2 = CourseLineV2.create(mContext, parent);

				ret = courseLineV2;
				// item1 stays null when a group ends on an odd item.
				courseLineV2.setCell(pageItemPair.item0, pageItemPair.item1);
			} else
				ret = LayoutInflater
						.from(Application.instance())
						.inflate(
								R.layout.view_course_search_page_list_seperator,
								null);

			return ret;
		}
	}

	@Override
	public int getCount() {
		return wrapper.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return wrapper.getView(position, convertView, parent);
	}

	@Override
	public void onLoaded(int loadedCount) {
		// Must run before super.onLoaded so that notifyDataSetChanged already sees the new rows.
		wrapper.refresh();
		super.onLoaded(loadedCount);
	}
	
	SiteInformation selectedSiteInformation;

	public void setSelectedSiteInformation(SiteInformation selectedSiteInformation) {
		this.selectedSiteInformation = selectedSiteInformation;
	}
	
	public SiteInformation getSelectedSiteInformation() {
		return selectedSiteInformation;
	}
}
