/*
 * Shows the user's applied lessons as two collapsible sections, one for entries whose "flag" is 0
 * and one for entries whose flag is 2, each laid out as a two-column grid. createRequestInfo names
 * MyLessonRequest's getAppliedCourseList with no arguments. onLoaded receives the result, empties
 * both lists and refills them by filtering the JSONArray on the flag key. getView builds a fresh
 * container for row 0 or row 1, matching the two rows that getLoadedCount reports. Each section
 * gets its own container key, so setInitOpened can record a true status for a section before any
 * view for it exists.
 */
package com.evlanix.valtevo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.MyLessonRequest;
import com.evlanix.valtevo.view.CollapsibleContainer;
import com.evlanix.valtevo.view.CollapsibleContainer_;
import com.evlanix.valtevo.view.ViewCategoryGridView;
import com.evlanix.valtevo.view.personalcenter.mylessons.ViewMyLessonListItem;
import com.evlanix.valtevo.view.personalcenter.mylessons.ViewMyLessonListItem_;
import com.evlanix.net.JSONUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyLessonAppliedListAdapter extends HttpBaseAapter {

	private static final String TAG = MyLessonAppliedListAdapter.class
			.getSimpleName();

	/**
	 * onLoaded filters each entry's "flag" field against these two values only, so an entry with
	 * any other flag lands in neither list.
	 */
	public static final int FLAG_ACTIVATED = 0;// 激活
	public static final int FLAG_DEACTIVITED = 2;// 停用
	private static final String FLAG_KEY = "flag";

	/**
	 * Both lists are cleared and refilled in place on every load, and getView hands these list
	 * objects to the grids it builds.
	 */
	List<JSONObject> myActivatedLessonList = new ArrayList<JSONObject>();
	List<JSONObject> myDeactivitedLessonList = new ArrayList<JSONObject>();

	public MyLessonAppliedListAdapter(Context context) {
		super(context);
	}

	/**
	 * Records a true status under the key for section pos in CollapsibleContainer's static key
	 * status; any pos other than 0 or 1 maps to the empty key.
	 */
	public void setInitOpened(int pos) {
		CollapsibleContainer.setContainerKeyStatus(getContainerKey(pos), true);
	}

	/**
	 * Row 0 maps to "MyLessonAppliedListAdapter:0" and row 1 to "MyLessonAppliedListAdapter:2",
	 * because the key appends the flag value rather than the row index; any other position returns
	 * an empty string.
	 */
	private static String getContainerKey(int pos) {
		String key = "";
		if (pos == 0) {
			key = "MyLessonAppliedListAdapter:" + FLAG_ACTIVATED;
		} else if (pos == 1) {
			key = "MyLessonAppliedListAdapter:" + FLAG_DEACTIVITED;
		}
		return key;
	}

	@Override
	@SuppressLint({ "InflateParams", "ViewHolder" })
	public View getView(int position, View convertView, ViewGroup parent) {
		View contentView = null;
		if (position == 0) {
			contentView = getActivatedLessonView();
		} else if (position == 1) {
			contentView = getDeactivatedLessonView();
		}
		return contentView;
	}

	/**
	 * The container is keyed with getContainerKey(0), so the status stored by setInitOpened(0)
	 * applies to this section.
	 */
	private View getActivatedLessonView() {
		CollapsibleContainer container = CollapsibleContainer_.build(mContext);
		// The anonymous grid creates one ViewMyLessonListItem per entry, casting each child's data
		// back to the JSONObject it came from in the list.
		ViewCategoryGridView view = new ViewCategoryGridView(mContext) {

			@Override
			protected View getChildView(int position, Object data) {
				ViewMyLessonListItem view = ViewMyLessonListItem_
						.build(MyLessonAppliedListAdapter.this.mContext);
				view.setLessonJsonObject((JSONObject) data);
				return view;
			}
		};
		view.setNumColumns(2);
		view.setChildList(myActivatedLessonList);
		container.setContentView(view);
		container.setTitle(R.string.my_lesson_activated_item_caption);
		container.setContainerKey(getContainerKey(0));
		return container;
	}

	/**
	 * Mirrors getActivatedLessonView over the deactivated list, with its own caption and the key
	 * for row 1.
	 */
	private View getDeactivatedLessonView() {
		CollapsibleContainer container = CollapsibleContainer_.build(mContext);
		ViewCategoryGridView view = new ViewCategoryGridView(mContext) {

			@Override
			protected View getChildView(int position, Object data) {
				ViewMyLessonListItem view = ViewMyLessonListItem_
						.build(MyLessonAppliedListAdapter.this.mContext);
				view.setLessonJsonObject((JSONObject) data);
				return view;
			}
		};
		view.setNumColumns(2);
		view.setChildList(myDeactivitedLessonList);
		container.setContentView(view);
		container.setTitle(R.string.my_lesson_deactivated_item_caption);
		container.setContainerKey(getContainerKey(1));

		return container;
	}

	@Override
	public void onLoaded(Object data) {
		myActivatedLessonList.clear();
		myDeactivitedLessonList.clear();
		if (data != null && data instanceof JSONArray) {
			JSONArray result = (JSONArray) data;
			myActivatedLessonList.addAll(getActivatedLessonList(result));
			myDeactivitedLessonList.addAll(getDeactivatedLessonList(result));
		}

	}

	/**
	 * Keeps the entries whose flag matches FLAG_ACTIVATED by way of JSONUtility, then converts the
	 * filtered array to a list.
	 */
	private List<JSONObject> getActivatedLessonList(JSONArray array) {
		JSONArray temp = JSONUtility.filterJsonArrayByValue(array, FLAG_KEY,
				FLAG_ACTIVATED);
		return JSONUtility.toArrayList(temp);
	}

	private List<JSONObject> getDeactivatedLessonList(JSONArray array) {
		JSONArray temp = JSONUtility.filterJsonArrayByValue(array, FLAG_KEY,
				FLAG_DEACTIVITED);
		return JSONUtility.toArrayList(temp);
	}

	@Override
	public Object getLoadedItem(int index) {
		return new Object();
	}


	@Override
	public int getLoadedCount() {
		// One row per section: activated first, then deactivated.
		return 2;
	}

	@Override
	public RequestInfo createRequestInfo() {
		RequestInfo info = new RequestInfo();
		info.mLoader = MyLessonRequest.class;
		info.mLoadFunName = "getAppliedCourseList";
		info.mParams = new Object[] {};
		return info;
	}
}
