/*
 * Fetches the join-class list for a city through HttpClient, sending the offset and count for
 * paging and adding the current coordinates when a location is available. A null reply or any
 * nonzero code becomes a ConnectException. Otherwise the whole reply is returned.
 */
package com.evlanix.valtevo.model;

import com.baidu.location.BDLocation;
import com.evlanix.android.gui.map.Utility;
import com.evlanix.net.HttpClient;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JoinLessonRequest {
    public static final String FUN_getJoinLessonList = "getJoinLessonList";

	public static final String URL_getJoinLessonList = "/course/search/join_class_lists";

	public static JSONObject getJoinLessonList(int cityID,int offset,int count)throws Exception {
		final String url = URL_getJoinLessonList;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("city_id", cityID);
		params.put("offset", offset);
		params.put("count", count);
		// Latitude and longitude are sent only when a location object is returned, so without one
		// the list is queried by city alone.
		BDLocation curGPSBdLocation = Utility.getLocatoin(0L);
		if(curGPSBdLocation!=null){
			params.put("latitude", curGPSBdLocation.getLatitude());
			params.put("longitude", curGPSBdLocation.getLongitude());
		}
		JSONObject response = HttpClient.instance().getJSONObject(url, params, null);
		// Code 2305 isn't treated apart here, unlike in LessonRequest, so it also surfaces as
		// ConnectException.
		if (response == null || response.optInt("code") != 0) {
			throw new ConnectException(url);
		}
		return response;
	}
}
