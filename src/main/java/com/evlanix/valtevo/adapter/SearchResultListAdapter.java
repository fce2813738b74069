/*
 * Builds a mixed list from search results. Teacher-name matches appear as single SearchResultInfo
 * entries, sorted by match type. Course-name matches are grouped into one List<SearchResultInfo>
 * entry per course template id and placed after the teacher matches. reset rebuilds the list and
 * then notifies the view. getView binds each entry to a SearchResultListItem by checking its
 * runtime type.
 */
package com.evlanix.valtevo.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evlanix.android.app.Application;
import com.evlanix.valtevo.model.beans.SearchResultInfo;
import com.evlanix.valtevo.view.SearchResultListItem;
import com.evlanix.valtevo.view.SearchResultListItem_;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultListAdapter extends BaseAdapter {

	/**
	 * Declared as Object because each entry is either one SearchResultInfo or a whole group list;
	 * getView depends on that split.
	 */
	private final List<Object> searchResultInfos = new ArrayList<Object>();

	public void reset(List<SearchResultInfo> newlist) {
		rebuildSearchResultInfos(newlist);
		notifyDataSetChanged();
	}
	

	private void rebuildSearchResultInfos(List<SearchResultInfo> newlist) {
		searchResultInfos.clear();
		if (newlist != null) {
			/* split search results into two parts first,
			* 1.teacher matched parts.
			* 2.course matched parts and group them by courseTempleteId
			*/
			List<SearchResultInfo> teacherNameMatcherInfos = new ArrayList<SearchResultInfo>();
			List<SearchResultInfo> courseNameMatchedInfos = new ArrayList<SearchResultInfo>();
			// The two checks are independent, so a result that matches both ways appears once on
			// its own and once inside its course group, and a result matching neither is dropped.
			for (SearchResultInfo info : newlist) {
				if (info.isTeacherNameMatched()) {
					teacherNameMatcherInfos.add(info);
				}
				if (info.isCourseNameMatched()) {
					courseNameMatchedInfos.add(info);
				}
			}

			// group the results matched by course name by courseTemplateId
			Map<Integer, List<SearchResultInfo>> groupedSearchReultInfos = new HashMap<Integer, List<SearchResultInfo>>();
			for (SearchResultInfo info : courseNameMatchedInfos) {
				int courseTemplateId = info.getCourseTemplateId();
				// The first result seen for a template id creates its group. Template ids 7, 3, 7
				// yield two groups: results one and three under 7, and result two under 3.
				List<SearchResultInfo> item = groupedSearchReultInfos.get(courseTemplateId);
				if (item == null) {
					item = new ArrayList<SearchResultInfo>();
					groupedSearchReultInfos.put(courseTemplateId, item);
				}
				item.add(info);
			}
			
			//sorted by teacher name matching type in descending order
			Collections.sort(teacherNameMatcherInfos, new Comparator<SearchResultInfo>(){
				@Override
				public int compare(SearchResultInfo lhs, SearchResultInfo rhs) {
					// Subtracting lhs from rhs puts the higher match type first: compare(1, 2)
					// returns 1, so the result with type 2 sorts ahead.
					return rhs.getMatchType() - lhs.getMatchType();
				}});
			searchResultInfos.addAll(teacherNameMatcherInfos);
			// HashMap iteration order is not defined, so the groups follow neither template id nor
			// first appearance.
			searchResultInfos.addAll(groupedSearchReultInfos.values());
		}
	}

	@Override
	public int getCount() {
		return searchResultInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return searchResultInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchResultListItem item = null;
		if (convertView != null && convertView instanceof SearchResultListItem) {
			item = (SearchResultListItem) convertView;
		} else {
			// Built with the application-wide context rather than the parent's context.
			item = SearchResultListItem_.build(Application.instance());
		}
		Object obj = getItem(position);
		// The runtime type chooses the setter: a single teacher match or a course group list; the
		// list cast is unchecked.
		if(obj instanceof SearchResultInfo){
			item.setSearchResultInfos((SearchResultInfo)obj);
		}else if(obj instanceof List<?>){
			item.setSearchResultInfos((List<SearchResultInfo>)obj);
		}
		return item;
	}


	@Override
	public int getViewTypeCount() {
		// Both view-type overrides only delegate to BaseAdapter, so every row counts as the same
		// single type.
		return super.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}
}
