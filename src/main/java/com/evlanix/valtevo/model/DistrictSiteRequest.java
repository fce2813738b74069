/*
 * Looks up districts and sites under a city, optionally narrowed to one district, and returns the
 * "result" object of the response.
 */
package com.evlanix.valtevo.model;

import com.evlanix.net.HttpClient;

import java.net.ConnectException;
import java.util.HashMap;

import org.json.JSONObject;

public class DistrictSiteRequest {
	public final static String URI_searchDistrictAndSite = "/district/site/search";
	public final static String FUN_searchDistrictAndSite = "searchDistrictAndSite";
	
	public static JSONObject searchDistrictAndSite(int cityID ,int disctrictID) throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("parent1_id", cityID);
		// A district id of 0 or below leaves parent2_id out, so the search covers the whole city.
		if(disctrictID > 0)
			params.put("parent2_id", disctrictID);
		
		JSONObject ret = HttpClient.instance().getJSONObject(URI_searchDistrictAndSite, params, null); 
		if (ret == null) {
			throw new ConnectException(URI_searchDistrictAndSite);
		}
		int code = ret.optInt("code");
		if (code != 0) {
			throw new ConnectException(URI_searchDistrictAndSite);
		}
		
		// optJSONObject returns null when "result" is absent or is not an object.
		return ret.optJSONObject("result");
	}
}
