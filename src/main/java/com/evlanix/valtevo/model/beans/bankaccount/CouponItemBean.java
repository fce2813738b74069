/*
 * Recharge item bean plus parseJsonArray, which turns a JSON array into a list of items, turns
 * fastjson errors into JSONException and turns a null parse into an empty list.
 */
package com.evlanix.valtevo.model.beans.bankaccount;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * One recharge item of the bank account: pay price, get amount credited. The id is the index that
 * createRechargeOrder takes. Snake_case accessors decide the JSON keys fastjson binds.
 */
public class CouponItemBean {

	private int id;
	/**
	 * price and amount are floats, so values such as 0.1 are approximate.
	 */
	private float price;
	private float amount;
	private String title;
	private String description;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** May hold "{phone}", which the recharge dialog replaces. */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Any fastjson failure is rethrown as JSONException. Never returns null.
	 */
	public static List<CouponItemBean> parseJsonArray(String jsonArrayString) throws JSONException {
		List<CouponItemBean> result;
		try {
			result = JSON.parseArray(jsonArrayString, CouponItemBean.class);
		} catch (Throwable e) {
			throw new JSONException("jsonArrayString is illegal! " + e);
		}
		// Callers get an empty list rather than null, for example when fastjson returns null for a
		// null input, so they can iterate at once.
		return result == null ? new ArrayList<CouponItemBean>() : result;
	}
}
