/*
 * Blocking static requests to the course backend. Each one fetches JSON through the shared
 * HttpClient and treats a null response or a nonzero "code" as failure, throwing a
 * ConnectException that carries the request URL. On success it strips "code" and "message", pulls
 * one named value out with JSONResultObject.getRecursive, and casts it to the method's return
 * type. Each FUN_ constant holds the matching method's name as a string.
 */
package com.evlanix.valtevo.model;

import android.annotation.SuppressLint;

import com.evlanix.district.DistrictManager;
import com.evlanix.net.HttpClient;
import com.evlanix.net.JSONResultObject;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseCategoryRequest {
	
	/**
	 * Re-exports DistrictManager's default; none of the requests here use it.
	 */
	public final static int DEFAULT_CITY_ID = DistrictManager.DEFAULT_CITY_ID;
	
	/**
	 * Sent as the "device" parameter of the version query.
	 */
	private final static int ANDROID_DEVICE_ID = 1;
	
	private final static String Query_for_category_version_url = "/client/info/version";
	public static final String FUN_query_category_version = "queryForCategoryVersion";
	
	public static Double queryForCategoryVersion() throws Exception{
		
		Double returnResult =  null;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("device", ANDROID_DEVICE_ID);
		JSONObject json = HttpClient.instance().getJSONObject(
				Query_for_category_version_url, params, null);

		// optInt returns 0 when "code" is absent, so a reply without a code counts as success.
		if (json == null || json.optInt("code") != 0) {
			throw new ConnectException(Query_for_category_version_url);
		}
		// Leaves only payload fields in the object before the recursive lookup.
		json.remove("code");
		json.remove("message");
		// The key is used exactly as spelled; a null result is returned as null, and a non-Double
		// value makes the cast throw ClassCastException.
		returnResult = (Double) JSONResultObject.getRecursive(json, "category_versoin");
		
		return returnResult;
	}
	
	private final static String Query_for_top2level_category_url = "/course/getter/top2_level_categories";
	public static final String FUN_query_top2level_categories = "queryForTop2LevelCategories";
	
	public static JSONObject queryForTop2LevelCategories() throws Exception {
		JSONObject mJob = HttpClient.instance().getJSONObject(Query_for_top2level_category_url, null, null);
		
		if(mJob == null || mJob.optInt("code") != 0){
			throw new ConnectException(Query_for_top2level_category_url);
		}
		
		mJob.remove("code");
		mJob.remove("message");
		
		return (JSONObject) JSONResultObject.getRecursive(mJob, "result");
	}
	
	/**
	 * Its query string is already part of the path, so no parameter map is passed.
	 */
	private final static String Query_for_voteitems_url = "/survey/vote/get_categories?category_type=1";
	public static final String FUN_query_voteitems = "queryForVoteItems";
	
	public static JSONArray queryForVoteItems() throws Exception {
		JSONObject mJob = HttpClient.instance().getJSONObject(Query_for_voteitems_url, null, null);
		
		if(mJob == null || mJob.optInt("code") != 0){
			throw new ConnectException(Query_for_voteitems_url);
		}
		
		mJob.remove("code");
		mJob.remove("message");
		
		return (JSONArray) JSONResultObject.getRecursive(mJob, "result");
	}
	
	private final static String Do_voteitem_url = "/survey/vote/vote_category?id=%d";
	public static final String FUN_do_voteitem = "doVoteItem";
	
	@SuppressLint("DefaultLocale")
	public static JSONObject doVoteItem(int voteItemId) throws Exception {
		// %d inserts the id, so 42 gives "/survey/vote/vote_category?id=42".
		String url = String.format(Do_voteitem_url, voteItemId);
		JSONObject mJob = HttpClient.instance().getJSONObject(url, null, null);
		
		if(mJob == null || mJob.optInt("code") != 0){
			// The exception carries the formatted URL, including the id.
			throw new ConnectException(url);
		}
		
		mJob.remove("code");
		mJob.remove("message");
		
		return (JSONObject) JSONResultObject.getRecursive(mJob, "result");
	}
}
