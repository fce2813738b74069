/*
 * Offers dialogs for acting on a sub-order, and passes the order and a feedback listener to the
 * page or dialog the user picks.
 */
package com.evlanix.valtevo.task;

import android.content.Context;

import com.evlanix.android.gui.BlockSelectorDialog;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.gui.page.ConfirmAndPayPage;
import com.evlanix.valtevo.gui.page.ConfirmAndPayPage_;
import com.evlanix.valtevo.gui.page.personalcenter.RefundRequestPage;
import com.evlanix.valtevo.model.beans.SubOrderInfo;
import com.evlanix.valtevo.view.MarkCanceledLessonDialog;

public class ConfirmSubOrderTask {
	public static void doConfirmOrCancel(Context mContext, SubOrderInfo mSubOrderInfo, TaskListener listener) {

		BlockSelectorDialog dlg = new BlockSelectorDialog(R.layout.dialog_confirm_or_refund);
		// Confirm opens the confirm-and-pay page, refund opens the refund request page, and any
		// other result does nothing.
		int choiceButtonID = dlg.doModal();
		if (choiceButtonID == R.id.to_confirm_button) {
			ConfirmAndPayPage confirmAndPayPage = new ConfirmAndPayPage_();
			confirmAndPayPage.setFeedbackTaskListener(listener);
			confirmAndPayPage.setSubOrderInfo(mSubOrderInfo);
			PageActivity.setPage(confirmAndPayPage, true);

		} else if (choiceButtonID == R.id.to_refund_button) {
			RefundRequestPage refundRequestPage = new RefundRequestPage();
			refundRequestPage.setFeedbackTaskListener(listener);
			refundRequestPage.setSubOrderInfo(mSubOrderInfo);
			PageActivity.setPage(refundRequestPage, true);

		}

	}

	/**
	 * Shows the canceled-lesson mark dialog modally; its return value is not used.
	 */
	public static void doForgiveOrNot(SubOrderInfo subOrderInfo, TaskListener taskListener) {

		MarkCanceledLessonDialog markCanceledLessonDlg = new MarkCanceledLessonDialog(R.layout.view_canceled_lesson_mark);
		markCanceledLessonDlg.setFeedbackTaskListener(taskListener);
		markCanceledLessonDlg.setSubOrderInfo(subOrderInfo);
		markCanceledLessonDlg.doModal();

	}
}
