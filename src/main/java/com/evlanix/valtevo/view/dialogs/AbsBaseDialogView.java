/*
 * Base frame layout for dialog content views that report a button result to the dialog hosting
 * them. A subclass calls one of the notify methods, and the result code goes to the single
 * registered listener, which the hosting dialog sets so that it can end its modal.
 */
package com.evlanix.valtevo.view.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public  class AbsBaseDialogView extends FrameLayout {

	/**
	 * Same values as DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL.
	 */
	public static final int RESULT_POSITIVE = -1;
	public static final int RESULT_NEGATIVE = -2;
	public static final int RESULT_NEUTRAL = -3;
	
	public AbsBaseDialogView(Context context) {
		super(context);
	}

	public AbsBaseDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbsBaseDialogView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	
	protected void notifyResultPositiveToDialog() {
		notifyResultToDialog(RESULT_POSITIVE);
	}

	protected void notifyResultNegativeToDialog() {
		notifyResultToDialog(RESULT_NEGATIVE);
	}
	
	protected void notifyResultNeutralToDialog() {
		notifyResultToDialog(RESULT_NEUTRAL);
	}

	/**
	 * With no listener registered, the result is silently dropped.
	 */
	protected void notifyResultToDialog(int result) {
		if (onBlockDialogClickedListener != null) {
			onBlockDialogClickedListener.onBlockDialogClicked(result);
		}
	}
	
	/**
	 * Only one listener is held, and setting a new one replaces the old.
	 */
	OnBlockDialogClickedListener onBlockDialogClickedListener; 
	
	public void setOnBlockDialogClickedListener(
			OnBlockDialogClickedListener onBlockDialogClickedListener) {
		this.onBlockDialogClickedListener = onBlockDialogClickedListener;
	}

	public static interface OnBlockDialogClickedListener {
		public void onBlockDialogClicked(int result);
	}
	
	

}
