/*
 * Loads the current city's categories and course templates, and groups the templates under each
 * level-1 category, giving one ViewCourseCategoryLayout row per category. It also acts as the
 * pull-to-refresh listener. onRefreshOrMore starts a reload and sets isLoading, onLoaded clears
 * the flag, and onQueryFinished reports completion once the flag is false. The start of each
 * refresh is also forwarded to an optional OnMainPageListRefreshListener.
 */
package com.evlanix.valtevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.gui.listview.RefreshableListView;
import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.district.DistrictManager;
import com.evlanix.valtevo.model.CourseRequest;
import com.evlanix.valtevo.model.beans.CourseCategoryDetailsItem;
import com.evlanix.valtevo.view.CourseCategoryNormalChildView;
import com.evlanix.valtevo.view.categorys.ViewCourseCategoryLayout;
import com.evlanix.valtevo.view.categorys.ViewCourseCategoryLayout_;
import com.evlanix.net.JSONResultObject;
import com.evlanix.net.JSONUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainPageListAdapter extends HttpBaseAapter implements RefreshableListView.RefreshableListViewListener {

	/**
	 * Receives the start of a refresh triggered through onRefreshOrMore.
	 */
	public interface OnMainPageListRefreshListener{
		void onMainPageListRefresh(boolean isRefresh);
	}
	
	protected static final String TAG = MainPageListAdapter.class.getCanonicalName();
	protected static final String CATEGORIES_KEY = "categories";
	protected static final String TEMPLATES_KEY = "templates";
	CourseCategoryNormalChildView.OnCourseCategoryItemClickListener mOnClickListener;
	OnMainPageListRefreshListener onMainPageListRefreshListener;
	/**
	 * Each element is a CourseCategoryDetailsItemWrapper, and getView casts it back to that type.
	 */
	final List<CourseCategoryDetailsItem> mCategoryDetailsItemList = new ArrayList<>();
	/**
	 * True from a refresh request until onLoaded runs; onQueryFinished reads it.
	 */
	boolean isLoading = false;

	public MainPageListAdapter(Context context, CourseCategoryNormalChildView.OnCourseCategoryItemClickListener onClickListener) {
		super(context);
		mOnClickListener = onClickListener;
	}

	@Override
	public RequestInfo createRequestInfo() {
		RequestInfo ri = new RequestInfo();
		ri.mLoader = CourseRequest.class;
		ri.mLoadFunName = "loadCityCategoriesAndTemplates";
		// The city id is read each time a request is built, so a reload uses whatever city is
		// current at that moment.
		ri.mParams = new Object[] { DistrictManager.sTheOne.getCurrentCity().getId() };
		return ri;
	}

	@Override
	public View getView(final int parentPos, View convertView, ViewGroup parent) {
		final ViewCourseCategoryLayout view;
		// Only ViewCourseCategoryLayout_ instances are reused; any other recycled view is replaced
		// with a new one.
		if (convertView != null && convertView instanceof ViewCourseCategoryLayout_) {
			view = (ViewCourseCategoryLayout_) convertView;
		} else {
			view = ViewCourseCategoryLayout_.build(mContext);
		}
		ViewCourseCategoryLayout.CourseCategoryDetailsItemWrapper categoryDetailsItem = (ViewCourseCategoryLayout.CourseCategoryDetailsItemWrapper) getItem(parentPos);
		view.setCategoryDetailsItem(categoryDetailsItem);
		return view;
	}

	@Override
	public void onLoaded(Object data) {
		if (data != null) {
			rebuildLessonCategoryList(data);
		}
		// The flag is cleared even for a null result, so the refresh still finishes.
		isLoading = false;
	}

	protected void rebuildLessonCategoryList(Object object) {
		// If parsing throws partway, the exception is swallowed and the list keeps the categories
		// added before the failure.
		mCategoryDetailsItemList.clear();
		try {
			JSONObject resultJsonObject = (JSONObject) object;
			JSONArray categoriesArray = (JSONArray) JSONResultObject.getRecursive(resultJsonObject, CATEGORIES_KEY);
			JSONArray templateJsonArray = (JSONArray) JSONResultObject.getRecursive(resultJsonObject, TEMPLATES_KEY);
			int lev = 1;

			// Keeps only the categories whose node_lev equals 1.
			categoriesArray = JSONUtility.filterJsonArrayByValue(categoriesArray, "node_lev", lev);
			final int count = categoriesArray.length();
			for (int i = 0; i < count; i++) {
				ViewCourseCategoryLayout.CourseCategoryDetailsItemWrapper courseCategoryDetailsItem = new ViewCourseCategoryLayout.CourseCategoryDetailsItemWrapper();
				CourseCategoryItem courseCategoryItem = CourseCategoryItem.jSONObjectToCourseCategoryItem(categoriesArray.optJSONObject(i));
				// Category id 7 collects every template whose category0_id is 7.
				JSONArray templates = JSONUtility.filterJsonArrayByValue(templateJsonArray, "category0_id", courseCategoryItem.getId());

				courseCategoryDetailsItem.setCourseCategoryItem(courseCategoryItem);
				courseCategoryDetailsItem.getCourseTemplateList().addAll(JSONUtility.toArrayList(templates));
				mCategoryDetailsItemList.add(courseCategoryDetailsItem);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public int getLoadedCount() {
		return mCategoryDetailsItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCategoryDetailsItemList.get(position);
	}

	@Override
	public Object getLoadedItem(int index) {
		return getItem(index);
	}

	@Override
	public boolean onRefreshOrMore(RefreshableListView refreshableListView, boolean isRefresh) {
		// Only a refresh starts a reload; a load-more request does nothing here but still returns
		// true.
		if (isRefresh) {
			isLoading = true;
			load(true);
			notifyMainPageListRefreshStart(isRefresh);
		}
		return true;
	}

	@Override
	public boolean onQueryFinished(boolean isRefresh) {
		// Reports the query as finished once onLoaded has cleared isLoading.
		return !isLoading;
	}
	
	protected void notifyMainPageListRefreshStart(boolean isRefresh){
		if(onMainPageListRefreshListener != null){
			onMainPageListRefreshListener.onMainPageListRefresh(isRefresh);
		}
	}
	/**
	 * Stores the refresh callback; null is allowed because notifyMainPageListRefreshStart checks
	 * for it.
	 */
	public void setRefreshableListViewListener(OnMainPageListRefreshListener onMainPageListRefreshListener){
		this.onMainPageListRefreshListener = onMainPageListRefreshListener;
	}
}
