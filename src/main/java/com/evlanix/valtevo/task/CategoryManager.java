/*
 * Keeps an in-memory two-level course category tree built from the
 * CourseCategoryRequest.queryForTop2LevelCategories call that DataCacheManager runs and caches.
 * Startup fills it with a blocking call, and getCategoryList starts a background refresh when the
 * cached result is missing or stale. Both paths end in onRefreshFinished, which rebuilds the
 * shared list in place. Every cache call builds its key through makeRequestInfo, so all of them
 * hit the same cache entry.
 */
package com.evlanix.valtevo.task;

import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskListenerChain;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.valtevo.adapter.CourseCategoryItem;
import com.evlanix.valtevo.model.CourseCategoryRequest;
import com.evlanix.net.JSONResultObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryManager {

	private static final String LEVEL1_CATEGORY_KEY = "level1_categories";

	private static final String LEVEL0_CATEGORY_KEY = "level0_categories";

	/**
	 * Single shared instance; the constructor is private.
	 */
	public static CategoryManager sTheOne = new CategoryManager();

	/**
	 * 5 * 60 * 1000 = 300000, the same live time LauncherTask passes literally for its own cached
	 * calls.
	 */
	private static final long DEFAULT_LIVE_TIME = 5 * 60 * 1000;

	/**
	 * Never replaced, only cleared and refilled, so a reference returned by getCategoryList
	 * reflects later refreshes.
	 */
	private List<CourseCategoryItem> mLessonCategoryList = new ArrayList<>();

	private CategoryManager() {
	}

	/**
	 * Blocks until the cached or fetched result is available; only a JSONObject result rebuilds
	 * the list, so a failed call leaves the previous list as it was.
	 */
	public void refreshCategorysInfoOnSyncTask() {
		RequestInfo requestInfo = makeRequestInfo();

		DataCacheManager.Result cacheResult = DataCacheManager.sTheOne.syncCall(requestInfo.mLoader,
				requestInfo.mLoadFunName, requestInfo.mParams, WebTaskListener.sDefault, "onProcessTaskMessage",
				DEFAULT_LIVE_TIME, false, false);

		if (cacheResult != null && cacheResult.getData() != null && cacheResult.getData() instanceof JSONObject) {
			onRefreshFinished((JSONObject) cacheResult.getData());
		}

	}

	/**
	 * Checks each top-level item and then its direct children, stopping at the first match; for
	 * example id 12 under top-level 3 fails the check on 3, then is found by the child scan.
	 * Returns null when nothing matches.
	 */
	public CourseCategoryItem getCategoryItemById(int categoryId) {

		List<CourseCategoryItem> categoryList = getCategoryList();
		if (categoryList != null) {
			CourseCategoryItem title = null;
			for (CourseCategoryItem l1CategoryItem : categoryList) {
				if (l1CategoryItem.getId() == categoryId) {
					title = l1CategoryItem;
					break;
				} else {
					title = traversal4CourseCategoryItem(l1CategoryItem.getChildList(), categoryId);
					if (title != null) {
						break;
					}
				}
			}
			return title;
		} else {
			return null;
		}
	}

	/**
	 * Searches one level only, with no recursion into grandchildren.
	 */
	private CourseCategoryItem traversal4CourseCategoryItem(List<CourseCategoryItem> childs, int categoryId) {
		if (childs != null) {
			for (CourseCategoryItem l2CourseCategory : childs) {
				if (l2CourseCategory.getId() == categoryId) {
					return l2CourseCategory;
				}
			}

		}
		return null;
	}

	private RequestInfo makeRequestInfo() {
		RequestInfo ri = new RequestInfo();
		ri.mLoader = CourseCategoryRequest.class;
		ri.mLoadFunName = "queryForTop2LevelCategories";
		ri.mParams = null;
		return ri;
	}

	/**
	 * An expired cache only starts an asynchronous refresh, so this call still returns the
	 * current, possibly stale or empty, list; the rebuilt content appears once the listener runs.
	 */
	public List<CourseCategoryItem> getCategoryList() {
		if (mLessonCategoryList == null || checkCacheExpired()) {
			clear();
			refreshCategorysInfo();
		}

		return mLessonCategoryList;
	}

	public void clear() {
		RequestInfo requestInfo = makeRequestInfo();
		DataCacheManager.sTheOne.clear(requestInfo.mLoader, requestInfo.mLoadFunName);

	}

	/**
	 * Treated as expired when nothing is cached or the cached result is older than
	 * DEFAULT_LIVE_TIME.
	 */
	private boolean checkCacheExpired() {
		RequestInfo requestInfo = makeRequestInfo();
		DataCacheManager.Result cacheResult = DataCacheManager.sTheOne.getCallResult(requestInfo.mLoader,
				requestInfo.mLoadFunName, requestInfo.mParams);
		return cacheResult == null || cacheResult.isExpired(DEFAULT_LIVE_TIME);
	}

	private void refreshCategorysInfo() {
		// The default web listener runs first, followed by the listener that rebuilds the list
		// from a result message.
		TaskListenerChain cHandler = new TaskListenerChain();
		cHandler.addListener(WebTaskListener.sDefault);
		cHandler.addListener(new TaskListener() {
			@Override
			public Object onProcessTaskMessage(TaskMessage taskMessage) {
				// message type 2: task result returned
				if (taskMessage.getMessageType() == 2
						&& taskMessage.getMessage() != null && taskMessage.getMessage() instanceof JSONObject) {
					onRefreshFinished((JSONObject) taskMessage.getMessage());
				}
				return null;
			}
		});

		RequestInfo requestInfo = makeRequestInfo();
		DataCacheManager.sTheOne.ayncCall(requestInfo.mLoader, requestInfo.mLoadFunName, requestInfo.mParams, cHandler,
				DEFAULT_LIVE_TIME, false, true);
	}
	/**
	 * The list is cleared even when both arrays are missing. Every top-level entry scans the whole
	 * level-1 array, and a child is attached only where its parent id matches. For example, a
	 * child with parent id 5 joins top-level item 5, while a child whose parent is absent is
	 * dropped.
	 */
	private void onRefreshFinished(JSONObject resultJsonObject) {
		if (resultJsonObject != null) {
			JSONArray level0JsonArray = (JSONArray) JSONResultObject.getRecursive(resultJsonObject, LEVEL0_CATEGORY_KEY);
			JSONArray level1JsonArray = (JSONArray) JSONResultObject.getRecursive(resultJsonObject, LEVEL1_CATEGORY_KEY);

			mLessonCategoryList.clear();
			if (level0JsonArray != null) {
				for (int i = 0; i < level0JsonArray.length(); i++) {
					CourseCategoryItem newLevel0Item = CourseCategoryItem
							.jSONObjectToCourseCategoryItem(level0JsonArray.optJSONObject(i));
					if (level1JsonArray != null) {
						for (int j = 0; j < level1JsonArray.length(); j++) {
							CourseCategoryItem childItem = CourseCategoryItem
									.jSONObjectToCourseCategoryItem(level1JsonArray.optJSONObject(j));

							if (newLevel0Item.getId() == childItem.getParentId()) {
								newLevel0Item.addChilds(childItem);
							}
						}
					}
					mLessonCategoryList.add(newLevel0Item);
				}
			}
		}
	}


}
