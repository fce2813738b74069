/*
 * Lists classmates from a single network result. The base adapter is given a request naming
 * CourseRequest and its getClassMates method. onLoaded then joins each "classmates" entry with its
 * course from "courses" and its buyer from "user_infos", matching on id, to build ClassMateInfo
 * rows. Every row is drawn with the same shared invite info.
 */
package com.evlanix.valtevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.valtevo.model.CourseRequest;
import com.evlanix.valtevo.model.beans.ClassMateInfo;
import com.evlanix.valtevo.model.beans.CourseInfo;
import com.evlanix.valtevo.model.beans.InviteToJoinInfo;
import com.evlanix.valtevo.model.beans.UserInfo;
import com.evlanix.valtevo.view.joinlesson.ClassMateListItem;
import com.evlanix.valtevo.view.joinlesson.ClassMateListItem_;
import com.evlanix.net.JSONResultObject;
import com.evlanix.net.JSONUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassMateListAdapter extends HttpBaseAapter {
	
	/**
	 * Rebuilt from scratch on every load; getLoadedCount and getLoadedItem read from it.
	 */
	final List<ClassMateInfo> classMateInfoList = new ArrayList<ClassMateInfo>();
	InviteToJoinInfo inviteToJoinInfo;
	
	public ClassMateListAdapter(Context context) {
		super(context);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClassMateListItem classMateListItem = null;
		
		// The test is against the generated ClassMateListItem_ class, which also passes the cast
		// to ClassMateListItem.
		if ((convertView != null) && (convertView instanceof ClassMateListItem_)) {
			classMateListItem = (ClassMateListItem) convertView;
		} else {
			classMateListItem = ClassMateListItem_.build(mContext);
		}
		classMateListItem.setClassMateInfo((ClassMateInfo)this.getLoadedItem(position));
		// All rows share one InviteToJoinInfo, which may be null until setInviteToJoinInfo is
		// called.
		classMateListItem.setInviteToJoinInfo(inviteToJoinInfo);
		return classMateListItem;
	}

	@Override
	public RequestInfo createRequestInfo() {
		RequestInfo requestInfo = new RequestInfo();
		// The request names the loader class and method by name and passes no parameters.
		requestInfo.mLoader = CourseRequest.class;
		requestInfo.mLoadFunName = "getClassMates";
		requestInfo.mParams = null;
		return requestInfo;
	}

	@Override
	public int getLoadedCount() {
		return  classMateInfoList.size();
	}

	@Override
	public Object getLoadedItem(int index) {
		return  classMateInfoList.get(index);
	}

	/*
	 * 更新列表
	 */
	@Override
	public void onLoaded(Object newData) {
		// The list is cleared before rebuilding, so a reload replaces rows rather than appending.
		// A null result leaves the list empty.
		classMateInfoList.clear();
		buildupClassMateListByData((JSONObject)newData);
	}

	protected void buildupClassMateListByData(JSONObject netRequestResult) {
		if (netRequestResult != null) {
			JSONArray classMates = (JSONArray) JSONResultObject.getRecursive(netRequestResult, "classmates");
			JSONArray courses = (JSONArray) JSONResultObject.getRecursive(netRequestResult, "courses");
			JSONArray user_infos = (JSONArray) JSONResultObject.getRecursive(netRequestResult, "user_infos");
			if (classMates != null) {
				final int CNT = classMates.length();
				for (int i = 0; i < CNT; ++i) {
					// Missing course_id or buyer_id fields default to -1 and are looked up in the
					// matching array by its "id" field.
					JSONObject courseInfoJsonObject = JSONUtility.findJSONObjectByValue(courses, "id",
							JSONResultObject.getIntRecursive(classMates.optJSONObject(i), "course_id", -1));
					JSONObject userInfoJsonObject = JSONUtility.findJSONObjectByValue(user_infos, "id",
							JSONResultObject.getIntRecursive(classMates.optJSONObject(i), "buyer_id", -1));
					// Entries whose course or buyer is not found are skipped. For example, 5
					// classmates where one buyer_id is absent from user_infos give 4 rows.
					if ((courseInfoJsonObject != null) && (userInfoJsonObject != null)) {
						ClassMateInfo newClassMateInfo = new ClassMateInfo();
						newClassMateInfo.setBuyerInfo(new UserInfo(userInfoJsonObject));
						newClassMateInfo.setCourseInfo(new CourseInfo(courseInfoJsonObject));
						classMateInfoList.add(newClassMateInfo);
					}
				}
			}
		}
	}

	public void setInviteToJoinInfo(InviteToJoinInfo inviteToJoinInfo) {
		this.inviteToJoinInfo = inviteToJoinInfo;
	}
}
