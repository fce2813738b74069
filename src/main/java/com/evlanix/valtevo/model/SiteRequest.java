/*
 * Static request helpers for site, city and range-site endpoints, each built on
 * HttpClient.instance().getJSONObject. Each method fills a parameter map, sends it to a literal
 * path and reads the response's "code" field. A null response throws ConnectException with the
 * path as its message, and so does a non-zero code, apart from 2305, which some methods handle
 * separately. On success the method returns either a "result" value or the whole response.
 */
package com.evlanix.valtevo.model;

import com.evlanix.app.SessionExpiredException;
import com.evlanix.district.Utils;
import com.evlanix.valtevo.model.beans.RangeSitesInformation;
import com.evlanix.net.HttpClient;
import com.evlanix.net.JSONResultObject;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SiteRequest {
	
	/**
	 * The request methods pass literal path strings, not these constants, so editing a constant
	 * does not change which path a method calls.
	 */
	public static final String URI_getSupportSitesByCourseId = "/course/getter/search_site_by_course_id";
	public static final String FUN_getSupportSitesByCourseId = "getSupportSitesByCourseId";
	
	public static final String URI_GET_SITE_INFO = "/district/site/get_site_by_id";
	public static final String FUN_getSiteInfo = "getSiteInfo";
	
	public static final String URI_getEnabledCities = "/district/getter/enabled_cities";
	public static final String FUN_getEnabledCities = "getEnabledCities";
	
	public static final String URI_getAppliableCities = "/course/cityinfo/get_appliable_cities";
	public static final String FUN_getAppliableCities = "getAppliableCities";
	
	/**
	 * Has no URI_ partner; its path appears only as a literal inside getSelfOperatedSites.
	 */
	public static final String FUN_getSelfOperatedSites = "getSelfOperatedSites";

	public static final String URI_saveRangeSite = "/rangesite/seller/save_range_site";
    public static final String FUN_saveRangeSite = "saveRangeSite";
	
	public static final String URI_loadRangeSite = "/rangesite/seller/load_range_sites";
    public static final String FUN_loadRangeSite = "loadRangeSite";
	
	public static final String URI_deleteRangeSite = "/rangesite/seller/delete_range_site";
    public static final String FUN_deleteRangeSite = "deleteRangeSite";
	
	public static final String URI_getOwnDefinedSites = "/user/get_owner_defined_sites";
    public static final String FUN_getOwnDefinedSites = "getOwnDefinedSites";

	public static final String URI_loadRecommendSites = "/rangesite/seller/load_recommend_sites";
    public static final String FUN_loadRecommendSites = "loadRecommendSites";

    public static final String URI_loadCourseSiteInfos = "/course/getter/site_infos";
    public static final String FUN_loadCourseSiteInfos = "loadCourseSiteInfos";

    public static final String URI_siteInfosByTemplateId = "/course/getter/site_infos_by_template_id";
    public static final String FUN_siteInfosByTemplateId = "siteInfosByTemplateId";
	
	/**
	 * 通过课程ID从服务端获取场地信息
	 * @param courseId
	 * @return 可适用的场地信息
	 */
	public static JSONObject getSelfOperatedSites(int courseId, int saleInfoId, int sellerId) throws Exception{
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("course_id", courseId);
		params.put("sale_info_id", saleInfoId);
		params.put("seller_id", sellerId);
		
		JSONObject resp = HttpClient.instance().getJSONObject("/course/getter/self_operated_sites", params, null);
		// org.json's optInt gives 0 for a missing "code", so a response without that field passes
		// this check as a success.
		if(resp == null || resp.optInt("code") != 0){
			throw new ConnectException("/course/getter/self_operated_sites");
		}
		
		// "code" and "message" are removed from the response object itself before "result" is read
		// from it.
		resp.remove("code");
		resp.remove("message");
		
		JSONObject result = (JSONObject) JSONResultObject.getRecursive(resp, "result");
		return result;
	}
	
	/**
	 * 通过站点Id从服务端获取场地信息
	 * @param siteId
	 * @return 场地信息
	 */
	public static JSONObject getSiteInfo(int siteId) throws Exception{
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", siteId);
		
		JSONObject resp = HttpClient.instance().getJSONObject("/district/site/get_site_by_id", params, null);
		if(resp == null || resp.optInt("code") != 0){
			throw new ConnectException("/district/site/get_site_by_id");
		}
		
		// optJSONObject returns null when "result" is missing or not an object, so callers may get
		// null without an exception.
		JSONObject result = resp.optJSONObject("result");
		
		return result;
	}
	
	/**
	 * 获取已启用的城市列表
	 * @return 城市列表
	 */
	public static JSONArray getEnabledCities() throws Exception{
		
		JSONObject resp = HttpClient.instance().getJSONObject("/district/getter/enabled_cities", null, null);
		if(resp == null || resp.optInt("code") != 0){
			throw new ConnectException("/district/getter/enabled_cities");
		}
		
		// optJSONArray likewise yields null for a missing or non-array "result".
		JSONArray result = resp.optJSONArray("result");
		
		return result;
	}
	
	/**
	 * 获取有课程的城市列表
	 * @return 城市列表
	 */
	public static JSONArray getAppliableCities() throws Exception{
		
		JSONObject resp = HttpClient.instance().getJSONObject("/course/cityinfo/get_appliable_cities", null, null);
		if(resp == null || resp.optInt("code") != 0){
			throw new ConnectException("/course/cityinfo/get_appliable_cities");
		}
		
		JSONArray result = resp.optJSONArray("result");
		
		return result;
	}


	/**
	 * Reads the "recommend_sites" key rather than "result", cast to JSONArray.
	 */
	public static JSONArray getSupportSitesByCourseId(int courseId) throws Exception{
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("course_id", courseId);
		
		JSONObject resp = HttpClient.instance().getJSONObject("/course/getter/search_site_by_course_id", params, null);
		if(resp == null || resp.optInt("code") != 0){
			throw new ConnectException("/course/getter/search_site_by_course_id");
		}
		
		JSONArray result = (JSONArray) JSONResultObject.getRecursive(resp, "recommend_sites");
		
		return result;
	}
	
	/**
	 * Tells three failures apart: no response and other non-zero codes throw ConnectException, and
	 * code 2305 throws SessionExpiredException.
	 */
	public static JSONArray loadRangeSite() throws Exception{
		JSONObject resp = HttpClient.instance().getJSONObject(
				"/rangesite/seller/load_range_sites", null, null);
		
		if(resp == null){
			throw new ConnectException("/rangesite/seller/load_range_sites");
		}
		
		int code = resp.optInt("code");

		// 2305: 会话已失效
		if(code == 2305){
			throw new SessionExpiredException();
		}
		
		if(code != 0){
			throw new ConnectException("/rangesite/seller/load_range_sites");
		}

		JSONArray result = (JSONArray) JSONResultObject.getRecursive(resp, "result");
		
		return result;
	}
	
	/**
	 * Returns the whole response, including "code", rather than an extracted result. Handles 2305
	 * the same way as loadRangeSite.
	 */
	public static JSONObject saveRangeSite(RangeSitesInformation infomation) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		
		// A zero or negative id leaves the "id" key out of the request entirely.
		if (infomation.getId() > 0) {
			params.put("id", infomation.getId());
		}
		// The city name is derived from the address string by Utils.getCityName, not taken from a
		// separate field.
		String cityName = Utils.getCityName(infomation.getAddress());
		
		params.put("city_name", cityName);
		params.put("latitude", infomation.getLatitude());
		params.put("longitude", infomation.getLongitude());
		params.put("radius", infomation.getRadius());
		params.put("address", infomation.getAddress());
		params.put("site_type", infomation.getSite_type());
		
		JSONObject resp = HttpClient.instance().getJSONObject(
				"/rangesite/seller/save_range_site", params, null);
		
		if(resp == null){
			throw new ConnectException("/rangesite/seller/save_range_site");
		}
		
		int code = resp.optInt("code");

		// The same 2305 code that loadRangeSite treats as an expired session.
		if(code == 2305){
			throw new SessionExpiredException();
		}
		
		if(code != 0){
			throw new ConnectException("/rangesite/seller/save_range_site");
		}
		
		return resp;
	}
	
	/**
	 * Sends only the id and returns the full response. Uses the same 2305 and ConnectException
	 * handling as saveRangeSite.
	 */
	public static JSONObject deleteRangeSite(int id) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("id", id);
		
		JSONObject resp = HttpClient.instance().getJSONObject(
				"/rangesite/seller/delete_range_site", params, null);
		
		if(resp == null){
			throw new ConnectException("/rangesite/seller/delete_range_site");
		}
		
		int code = resp.optInt("code");

		if(code == 2305){
			throw new SessionExpiredException();
		}
		
		if(code != 0){
			throw new ConnectException("/rangesite/seller/delete_range_site");
		}
		
		return resp;
	}
	
	/**
	 * Unlike the range-site methods, code 2305 does not throw here. The caller therefore cannot
	 * tell an expired session from an owner with no sites by the return value alone.
	 */
	public static JSONArray getOwnDefinedSites() throws Exception{
		JSONArray result = null;
		
		JSONObject resp = HttpClient.instance().getJSONObject(
				"/user/get_owner_defined_sites", null, null);
		
		if(resp == null){
			throw new ConnectException("/user/get_owner_defined_sites");
		}
		
		int code = resp.optInt("code");
		
		// 会话失效时返回空列表
		if(code == 2305){
			result = new JSONArray();
		}else
		
		if(code == 0){
			result = (JSONArray) JSONResultObject.getRecursive(resp, "result");
		}else{
			throw new ConnectException("/user/get_owner_defined_sites");
		}
		
		return result;
	}
	
	/**
	 * Has no 2305 branch, so an expired-session code is reported as ConnectException like any
	 * other non-zero code.
	 */
	public static JSONArray loadRecommendSites(int cityId) throws Exception{
		JSONArray result = null;
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("city_id", cityId);
		
		JSONObject resp = HttpClient.instance().getJSONObject(
				"/rangesite/seller/load_recommend_sites", params, null);
		
		if(resp == null){
			throw new ConnectException("/rangesite/seller/load_recommend_sites");
		}
		
		int code = resp.optInt("code");
		
		if(code == 0){
			result = (JSONArray) JSONResultObject.getRecursive(resp, "result");
		}else{
			throw new ConnectException("/rangesite/seller/load_recommend_sites");
		}
		
		return result;
	}

    /**
     * Sends course, seller and city ids and returns "result" cast to JSONObject. Any non-zero code
     * throws ConnectException.
     */
    public static JSONObject loadCourseSiteInfos(int courseId, int sellerId, int cityId) throws Exception {
        JSONObject result = null;

        Map<String, Object> params = new HashMap<String, Object>();

        params.put("course_id", courseId);
        params.put("seller_id", sellerId);
		params.put("city_id", cityId);


        JSONObject resp = HttpClient.instance().getJSONObject(
                "/course/getter/site_infos", params, null);

        if(resp == null || resp.optInt("code") != 0){
            throw new ConnectException("/course/getter/site_infos");
        }

        result = (JSONObject) JSONResultObject.getRecursive(resp, "result");
        return result;
    }

    /**
     * Sends one template id and returns "result" cast to JSONArray; a missing response or a
     * non-zero code throws ConnectException.
     */
    public static JSONArray siteInfosByTemplateId(int templateId) throws Exception {
        JSONArray result = null;

        Map<String, Object> params = new HashMap<String, Object>();

        params.put("template_id", templateId);

        JSONObject resp = HttpClient.instance().getJSONObject(
                "/course/getter/site_infos_by_template_id", params, null);

        if(resp == null){
            throw new ConnectException("/course/getter/site_infos_by_template_id");
        }

        int code = resp.optInt("code");

        if(code == 0){
            result = (JSONArray) JSONResultObject.getRecursive(resp, "result");
        }else{
            throw new ConnectException("/course/getter/site_infos_by_template_id");
        }

        return result;
    }
}
