/*
 * Loads a two-level category tree and shows each top-level category as a collapsible container
 * holding a four-column grid of its child categories. onLoaded hands the JSON result to
 * rebuildLessonCategoryList, which attaches level-1 items to the level-0 item whose id matches
 * their parent id. getView then builds one container per level-0 item. Open or closed status lives
 * in CollapsibleContainer under string keys made from TAG and the position, so setInitOpened and
 * setInitAllOpened can mark a status before any container exists.
 */
package com.evlanix.valtevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.valtevo.model.MyLessonRequest;
import com.evlanix.valtevo.view.CollapsibleContainer;
import com.evlanix.valtevo.view.CollapsibleContainer_;
import com.evlanix.valtevo.view.CourseCategoryNormalChildView;
import com.evlanix.valtevo.view.CourseCategoryNormalChildView_;
import com.evlanix.valtevo.view.ViewCategoryGridView;
import com.evlanix.net.JSONResultObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonCategoryListAdapter extends HttpBaseAapter {

	protected static final String TAG = "CreateNewLessonListAdapter";
	/**
	 * Upper bound for setInitAllOpened: positions 0 to 1023 are marked open, and any position from
	 * 1024 up keeps its default status.
	 */
	protected static final int CATEGORY_MAX_LENGHT = 1024;

	protected static final String LEVEL0_CATEGORY_KEY = "level0_categories";
	protected static final String LEVEL1_CATEGORY_KEY = "level1_categories";
	
	protected static final String HOTEST_CATEGORY_KEY = "hotest_categories";

	/**
	 * Holds one entry per level-0 category, in the order of the level-0 array, and is rebuilt on
	 * each non-null load.
	 */
	List<CourseCategoryItem> mLessonCategoryList = new ArrayList<CourseCategoryItem>();

	CourseCategoryNormalChildView.OnCourseCategoryItemClickListener mOnClickListener;

	public LessonCategoryListAdapter(Context context, CourseCategoryNormalChildView.OnCourseCategoryItemClickListener onClickListener) {
		super(context);
		mOnClickListener = onClickListener;
	}

	/**
	 * Stores status true (open) under the key getView will give position pos, so a container built later
	 * picks it up.
	 */
	public void setInitOpened(int pos) {
		String key = getContainerKey(pos);
		CollapsibleContainer.setContainerKeyStatus(key, true);
	}

	/**
	 * Marks every position up to the bound open, however many categories have loaded, so it works
	 * before the first load.
	 */
	public void setInitAllOpened() {
		// 当前可能的最大类目总数.
		for (int i = 0; i < CATEGORY_MAX_LENGHT; i++) {
			setInitOpened(i);
		}
	}

	/**
	 * Position 3 gives "CreateNewLessonListAdapter-3", which is the same string getView sets on
	 * the container at position 3.
	 */
	private static String getContainerKey(int pos) {
		return TAG + "-" + pos;
	}

	@Override
	public View getView(final int parentPos, View convertView, ViewGroup parent) {
		CourseCategoryItem item = (CourseCategoryItem) getItem(parentPos);
		// convertView is ignored, so each call builds a new container and grid.
		CollapsibleContainer container = CollapsibleContainer_.build(mContext);
		ViewCategoryGridView view = new ViewCategoryGridView(mContext) {

			@Override
			protected View getChildView(int position, Object data) {
				CourseCategoryNormalChildView view = CourseCategoryNormalChildView_.build(LessonCategoryListAdapter.this.mContext);
				view.setCategoryItem((CourseCategoryItem) data);
				view.setOnCourseCategoryItemClickListener(LessonCategoryListAdapter.this.mOnClickListener);
				// parentPos is captured by the anonymous grid, so each child view reports which
				// top-level row it sits in.
				view.setParentPos(parentPos);
				return view;
			}
		};

		view.setNumColumns(4);
		// No column width is set, so the four columns share the row (the items are as tall as wide).
		view.setStretchMode(android.widget.GridView.STRETCH_COLUMN_WIDTH);
		view.setChildList(item.getChildList());
		container.setContentView(view);
		container.setTitle(item.getTitle());
		// This key links the container to any status stored earlier by setInitOpened for the same
		// position.
		container.setContainerKey(getContainerKey(parentPos));
		return container;
	}

	@Override
	public RequestInfo createRequestInfo() {

		RequestInfo ri = new RequestInfo();
		ri.mLoader = MyLessonRequest.class;
		ri.mLoadFunName = "getLessonsListForCreateAsSeller";
		ri.mParams = new Object[] {};
		return ri;
	}

	@Override
	public void onLoaded(Object data) {
		// A null result leaves the previously built list untouched.
		if (data == null)
			return;
		rebuildLessonCategoryList(data);
	}

	protected void rebuildLessonCategoryList(Object object) {
		JSONObject resultJsonObject = (JSONObject) object;
		JSONArray level0JsonArray = (JSONArray) JSONResultObject.getRecursive(resultJsonObject, LEVEL0_CATEGORY_KEY);
		JSONArray level1JsonArray = (JSONArray) JSONResultObject.getRecursive(resultJsonObject, LEVEL1_CATEGORY_KEY);
		// Cleared only after both lookups, so the list is replaced rather than appended to.
		mLessonCategoryList.clear();
		
		if(level0JsonArray != null){
			for(int i = 0;i < level0JsonArray.length();i++){
				CourseCategoryItem newLevel0Item = CourseCategoryItem.jSONObjectToCourseCategoryItem(level0JsonArray.optJSONObject(i));
				if(level1JsonArray != null){
					// Every level-1 item is parsed again for each level-0 item, so the work is
					// level0 × level1. With level-0 ids 1 and 2 and level-1 parent ids 1, 1, 2,
					// item 1 gets two children and item 2 gets one. A child whose parent id
					// matches no level-0 id is dropped.
					for(int j = 0;j < level1JsonArray.length();j++){
						CourseCategoryItem childItem = CourseCategoryItem.jSONObjectToCourseCategoryItem(level1JsonArray.optJSONObject(j));
						if(newLevel0Item.getId() == childItem.getParentId()){
							newLevel0Item.addChilds(childItem);
						}
					}
				}
				// A level-0 item is added even when it has no children, or when the level-1 array
				// is absent.
				mLessonCategoryList.add(newLevel0Item);
			}
		}
	}
	
	@Override
	public int getLoadedCount() {
		return mLessonCategoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return mLessonCategoryList.get(position);
	}

	@Override
	public Object getLoadedItem(int index) {
		// Both accessors index straight into the list, so an index outside 0 to size-1 makes
		// List.get throw IndexOutOfBoundsException.
		return getItem(index);
	}
}
