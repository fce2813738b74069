/*
 * Holds static request helpers for lesson and sub-order endpoints. Each one builds a parameter
 * map, sends it with HttpClient.instance().getJSONObject and checks the JSON reply. Most calls
 * throw ConnectException on a null reply, SessionExpiredException when the reply's code is 2305,
 * and ConnectException on any other nonzero code. Several calls stop after the 2305 check and hand
 * back the full reply so callers read its code themselves, and cancelLessonByTeacher skips even
 * the null check. Listing and info calls return only the "result" object, while action calls
 * return the whole reply. The class keeps no state between calls.
 */
package com.evlanix.valtevo.model;

import android.text.TextUtils;

import com.evlanix.app.SessionExpiredException;
import com.evlanix.valtevo.model.beans.LessonBlock;
import com.evlanix.valtevo.model.beans.LessonBlockFactory;
import com.evlanix.net.HttpClient;
import com.evlanix.net.Utility;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LessonRequest {
    public static final String FUN_CONFIRM_LESON = "confirmLesson";
    
    public static final String FUN_REFUND_LESON = "refundLesson";

    public static final String FUN_cancelLesson = "cancelLesson";
    public static final String FUN_cancelLessonByTeacher = "cancelLessonByTeacher";
    public static final String FUN_cancelSuborder = "cancelSuborder";
    public static final String FUN_deleteHistoryOrderAsBuyer = "deleteHistoryOrderAsBuyer";
    public static final String FUN_deleteHistoryOrderAsSeller = "deleteHistoryOrderAsSeller";
    public static final String FUN_getBoughtSubOrders = "getBoughtSubOrders";
    public static final String FUN_getCanceledLessonReason = "getCanceledLessonReason";
    public static final String FUN_getLessonCountToTake = "getLessonCountToTake";
    public static final String FUN_getLessonSchedule = "getLessonSchedule";
    public static final String FUN_getLessonScheduleV2 = "getLessonScheduleV2";
    public static final String FUN_getRefundingInfo = "getRefundingInfo";
    public static final String FUN_getSoldSubOrders = "getSoldSubOrders";
    public static final String FUN_handleRefundingAsTeacher = "handleRefundingAsTeacher";
    public static final String FUN_markCanceledLesson = "markCanceledLesson";

	/** 我的课程表 */
	public static final String URI_LESSON_SCHEDULE = "/course/lesson/get_lesson_schedules";

	public static final String URI_LESSON_SCHEDULE_V2 = "/course/lesson/get_posttoday_lesson_schedules";
	
	/** 未上的课时数 **/
	public static final String URI_LESSON_TO_TAKE = "/course/lesson/get_lesson_count_to_take";
    
    public static final String URI_CONFIRM_LESON = "/course/student/confirm_pay_for_lesson";
    
    /** 退款 */
    public static final String URI_REFUND_LESON = "/course/student/refund_lesson";

	/** 获取已买到的课程 */
	public static final String URI_GET_BOUGHT_SUB_ORDERS = "/course/lesson/get_bought_sub_orders";

	public static final String URI_CANCEL_LESSON = "/course/student/cancel_lesson";

	public static final String URI_cancelLessonByTeacher = "/pay/seller/cancel_lesson";

	public static final String URI_handleRefundingAsTeacher = "/course/teacher/handle_refund";
	
	/**
	 * Sends no parameters and returns the integer under "result", or 0 when it is missing or can't
	 * be read as a number.
	 */
	public static int getLessonCountToTake() throws Exception {
		final String url = URI_LESSON_TO_TAKE;
		JSONObject response = HttpClient.instance().getJSONObject(url, null, null);
		if (response == null) {
			throw new ConnectException(url);
		}
		int code = response.optInt("code");
		// 2305 is tested before the generic nonzero test so that it surfaces as
		// SessionExpiredException rather than ConnectException; the same order is used in every
		// method below.
		if (code == 2305) {
			throw new SessionExpiredException();
		}else if (code != 0) {
			throw new ConnectException(url);
		}
		return response.optInt("result",0);
	}

	/**
	 * Requests lessons in the window from beginTime to beginTime plus days, with both ends
	 * formatted by Utility.formatTimeAsServerFormat.
	 */
	public static JSONObject getLessonSchedule(Calendar beginTime,int days) throws Exception {
		final String url = URI_LESSON_SCHEDULE;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("begin_time", Utility.formatTimeAsServerFormat(beginTime));
		// Cloning keeps the caller's Calendar unchanged; adding to beginTime itself would shift
		// both ends of the window.
		Calendar endTime = (Calendar) beginTime.clone();
		// Adding to DAY_OF_YEAR rolls over month and year ends: day 30 of a 31-day month plus 7
		// days gives day 6 of the next month.
		endTime.add(Calendar.DAY_OF_YEAR, days);
		params.put("end_time", Utility.formatTimeAsServerFormat(endTime));
		JSONObject response = HttpClient.instance().getJSONObject(url, params, null);
		if (response == null) {
			throw new ConnectException(url);
		}
		int code = response.optInt("code");
		if (code == 2305) {
			throw new SessionExpiredException();
		}else if (code != 0) {
			throw new ConnectException(url);
		}
		// optJSONObject yields null when "result" is missing or not an object, so callers must
		// handle null.
		return response.optJSONObject("result");
	}

	/**
	 * Fetches one page of schedules from offset and count, then turns the "result" object into
	 * LessonBlocks through LessonBlockFactory and wraps each in a LessonScheduleModel.
	 */
	public static List<LessonScheduleModel> getLessonScheduleV2(int offset, int count) throws Exception {
		final String url = URI_LESSON_SCHEDULE_V2;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("offset", offset);
		params.put("count", count);
		JSONObject response = HttpClient.instance().getJSONObject(url, params, null);
		if (response == null) {
			throw new ConnectException(URI_LESSON_SCHEDULE);
		}
		int code = response.optInt("code");
		if (code == 2305) {
			throw new SessionExpiredException();
		}else if (code != 0) {
			throw new ConnectException(URI_LESSON_SCHEDULE);
		}
		List<LessonScheduleModel> items = new ArrayList<LessonScheduleModel>();
		JSONObject resultObject = response.optJSONObject("result");
		ArrayList<LessonBlock> lessons = LessonBlockFactory.parseLessonsFromJSONObject(resultObject);
		// A null parse result yields an empty list, so this method never returns null on success.
		if (lessons!=null) {
			for (LessonBlock block : lessons) {
				items.add(LessonScheduleModel.fromLessonBlock(block));
			}
		}
		return items;
	}
	/**
	 * 我的课程，取消课程
	 * @param lessonId
	 * @return
	 */
	public static JSONObject cancelLesson(int lessonId) throws Exception {
		// Passing zero order and sub-order ids makes cancelSuborder send only lesson_id when
		// lessonId is nonzero. With lessonId 0 it falls back to sending order_id 0 and
		// sub_order_id 0.
		return cancelSuborder(0,0, lessonId);
	}
	/**
	 * 取消suborder
	 * @param subOrderId
	 * @return
	 */
	public static JSONObject cancelSuborder(int orderID,int subOrderId,int lessonId) throws Exception {
		final String url = URI_CANCEL_LESSON;
		Map<String, Object> params = new HashMap<String, Object>();
		// A nonzero lessonId takes precedence, and then the order ids are not sent at all. Only
		// when lessonId is 0 are order_id and sub_order_id sent.
		if(lessonId!=0){
			params.put("lesson_id", lessonId);
		}else{
			params.put("order_id",orderID);
			params.put("sub_order_id", subOrderId);
		}
		JSONObject response = HttpClient.instance().getJSONObject(url, params, null);
		if (response == null) {
			throw new ConnectException(url);
		}
		int code = response.optInt("code");
		if (code == 2305) {
			throw new SessionExpiredException();
		}else if (code != 0) {
			throw new ConnectException(url);
		}		
		return response;
	}
	/**
	 * 取消课程
	 * @param lessonId
	 * @param description
	 * @return
	 * @throws Exception
	 */
	public static JSONObject cancelLessonByTeacher(int lessonId,String description) throws Exception {
		// Sends the lesson id and the free-text reason.
		final String url = URI_cancelLessonByTeacher;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lesson_id", lessonId);
		params.put("reason", description);
		JSONObject response = HttpClient.instance().getJSONObject(url, params, null);
		// A null reply or a nonzero code other than 2305 is returned as is, so the caller must
		// check for null and read "code" itself.
		if (response!=null &&response.optInt("code") == 2305) {
			throw new SessionExpiredException();
		}
		return response;
	}
	
	/**
	 * 老师对学员退款申请进行处理
	 * @param order_id
	 * @param sub_order_id
	 * @param agree
	 * @return
	 * @throws Exception
	 */
	public static JSONObject handleRefundingAsTeacher(int order_id,int sub_order_id,String description,boolean agree) throws Exception {
		// Sends the teacher's decision on a refund request for one sub-order, with the description
		// under "desc".
		final String url = URI_handleRefundingAsTeacher;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("order_id", order_id);
		params.put("sub_order_id", sub_order_id);
		params.put("desc", description);
		// The boolean is sent as 1 or 0; confirmLesson, refundLesson and markCanceledLesson encode
		// their flags the same way.
		params.put("agree", agree?1:0);
		JSONObject response = HttpClient.instance().getJSONObject(url, params, null);
		if (response == null) {
			throw new ConnectException(url);
		}
		int code = response.optInt("code");
		if (code == 2305) {
			throw new SessionExpiredException();
		}
		// No check for other nonzero codes, so a rejected request still returns normally and the
		// caller must inspect "code".
		return response;
	}
	    /**
     * 确认课程并评价
     * 
     * @param order_id
     * @param sub_order_id
     * @param rate
     * @param remark
     * @param anonymous
     * @param password
     * @return
     * @throws Exception
     */
    public static JSONObject confirmLesson(int order_id,int sub_order_id,int rate,String remark,boolean anonymous,String password) throws Exception {
        // Sends the order and sub-order ids with the rating, remark, anonymity flag and password
        // together in one request.
        final String url = URI_CONFIRM_LESON;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("order_id", order_id);
        params.put("sub_order_id", sub_order_id);
        params.put("rate", rate);
        params.put("remark", remark);
        params.put("anonymous", anonymous?1:0);
        params.put("password", password);
        JSONObject response = HttpClient.instance().getJSONObject(url, params, null);
        if (response == null) {
            throw new ConnectException(url);
        }
        int code = response.optInt("code");
        if (code == 2305) {
            throw new SessionExpiredException();
        }
        // Like handleRefundingAsTeacher, this returns the reply for any code other than 2305.
        return response;
    }
    /**
     * 申请退款,is_teacher_falt
     * @param order_id
     * @param sub_order_id
     * @param isTeacherFalt
     * @param desccription
     * @return
     * @throws Exception
     */
    public static JSONObject refundLesson(int order_id,int sub_order_id,boolean isTeacherFalt,String desccription) throws Exception {
        // Sends a refund request for one sub-order, with the fault flag as 1 or 0.
        final String url = URI_REFUND_LESON;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("order_id", order_id);
        params.put("sub_order_id", sub_order_id);
        params.put("is_teacher_falt", isTeacherFalt?1:0);
        // A null description leaves the buyer_description key out entirely, while an empty string
        // is still sent.
        if(desccription!=null){
        	params.put("buyer_description", desccription);
        }
        JSONObject response = HttpClient.instance().getJSONObject(url, params, null);
        if (response == null) {
            throw new ConnectException(url);
        }
        int code = response.optInt("code");
        if (code == 2305) {
            throw new SessionExpiredException();
        }
        // Any code other than 2305 is handed back for the caller to check.
        return response;
    }
    
    /**
     * 获取已买到的课程
     * @param offset
     * @param count
     * @return
     * @throws Exception
     */
	public static JSONObject getBoughtSubOrders(int offset, int count)throws Exception {
		// Pages through the bought sub-orders by offset and count and returns only the "result"
		// object, which may be null.
		final String url = URI_GET_BOUGHT_SUB_ORDERS;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("offset", offset);
		params.put("count", count);
		JSONObject response = HttpClient.instance().getJSONObject(url, params,null);
		if (response == null) {
			throw new ConnectException(url);
		}
		int code = response.optInt("code");
		if (code == 2305) {
			throw new SessionExpiredException();
		}
		if (code != 0) {
			throw new ConnectException("/course/lesson/get_lesson_schedules");
		}
		return response.optJSONObject("result");
	}
	
	/** 我卖出的课程 */
	public static final String URI_getSoldSubOrders = "/course/lesson/get_sold_sub_orders";
	/**
	 * The sold-side counterpart of getBoughtSubOrders, with the same paging parameters and the
	 * same checks. It returns "result" or null.
	 */
	public static JSONObject getSoldSubOrders(int offset,int count)throws Exception {
		final String url = URI_getSoldSubOrders;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("offset", offset);
		params.put("count", count);
		JSONObject response = HttpClient.instance().getJSONObject(url, params, null);
		if (response == null) {
			throw new ConnectException(url);
		}
		int code = response.optInt("code");
		if (code == 2305) {
			throw new SessionExpiredException();
		}
		if (code != 0) {
			throw new ConnectException(url);
		}
		return response.optJSONObject("result");
	}
	/** 退款信息 */
	public static final String URI_getRefundingInfo = "/pay/seller/get_refund_info";
	/**
	 * Looks up refund details by sub-order id alone and returns "result" only after code 0.
	 */
	public static JSONObject getRefundingInfo(int subOrderId) throws Exception {
		final String url = URI_getRefundingInfo;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sub_order_id", subOrderId);
		JSONObject response = HttpClient.instance().getJSONObject(url, params, null);
		if (response == null) {
			throw new ConnectException(url);
		}
		int code = response.optInt("code");
		if (code == 2305) {
			throw new SessionExpiredException();
		}
		if(code != 0) {
			throw new ConnectException(url);
		}
		return response.optJSONObject("result");
	}
	/** get canceled lesson reason */
	
	public static final String URI_getCanceledLessonReason = "/course/student/get_canceled_lesson_reason";
	/**
	 * Needs both the order id and the sub-order id. Unlike the info calls above, it returns the
	 * whole reply after code 0.
	 */
	public static JSONObject getCanceledLessonReason(int order_id,int sub_order_id) throws Exception {
		final String url = URI_getCanceledLessonReason;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("order_id", order_id);
		params.put("sub_order_id", sub_order_id);
		JSONObject response = HttpClient.instance().getJSONObject(url, params, null);
		if (response == null) {
			throw new ConnectException(url);
		}
		int code = response.optInt("code");
		if (code == 2305) {
			throw new SessionExpiredException();
		}
		if(code != 0) {
			throw new ConnectException(url);
		}
		return response;
	}

	/** markCanceledLesson */
	public static final String URI_markCanceledLesson = "/course/student/mark_canceled_lesson";
	/**
	 * Sends the forgive choice as 1 or 0 for a canceled sub-order, and the whole reply is returned
	 * only when the code is 0.
	 */
	public static JSONObject markCanceledLesson(int order_id,int sub_order_id,boolean forgive) throws Exception {
		final String url = URI_markCanceledLesson;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("order_id", order_id);
		params.put("sub_order_id", sub_order_id);
		params.put("forgive", forgive?1:0);
		JSONObject response = HttpClient.instance().getJSONObject(url, params, null);
		if (response == null) {
			throw new ConnectException(url);
		}
		int code = response.optInt("code");
		if (code == 2305) {
			throw new SessionExpiredException();
		}
		if(code != 0) {
			throw new ConnectException(url);
		}
		return response;
	}
	/** 作为卖家删除历史子订单 */
	public static final String URI_deleteHistoryOrderAsSeller = "/course/suborder/delete_by_seller";

	/**
	 * Seller-side deletion by order and sub-order id. It throws on any nonzero code, so a normal
	 * return means the server reported code 0.
	 */
	public static JSONObject deleteHistoryOrderAsSeller(int order_id,int sub_order_id) throws Exception {
		final String url = URI_deleteHistoryOrderAsSeller;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("order_id", order_id);
		params.put("sub_order_id", sub_order_id);
		JSONObject response = HttpClient.instance().getJSONObject(url, params, null);
		if (response == null) {
			throw new ConnectException(url);
		}
		int code = response.optInt("code");
		if (code == 2305) {
			throw new SessionExpiredException();
		}
		if (code != 0) {
			throw new ConnectException(url);
		}
		return response;
	}
	/** 作为买家删除历史子订单 */
	public static final String URI_deleteHistoryOrderAsBuyer = "/course/suborder/delete_by_buyer";
	/**
	 * Buyer-side twin of deleteHistoryOrderAsSeller, with identical parameters and checks against
	 * its own path.
	 */
	public static JSONObject deleteHistoryOrderAsBuyer(int order_id,int sub_order_id) throws Exception {
		final String url = URI_deleteHistoryOrderAsBuyer;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("order_id", order_id);
		params.put("sub_order_id", sub_order_id);
		JSONObject response = HttpClient.instance().getJSONObject(url, params, null);
		if (response == null) {
			throw new ConnectException(url);
		}
		int code = response.optInt("code");
		if (code == 2305) {
			throw new SessionExpiredException();
		}
		if (code != 0) {
			throw new ConnectException(url);
		}
		return response;
	}
	/** 老师签到 */
	public static final String URI_lessonAttendance = "/course/teacher/lesson_attendance";
    public static final String FUN_lessonAttendance = "lessonAttendance";

	/**
	 * Sends the sign-in for a lesson with the distance and coordinates given by the caller. Codes
	 * other than 2305 come back in the reply.
	 */
	public static JSONObject lessonAttendance(int lesson_id,int distance,double latitude,double longitude,String address) throws Exception {
		final String url = URI_lessonAttendance;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lesson_id", lesson_id);
		params.put("distance", distance);
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		// TextUtils.isEmpty covers both null and "", so the address key is always present, holding
		// either the address or an empty string.
		params.put("address", TextUtils.isEmpty(address)?"":address);
		JSONObject response = HttpClient.instance().getJSONObject(url, params, null);
		if (response == null) {
			throw new ConnectException(url);
		}
		int code = response.optInt("code");
		if (code == 2305) {
			throw new SessionExpiredException();
		}
		return response;
	}
    public static final String FUN_getJoinLessonRefundCharge = "getJoinLessonRefundCharge";
	/*** 申请拼课退款时查看申请该拼课订单的退款费用 */
	public static final String URI_getJoinLessonRefundCharge = "/pay/buyer/get_joining_lesson_refund_charge";
	/**
	 * Asks for the refund charge of a joined lesson by lesson id and returns the whole reply only
	 * when the code is 0.
	 */
	public static JSONObject getJoinLessonRefundCharge(int lesson_id ) throws Exception {
		final String url = URI_getJoinLessonRefundCharge;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lesson_id", lesson_id);
		JSONObject response = HttpClient.instance().getJSONObject(url, params, null);
		if (response == null) {
			throw new ConnectException(url);
		}
		int code = response.optInt("code");
		if (code == 2305) {
			throw new SessionExpiredException();
		}else if (code != 0) {
			throw new ConnectException(url);
		}
		return response;
	}
}
