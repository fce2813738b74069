/*
 * Balance holder with a parse helper that turns the JSON into the bean or into a JSONException.
 */
package com.evlanix.valtevo.model.beans.bankaccount;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;

/**
 * The balance of the user's bank account, the "result" of get_balance: {"amount": 12.5}.
 */
public class AccountBalanceBean {

	/**
	 * A float, so 12.5 is exact but a value such as 0.1 is approximate.
	 */
	private float amount;

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	/**
	 * Any fastjson failure, and a null result, is rethrown as JSONException.
	 */
	public static AccountBalanceBean parseJson(String json) throws JSONException {
		AccountBalanceBean bean;
		try {
			// Catching Throwable turns even errors raised during parsing into JSONException.
			bean = JSON.parseObject(json, AccountBalanceBean.class);
		} catch (Throwable e) {
			throw new JSONException("json is illegal! " + e);
		}
		if (bean == null)
			throw new JSONException("json is empty!");
		return bean;
	}
}
