/*
 * Maps taps on a sold (seller-side) history order to actions chosen by its status. A click on a
 * paid order starts a teacher cancellation, and a click on a refunding order opens the
 * agree-or-refuse refund flow. A long click on a finished or cancelled order starts a seller-side
 * delete. Each action is posted to the UI thread with a 10 ms delay, and refundingDesc, set
 * through its setter, is read only when the refund Runnable runs.
 */
package com.evlanix.valtevo.model;

import android.content.Context;

import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.utils.ThreadUtility;
import com.evlanix.valtevo.model.beans.SubOrderInfo;
import com.evlanix.valtevo.task.CancelLessonTask;
import com.evlanix.valtevo.task.DeleteHistoryOrderTask;
import com.evlanix.valtevo.task.RefundingTask;

/**
 * 历史已卖课程处理类
 */
public class HistorySoldOrderTaskOperator extends HistoryOrderTaskOperator {

	
	
	/**
	 * Starts empty; the Runnable reads the field when it runs, so a value set shortly after the
	 * click can still take effect.
	 */
	protected String refundingDesc = "";
	
	public HistorySoldOrderTaskOperator(Context context,
			SubOrderInfo subOrderInfo) {
		super(context, subOrderInfo);
	}

	@Override
	public void processOnClick(TaskListener listener) {
		switch(getOrderStatus()){
		case SubOrderInfo.S_PAID:
			doCancelTask(listener);
			break;
		// Both refunding statuses, with and without fault, go to the same refund decision flow.
		case SubOrderInfo.S_REFUNDING_NO_FALT:
		case SubOrderInfo.S_REFUNDING_WITH_FALT:
			doAgreeRefundOrNotTask(listener);
			break;
		}
	}
	
	protected void doAgreeRefundOrNotTask(final TaskListener listener){
		ThreadUtility.postOnUiThreadDelayed(new Runnable(){
			@Override
			public void run() {
				RefundingTask.doTask(context,subOrderInfo, refundingDesc, listener);
			}
		}, 10);
	}
	protected void doCancelTask(final TaskListener listener){
		ThreadUtility.postOnUiThreadDelayed(new Runnable(){
			@Override
			public void run() {
				CancelLessonTask.doTaskAsTeacher(context,subOrderInfo, listener);
			}
		}, 10);
	}
	@Override
	public boolean processOnLongClick(TaskListener listener) {
		// Unlike the buyer side, teacher-cancelled orders can be deleted here; for the buyer those
		// statuses go to a click flow instead.
		switch(getOrderStatus()){
		case SubOrderInfo.S_CONFIRMED:
		case SubOrderInfo.S_CANCELED_NO_PENALTY:
		case SubOrderInfo.S_CANCELED_WITH_PENALTY:
		case SubOrderInfo.S_REFUNDED_WITH_FALT:
		case SubOrderInfo.S_REFUNDED_NO_FALT:
		case SubOrderInfo.S_CANCELED_BY_TEACHER:
		case SubOrderInfo.S_CANCELED_BY_TEACHER_BEFOR_PAID:
		case SubOrderInfo.S_CANCELED_BY_TEACHER_BEFOR_PAID_CONFLICT:
		case SubOrderInfo.S_CONFIRMED_CANCEL_WITH_FALT:
		case SubOrderInfo.S_CONFRIMED_CANCEL_NO_FALT:
		case SubOrderInfo.S_CONFIRMED_REFUND_WITH_FALT:
		case SubOrderInfo.S_CONFIRMED_REFUND_NO_FALT:
		case SubOrderInfo.S_CONFIRMED_NO_REFUND:
		case SubOrderInfo.S_CANCELED_BY_CREATOR:
		case SubOrderInfo.S_CANCELED_BY_CREATOR_BEFOR_PAID:
		case SubOrderInfo.S_CANCELED_BY_CREATOR_BEFOR_PAID_CONFLICT:
			//处理长点删除逻辑
			return doDeleteTask(listener);
		default:
		}
		return false;
	}
	protected boolean doDeleteTask(final TaskListener listener){
		ThreadUtility.postOnUiThreadDelayed(new Runnable(){
			@Override
			public void run() {
				DeleteHistoryOrderTask.doTaskAsSeller(subOrderInfo, listener);
			}
		}, 10);
		// Returns true once the delete is posted, whatever its outcome.
		return true;
	}
	@Override
	protected int getOrderStatus() {
		return subOrderInfo.getStatus();
	}

	public void setRefundingDesc(String refundingDesc) {
		this.refundingDesc = refundingDesc;
	}
}
