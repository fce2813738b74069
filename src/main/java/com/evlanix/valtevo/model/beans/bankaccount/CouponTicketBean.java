/*
 * Describes a coupon as received from the server, with snake_case fields that fastjson binds by
 * name through the getter and setter pairs. The parsing helpers turn a JSON array or object string
 * into beans. Identity is the numeric id alone, so equals and hashCode agree, and two coupons with
 * the same id are one entry in sets and maps. The expiry stays as the raw server string and
 * becomes a Calendar each time it is read.
 */
package com.evlanix.valtevo.model.beans.bankaccount;

import com.alibaba.fastjson.JSON;
import com.evlanix.android.app.exceptionhandler.Utils;
import com.evlanix.net.Utility;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

public class CouponTicketBean {

	/**
	 * Known group_id values; within this class only GID_PM_SHARE is checked, by
	 * isInviteCouponTicket.
	 */
	public static final int GID_PM_BIND_TEACHER = 3;
	public static final int GID_BALANCE = 4;
	public static final int GID_PM_SHARE = 401;
	
	private int id;
	private int target_id;
	private String code_txt;
	/**
	 * Kept as text; the String setter lets fastjson store the raw value while the getter returns a
	 * parsed Calendar.
	 */
	private String expiry_time;
	private float discount_price;
	private int discount_rate;
	private int owner_id;
	private int group_id;
	private int beneficiary_id;
	private int reversible;
	private int flag;
	private float gate_price;
	private String title;//优惠券标题
	private String description;//优惠券描述
	private String share_url;
	private String share_img;
	private String share_description;
	private String share_title;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCode_txt() {
		return code_txt;
	}
	public void setCode_txt(String code_txt) {
		this.code_txt = code_txt;
	}
	public Calendar getExpiry_time() {
		// Parses on every call, so each caller gets a fresh Calendar rather than a shared cached
		// one.
		Calendar expiryTimeCal = Utility.parseTimeFromServerFormat(expiry_time);
		return expiryTimeCal;
	}
	public void setExpiry_time(String expiry_time) {
		this.expiry_time = expiry_time;
	}
	public float getDiscount_price() {
		return discount_price;
	}
	public void setDiscount_price(float discount_price) {
		this.discount_price = discount_price;
	}
	public int getDiscount_rate() {
		return discount_rate;
	}
	public void setDiscount_rate(int discount_rate) {
		this.discount_rate = discount_rate;
	}
	public int getOwner_id() {
		return owner_id;
	}
	public void setOwner_id(int owner_id) {
		this.owner_id = owner_id;
	}
	public int getTarget_id() {
		return target_id;
	}
	public void setTarget_id(int target_id) {
		this.target_id = target_id;
	}
	public int getGroup_id() {
		return group_id;
	}
	public void setGroup_id(int group_id) {
		this.group_id = group_id;
	}
	public int getBeneficiary_id() {
		return beneficiary_id;
	}
	public void setBeneficiary_id(int beneficiary_id) {
		this.beneficiary_id = beneficiary_id;
	}
	public int getReversible() {
		return reversible;
	}
	public void setReversible(int reversible) {
		this.reversible = reversible;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public float getGate_price() {
		return gate_price;
	}
	public void setGate_price(float gate_price) {
		this.gate_price = gate_price;
	}
	
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	
	public String getShare_url() {
		return share_url;
	}
	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}
	public String getShare_img() {
		return share_img;
	}
	public void setShare_img(String share_img) {
		this.share_img = share_img;
	}
	public String getShare_description() {
		return share_description;
	}
	public void setShare_description(String share_description) {
		this.share_description = share_description;
	}
	public String getShare_title() {
		return share_title;
	}
	public void setShare_title(String share_title) {
		this.share_title = share_title;
	}
	
	public boolean isInviteCouponTicket() {
		return group_id == GID_PM_SHARE;
	}
	
	@Override
	public boolean equals(Object o) {
		// Compares ids only: a coupon with id 7 equals any other with id 7, whatever its prices or
		// title.
		return (o instanceof CouponTicketBean) && ((CouponTicketBean)o).getId() == getId(); 
	}
	
	@Override
	public int hashCode() {
		// Returns the id so that coupons equal by id hash alike.
		return getId();
	}
	

	public static List<CouponTicketBean> parseJsonArray(String jsonArrayString) throws JSONException {
		List<CouponTicketBean> result = null;
		
		try {
			result = JSON.parseArray(jsonArrayString, CouponTicketBean.class);
		}catch (Throwable e) {
			e.printStackTrace();
			// Any failure, even a non-Exception Throwable, is printed and rethrown as
			// JSONException with the last cause appended to the message.
			throw new JSONException("jsonArrayString is illegal!" + Utils.getLastCause(e));
		}
		
		return result;
	}
	
	public static CouponTicketBean parseJson(String json) {
		CouponTicketBean bean = null;
		
		try {
			// Unlike parseJsonArray, failures are swallowed here, so bad input returns null and
			// callers must check.
			bean = JSON.parseObject(json, CouponTicketBean.class);
		}catch (Throwable e) {
			e.printStackTrace();
		}
		
		return bean;
	}
}
