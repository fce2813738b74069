/*
 * Base type for history order handlers: it holds the context and order they act on, and leaves
 * subclasses to map a click or long click to an action by order status.
 */
package com.evlanix.valtevo.model;

import android.content.Context;

import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.valtevo.model.beans.SubOrderInfo;

public  abstract class HistoryOrderTaskOperator {
	
	/**
	 * Shared with subclasses, which read both fields from inside Runnables that run later on the
	 * UI thread.
	 */
	protected Context context;
	protected SubOrderInfo subOrderInfo;

	public HistoryOrderTaskOperator(Context context, SubOrderInfo subOrderInfo){
		this.context = context;
		this.subOrderInfo = subOrderInfo;
	}
	public abstract void processOnClick(TaskListener listener);
	/**
	 * The return value reports whether the long press was handled.
	 */
	public abstract boolean processOnLongClick(TaskListener listener);
	protected abstract int getOrderStatus();
	
}
