/*
 * Lists the training videos of one lesson template. createRequestInfo asks MyLessonRequest's
 * getLessonsTemplateDetailsByID for the template. onLoaded rebuilds videoList from the result's
 * training_videos array. Each row gets its own TrainingVideoInfo plus the whole list and its
 * position in that list.
 */
package com.evlanix.valtevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.valtevo.model.MyLessonRequest;
import com.evlanix.valtevo.model.beans.TrainingVideoInfo;
import com.evlanix.valtevo.view.personalcenter.mylessons.ViewTrainingVideoListItem;
import com.evlanix.valtevo.view.personalcenter.mylessons.ViewTrainingVideoListItem_;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TraningVideoListAdapter extends HttpBaseAapter {
	
	/**
	 * Used both as the request argument and as the template id stamped onto each parsed video.
	 */
	protected int templateId;
	
	protected ArrayList<TrainingVideoInfo> videoList = new ArrayList<TrainingVideoInfo>();

	public TraningVideoListAdapter(Context context, int template_id) {
		super(context);
		templateId = template_id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewTrainingVideoListItem view = null;
		if (convertView != null && convertView instanceof ViewTrainingVideoListItem) {
			view = (ViewTrainingVideoListItem) convertView;
		} else {
			view = ViewTrainingVideoListItem_.build(mContext);
		}
		view.setTrainingVideoInfo((TrainingVideoInfo) getLoadedItem(position));
		// The full list and the index are passed so an item view can work with neighbouring
		// videos, not just its own.
		view.setWholeTraingVideoList(videoList, position);
		return view;
	}
	

	@Override
	public RequestInfo createRequestInfo() {
		RequestInfo ri = new RequestInfo();
		ri.mLoader = MyLessonRequest.class;
		ri.mLoadFunName = "getLessonsTemplateDetailsByID";
		// The template id is passed as the single argument to the named load function.
		ri.mParams = new Object[] { templateId };
		return ri;
	}

	@Override
	public void onLoaded(Object data) {
		// Cleared before anything is checked, so null or non-object data leaves an empty list
		// rather than stale videos.
		videoList.clear();
		if (data != null && data instanceof JSONObject) {
			JSONObject jo = (JSONObject) data;
			JSONArray result = jo.optJSONArray("training_videos");
			// A missing training_videos array skips the loop, leaving the list empty.
			for (int i = 0; result != null && i < result.length(); i++) {
				JSONObject videoInfoJsonObject = result.optJSONObject(i);
				videoList.add(TrainingVideoInfo.parseFromJSONObject(templateId,
						videoInfoJsonObject));
			}
		}
	}

	@Override
	public Object getLoadedItem(int index) {
		return videoList.get(index);
	}

	@Override
	public int getLoadedCount() {
		return videoList.size();
	}
}
