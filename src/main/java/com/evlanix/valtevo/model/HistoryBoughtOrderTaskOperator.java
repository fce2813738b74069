/*
 * Maps taps on a bought (buyer-side) history order to actions chosen by the order's status. A
 * click on a paid order opens a cancel dialog, a teacher-cancelled order goes to the
 * forgive-or-not flow, and an order waiting for confirmation goes to confirm-or-cancel. A long
 * click on a finished order starts a delete. Every action runs in a Runnable posted to the UI
 * thread with a 10 ms delay, so it starts after the current touch handling returns.
 */
package com.evlanix.valtevo.model;

import android.content.Context;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.utils.ThreadUtility;
import com.evlanix.valtevo.model.beans.SubOrderInfo;
import com.evlanix.valtevo.task.ConfirmSubOrderTask;
import com.evlanix.valtevo.task.DeleteHistoryOrderTask;
import com.evlanix.valtevo.view.dialogs.CancelLessonDialogV2;
import com.evlanix.valtevo.view.dialogs.CancelLessonDialogV2_;

/**
 * 历史已买课程处理类
 */
public class HistoryBoughtOrderTaskOperator extends HistoryOrderTaskOperator{

	public HistoryBoughtOrderTaskOperator(Context context, SubOrderInfo subOrderInfo) {
		super(context, subOrderInfo);
	}

	@Override
	public void processOnClick(TaskListener listener) {
		// Statuses not listed here fall through the switch, and the click does nothing.
		switch(getOrderStatus()){
		case SubOrderInfo.S_PAID:
			doCancelTask(listener);
			break;
			//老师取消：
		case SubOrderInfo.S_CANCELED_BY_TEACHER:
		case SubOrderInfo.S_CANCELED_BY_TEACHER_BEFOR_PAID:
		case SubOrderInfo.S_CANCELED_BY_TEACHER_BEFOR_PAID_CONFLICT:
			doCancelByTeacherTask(listener);
			break;
			//已上完。待确认
		case SubOrderInfo.S_WAIT_TO_CONFIRM:
			doConfirmTask(listener);
			break;
		}
	}

	/**
	 * Covers all three teacher-cancellation statuses: the one after payment and both before
	 * payment.
	 */
	private void doCancelByTeacherTask(final TaskListener listener) {
		ThreadUtility.postOnUiThreadDelayed(new Runnable(){
			@Override
			public void run() {
				ConfirmSubOrderTask.doForgiveOrNot(subOrderInfo, listener);
			}
		}, 10);
	}

	private void doConfirmTask(final TaskListener listener) {
		ThreadUtility.postOnUiThreadDelayed(new Runnable(){
			@Override
			public void run() {
				ConfirmSubOrderTask.doConfirmOrCancel(context,subOrderInfo, listener);
			}		
		}, 10);
	}

	private void doCancelTask(final TaskListener listener) {
		ThreadUtility.postOnUiThreadDelayed(new Runnable(){
			@Override
			public void run() {
				// The dialog is built on the application instance rather than the stored context.
				CancelLessonDialogV2 dlg = CancelLessonDialogV2_.build(Application.instance());
				// The order is converted into a lesson block for the dialog, and the listener is
				// passed along to receive the result.
				dlg.setInfo(subOrderInfo.toLesonBlock(), listener);
				dlg.doModal();
			}
		}, 10);
	}

	@Override
	protected int getOrderStatus() {
		return subOrderInfo.getStatus();
	}

	@Override
	public boolean processOnLongClick(TaskListener listener) {
		// Returns true only when a delete was scheduled, so the caller can treat the long press as
		// consumed; any other status returns false.
		switch(getOrderStatus()){
		// 长按删除已结束的订单
		case SubOrderInfo.S_CONFIRMED:
		case SubOrderInfo.S_CANCELED_NO_PENALTY:
		case SubOrderInfo.S_CANCELED_WITH_PENALTY:
		case SubOrderInfo.S_REFUNDED_WITH_FALT:
		case SubOrderInfo.S_REFUNDED_NO_FALT:
		case SubOrderInfo.S_CONFIRMED_CANCEL_WITH_FALT:
		case SubOrderInfo.S_CONFRIMED_CANCEL_NO_FALT:
		case SubOrderInfo.S_CONFIRMED_REFUND_WITH_FALT:
		case SubOrderInfo.S_CONFIRMED_REFUND_NO_FALT:
		case SubOrderInfo.S_CONFIRMED_NO_REFUND:
		case SubOrderInfo.S_CANCELED_BY_CREATOR:
		case SubOrderInfo.S_CANCELED_BY_CREATOR_BEFOR_PAID:
		case SubOrderInfo.S_CANCELED_BY_CREATOR_BEFOR_PAID_CONFLICT:
			return doDeleteTask(listener);
		default:
		}
		return false;
	}

	private boolean doDeleteTask(final TaskListener listener) {
		ThreadUtility.postOnUiThreadDelayed(new Runnable(){
			@Override
			public void run() {
				DeleteHistoryOrderTask.doTaskAsBuyer(subOrderInfo, listener);
			}
		}, 10);
		// Returns true as soon as the delete is posted, before it has run or succeeded.
		return true;
	}
}
