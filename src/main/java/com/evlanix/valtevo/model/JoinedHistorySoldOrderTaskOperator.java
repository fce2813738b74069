/*
 * Picks the status shown for a sold order that may contain joined sub-orders, for the inherited
 * history-order handling. When the wrapper's own status is not one of the actionable statuses, it
 * looks through the joined sub-orders for one that is.
 */
package com.evlanix.valtevo.model;

import android.content.Context;

import com.evlanix.valtevo.model.beans.JoinedSubOrderInfoWrapper;
import com.evlanix.valtevo.model.beans.SubOrderInfo;

public class JoinedHistorySoldOrderTaskOperator extends HistorySoldOrderTaskOperator {

	public JoinedHistorySoldOrderTaskOperator(Context context,
			SubOrderInfo subOrderInfo) {
		
		super(context, subOrderInfo);
	}

	@Override
	protected int getOrderStatus() {
		return getJoinedStatus();
	}
	
	/**
	 * Starts from the wrapper's own status and keeps it when that status is actionable, when the
	 * order isn't a wrapper, or when there are zero joined sub-orders. Otherwise it takes each
	 * joined status in turn and stops at the first actionable one, or ends on the last. Example:
	 * the joined statuses are [A, S_PAID, B] and A is not actionable, so it returns S_PAID; with
	 * none actionable it returns B.
	 */
	protected int getJoinedStatus()
    {
		int status = subOrderInfo.getStatus();
    	if (subOrderInfo instanceof JoinedSubOrderInfoWrapper) {
			JoinedSubOrderInfoWrapper orderInfoWrapper = (JoinedSubOrderInfoWrapper)subOrderInfo;
			int count = orderInfoWrapper.getJoinedSubOrderCount();
			if (!isOperationable(subOrderInfo) && count != 0) {
				// without an operation-able order, the last joined order's status is used
				for (int i = 0; i < count; i ++) {
					SubOrderInfo info = orderInfoWrapper.getJoinSubOrderInfo(i);
					status = info.getStatus();
	
					// if still has a operation-able status order , we display it's status
					if (isOperationable(info)) {
						break;
					}
				}
			}
		}
    	return status;
    }

	/**
	 * Returns true for exactly the eight listed statuses, covering paid, waiting, refunding and
	 * teacher-canceled states.
	 */
	protected boolean isOperationable(SubOrderInfo subOrderInfo) {
		int status = subOrderInfo.getStatus();
		return (status == SubOrderInfo.S_PAID
				|| status == SubOrderInfo.S_REFUNDING_NO_FALT
				|| status == SubOrderInfo.S_REFUNDING_WITH_FALT
				|| status == SubOrderInfo.S_WAIT_TO_CONFIRM
				|| status == SubOrderInfo.S_REFUNDING_PENDING
				|| status == SubOrderInfo.S_CANCELED_BY_TEACHER
				|| status == SubOrderInfo.S_CANCELED_BY_TEACHER_BEFOR_PAID
				|| status == SubOrderInfo.S_CANCELED_BY_TEACHER_BEFOR_PAID_CONFLICT);
	}

}
