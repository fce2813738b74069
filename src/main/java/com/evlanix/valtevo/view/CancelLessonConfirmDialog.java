/*
 * Confirmation dialog for cancelling a lesson that shows a cancel-fee text, taken from a string
 * resource id or a plain string set before the view is built.
 */
package com.evlanix.valtevo.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evlanix.android.gui.BlockSelectorDialog;
import com.evlanix.valtevo.R;

public class CancelLessonConfirmDialog extends BlockSelectorDialog{

	int mCancelFeeStrId = 0;
	String mCancelFeeStr = "";

	public CancelLessonConfirmDialog(
			int layoutId) {
		super(layoutId);
	}

	@Override
	protected View onCreateView(Bundle savedInstanceState){
		View v = super.onCreateView(savedInstanceState);

		TextView tv = (TextView)v.findViewById(R.id.cancel_fee_text_view);
		// A positive resource id wins and is resolved through mParent. The default id 0 falls back
		// to mCancelFeeStr, which stays empty unless setCancelFeeStr was called.
		tv.setText(
			mCancelFeeStrId >0 ? mParent.getText(mCancelFeeStrId):mCancelFeeStr);

		return v;
	}

	public void setCancelFeeStrId(int strId){
		mCancelFeeStrId = strId;
	}

	public void setCancelFeeStr(String str){
		mCancelFeeStr = str;
	}
}
