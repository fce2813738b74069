/*
 * Shows exactly two rows: lessons still under application and lessons in training. Each row is a
 * collapsible two-column grid of lesson JSON objects. onLoaded splits one request result by its
 * "status" field: status 1 goes to the first row, and statuses 4 and 5 go to the second. Tapping
 * an item in the first row shows a waiting dialog, while tapping one in the second opens that
 * lesson's training video page. getCount is fixed at 2, so both rows appear even before any data
 * has loaded.
 */
package com.evlanix.valtevo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.gui.BlockIconDialog;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.gui.page.personalcenter.mylessons.TranningVideoListPage;
import com.evlanix.valtevo.gui.page.personalcenter.mylessons.TranningVideoListPage_;
import com.evlanix.valtevo.model.MyLessonRequest;
import com.evlanix.valtevo.view.CollapsibleContainer;
import com.evlanix.valtevo.view.CollapsibleContainer_;
import com.evlanix.valtevo.view.ViewCategoryGridView;
import com.evlanix.valtevo.view.ViewMyLessonCategoryItem;
import com.evlanix.valtevo.view.ViewMyLessonCategoryItem_;
import com.evlanix.net.JSONUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyLessonApplicatingListAdapter extends HttpBaseAapter {
	private static final String TAG = "MyLessonListAdapter";
	private static final String STATUS_KEY = "status";

	/**
	 * Status of lessons listed as still being applied for; it is also the suffix of the first
	 * row's container key.
	 */
	public static final int S_RESUME = 1;
	/**
	 * 等待面试
	 */
	public static final int S_INTERVIEW = 5;
	/**
	 * 培训中 状态
	 */
	public static final int S_TRAINING = 4;
	/**
	 * 面试已通过
	 */
	public static final int S_INTERVIEW_OK = 7;

	/**
	 * Both lists are cleared and refilled in place on every load.
	 */
	List<JSONObject> myApplicatingLessonList = new ArrayList<JSONObject>();
	List<JSONObject> myTrainingLessonList = new ArrayList<JSONObject>();

	public MyLessonApplicatingListAdapter(Context context) {
		super(context);
	}

	@Override
	@SuppressLint({ "InflateParams", "ViewHolder" })
	public View getView(int position, View convertView, ViewGroup parent) {
		// getCount returns 2, so only positions 0 and 1 are requested and the null return is not
		// reached in normal use.
		if (position == 0) {
			// 申请中
			return getApplicatingView();
		} else if (position == 1) {
			// 培训中
			return getTrainingView();
		}

		return null;
	}

	private View getApplicatingView() {
		// convertView is ignored, so each call builds a new container and grid.
		CollapsibleContainer container = CollapsibleContainer_.build(mContext);
		ViewCategoryGridView view = new ViewCategoryGridView(mContext) {
			@Override
			protected View getChildView(int position, Object data) {
				ViewMyLessonCategoryItem view = ViewMyLessonCategoryItem_.build(MyLessonApplicatingListAdapter.this.mContext);
				view.setLessonJsonObject((JSONObject) data);
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 跳转至申请中框.
						showInApplicatingWindow();
					}
				});
				return view;
			}
		};

		view.setNumColumns(2);
		view.setChildList(myApplicatingLessonList);
		container.setContentView(view);
		container.setTitle(R.string.my_lesson_applicating_item_caption);
		// The keys are "MyLessonListAdapter:1" here and "MyLessonListAdapter:4" for the training
		// row, which keeps the two open statuses apart.
		container.setContainerKey(TAG + ":" + S_RESUME);
		return container;
	}

	private void showInApplicatingWindow() {
		BlockIconDialog dialog = new BlockIconDialog(R.drawable.ic_please_waiting, R.string.my_lesson_in_application_desc, R.string.my_lesson_in_application_title);
		dialog.doModal();
	}

	private View getTrainingView() {

		CollapsibleContainer container = CollapsibleContainer_.build(mContext);
		ViewCategoryGridView view = new ViewCategoryGridView(mContext) {
			@Override
			protected View getChildView(int position, Object data) {
				ViewMyLessonCategoryItem view = ViewMyLessonCategoryItem_.build(MyLessonApplicatingListAdapter.this.mContext);
				view.setLessonJsonObject((JSONObject) data);
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 进入培训视频列表...
						openTrainingVideoListPage(v);

					}

				});
				return view;
			}
		};

		view.setNumColumns(2);
		view.setChildList(myTrainingLessonList);
		container.setContentView(view);
		container.setTitle(R.string.my_lesson_training_item_caption);
		container.setContainerKey(TAG + ":" + S_TRAINING);
		return container;
	}

	private void openTrainingVideoListPage(View v) {
		// The listener is set on the item view itself, so v is the ViewMyLessonCategoryItem whose
		// lesson JSON is handed to the page.
		if (v != null && v instanceof ViewMyLessonCategoryItem) {
			TranningVideoListPage lp = new TranningVideoListPage_();
			lp.setLessonInforJsonObject(((ViewMyLessonCategoryItem) v).getLessonJsonObject());
			PageActivity.setPage(lp, true);
		}
	}

	@Override
	public void onLoaded(Object data) {
		// Both lists are cleared before the type check, so a null or non-array result empties both
		// rows.
		myApplicatingLessonList.clear();
		myTrainingLessonList.clear();

		if (data != null && data instanceof JSONArray) {
			JSONArray result = (JSONArray) data;
			myApplicatingLessonList.addAll(getApplicatingList(result));
			myTrainingLessonList.addAll(getTrainingList(result));
		}
	}

	private List<JSONObject> getApplicatingList(JSONArray array) {
		return JSONUtility.toArrayList(JSONUtility.filterJsonArrayByValue(array, STATUS_KEY, S_RESUME));
	}

	private List<JSONObject> getTrainingList(JSONArray array) {
		// Status-4 entries come first, then status-5 entries. Statuses [5, 4, 1, 4] give a
		// training list of [4, 4, 5] and an applicating list of [1]. Items with status 7 appear in
		// neither row.
		List<JSONObject> result = JSONUtility.toArrayList(JSONUtility.filterJsonArrayByValue(array, STATUS_KEY, S_TRAINING));

		result.addAll(JSONUtility.toArrayList(JSONUtility.filterJsonArrayByValue(array, STATUS_KEY, S_INTERVIEW)));
		return result;

	}

	// 尝试获取当前系统中培训中与申请中的教程信息列表
	@Override
	public RequestInfo createRequestInfo() {
		RequestInfo ri = new RequestInfo();
		ri.mLoader = MyLessonRequest.class;
		ri.mLoadFunName = "getRequestedCourseTemplates";
		ri.mParams = new Object[] {};
		return ri;
	}

	@Override
	public Object getLoadedItem(int index) {
		// Rows are built from the two lists rather than from this value; each call returns a new
		// empty Object.
		return new Object();

	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public int getLoadedCount() {
		// The loaded count mirrors the fixed count of 2, whatever was loaded.
		return getCount();
	}

}
