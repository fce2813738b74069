/*
 * Lays out join-lesson courses two to a line. The base course list supplies a page loader; here it
 * is always a JoinLessonListPageLoader, whatever search option is passed. After each load, the
 * inner wrapper reads every loaded item, stamps the selected site information onto it and groups
 * items into pairs. The outer getCount and getView forward to the wrapper, so the list shows one
 * row per pair, not per course.
 */
package com.evlanix.valtevo.adapter.joinlesson;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evlanix.valtevo.adapter.CourseList;
import com.evlanix.valtevo.adapter.loader.CoursePageLoader;
import com.evlanix.valtevo.adapter.loader.CoursePageLoader.CoursePageItem;
import com.evlanix.valtevo.adapter.loader.JoinLessonListPageLoader;
import com.evlanix.valtevo.model.beans.CourseSearchOption;
import com.evlanix.valtevo.model.beans.SiteInformation;
import com.evlanix.valtevo.view.CourseLineV2;
import com.evlanix.valtevo.view.JoinCourseLine;
import com.evlanix.net.JSONResultObject;

import java.util.ArrayList;
import java.util.List;

public class JoinLessonListAdapter extends CourseList {

	/**
	 * Set by the caller and copied onto each loaded item during refresh. A change takes effect on
	 * rows only at the next refresh.
	 */
	SiteInformation selectedSiteInformation;

	public JoinLessonListAdapter(Context context) {
		super(context);
	}

	@Override
	protected CoursePageLoader onCreatePageLoader(CourseSearchOption option) {
		return new JoinLessonListPageLoader();
	}

	/**
	 * Holds the paired view of the data. Both getCount and getView defer to it, so it must be
	 * refreshed whenever the loader's contents change.
	 */
	final CourseListAdapterWrapper wrapper = new CourseListAdapterWrapper();

	@Override
	public int getCount() {
		return wrapper.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return wrapper.getView(position, convertView, parent);
	}

	@Override
	public void onLoaded(int count) {
		// The pairs are rebuilt before the base onLoaded runs, so the count and views are already
		// current once the base handling proceeds.
		wrapper.refresh();
		super.onLoaded(count);
	}

	public void setSelectedSiteInformation(SiteInformation selectedSiteInformation) {
		this.selectedSiteInformation = selectedSiteInformation;
	}

	class CourseListAdapterWrapper extends BaseAdapter {

		List<CoursePageItemPair> coursePageItemPairs = new ArrayList<CoursePageItemPair>();

		// Groups consecutive items with the same distance class into pairs shown on one line
		public void refresh() {
			List<CoursePageItem> pageItems = new ArrayList<CoursePageItem>();

			int loadedCount = mPageLoader.getLoadedCount();
			for (int i = 0; i < loadedCount; i++) {
				CoursePageItem pageItem = mPageLoader.getLoadedItem(i);
				pageItem.mSelectedSiteInfo = selectedSiteInformation;
				pageItems.add(pageItem);
			}

			CoursePageItemPair current = null;
			final List<CoursePageItemPair> newPairsList = new ArrayList<CoursePageItemPair>();
			// A pair takes a second item only if that item has the same distance value as the open
			// pair. For values 0,0,0,1 on items a,b,c,d, the trace is: a opens pair (0); b fills
			// it and closes it; c opens a new pair (0); d has a different value, so it opens pair
			// (1) and leaves c alone. The result is three lines: (a,b), (c), (d).
			for (int i = 0; i < pageItems.size(); i++) {
				CoursePageItem pageItem = pageItems.get(i);
				int distance = getRelativeDistanceValue(pageItem);
				if (current == null) {
					current = new CoursePageItemPair(distance);
					current.item0 = pageItem;
					newPairsList.add(current);
				} else if (current.distance == distance) {
					current.item1 = pageItem;
					current = null;
				} else {
					current = new CoursePageItemPair(distance);
					current.item0 = pageItem;
					newPairsList.add(current);
				}
			}
			// The new list is built fully before it replaces the old one in two steps. This keeps
			// the old pairs in use until the rebuild is done.
			this.coursePageItemPairs.clear();
			this.coursePageItemPairs.addAll(newPairsList);
		}

		private int getRelativeDistanceValue(CoursePageItem pageItem) {
			// The result is 0 only for items whose "distance" is below 1 and that are not sold
			// out. Everything else is 1; for example, distance 0 with a negative
			// "time_order_level" gives 1. The call passes 1 as the default value.
			int distance = JSONResultObject.getIntRecursive(pageItem.mCourseInfo, "distance", 1);
			if (distance < 1 && !hasSoldOut(pageItem)) {
				return 0;
			} else {
				return 1;
			}
		}

		private boolean hasSoldOut(CoursePageItem pageItem) {
			// A negative "time_order_level" counts as sold out. The call passes 1 as the default
			// value, which gives not sold out.
			return JSONResultObject.getIntRecursive(pageItem.mCourseInfo, "time_order_level", 1) < 0;
		}

		class CoursePageItemPair {
			final int distance;
			public CoursePageItemPair(int distance) {
				this.distance = distance;
			}
			/**
			 * item1 stays null for a course that ends up alone on its line.
			 */
			CoursePageItem item0 = null;
			CoursePageItem item1 = null;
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
			// Every row reports ID 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CoursePageItemPair pageItemPair = (CoursePageItemPair) getItem(position);
			JoinCourseLine view = null;
			if (convertView != null) {
				if (convertView instanceof CourseLineV2) {
					view = (JoinCourseLine) convertView;
				}
			}

			if (view == null) {
				view = JoinCourseLine.create(mContext, parent);
			}
			// A single-course line passes null as the second cell.
			view.setCell(pageItemPair.item0, pageItemPair.item1);
			return view;
		}
	}
}
