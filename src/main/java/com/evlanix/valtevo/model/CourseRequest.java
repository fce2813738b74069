/*
 * Static wrappers for the course, lesson, booking and classmate endpoints, each sending a
 * parameter map through the shared HttpClient singleton and reading back a JSON response. Every
 * method follows the same steps: build the map, call getJSONObject with the endpoint path, throw
 * ConnectException carrying that path when the response is null or its "code" is not 0, then
 * return either the whole response or its "result" member. getLessonInfoToJoin is the one
 * exception: it also returns normally for CODE_FAILED_TO_JOIN_DUE_TO_FULL. search and
 * createBookingRequest do most of the work, turning option and site objects into flat or
 * bracket-indexed keys before sending.
 */
package com.evlanix.valtevo.model;

import android.text.TextUtils;

import com.evlanix.district.DistrictManager;
import com.evlanix.district.Utils;
import com.evlanix.valtevo.model.beans.CourseSearchOption;
import com.evlanix.valtevo.model.beans.SiteInformation;
import com.evlanix.valtevo.model.beans.TimeSpan;
import com.evlanix.valtevo.view.sites.SitesUtils;
import com.evlanix.net.HttpClient;
import com.evlanix.net.JSONResultObject;
import com.evlanix.net.Utility;

import java.net.ConnectException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseRequest {

	public final static String URL_search = "/course/search";
	public static final String FUN_search = "search";
	/**
	 * Ordering codes for search results; search itself sends whatever option.getSortOption()
	 * returns as "order_by".
	 */
	public static final byte ORDER_BY_LESSON_TIME = 0x01;
	public static final byte ORDER_BY_PRICE = 0x02;
	public static final byte ORDER_BY_RATE = 0x03;
	public static final byte ORDER_BY_POPULARITY = 0x04;

	// 入参是seller_id(老师id)。返回值是数组
	public static final String URI_getCoursesBySellerId = "/course/getter/courses_by_seller_id";
	public static final String FUN_getCoursesBySellerId = "getCoursesBySellerId";
	
	public static final String FUN_getBuyerHistoryLessons = "getBuyerHistoryLessons";
	public static final String URI_getBuyerHistoryLessons = "/course/teacher/get_buyer_history_lessons";

	/**
	 * Response code that getLessonInfoToJoin hands back to its caller instead of throwing, so the
	 * caller must tell "full" apart from success.
	 */
	public static final int CODE_FAILED_TO_JOIN_DUE_TO_FULL = 4001;
	public static final String FUN_getLessonInfoToJoin = "getLessonInfoToJoin";
	public static final String URI_getLessonInfoToJoin = "/pay/buyer/get_lesson_info_to_join";
	public static final String FUN_createBookingRequest = "createBookingRequest";
	public static final String URI_createBookingRequest = "/pay/buyer/create_booking_request";
	public static final String FUN_getCourseCommentByID = "getCourseCommentByID";
	public static final String URI_getCourseCommentByID = "/course/getter/reviews_by_course_id";
	
	// 获取指定的课程
	public static final String FUN_getCourseInfoById = "getCourseInfoById";
	public static final String URI_getCourseInfoById = "/course/getter/course_by_id";
	public static final String FUN_getLessonsForSaleByCourseId = "getLessonsForSaleByCourseId";
	public static final String URL_getLessonsForSaleByCourseId = "/course/lesson/get_lessons_for_sale_by_course_id";


	public static final String FUN_getClassMates = "getClassMates";
	public static final String URI_getClassMates = "/course/student/get_classmates";	
	public static final String FUN_sendInviteMailToClassMates = "sendInviteMailToClassMates";
	public static final String URI_sendInviteMailToClassMates = "/course/student/invite_join_lesson";
	public static final String FUN_loadCityCategoriesAndTemplates = "loadCityCategoriesAndTemplates";
	public static final String URI_loadCityCategoriesAndTemplates = "/course/getter/load_city_categories_and_templates";

	/**
	 * Builds the search request from option: paging, ordering and city are always sent, and each
	 * filter below is added only when set. On success it returns the response with "code" and
	 * "message" removed, so callers get only the payload.
	 */
	public static JSONObject search(int pageIndex, byte numberPerPage,
			CourseSearchOption option) throws Exception
	{
		// A missing option is reported the same way as a failed request, so callers need to handle
		// only one exception type.
		if (option == null)
		{
			throw new ConnectException(URL_search);
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("offset", pageIndex);
		params.put("count", numberPerPage);
		params.put("order_by", option.getSortOption());
		params.put("city_id", option.getCityID());
		// -1 marks an unset category level, and that key is then left out entirely; all three
		// levels are checked independently.
		if (option.getCategory0() != -1)
		{
			params.put("category0_id", option.getCategory0());
		}
		if (option.getCategory1() != -1)
		{
			params.put("category1_id", option.getCategory1());
		}
		if (option.getCategory2() != -1)
		{
			params.put("category2_id", option.getCategory2());
		}
		if (!TextUtils.isEmpty(option.getKeyword()))
		{
			params.put("keyword", option.getKeyword());
		}
		if (!TextUtils.isEmpty(option.getCourseName()))
		{
			params.put("course_name", option.getCourseName());
		}
		if (option.getSpareTime() != null)
		{
			params.put("spare_time", Utility.formatTimeAsServerFormat(option.getSpareTime()));
		}
		// Time spans go as a nested map keyed by position as a string; two spans become {"0":
		// {s_time, e_time}, "1": {s_time, e_time}}.
		if (option.getTimeSpans() != null)
		{
			TimeSpan[] timeSpans = option.getTimeSpans();
			Map<String, Map<String, String>> timeSpanMap = new HashMap<String, Map<String, String>>();
			for (int i = 0; i < timeSpans.length; i++)
			{
				Map<String, String> sMap = new HashMap<String, String>();
				sMap.put("s_time", Utility.formatTimeAsServerFormat(timeSpans[i].getStartCalendar()));
				sMap.put("e_time", Utility.formatTimeAsServerFormat(timeSpans[i].getEndCalendar()));
				timeSpanMap.put(String.valueOf(i), sMap);
			}
			params.put("time_span_array", timeSpanMap);
		}
		if (option.getSiteIDs() != null)
		{
			params.put("site_ids", option.getSiteIDs());
		}
		
		// Unlike the optional filters, this flag is always sent, as the string "1" or "0" rather
		// than a boolean.
		params.put("no_teacher_dup", option.isNoTeacherDup() ? "1" : "0");
		
		// Template id and hit range are sent only when positive, so 0 and negative values both
		// mean "no filter".
		if (option.getCourseTemplateId() > 0) {
			params.put("course_template_id", option.getCourseTemplateId());
		}
		
		if (option.getHitRange() > 0) {
			params.put("hit_range", option.getHitRange());
		}
		
		if (option.getLatLng() != null) {
			params.put("latitude", option.getLatLng().latitude);
			params.put("longitude", option.getLatLng().longitude);
		}
		
		if (option.withScheduleInfo()) {
			params.put("with_schedule_infos", 1);
		}
		
		JSONObject rt = HttpClient.instance().getJSONObject(
				URL_search, params, null);
		// A null response and a non-zero code are treated alike and both raise ConnectException
		// naming the endpoint.
		if (rt == null || rt.optInt("code") != 0)
		{
			throw new ConnectException(URL_search);
		}
		// The status fields are stripped from the response itself, so the returned object holds
		// only the result data.
		rt.remove("code");
		rt.remove("message");
		JSONArray array = (JSONArray) JSONResultObject.getRecursive(rt, "courses");
		if (array.length() < 1)
		{
		}
		return rt;
	}

	/**
	 * Returns only the "result" object; optJSONObject yields null when that member is missing or
	 * is not an object.
	 */
	public static JSONObject getCourseInfoById(int courseId) throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", courseId);
		JSONObject ret = HttpClient.instance().getJSONObject(URI_getCourseInfoById, params, null);
		if (ret == null) {
			throw new ConnectException(URI_getCourseInfoById);
		}
		int code = ret.optInt("code");
		if (code != 0) {
			throw new ConnectException(URI_getCourseInfoById);
		}
		return ret.optJSONObject("result");
	}

	// 获取指定课程的排课信息
	public static JSONObject getLessonsForSaleByCourseId(int courseId,Calendar beginTime,int daysScope) throws Exception {
		// Fetches the schedule in the window from beginTime to beginTime plus daysScope days.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", courseId);
		params.put("begin_time", Utility.formatTimeAsServerFormat(beginTime));
		// Cloning keeps the caller's beginTime unchanged; adding to it directly would shift the
		// caller's own start time.
		Calendar endTime = (Calendar)beginTime.clone();
		// Calendar.add rolls over month and year boundaries, so a daysScope of 7 always gives a
		// window exactly seven days long.
		endTime.add(Calendar.DAY_OF_YEAR, daysScope);
		params.put("end_time", Utility.formatTimeAsServerFormat(endTime));
		// Always set to 1, asking the server to include the current user's own lessons in the
		// schedule.
		params.put("with_self_lessons", 1);
		JSONObject ret = HttpClient.instance().getJSONObject(URL_getLessonsForSaleByCourseId, params, null);
		if (ret == null || ret.optInt("code") != 0)
		{
			throw new ConnectException(URL_getLessonsForSaleByCourseId);
		}
		return (JSONObject)JSONResultObject.getRecursive(ret, "result");
	}

	/**
	 * Paged reviews of one course filtered by rate_level; unlike getCourseInfoById it returns the
	 * full response, "code" included.
	 */
	public static JSONObject getCourseCommentByID(int courseId,int rateLevel,int pageIndex,int numberPerPage) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("offset", pageIndex);
		params.put("count", numberPerPage);
		params.put("course_id", courseId);
		params.put("rate_level", rateLevel);
		JSONObject ret = HttpClient.instance().getJSONObject(URI_getCourseCommentByID, params, null);
		if (ret == null) {
			throw new ConnectException(URI_getCourseCommentByID);
		}
		int code = ret.optInt("code");
		if (code != 0) {
			throw new ConnectException(URI_getCourseCommentByID);
		}
		return ret;
	}
	
	/**
	 * Sends the lesson and buyer ids with paging, and returns only the "result" object.
	 */
	public static JSONObject getBuyerHistoryLessons(int lessonID,int studentId,int pageIndex,int numberPerPage) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("offset", pageIndex);
		params.put("count", numberPerPage);
		params.put("lesson_id", lessonID);
		params.put("buyer_id", studentId);
		
		JSONObject ret = HttpClient.instance().getJSONObject(URI_getBuyerHistoryLessons, params, null);
		if (ret == null) {
			throw new ConnectException(URI_getBuyerHistoryLessons);
		}
		int code = ret.optInt("code");
		if (code != 0) {
			throw new ConnectException(URI_getBuyerHistoryLessons);
		}
		return ret.optJSONObject("result");
	}
	
	/**
	 * Returns the "result" array; optJSONArray gives null when the server sends no array there.
	 */
	public static JSONArray getCoursesBySellerId(int sellerId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("seller_id", sellerId);
		JSONObject ret = HttpClient.instance().getJSONObject(URI_getCoursesBySellerId, params, null); 
		if (ret == null) {
			throw new ConnectException(URI_getCoursesBySellerId);
		}

		int code = ret.optInt("code");
		if (code != 0) {
			throw new ConnectException(URI_getCoursesBySellerId);
		}
		return ret.optJSONArray("result");
	}	
	
	/**
	 * The full response is returned both on success and when the lesson is full; any other
	 * non-zero code throws.
	 */
	public static JSONObject getLessonInfoToJoin(int lessonId,int courseId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lesson_id", lessonId);
		params.put("course_id", courseId);

		JSONObject ret = HttpClient.instance().getJSONObject(URI_getLessonInfoToJoin, params, null); 
		if (ret == null) {
			throw new ConnectException(URI_getLessonInfoToJoin);
		}

		int code = ret.optInt("code");
		// Checked before the generic non-zero test, because otherwise this code would also raise
		// ConnectException.
		if(code == CODE_FAILED_TO_JOIN_DUE_TO_FULL){
			return ret;
		}
		
		if (code != 0) {
			throw new ConnectException(URI_getLessonInfoToJoin);
		}
		return ret;
	}	
	
	/**
	 * Sends no parameters; the server picks the classmates from the request session, and the whole
	 * response is returned.
	 */
	public static JSONObject getClassMates()
			throws Exception
	{

		JSONObject ret = HttpClient.instance().getJSONObject(URI_getClassMates, null, null);
		if(ret == null)
		{
			throw new ConnectException(URI_getClassMates);
		}
		int code = ret.optInt("code");

		if(code != 0)
		{
			throw new ConnectException(URI_getClassMates);
		}

		return ret;

	}	
	/**
	 * Sends the user id array as a single "user_ids" value; how it is serialized is left to
	 * HttpClient.
	 */
	public static JSONObject sendInviteMailToClassMates(int courseId,int lessonId,Integer[] userIds) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lesson_id", lessonId); 
		params.put("course_id", courseId); 
		params.put("user_ids", userIds); 

		JSONObject ret = HttpClient.instance().getJSONObject(URI_sendInviteMailToClassMates, params, null); 
		if (ret == null) {
			throw new ConnectException(URI_sendInviteMailToClassMates);
		}

		int code = ret.optInt("code");
		if (code != 0) 
		{
			throw new ConnectException(URI_sendInviteMailToClassMates);
		}
		return ret;
	}	
	/**
	 * Returns the whole response for the given city, status fields included.
	 */
	public static JSONObject loadCityCategoriesAndTemplates(int cityId)
			throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("city_id", cityId);
		JSONObject ret = HttpClient.instance().getJSONObject(URI_loadCityCategoriesAndTemplates, params, null);
		if (ret == null) {
			throw new ConnectException(URI_loadCityCategoriesAndTemplates);
		}
		int code = ret.optInt("code");
		if (code != 0) {
			throw new ConnectException(URI_loadCityCategoriesAndTemplates);
		}
		return ret;
	}


	/**
	 * Books one course for several start times and sites, encoding each list entry as a
	 * bracket-indexed key. The returned code can only be 0, because any other code throws first.
	 */
	public static int createBookingRequest(int course_id,
										   List<SiteInformation> locations, List<Calendar> dates, String note,boolean onlyMe, boolean canChangeTeacher)
			throws Exception
	{
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("course_id", course_id);
		
		if (!TextUtils.isEmpty(note))
		{
			params.put("note", note);
		}
		
		// max_sell_count is 1 when the booking is for this user alone and 2 otherwise.
		if(onlyMe){
			params.put("max_sell_count", 1);
		}else{
			params.put("max_sell_count", 2);
		}
		
		if(canChangeTeacher){
			params.put("alter_teacher", 1);
		}else{
			params.put("alter_teacher", 0);
		}

		// Three dates produce keys lesson_start_times[0], [1] and [2], in list order.
		for (int i = 0; i < dates.size(); i++)
		{
			String key = String.format("lesson_start_times[%d]", i);
			params.put(key, Utility.formatTimeAsServerFormat(dates.get(i)));
		}

		SiteInformation location = null;
		for (int i = 0; i < locations.size(); i++)
		{
			// Masking with 0x80000000 yields either 0 or Integer.MIN_VALUE, so a non-negative id
			// such as 42 is sent as site_id 42. An id with the high bit set is sent as the
			// address, city name and coordinates below instead.
			location = locations.get(i);
			// 最高位未置位的是已有场地，按id提交；否则按地址信息提交
			if ((location.getId() & 0x80000000) != Integer.MIN_VALUE)
			{
				String key = String.format("site_infos[%d][site_id]", i);
				params.put(key, location.getId());
			}
			else
			{
				String keyAddress = String.format("site_infos[%d][address]", i);
				String keyCityName = String.format("site_infos[%d][city_name]", i);
				String keyLatitude = String.format("site_infos[%d][latitude]", i);
				String keyLongitude = String.format("site_infos[%d][longitude]", i);
				
				// The affix part is split off first; when one exists, the province is removed from
				// the main address and the affix is put back on. The site name is then combined
				// into the displayed address.
				String address = SitesUtils.removeAffixAddress(location.getAddress());
				String affixAddress = SitesUtils.decodeAffixAddress(location.getAddress());
				if (!TextUtils.isEmpty(affixAddress)) {
					address = SitesUtils.updateAffixAddress(Utils.removeProvinceAddress(address), affixAddress);
				}
				address = SitesUtils.getDisplayedAddress(location.getName(), address);
				params.put(keyAddress, address);
				
				String cityName = Utils.getCityName(location.getAddress());
				// When the stored address gives no city name, the district manager's current city
				// is sent instead.
				if (TextUtils.isEmpty(cityName)) {
					cityName = DistrictManager.sTheOne.getCurrentCity().getName();
				}
				params.put(keyCityName, cityName);
				params.put(keyLatitude, location.getLatitude());
				params.put(keyLongitude, location.getLongitude());
			}
		}
		
		JSONObject jresult = HttpClient.instance().getJSONObject(URI_createBookingRequest, params, null);
		if (jresult == null)
		{
			throw new ConnectException(URI_createBookingRequest);
		}
		
		int code = jresult.optInt("code");
		if (code != 0)
		{
			throw new ConnectException(URI_createBookingRequest);
		}
		return code;
	}
}
