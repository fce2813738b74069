/*
 * Static wrappers for the payment and coupon endpoints on the shared HttpClient. Every call throws
 * ConnectException on a null response and SessionExpiredException when the code is 2305. Only
 * loadCouponItems also rejects other non-OK codes; the rest hand back the response or its result
 * field whatever the code, leaving the check to the caller.
 */
package com.evlanix.valtevo.model;

import com.evlanix.app.SessionExpiredException;
import com.evlanix.net.HttpClient;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankAccoutRequest {

	public static final String URI_loadCouponItems = "/user/load_goods_items";
	public static final String FUN_loadCouponItems = "loadCouponItems";
	public static final String URI_getAccountBalance = "/payment/account/get_balance";
	public static final String FUN_getAccountBalance = "getAccountBalance";
	public static final String URI_getCouponTicketList = "/payment/account/load_coupon_list";
	public static final String FUN_getCouponTicketList = "getCouponTicketList";
	public static final String URI_createRechargeOrder = "/payment/order/create";
	public static final String FUN_createRechargeOrder = "createRechargeOrder";
	public static final int GOODS_TYPE_RECHARGE = 101;
	public static final String URI_addCouponTicket = "/payment/account/exchange_coupon";
	public static final String FUN_addCouponTicket = "addCouponTicket";
	
	/**
	 * Not checked here; they are codes a caller can compare against the response returned by
	 * addCouponTicket.
	 */
	public static final int CODE_INVALID_COUPON_CODE = 5001;
	public static final int CODE_OVERDUE_COUPON_CODE = 5002;
	public static final int CODE_USED_COUPON_CODE = 5003;

	public static JSONArray loadCouponItems() throws Exception {
		JSONObject re = HttpClient.instance().getJSONObject(URI_loadCouponItems, null, null);
		if(re == null){
			throw new ConnectException(URI_loadCouponItems);
		}
		int code = re.optInt("code");
		// Checked before the CODE_OK test so a 2305 response surfaces as SessionExpiredException
		// rather than ConnectException.
		if(code == 2305){
			throw new SessionExpiredException();
		}
		if(code !=  AccountRequest.CODE_OK){
			throw new ConnectException(URI_loadCouponItems);
		}
		return re.optJSONArray("result");
	}

	public static JSONObject getAccountBalance() throws Exception{
		JSONObject result = HttpClient.instance().getJSONObject(URI_getAccountBalance , null, null);
		if(result == null){
			throw new ConnectException(URI_getAccountBalance);
		}
		if(result.optInt("code") == 2305){
			throw new SessionExpiredException();
		}
		// Other non-OK codes are not rejected, so a failed call can yield null when the response
		// has no result object.
		return result.optJSONObject("result");
	}
	
	public static JSONObject createRechargeOrder(int minutesNumerIndex) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("goods_type", GOODS_TYPE_RECHARGE);//101代表充值
		// The argument is sent as goods_id next to the fixed GOODS_TYPE_RECHARGE goods type.
		params.put("goods_id", minutesNumerIndex);
		JSONObject result = HttpClient.instance().getJSONObject(URI_createRechargeOrder, params, null);
		if(result == null){
			throw new ConnectException(URI_createRechargeOrder);
		}
		if(result.optInt("code") == 2305){
			throw new SessionExpiredException();
		}
		return result;
	}
	
	public static JSONArray getCouponTicketList(int orderId) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		// An orderId of 0 or less omits order_id, so the request carries no order.
		if(orderId > 0){
			params.put("order_id", orderId);
		}
		JSONObject result = HttpClient.instance().getJSONObject(URI_getCouponTicketList, params, null);
		if(result == null){
			throw new ConnectException(URI_getCouponTicketList);
		}
		if(result.optInt("code") == 2305){
			throw new SessionExpiredException();
		}
		return result.optJSONArray("result");
	}
	
	public static JSONObject addCouponTicket(String couponCode) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("coupon_code", couponCode);
		JSONObject result = HttpClient.instance().getJSONObject(URI_addCouponTicket, params, null);
		if(result == null){
			throw new ConnectException(URI_addCouponTicket);
		}
		if(result.optInt("code") == 2305){
			throw new SessionExpiredException();
		}
		return result;
	}
}
