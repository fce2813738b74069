/*
 * Wraps the archive endpoints for seller-side and buyer-side callers as static methods that each
 * send one request through the shared HttpClient instance and check the reply. Every method builds
 * a parameter map and calls getJSONObject with its endpoint path. Each then applies the same three
 * checks: a null reply becomes a ConnectException carrying the path, code 2305 becomes a
 * SessionExpiredException, and any other non-zero code becomes a ConnectException. The list
 * fetches then unwrap the "result" array, while the delete, update and single-lesson lookups hand
 * back the whole reply. No state is kept between calls, so they can be made in any order.
 */
package com.evlanix.valtevo.model;

import com.evlanix.app.SessionExpiredException;
import com.evlanix.net.HttpClient;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotesRequest {
	/**
	 * Each FUN_ constant holds a method name as a string and sits next to the URI_ path that the
	 * method requests.
	 */
	public static final String FUN_getOwnedArchivesAsSeller = "getOwnedArchivesAsSeller";
	public static final String URI_getOwnedArchivesAsSeller = "/archive/seller/get_owned_archives";

	public static final String FUN_getOtherArchivesAsSeller = "getOtherArchivesAsSeller";
	public static final String URI_getOtherArchivesAsSeller = "/archive/seller/get_archives";
	
	/* 为老师端服务 */
	public static final String FUN_updateArchivesAsSeller = "updateArchivesAsSeller";
	public static final String URI_updateArchivesAsSeller = "/archive/seller/update";

	// 为老师端服务
	public static final String FUN_getArchivesByLessonId = "getArchivesByLessonId";
	public static final String URI_getArchivesByLessonId = "/archive/seller/get_archive_by_lesson_id";

	/**
	 * Pages through the caller's own archives; offset and count go to the server unchanged, so
	 * offset 20 with count 10 asks for the third page of ten.
	 */
	public static JSONArray getOwnedArchivesAsSeller(int offset, int count) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("offset", offset);
        params.put("count", count);

		JSONObject ret = HttpClient.instance().getJSONObject(
				URI_getOwnedArchivesAsSeller, params, null);
		if (ret == null)
			throw new ConnectException(URI_getOwnedArchivesAsSeller);
		// optInt yields 0 when "code" is absent, so a reply with no code at all passes these
		// checks as a success.
		int error = ret.optInt("code");
		if (error == 2305)
			throw new SessionExpiredException();
		if (error != 0)
			throw new ConnectException(URI_getOwnedArchivesAsSeller);

		// optJSONArray gives null when "result" is missing or is not an array, so callers can
		// receive null rather than an exception in that case.
		return ret.optJSONArray("result");
	}
	
	public static final String FUN_getArchivesHeaderAsBuyer = "getArchivesHeaderAsBuyer";
	public static final String URI_getArchivesHeaderAsBuyer = "/archive/buyer/get_archives";
	/**
	 * Same paging request as the seller list, but sent to the buyer path.
	 */
	public static JSONArray getArchivesHeaderAsBuyer(int offset, int count) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("offset", offset);
        params.put("count", count);

		JSONObject ret = HttpClient.instance().getJSONObject(
				URI_getArchivesHeaderAsBuyer, params, null);
		if (ret == null)
			throw new ConnectException(URI_getArchivesHeaderAsBuyer);
		int error = ret.optInt("code");
		if (error == 2305)
			throw new SessionExpiredException();
		if (error != 0)
			throw new ConnectException(URI_getArchivesHeaderAsBuyer);

		return ret.optJSONArray("result");
	}
	
	public static final String FUN_deleteArchivesAsBuyer = "deleteArchivesAsBuyer";
	public static final String URI_deleteArchivesAsBuyer = "/archive/buyer/del_archive_by_lesson_id";
	/**
	 * Sends only the lesson id; the full reply is returned so callers can read any fields beyond
	 * the code.
	 */
	public static JSONObject deleteArchivesAsBuyer(int lessonID) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("lesson_id", lessonID);

		JSONObject ret = HttpClient.instance().getJSONObject(
				URI_deleteArchivesAsBuyer, params, null);
		if (ret == null)
			throw new ConnectException(URI_deleteArchivesAsBuyer);
		int error = ret.optInt("code");
		if (error == 2305)
			throw new SessionExpiredException();
		if (error != 0)
			throw new ConnectException(URI_deleteArchivesAsBuyer);

		return ret;
	}

	public static final String FUN_getStudentArchivesByLessonId = "getStudentArchivesByLessonId";
	public static final String URI_getStudentArchivesByLessonId = "/archive/buyer/get_archive_by_lesson_id";
	/**
	 * The caller's map is sent as it is, so it must already hold every field the update needs;
	 * nothing is added or checked here before sending.
	 */
	public static JSONObject updateArchivesAsSeller(Map<String, Object> params) throws Exception {
		JSONObject ret = HttpClient.instance().getJSONObject(
				URI_updateArchivesAsSeller, params, null);
		if (ret == null)
			throw new ConnectException(URI_updateArchivesAsSeller);
		int error = ret.optInt("code");
		if (error == 2305)
			throw new SessionExpiredException();
		if (error != 0)
			throw new ConnectException(URI_updateArchivesAsSeller);

		return ret;
	}

	/**
	 * All five values are always sent, zeros included, so there is no way to leave one of these
	 * filters out of the request.
	 */
	public static JSONArray getOtherArchivesAsSeller(int lesson_id, int buyer_id,
			int time_order, int offset, int count) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("lesson_id", lesson_id);
        params.put("buyer_id", buyer_id);
        params.put("time_order", time_order);
        params.put("offset", offset);
        params.put("count", count);

		JSONObject ret = HttpClient.instance().getJSONObject(
				URI_getOtherArchivesAsSeller, params, null);
		if (ret == null)
			throw new ConnectException(URI_getOtherArchivesAsSeller);
		int error = ret.optInt("code");
		if (error == 2305)
			throw new SessionExpiredException();
		if (error != 0)
			throw new ConnectException(URI_getOtherArchivesAsSeller);

		return ret.optJSONArray("result");
	}

	/**
	 * Sends both the lesson id and the buyer id to the seller path and returns the whole reply.
	 */
	public static JSONObject getArchivesByLessonId(int lessonId, int buyerId) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("lesson_id", lessonId);
        params.put("buyer_id", buyerId);

		JSONObject ret = HttpClient.instance().getJSONObject(
				URI_getArchivesByLessonId, params, null);
		if (ret == null)
			throw new ConnectException(URI_getArchivesByLessonId);
		int error = ret.optInt("code");
		if (error == 2305)
			throw new SessionExpiredException();
		if (error != 0)
			throw new ConnectException(URI_getArchivesByLessonId);

		return ret;
	}

	/**
	 * Buyer-side counterpart of getArchivesByLessonId: only the lesson id is sent, to the buyer
	 * path.
	 */
	public static JSONObject getStudentArchivesByLessonId(int lessonId) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("lesson_id", lessonId);

		JSONObject ret = HttpClient.instance().getJSONObject(
				URI_getStudentArchivesByLessonId, params, null);
		if (ret == null)
			throw new ConnectException(URI_getStudentArchivesByLessonId);
		int error = ret.optInt("code");
		if (error == 2305)
			throw new SessionExpiredException();
		if (error != 0)
			throw new ConnectException(URI_getStudentArchivesByLessonId);

		return ret;
	}
}
