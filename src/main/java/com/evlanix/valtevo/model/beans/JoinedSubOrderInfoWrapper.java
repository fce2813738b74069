/*
 * Groups one main sub-order with further sub-orders bought together. It copies the main one's
 * buyer, course, sale, sub-order and teacher fields and keeps the others in a list whose prices
 * add to a combined total.
 */
package com.evlanix.valtevo.model.beans;

import java.util.ArrayList;
import java.util.List;

public class JoinedSubOrderInfoWrapper extends SubOrderInfo {
	
	public JoinedSubOrderInfoWrapper(SubOrderInfo mainSubOrder)
	{
		mBuyerInfo = mainSubOrder.mBuyerInfo;
		mCourseInfo = mainSubOrder.mCourseInfo;
		mSaleInfo = mainSubOrder.mSaleInfo;
		mSubOrder = mainSubOrder.mSubOrder;
		mTeacherInfo = mainSubOrder.mTeacherInfo;
	}
	
	final List<SubOrderInfo> joinedSubOrderInfos = new ArrayList<>();
	
	public void attachSubOrder(SubOrderInfo subOrderInfo)
	{
		// Duplicates, judged by equals, and the wrapper itself are not added.
		if(!joinedSubOrderInfos.contains(subOrderInfo) && subOrderInfo != this)
			joinedSubOrderInfos.add(subOrderInfo);
	}
	
	public void removeSubOrder(SubOrderInfo subOrderInfo)
	{
		joinedSubOrderInfos.remove(subOrderInfo);
	}
	
	public void clear(SubOrderInfo subOrderInfo)
	{
		joinedSubOrderInfos.clear();
	}
	
	public SubOrderInfo  getJoinSubOrderInfo(int index)
	{
		// Wraps the index: with three attached, index 4 gives the second one; with none attached,
		// the modulo throws ArithmeticException.
		return joinedSubOrderInfos.get(index % getJoinedSubOrderCount());
	}
	
	
	public int getJoinedSubOrderCount()
	{
		return joinedSubOrderInfos.size();
	}
	
	public boolean isJoinedSubOrder()
	{
		return getJoinedSubOrderCount() > 0;
	}
	
	/**
	 * The main price plus each attached price, so 100 with 50 and 30 attached gives 180.
	 */
	public double getTotalPrice()
	{
		return getPrice() + getTotalJoinedSubOrderInfosPrice();
	}
	
	private double getTotalJoinedSubOrderInfosPrice()
	{
		double total = 0;
		for (SubOrderInfo subOrderInfo : joinedSubOrderInfos) {
			total+= subOrderInfo.getPrice();
		}
		
		return total;
	}
}
