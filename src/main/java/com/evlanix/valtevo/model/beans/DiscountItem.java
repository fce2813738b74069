/*
 * Turns server JSON into discount records, from a single object or from an array of them. It also
 * decides whether a record is a promotion or a coupon, depending on which of its two ids is
 * positive. Parsing fills only the promotion, coupon, text and price fields, so the creator code
 * keeps its server default unless it is set later.
 */
package com.evlanix.valtevo.model.beans;

import com.evlanix.net.JSONResultObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscountItem {
	public static final int CREATE_BY_APP_USER = 1;
	public static final int	CREATE_BY_SERVER = 0;
	public static final int CREATE_BY_JOIN_LESSON_DISCOUNT = 2;
	
	/**
	 * Returned for null input or for a missing or negative promotion_id. Every such caller gets
	 * this same instance.
	 */
	private static final DiscountItem EMPTY_ITEM = new DiscountItem();
	
	
	public static DiscountItem parseJsonobject(JSONObject discountItemObject)
	{
		if(discountItemObject!=null)
		{
			// The id is read here only as a gate and is read again below. The -1 default makes a
			// missing key fail the test.
			if(JSONResultObject.getIntRecursive(discountItemObject,"promotion_id", -1)>=0)
			{
				final DiscountItem discountItem = new DiscountItem();
				
				discountItem.setPromotionId(JSONResultObject.getIntRecursive(discountItemObject,"promotion_id", -1));
				// coupon_code_id wins; coupon_id is the fallback, then -1.
				discountItem.setCouponCodeId(JSONResultObject.getIntRecursive(discountItemObject,"coupon_code_id", JSONResultObject.getIntRecursive(discountItemObject,"coupon_id", -1)));
				discountItem.setDescription(JSONResultObject.getStringRecursive(discountItemObject,"description", ""));
				discountItem.setTitle(JSONResultObject.getStringRecursive(discountItemObject,"coupon_title", ""));
				
				try
				{
					// The price arrives as a string; if it does not parse, the field keeps its 0.0
					// default.
					discountItem.setDiscountPrice(Double.valueOf(JSONResultObject.getStringRecursive(discountItemObject,"discount_price", "0.0")));
				}
				catch(Exception e)
				{}
				
				return discountItem;
				
			}
		}
		
		return EMPTY_ITEM;
	}
	
	public static List<DiscountItem> parseJsonobject(JSONArray discountItemObjectArry)
	{
		final List<DiscountItem> discountItems = new ArrayList<DiscountItem>();
		if(discountItemObjectArry!=null && discountItemObjectArry.length() != 0)
		{
			for (int index = 0; index < discountItemObjectArry.length(); index++) {
				// Entries that are not objects come back as the shared empty item, so the list
				// keeps one element per array slot.
				discountItems.add(parseJsonobject(discountItemObjectArry.optJSONObject(index)));
			}
		}
		
		return discountItems;
	}
	
	
	
	private  int promotionId = -1;
	private  int couponCodeId = -1;
	private  Double discountPrice = 0.0;
	private  String description = "";
	private String title = "";
	private int createBy = CREATE_BY_SERVER;
	
	public int getPromotionId() {
		return promotionId;
	}

	public void setPromotionId(int promotionId) {
		this.promotionId = promotionId;
	}

	public int getCouponCodeId() {
		return couponCodeId;
	}

	public void setCouponCodeId(int couponCodeId) {
		this.couponCodeId = couponCodeId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Double getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(Double discountPrice) {
		this.discountPrice = discountPrice;
	}

	/**
	 * Exactly one id must be positive: promotion 5 with coupon -1 is a promotion, while both ids
	 * positive makes neither this nor isCoupon true.
	 */
	public boolean isPromotion()
	{
		return getPromotionId() > 0 && getCouponCodeId() <= 0;
	}
	
	public boolean isCoupon()
	{
		return getCouponCodeId() > 0 && getPromotionId() <= 0;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCreateBy() {
		return createBy;
	}

	public void setCreateBy(int createBy) {
		this.createBy = createBy;
	}
}
