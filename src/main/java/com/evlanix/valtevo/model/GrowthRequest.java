/*
 * Loads growth data: the courses that can be advised, archived notes for a course template, and
 * the user's level in a course. Each method makes one HttpClient call and turns the response code
 * into an exception, or returns the "result" member.
 */
package com.evlanix.valtevo.model;

import com.evlanix.app.SessionExpiredException;
import com.evlanix.net.HttpClient;

import java.net.ConnectException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GrowthRequest {

	public final static String URI_loadLessons = "/course/getter/load_adviceable_courses";
	public final static String FUN_loadLessons = "loadLessons";
	public final static String URI_getNoteByCourseID = "/archive/buyer/get_archives";
	public final static String FUN_getNoteByCourseID = "getNoteByCourseID";
	public final static String URI_loadCourseStage = "/course/getter/load_my_course_level";
	public final static String FUN_loadCourseStage = "loadCourseStage";


	public static JSONArray loadLessons() throws Exception {

		// No parameters are sent; the list depends on the server session.
		JSONObject ret = HttpClient.instance().getJSONObject(URI_loadLessons, null, null);
		if (ret == null) {
			throw new ConnectException(URI_loadLessons);
		}
		int code = ret.optInt("code");
		// 2305：会话已过期
		if(code == 2305)
		{
			throw new SessionExpiredException();
		}
		if (code != 0) {
			throw new ConnectException(URI_loadLessons);
		}
		return ret.optJSONArray("result");
	}	



	/**
	 * The courseId argument is sent as "template_id", with offset and count for paging.
	 */
	public static JSONArray getNoteByCourseID(int courseId,int pageIndex,int numberPerPage) throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("template_id", courseId);
		map.put("offset", pageIndex);
		map.put("count", numberPerPage);
		JSONObject ret = HttpClient.instance().getJSONObject(URI_getNoteByCourseID, map, null);
		if (ret == null) {
			throw new ConnectException(URI_getNoteByCourseID);
		}
		int code = ret.optInt("code");
		// Handled the same way as in loadLessons: session expiry gets its own exception type,
		// ahead of the generic failure.
		if(code == 2305)
		{
			throw new SessionExpiredException();
		}
		if (code != 0) {
			throw new ConnectException(URI_getNoteByCourseID);
		}
		return ret.optJSONArray("result");
	}	

	/**
	 * Sends the template id and returns the "result" object, after the same 2305 and non-zero code
	 * checks.
	 */
	public static JSONObject loadCourseStage(int courseTempId) throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("course_template_id", courseTempId);
		JSONObject ret = HttpClient.instance().getJSONObject(URI_loadCourseStage, map, null); 
		if (ret == null) {
			throw new ConnectException(URI_loadCourseStage);
		}
		int code = ret.optInt("code");
		if(code == 2305)
		{
			throw new SessionExpiredException();
		}
		if (code != 0) {
			throw new ConnectException(URI_loadCourseStage);
		}
		return ret.optJSONObject("result");
	}	


}
