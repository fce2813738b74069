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
		// Only statuses 2, 22-24 and 401 act on click; any other status does nothing.
		switch(getOrderStatus()){
		case 2:
			doCancelTask(listener);
			break;
			//老师取消：
		case 22:
		case 23:
		case 24:
			doCancelByTeacherTask(listener);
			break;
			//已上完。待确认
		case 401:
			doConfirmTask(listener);
			break;
		}
	}

	private void doCancelByTeacherTask(final TaskListener listener) {
		// Each action is posted to the UI thread with a 10 ms delay instead of running inside the
		// click call.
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
				// The dialog is built on the application object, not on the stored context.
				CancelLessonDialogV2 dlg = CancelLessonDialogV2_.build(Application.instance());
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
		// Statuses 22-24 are handled on click for the buyer, so they cannot be deleted by long
		// press here.
		switch(getOrderStatus()){
		// 长按删除已结束的订单
		case 12:
		case 13:
		case 14:
		case 18:
		case 19:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 41:
		case 42:
		case 43:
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
		// true only says the long press was taken; the deletion has not run yet.
		return true;
	}
}
