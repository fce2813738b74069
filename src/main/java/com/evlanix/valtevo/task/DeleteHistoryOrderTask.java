/*
 * Deletes a history order as buyer or seller after the user confirms in a dialog; the two methods
 * differ only in the remote LessonRequest method called.
 */
package com.evlanix.valtevo.task;

import com.evlanix.android.gui.BlockSelectorDialog;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskListenerChain;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.LessonRequest;
import com.evlanix.valtevo.model.beans.SubOrderInfo;

public class DeleteHistoryOrderTask {
	public static void doTaskAsBuyer(SubOrderInfo info, TaskListener l) {

		// A null info does nothing and shows no dialog.
		if (info != null) {
			BlockSelectorDialog dlg = new BlockSelectorDialog(R.layout.dialog_delete_or_cancel);
			if (dlg.doModal() == R.id.delete) {
				// The default web listener runs before the caller's listener, which is optional.
				TaskListenerChain chain = new TaskListenerChain();
				chain.addListener(WebTaskListener.sDefault);
				if (l != null) {
					chain.addListener(l);
				}
				// The pay order id and the sub-order id, in the order the remote method receives
				// them.
				Object[] params = new Object[] { info.getPayOrderId(), info.getSubOrderId() };
				DataCacheManager.sTheOne.ayncCall(LessonRequest.class, "deleteHistoryOrderAsBuyer", params, chain);
			}
		}

	}

	public static void doTaskAsSeller(SubOrderInfo info, TaskListener l) {
		if (info != null) {
			BlockSelectorDialog dlg = new BlockSelectorDialog(R.layout.dialog_delete_or_cancel);
			if (dlg.doModal() == R.id.delete) {
				TaskListenerChain chain = new TaskListenerChain();
				chain.addListener(WebTaskListener.sDefault);
				if (l != null) {
					chain.addListener(l);
				}
				Object[] params = new Object[] { info.getPayOrderId(), info.getSubOrderId() };
				DataCacheManager.sTheOne.ayncCall(LessonRequest.class, "deleteHistoryOrderAsSeller", params, chain);
			}
		}
	}
}
