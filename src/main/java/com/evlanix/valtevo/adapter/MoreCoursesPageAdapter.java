/*
 * Loads the courses of one seller and shows each one as a CourseCell. onLoaded turns the result
 * array into JSON objects, and parseResult wraps each object together with the seller JSON,
 * replacing any earlier list.
 */
package com.evlanix.valtevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.valtevo.adapter.loader.CoursePageLoader;
import com.evlanix.valtevo.model.CourseRequest;
import com.evlanix.valtevo.view.CourseCell;
import com.evlanix.valtevo.view.CourseCell_;
import com.evlanix.net.JSONUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreCoursesPageAdapter extends HttpBaseAapter {
	protected JSONObject sellerInfo = null;
	protected JSONObject currentCourseInfo = null;
	protected List<CoursePageLoader.CoursePageItem> moreCourseList = new ArrayList<CoursePageLoader.CoursePageItem>();

	public MoreCoursesPageAdapter(Context context, JSONObject sellerInfo_) {
		// No current course is given in this case.
		this(context, sellerInfo_, null);
	}

	public MoreCoursesPageAdapter(Context context, JSONObject sellerInfo_, JSONObject curCourseInfo_) {
		super(context);

		sellerInfo = sellerInfo_;
		currentCourseInfo = curCourseInfo_;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CourseCell cell = null;
		if (convertView != null && convertView instanceof CourseCell) {
			cell = (CourseCell) convertView;
		} else {
			cell = CourseCell_.build(mContext);
		}
		cell.setPageItem((CoursePageLoader.CoursePageItem) this.getLoadedItem(position));

		return cell;
	}

	@Override
	public RequestInfo createRequestInfo() {
		RequestInfo ri = new RequestInfo();
		ri.mLoader = CourseRequest.class;
		ri.mLoadFunName = "getCoursesBySellerId";
		// A missing seller, or a seller without an "id", sends 0 as the seller id.
		ri.mParams = new Object[] { sellerInfo == null ? 0 : sellerInfo.optInt("id", 0) };
		return ri;
	}

	@Override
	public int getLoadedCount() {
		return moreCourseList.size();
	}

	@Override
	public Object getLoadedItem(int index) {
		return moreCourseList.get(index);
	}

	protected void parseResult(List<JSONObject> coursesList) {

		// The list is replaced on each load, not appended to.
		moreCourseList.clear();

		for (JSONObject item : coursesList) {
			CoursePageLoader.CoursePageItem iten = new CoursePageLoader.CoursePageItem();
			iten.mCourseInfo = item;
			// Every item refers to the same seller object.
			iten.mTeacherInfo = sellerInfo;
			moreCourseList.add(iten);
		}
	}

	/**
	 * Uses the "id" field, falls back to the JSON object's hashCode when the field is absent, and
	 * returns 0 for null.
	 */
	protected int getCourseId(JSONObject courseInfo) {

		return courseInfo == null ? 0 : courseInfo.optInt("id", courseInfo.hashCode());
	}

	@Override
	public void onLoaded(Object data) {
		if (data != null) {
			// The cast assumes a non-null result is a JSONArray.
			JSONArray resultArray = (JSONArray) data;
			List<JSONObject> moreCourses = JSONUtility.toArrayList(resultArray);

			parseResult(moreCourses);
		}
	}

}
