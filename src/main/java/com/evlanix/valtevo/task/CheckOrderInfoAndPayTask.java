/*
 * Shows the order-check dialog for an order, and on confirmation opens the payment page for it and
 * clears the UnpaidOrderTask cache.
 */
package com.evlanix.valtevo.task;

import android.app.Dialog;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.gui.page.personalcenter.OrderPayPage;
import com.evlanix.valtevo.gui.page.personalcenter.OrderPayPage_;
import com.evlanix.valtevo.view.CheckOrderInfoAndPayDialog;

public class CheckOrderInfoAndPayTask {
	public static void doTask(int orderId) {
		CheckOrderInfoAndPayDialog dlg = new CheckOrderInfoAndPayDialog(orderId);
		if (dlg.doModal() == Dialog.BUTTON_POSITIVE) {

			OrderPayPage pp = new OrderPayPage_();
			pp.setOrderId(orderId);
			PageActivity.setPage(pp, true);
			
			UnpaidOrderTask.clearCache();
		}
	}
}
