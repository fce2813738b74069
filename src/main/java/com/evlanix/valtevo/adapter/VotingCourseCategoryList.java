/*
 * Shows course categories that are open for voting inside a collapsible container.
 * createRequestInfo asks CourseCategoryRequest's queryForVoteItems for them.
 * rebuildLessonCategoryList wraps a non-empty result in a single "coming soon" parent whose
 * children are the returned categories. getView renders that parent as a container titled with it,
 * holding a four-column grid of vote child views. Every container uses the same key, so
 * setInitOpened opens all of them together.
 */
package com.evlanix.valtevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.CourseCategoryRequest;
import com.evlanix.valtevo.view.CollapsibleContainer;
import com.evlanix.valtevo.view.CollapsibleContainer_;
import com.evlanix.valtevo.view.CourseCategoryNormalChildView;
import com.evlanix.valtevo.view.CourseCategoryVoteChildView;
import com.evlanix.valtevo.view.CourseCategoryVoteChildView_;
import com.evlanix.valtevo.view.ViewCategoryGridView;

import org.json.JSONArray;

public class VotingCourseCategoryList extends LessonCategoryListAdapter {

	protected static final String TAG = "VotingCourseCategoryList";

	public VotingCourseCategoryList(Context context,
	        CourseCategoryNormalChildView.OnCourseCategoryItemClickListener clickListener) {
		super(context, clickListener);
	}

	@Override
	public void setInitOpened(int pos) {
		// The open state is recorded through CollapsibleContainer's static key status, not on any
		// view, so it applies before rows are built.
		CollapsibleContainer.setContainerKeyStatus(getContainerKey(pos), true);
	}

	// all positions share one container key
	private static String getContainerKey(int pos) {
		return TAG;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CourseCategoryItem currentItem = (CourseCategoryItem) getItem(position);
		// A new container and grid are built on every call; convertView is never reused.
		CollapsibleContainer containerView = CollapsibleContainer_.build(mContext);
		ViewCategoryGridView view = new ViewCategoryGridView(mContext) {
			@Override
			protected View getChildView(int position, Object object) {
				CourseCategoryVoteChildView childView = CourseCategoryVoteChildView_.build(VotingCourseCategoryList.this.mContext);
				childView.setCategoryItem((CourseCategoryItem) object);
				return childView;
			}
		};
		view.setNumColumns(4);
		// The grid's children are the parent item's child categories, each drawn by the
		// getChildView override above.
		view.setChildList(currentItem.getChildList());

		containerView.setContentView(view);
		containerView.setTitle(currentItem.getTitle());
		containerView.setContainerKey(getContainerKey(position));
		return containerView;
	}

	@Override
	public RequestInfo createRequestInfo() {
		RequestInfo ri = new RequestInfo();
		ri.mLoader = CourseCategoryRequest.class;
		ri.mLoadFunName = "queryForVoteItems";
		ri.mParams = null;
		return ri;
	}

	@Override
	protected void rebuildLessonCategoryList(Object object) {
		mLessonCategoryList.clear();
		// Assumes the loaded data is a JSONArray; any other type would fail this cast.
		JSONArray retJsonArray = (JSONArray) object;
		// An empty array leaves the list empty; otherwise the list holds exactly one parent item
		// with every returned category as its child, so there is one row.
		if (retJsonArray.length() > 0) {
			CourseCategoryItem voteCategoryParentItem = CourseCategoryItem.getVoteCategoryItem();
			voteCategoryParentItem.setName(mContext.getString(R.string.coming_soon));
			mLessonCategoryList.add(voteCategoryParentItem);
			for (int i = 0; i < retJsonArray.length(); i++) {
				// Each array entry is converted on its own and attached under the single vote
				// parent.
				CourseCategoryItem newItem = CourseCategoryItem.jSONObjectToCourseCategoryItem(retJsonArray.optJSONObject(i));
				voteCategoryParentItem.addChilds(newItem);
			}
		}
	}
}
