/*
 * Builds the course category tree from the two-level category query: an optional hottest group
 * comes first, then each level-0 category with its level-1 children. createRequestInfo names
 * CourseCategoryRequest's queryForTop2LevelCategories with no arguments. rebuildLessonCategoryList
 * overrides the parent's rebuild step and replaces the contents of mLessonCategoryList from the
 * result object's three arrays.
 */
package com.evlanix.valtevo.adapter;

import android.content.Context;

import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.CourseCategoryRequest;
import com.evlanix.valtevo.view.CourseCategoryNormalChildView;
import com.evlanix.net.JSONResultObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class NormalCourseCategoryList extends LessonCategoryListAdapter {
	protected static final String TAG = NormalCourseCategoryList.class
			.getSimpleName();

	public NormalCourseCategoryList(Context context,
			CourseCategoryNormalChildView.OnCourseCategoryItemClickListener onCourseCategoryItemClickListener) {
		super(context, onCourseCategoryItemClickListener);
	}

	@Override
	public RequestInfo createRequestInfo() {
		RequestInfo ri = new RequestInfo();
		ri.mLoader = CourseCategoryRequest.class;
		ri.mLoadFunName = "queryForTop2LevelCategories";
		ri.mParams = null;
		return ri;
	}

	@Override
	protected void rebuildLessonCategoryList(Object object) {
		// The result is cast to JSONObject; each of the three arrays is null-checked below, and
		// any missing part is skipped.
		JSONObject resultJsonObject = (JSONObject) object;
		JSONArray level0JsonArray = (JSONArray) JSONResultObject
				.getRecursive(resultJsonObject, "level0_categories");
		JSONArray level1JsonArray = (JSONArray) JSONResultObject
				.getRecursive(resultJsonObject, "level1_categories");
		JSONArray hotestJsonArray = (JSONArray) JSONResultObject
				.getRecursive(resultJsonObject, "hotest_categories");
		// Cleared on every rebuild, so a result with none of the arrays leaves the list empty.
		mLessonCategoryList.clear();
		// The hottest group is added only when its array has at least one entry, and it always
		// comes before every level-0 category.
		if (hotestJsonArray != null && hotestJsonArray.length() > 0) {
			CourseCategoryItem hotestItem = CourseCategoryItem.getHotestCategoryItem();
			hotestItem.setName(mContext.getString(R.string.hottest));
			for (int i = 0; i < hotestJsonArray.length(); i++) {
				JSONObject sonJsonObject = hotestJsonArray.optJSONObject(i);
				CourseCategoryItem newItem = CourseCategoryItem
						.jSONObjectToCourseCategoryItem(sonJsonObject);
				hotestItem.addChilds(newItem);
			}
			mLessonCategoryList.add(hotestItem);
		}
		if (level0JsonArray != null) {
			for (int i = 0; i < level0JsonArray.length(); i++) {
				JSONObject object0 = level0JsonArray.optJSONObject(i);
				CourseCategoryItem newLevel0Item = CourseCategoryItem
						.jSONObjectToCourseCategoryItem(object0);
				if (level1JsonArray != null) {
					// Each level-0 item scans the whole level-1 array and adopts the entries whose
					// parent id equals its id. The work is the level-0 count times the level-1
					// count: for example, 5 top categories and 40 children give 200 conversions.
					// Each parent gets freshly converted child instances, and a child whose parent
					// id matches no top category is dropped.
					for (int j = 0; j < level1JsonArray.length(); j++) {
						CourseCategoryItem childItem = CourseCategoryItem
								.jSONObjectToCourseCategoryItem(level1JsonArray
										.optJSONObject(j));
						if (newLevel0Item.getId() == childItem.getParentId()) {
							newLevel0Item.addChilds(childItem);
						}
					}
				}
				// Top categories are added in array order, including those with no children.
				mLessonCategoryList.add(newLevel0Item);
			}
		}
	}
}
