package com.evlanix.valtevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evlanix.valtevo.model.HistoryOrderTaskOperator;

/**
 * Base FrameLayout for history order views that holds a HistoryOrderTaskOperator supplied by the
 * subclass. The field stays null until a subclass calls resetOrderTaskOperator, and each call
 * replaces it with a new one.
 */
public abstract class BaseHistoryOrderInfoView extends FrameLayout {
	protected HistoryOrderTaskOperator historyOrderTaskOperator;

	public BaseHistoryOrderInfoView(Context context) {
		super(context);
	}

	public BaseHistoryOrderInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseHistoryOrderInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	protected void resetOrderTaskOperator() {
		historyOrderTaskOperator = createHistoryOrderTaskOperator();
	}
	
	/**
	 * Returns null before the first reset.
	 */
	public HistoryOrderTaskOperator getHistoryOrderTaskOperator() {
		return historyOrderTaskOperator;
	}
	
	protected abstract HistoryOrderTaskOperator createHistoryOrderTaskOperator();
}
