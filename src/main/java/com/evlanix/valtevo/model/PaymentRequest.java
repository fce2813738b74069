/*
 * Creates, pays, cancels and looks up lesson orders, queries coupons and checks for unpaid orders,
 * each as a static call that sends a request through the shared HttpClient instance. Every method
 * turns a null reply into a ConnectException and code 2305 into a SessionExpiredException.
 * createOrder, getOrderInfo and the two unpaid-order calls also reject other non-zero codes,
 * except for the few booking outcomes createOrder lets through. payOrder, cancelOrder and
 * queryCoupon instead return those codes inside the reply. getOrderInfo makes a second request
 * through SiteRequest to attach the order's site details.
 */
package com.evlanix.valtevo.model;

import android.text.TextUtils;

import com.evlanix.app.SessionExpiredException;
import com.evlanix.district.DistrictManager;
import com.evlanix.district.Utils;
import com.evlanix.valtevo.model.beans.SiteInformation;
import com.evlanix.valtevo.view.sites.SitesUtils;
import com.evlanix.net.HttpClient;
import com.evlanix.net.JSONResultObject;
import com.evlanix.net.Utility;

import java.net.ConnectException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentRequest {
	/**
	 * These three values are the only pay_method values payOrder accepts; any other value makes it
	 * throw.
	 */
	public static final int PAY_METHOD_ALIPAY_MOBILE = 2;
	public static final int PAY_METHOD_WEBCHATPAY = 3;
	public static final int PAY_METHOD_BALANCE = 6;

	public static final String URI_BOOKING_ORDER = "/pay/buyer/create_lesson_order";
	public static final String FUN_createOrder = "createOrder";

	public static final String URI_CANCEL_ORDER = "/payment/order/cancel";
	public static final String FUN_cancelOrder = "cancelOrder";
	
	public static final String URI_PAY_ORDER = "/payment/order/pay";
	public static final String FUN_payOrder = "payOrder";
	
	public static final String URI_GET_ORDER_INFO = "/payment/order/get_order_info_by_id";
	public static final String FUN_getOrderInfo = "getOrderInfo";

	public static final String URI_GET_UNPAOID_ORDERS = "/payment/order/get_unpaid_orders";
	public static final String FUN_getUnpaidOrders = "getUnpaidOrders";
	public static final String FUN_hasUnpaidOrders = "hasUnpaidOrders";
	/**
	 * Same path as URI_GET_UNPAOID_ORDERS, so both unpaid-order methods call one endpoint.
	 */
	public static final String URI_hasUnpaidOrders = "/payment/order/get_unpaid_orders";
	
	public static final String URI_queryCoupon = "/payment/order/query_coupon";
	public static final String FUN_queryCoupon = "queryCoupon";
	
	public static final int CODE_ORDER_CANCELED = 2001;
	public static final int CODE_ORDER_PAID = 2002;
	public static final int CODE_ORDER_EXPIRED = 2003;
	
	public static final int CODE_ORDER_PAID_BY_COUPON = 5100;	

	public static final int CODE_FAILED_TO_INFO_EXPIRED = 3001;
	public static final int CODE_FAILED_TO_JOIN_DUE_TO_FULL = 3002;
	public static final int CODE_FAILED_TO_JOIN_DUE_TO_OUT_OF_SYNC = 3003;
	public static final int CODE_FAILED_TO_JOIN_DUE_TO_TOO_LATE = 3004;
	/**
	 * CODE_TOO_LATE_TO_ORDER shares 3004 with CODE_FAILED_TO_JOIN_DUE_TO_TOO_LATE, and
	 * CODE_COURSE_CHANGED shares 3003 with the out-of-sync code, so each pair is one server result
	 * under two names.
	 */
	public static final int CODE_TOO_LATE_TO_ORDER = 3004;
	public static final int CODE_COURSE_CHANGED = 3003;

	/*
	 * Handles both order to join & to book
	 */
	public static JSONObject createOrder(int course_id, Calendar[] bookingTime,
			SiteInformation site_info, Integer[] lessonIdsToJoin, int max_sell_count) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("course_id", course_id);
        
        if (site_info != null) {
        	// The top bit of the site id decides what is sent. With the bit clear, only site_id
        	// goes out: id 12 gives 12 & 0x80000000 == 0. With the bit set, as in any negative
        	// int, the site is described by coordinates, address and city instead.
        	if ((site_info.getId() & 0X80000000) != 0X80000000) {
                params.put("site_id", site_info.getId());
        	} else {
        		// When an affix is present, the province is stripped from the remaining address
        		// and the affix is put back; either way the site name is then combined into the
        		// address that is sent.
        		String address = SitesUtils.removeAffixAddress(site_info.getAddress());
        		String affixAddresString = SitesUtils.decodeAffixAddress(site_info.getAddress());
        		if (!TextUtils.isEmpty(affixAddresString)) {
        			address = SitesUtils.updateAffixAddress(Utils.removeProvinceAddress(address),
        					affixAddresString);
        		}
        		address = SitesUtils.getDisplayedAddress(site_info.getName(), address);
        		params.put("latitude", site_info.getLatitude());
        		params.put("longitude", site_info.getLongitude());
                params.put("address", address);
        		
        		String cityName = Utils.getCityName(site_info.getAddress()); 
				// Falls back to the current city from DistrictManager when no city can be read
				// from the stored address.
				if (TextUtils.isEmpty(cityName)) {
					cityName = DistrictManager.sTheOne.getCurrentCity().getName();
				}
				params.put("city_name", cityName);
        	}
        }

        // Booking times are joined with ';' in the server's format, so two Calendars give "t1;t2".
        // An empty array still sends an empty value, and a null array leaves the key out.
        StringBuffer lessonTime = new StringBuffer();
        if (bookingTime != null) {
	        for (int i=0; i<bookingTime.length; i++) {
	        	if (i != 0) lessonTime.append(';');
	        	lessonTime.append(Utility.formatTimeAsServerFormat(bookingTime[i]));
	        }
	        params.put("lesson_time_to_book", lessonTime);
        }

        if (null != lessonIdsToJoin) {
        	params.put("lesson_ids_to_join", lessonIdsToJoin);
        }

        // max_sell_count is sent only when it is above 1, so 0 and 1 both leave the key out.
        if (max_sell_count > 1)
        	params.put("max_sell_count", max_sell_count);
        
		JSONObject ret = HttpClient.instance().getJSONObject(
				URI_BOOKING_ORDER, params, null);
		if (ret == null)
			throw new ConnectException(URI_BOOKING_ORDER);
		int error = ret.optInt("code");
		if (error == 2305)
			throw new SessionExpiredException();
		// Codes 3002, 3003 and 3004 are returned instead of thrown, so callers must check "code"
		// even when no exception occurs.
		if (error != 0 && error != CODE_TOO_LATE_TO_ORDER
				&&error != CODE_COURSE_CHANGED 
				&& error != CODE_FAILED_TO_JOIN_DUE_TO_FULL
				&& error != CODE_COURSE_CHANGED
				&& error != CODE_FAILED_TO_JOIN_DUE_TO_TOO_LATE)
			throw new ConnectException(URI_BOOKING_ORDER);

		return ret;
	}

	/**
	 * Pays with a coupon code string; the overload below sends a numeric coupon id instead and
	 * otherwise builds the same request.
	 */
	public static JSONObject payOrder(int id, int pay_method, String coupon_code,
			int max_sell_count, String bonus_pwd, float bonus_amount) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("pay_method", pay_method);
		if (max_sell_count > 1)
			params.put("max_sell_count", max_sell_count);
		if (!TextUtils.isEmpty(coupon_code)) {
			params.put("coupon_code", coupon_code);
		}
		
		// The password is sent only when bonus_pwd is non-empty. balance is sent only when a
		// password is present and bonus_amount is above zero, so an amount without a password is
		// dropped.
		if (!TextUtils.isEmpty(bonus_pwd)) {
			params.put("password", bonus_pwd);
			if (bonus_amount > 0) {
				params.put("balance", bonus_amount);
			}
		}

		// The check runs after params are built but before any request, so an unknown method such
		// as 1 throws RuntimeException without touching the network.
		switch (pay_method) {
		case PAY_METHOD_ALIPAY_MOBILE:
		case PAY_METHOD_WEBCHATPAY:
		case PAY_METHOD_BALANCE:
			break;
		default:
			throw new RuntimeException("Invalid pay method:" + pay_method);
		}

		JSONObject ret = HttpClient.instance().getJSONObject(URI_PAY_ORDER,
				params, null);
		if (ret == null)
			throw new ConnectException(URI_PAY_ORDER);
		if (ret.optInt("code") == 2305)
			throw new SessionExpiredException();

		return ret;
	}
	//直接压入优惠券id
	public static JSONObject payOrder(int id, int pay_method, int coupon_ticket_id,
			int max_sell_count, String bonus_pwd, float bonus_amount) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("pay_method", pay_method);
		if (max_sell_count > 1)
			params.put("max_sell_count", max_sell_count);
		// Ids of 0 or below leave coupon_id out of the request.
		if (coupon_ticket_id > 0) {
			params.put("coupon_id", coupon_ticket_id);
		}
		
		if (!TextUtils.isEmpty(bonus_pwd)) {
			params.put("password", bonus_pwd);
			if (bonus_amount > 0) {
				params.put("balance", bonus_amount);
			}
		}

		switch (pay_method) {
		case PAY_METHOD_ALIPAY_MOBILE:
		case PAY_METHOD_WEBCHATPAY:
		case PAY_METHOD_BALANCE:
			break;
		default:
			throw new RuntimeException("Invalid pay method:" + pay_method);
		}

		JSONObject ret = HttpClient.instance().getJSONObject(URI_PAY_ORDER,
				params, null);
		if (ret == null)
			throw new ConnectException(URI_PAY_ORDER);
		if (ret.optInt("code") == 2305)
			throw new SessionExpiredException();

		return ret;
	}
	public static JSONObject cancelOrder(int order_id) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", order_id);

		JSONObject ret = HttpClient.instance().getJSONObject(URI_CANCEL_ORDER,
				params, null);
		if (ret == null)
			throw new ConnectException(URI_CANCEL_ORDER);
		// Only a null reply and 2305 are errors here; any other code comes back inside the
		// returned reply.
		if (ret.optInt("code") == 2305)
			throw new SessionExpiredException();

		return ret;
	}

	public static JSONObject getOrderInfo(int order_id) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", order_id);

		JSONObject ret = HttpClient.instance().getJSONObject(URI_GET_ORDER_INFO,
				params, null);
		if (ret == null)
			throw new ConnectException(URI_GET_ORDER_INFO);
		int error = ret.optInt("code");
		if (error == 2305)
			throw new SessionExpiredException();
		if (error != 0)
			throw new ConnectException(URI_GET_ORDER_INFO);

		// The reply is narrowed to its "result" object, whose site_id (0 when absent) drives a
		// second request to SiteRequest. That site data is stored under "site_info" in the object
		// that is returned.
		ret = ret.optJSONObject("result");
		JSONObject site_info = SiteRequest.getSiteInfo(JSONResultObject.getIntRecursive(ret, "site_id", 0));
		ret.put("site_info", site_info);
		return ret;
	}

	public static JSONObject getUnpaidOrders(int offset, int count) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("offset", offset);
		params.put("count", count);
		// only_active_order is fixed to 1 for every unpaid-order query in this class.
		params.put("only_active_order", 1);

		JSONObject ret = HttpClient.instance().getJSONObject(URI_GET_UNPAOID_ORDERS,
				params, null);
		if (ret == null)
			throw new ConnectException(URI_GET_UNPAOID_ORDERS);
		int error = ret.optInt("code");
		if (error == 2305)
			throw new SessionExpiredException();
		if (error != 0)
			throw new ConnectException(URI_GET_UNPAOID_ORDERS);

		return ret.optJSONObject("result");
	}

	public static Boolean hasUnpaidOrders() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("offset", 0);
		// Only existence matters, so a single order is requested; the answer is true when the
		// "orders" array under "result" is non-empty.
		params.put("count", 1);
		params.put("only_active_order", 1);
		JSONObject ret = HttpClient.instance().getJSONObject(URI_hasUnpaidOrders,
				params, null);
		if (ret == null)
			throw new ConnectException(URI_GET_UNPAOID_ORDERS);
		int error = ret.optInt("code");
		if (error == 2305)
			throw new SessionExpiredException();
		if (error != 0)
			throw new ConnectException(URI_GET_UNPAOID_ORDERS);

		JSONArray orders_ret = ret.optJSONObject("result").optJSONArray("orders");
		boolean hasOrders = (orders_ret.length()==0) ? false : true;
		return hasOrders;
	}

	/**
	 * 优惠券查询
	 * 
	 * @param coupon_code
	 *            优惠券码
	 * 
	 * @param order_id
	 *            当前创建的order_id
	 * 
	 * @return 服务器返回的结果
	 */
	public static JSONObject queryCoupon(String coupon_code, int order_id) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// The coupon code is checked against one specific order, and the full reply is returned
		// with only 2305 turned into an exception.
		params.put("code", coupon_code);
		params.put("order_id", order_id);

		JSONObject ret = HttpClient.instance().getJSONObject(URI_queryCoupon,
				params, null);
		if (ret == null)
			throw new ConnectException(URI_queryCoupon);

		if (ret.optInt("code") == 2305)
			throw new SessionExpiredException();

		return ret;
	}
}
