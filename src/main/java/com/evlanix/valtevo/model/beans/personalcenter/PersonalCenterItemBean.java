/*
 * Describes one entry of a personal-center menu: an item type, icon and caption resource ids, and
 * whether the entry has an event. The constructor is private, so instances come from the static
 * create factory, and the setters allow changes later.
 */
package com.evlanix.valtevo.model.beans.personalcenter;

public class PersonalCenterItemBean {
	int iconResId;
	/**
	 * 是否具有事件
	 */
	boolean hasEvent;
	
	int captionResId;
	ItemType type;
	
	private PersonalCenterItemBean() {
		hasEvent = false;	
	}

	/**
	 * Each constant carries a fixed integer from 1 to 12, returned by toValue and independent of
	 * ordinal, so reordering the constants keeps those values.
	 */
	public enum ItemType{
		ID_MY_ACCOUNT(1),
		ID_WAIT_TO_PAY(2),
		ID_HISTORY_ORDERS(3),
		ID_NOTE(4),
		ID_MY_LESSON(5),
		ID_REST_TIME(6),
		ID_GROWTH_CENTER(7),
		ID_MAIL_BOX(8),
		ID_MY_SITES(9),
		ID_PERSON_INFO(10),
		ID_MY_ACCOUNT_AS_STUDENT(11),
		ID_CLASS_MATERIALS(12)
		;
		
		int val;
		ItemType(int val) {
			this.val = val;
		}
		
		public int toValue() {
			return val;
		}
	}
	
	public int getIconResId() {
		return iconResId;
	}

	public boolean isHasEvent() {
		return hasEvent;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	public void setHasEvent(boolean hasEvent) {
		this.hasEvent = hasEvent;
	}

	public int getCaptionResId() {
		return captionResId;
	}
	
	public void setCaptionResId(int captionResId) {
		this.captionResId = captionResId;
	}
	
	public ItemType getType() {
		return type;
	}
	
	public void setType(ItemType type) {
		this.type = type;
	}
	
	/**
	 * The caption argument is a resource id stored as captionResId, not text.
	 */
	public static PersonalCenterItemBean create(ItemType type, int iconResId, int caption, boolean hasEvent) {
		PersonalCenterItemBean bean = new PersonalCenterItemBean();
		bean.type = type;
		bean.iconResId = iconResId;
		bean.captionResId = caption;
		bean.hasEvent = hasEvent;
		return bean;
	}
}
