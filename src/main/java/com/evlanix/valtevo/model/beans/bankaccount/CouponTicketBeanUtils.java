/*
 * Converts between CouponTicketBean and DiscountItem in both directions, copying id, title,
 * description and discount price; null input gives null.
 */
package com.evlanix.valtevo.model.beans.bankaccount;

import com.evlanix.valtevo.model.beans.DiscountItem;

public class CouponTicketBeanUtils {

	public static DiscountItem parseCouponTicketBean(CouponTicketBean t) {
		if (t == null) {
			return null;
		}
		else {
			DiscountItem bean = new DiscountItem();
			bean.setCouponCodeId(t.getId());
			bean.setDiscountPrice((double)t.getDiscount_price());
			bean.setDescription(t.getDescription());
			bean.setTitle(t.getTitle());
			// Items made from a coupon always get createBy 1; the reverse conversion ignores this
			// field.
			bean.setCreateBy(1);
			return bean;
		}
	}
	
	public static CouponTicketBean parseCouponTicketBean(DiscountItem di) {
		if (di == null) {
			return null;
		}
		else {
			CouponTicketBean bean = new CouponTicketBean();
			bean.setTitle(di.getTitle());
			bean.setId(di.getCouponCodeId());
			bean.setDescription(di.getDescription());
			// Narrows the double price to float; a null price on the item throws
			// NullPointerException.
			bean.setDiscount_price((float)di.getDiscountPrice().floatValue());
			return bean;
		}
	}
}
