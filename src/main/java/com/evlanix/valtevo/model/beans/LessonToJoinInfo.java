/*
 * Holds the price tiers and current buyers of a group lesson. parseLessonPriceInfos should run
 * before parseBuyerInfos, because the buyer-side max_sell_count falls back to the teacher's count
 * read there. Prices are then looked up by position, wrapping around the teacher's maximum group
 * size.
 */
package com.evlanix.valtevo.model.beans;

import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.net.JSONResultObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonToJoinInfo {
	private static final String PRICE_KEY_PREFIX = "price";

	int      maxSellCountOfTeacher = 0; //老师允许的最大拼团人数
	/**
	 * Index and value of the last tier that had an explicit price; gaps after it reuse this value.
	 */
	int      thresholdIndex        = 0;
	double    thresholdValue        = 0.0; //超过老师允许最大拼团人数，单价都以此价格为准
	
	int      maxSellCountOfBuyer   = 0;
	final  List<Double>  lessonPriceList = new ArrayList<Double>();
	final  List<UserInfo>  buyerInfos   = new ArrayList<UserInfo>();

	int soldCount = 0;//已经购买的人数

	public void parseBuyerInfos(JSONObject buyerInfoJsonObject) {
		if(buyerInfoJsonObject != null) {
			this.buyerInfos.clear();
			soldCount = JSONResultObject.getIntRecursive(buyerInfoJsonObject, "sold_count");
			maxSellCountOfBuyer   = JSONResultObject.getIntRecursive(buyerInfoJsonObject, "max_sell_count", this.maxSellCountOfTeacher);
			JSONArray buyerArray = (JSONArray) JSONResultObject.getRecursive(buyerInfoJsonObject,"buyer_infos");
			
			int	arrayLength   = (buyerArray == null) ? 0 : buyerArray.length();
			for(int i=0; i<arrayLength; i++) {
				this.buyerInfos.add(new UserInfo(buyerArray.optJSONObject(i)));
			}			
		}
	}
	
	public void parseLessonPriceInfos(JSONObject lessonPriceInfo) {
		if(lessonPriceInfo != null) {
			maxSellCountOfTeacher = JSONResultObject.getIntRecursive(lessonPriceInfo, "max_sell_count");
			// Tier keys are "price", "price1", "price2" and so on. With max 3, price 100, price1
			// 80 and price2 absent, the list becomes 100, 80, 80 and thresholdIndex is 1. A
			// missing first price is filled with 0.0.
			for(int i=0; i<this.maxSellCountOfTeacher; i++) {
				double value =getLessonPriceByName(lessonPriceInfo,getLessonPriceKeyNameByIndex(i));
				if(!Double.isNaN(value)) {
					this.lessonPriceList.add(value);
					this.thresholdValue = value;
					this.thresholdIndex = i;
				}
				else {
					this.lessonPriceList.add(this.thresholdValue);
				}
			}
		}
	}
	
	private double getLessonPriceByName(JSONObject lessonPriceInfo, String name) {
		return JSONResultObject.getDoubleRecursive(lessonPriceInfo,name,Double.NaN);
	}
	
	private static String getLessonPriceKeyNameByIndex(int index) {
		return  index <= 0 ? PRICE_KEY_PREFIX : "price" + String.valueOf(index);
	}
	
	/**
	 * With no teacher count the price is 0.0; otherwise the index wraps, so with max 3, index 5
	 * reads entry 2.
	 */
	public double getPrice(int index) { return this.maxSellCountOfTeacher <= 0 ? 0.0 : this.lessonPriceList.get(index % this.maxSellCountOfTeacher);}
	public double getRebatePrice(int index) { 
		// The saving against the single-buyer price, never negative: prices of 100 and 80 give 20.
		double rebatePrice  = getOriginalPrice() - getPrice(index);
		return rebatePrice <= 0.0 ? 0.0 : rebatePrice;
	}	
	public double getOriginalPrice() {return  getPrice(0);}
	public int getMaxSellCountOfTeacher() {return maxSellCountOfTeacher;}
	public double getThresholdValue() {return this.thresholdValue;}
	public int getThresholdIndex() {return thresholdIndex;}
	public int getMaxSellCountOfBuyer() {return maxSellCountOfBuyer;}
	public void setMaxSellCountOfBuyer(int maxSellCountOfBuyer) {this.maxSellCountOfBuyer = maxSellCountOfBuyer;}
	/**
	 * Returns null when there are no buyers; otherwise the index wraps around the buyer list.
	 */
	public UserInfo getUserInfo(int index) { return (buyerInfos.size() <= 0 ) ? null : buyerInfos.get( index % buyerInfos.size() ); }
	public int getSoldCount() {return soldCount;}
	public boolean isMeJoined() {
		for(UserInfo info : buyerInfos) {
			if(AccountRequest.isMe(info.getId())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 我在拼团中的位置
	 * 0开头
	 * 没有则返回soldCount
	 */
	public int getMyPos() {
		// Example: 3 sold including me gives 2; 3 sold without me gives 3.
		int count = getSoldCount();
		if(isMeJoined()) count -= 1;
		return count;
	}
}
