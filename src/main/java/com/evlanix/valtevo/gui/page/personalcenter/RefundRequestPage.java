package com.evlanix.valtevo.gui.page.personalcenter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.gui.BlockIconDialog;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskListenerChain;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.utils.T;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.LessonRequest;
import com.evlanix.valtevo.model.beans.SubOrderInfo;
import com.evlanix.valtevo.task.UnpaidOrderTask;
import com.evlanix.net.JSONResultObject;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * Page where a student asks for a refund of one sub-order, giving a reason and whether the teacher
 * is at fault. setSubOrderInfo must be called before the confirm button is tapped, since onClick
 * reads the order ids from it.
 */
public class RefundRequestPage extends ActionBarPage implements View.OnClickListener {
	public static final  String FUN_finishRefund = "finishRefund";
	private TextView mRefundPayMoneyInteger;
	private TextView mRefundPayMoneyDecimal;
	private EditText mRefundReason ;
	
	private LinearLayout mRefuncBankInfoLayout;
	private EditText mRefundBankName ;
	private EditText mRefundCardID ;
	private EditText mRefundCardOwner ;
	
	private TextView mRefundPayMethodSelector;
	private Button mNoTeacherFault;
	private Button mIsTeacherFault;
	private Button mNoTeacherFaultUnSelected;
	private Button mIsTeacherFaultUnSelected;
	private Button mConfirm;
	private boolean isTeacherFault = false;//默认：非老师责任
	private JSONObject mPaymethodJsonObject;
	/**
	 * Placeholder amount shown until setSubOrderInfo supplies the sub-order price.
	 */
	private double mRefundMoneyNumber = 0.01f;//退款金额
	private SubOrderInfo mSubOrderInfo;
	private TaskListener feedbackTaskListener;

	@Override	
	public View onCreatePageView(LayoutInflater inflater,
			ViewGroup container, Bundle b) {
		View view = inflater.inflate(R.layout.fragment_refund_request, null);
		findUIs(view);
		return view;
	}

	@Override
	public void onResumePage() {
		super.onResumePage();
	
	}

	/**
	 * Binds the views and wires the buttons. It ends by showing mRefundMoneyNumber, so a price set
	 * through setSubOrderInfo before the view existed is displayed once the view is created.
	 */
	private void findUIs(View view) {
		mRefundPayMoneyInteger = (TextView) view.findViewById(R.id.refundMoneyMoneyIntegers);
		mRefundPayMoneyDecimal = (TextView) view.findViewById(R.id.refundMoneyDecimal);
		mRefundReason = (EditText) view.findViewById(R.id.refundReasonBox);
		 mRefuncBankInfoLayout = (LinearLayout) view.findViewById(R.id.refuncBankInfoLayout);
		mRefundBankName = (EditText) view.findViewById(R.id.refundBankName);
		mRefundCardID = (EditText) view.findViewById(R.id.refundCardID);
		mRefundCardOwner = (EditText) view.findViewById(R.id.refundCardOwner);
		
		mRefundPayMethodSelector = (TextView) view.findViewById(R.id.refundPayMethodSelectBox);
	    mRefundPayMethodSelector.setCompoundDrawablePadding(15);
		mNoTeacherFault = (Button) view.findViewById(R.id.refundNoTeacherFaultBtn);
		mIsTeacherFault = (Button) view.findViewById(R.id.refundIsTeacherFaultBtn);
		mNoTeacherFaultUnSelected = (Button) view.findViewById(R.id.refundNoTeacherFaultBtnUnSelect);
		mIsTeacherFaultUnSelected = (Button) view.findViewById(R.id.refundIsTeacherFaultBtnUnSelect);
		mConfirm = (Button) view.findViewById(R.id.refundConfirmButton);
		
		//老师责任选择按钮
		View.OnClickListener onTeacherFaultBtnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each choice is a pair of buttons, selected and unselected, with exactly one of
				// each pair visible. Only a tap on an unselected button changes the state; tapping
				// the visible selected button does nothing.
				if (v == mIsTeacherFaultUnSelected) {
				  	isTeacherFault = true;
					mIsTeacherFault.setVisibility(View.VISIBLE);
					mIsTeacherFaultUnSelected.setVisibility(View.GONE);
					mNoTeacherFault.setVisibility(View.GONE);
					mNoTeacherFaultUnSelected.setVisibility(View.VISIBLE);
				}else if (v == mNoTeacherFaultUnSelected) {
				  	isTeacherFault = false;
					mIsTeacherFault.setVisibility(View.GONE);
					mIsTeacherFaultUnSelected.setVisibility(View.VISIBLE);
					mNoTeacherFault.setVisibility(View.VISIBLE);
					mNoTeacherFaultUnSelected.setVisibility(View.GONE);
				} 
			}
		};
		mNoTeacherFault.setOnClickListener(onTeacherFaultBtnClickListener);
		mIsTeacherFault.setOnClickListener(onTeacherFaultBtnClickListener);
		mNoTeacherFaultUnSelected.setOnClickListener(onTeacherFaultBtnClickListener);
		mIsTeacherFaultUnSelected.setOnClickListener(onTeacherFaultBtnClickListener);
        
		mConfirm.setOnClickListener(this);
		
		//设置退款金额
		setRefundMoney(mRefundMoneyNumber);
	}

	@SuppressLint("InflateParams")
	@Override
	public void onSetuptActionBar(ActionBar actionBar) {
		getActivity().setTitle(R.string.refund_page_title);
		super.onSetuptActionBar(actionBar);
	}
	@Override
	public void onClick(View v) {
		String refundReasonString = getRefundReason();
			// A reason that is empty after trimming blocks the request and nothing is sent.
			if (TextUtils.isEmpty(refundReasonString)) {
				T.showLong(R.string.refund_faild_due_to_no_reason);
			}else {
				// Listeners are added in this order: default web handling first, then the caller's
				// feedback listener if one was set, then finishRefund on this page.
				TaskListenerChain taskListenerChain = new TaskListenerChain();
				taskListenerChain.addListener(WebTaskListener.sDefault, "onProcessTaskMessage");
				if (feedbackTaskListener != null) {
				    taskListenerChain.addListener(feedbackTaskListener);
			    }
				taskListenerChain.addListener(this, "finishRefund");
				int orderID = mSubOrderInfo.getPayOrderId();
				int subOrderID = mSubOrderInfo.getSubOrder().optInt("id");
				// Arguments are order id, sub-order id, teacher-fault flag and reason, in that
				// order.
				DataCacheManager.sTheOne.ayncCall(LessonRequest.class, "refundLesson", new Object[] {orderID
				   ,subOrderID ,isTeacherFault, refundReasonString},
				    taskListenerChain, -1L, true, false);	
			}

	}

	public void finishRefund(TaskListener.TaskMessage taskMessage) {
		// Only message type 2 carries a reply to act on; other types are ignored here.
		if (taskMessage.getMessageType() == 2) {
		JSONObject ret = (JSONObject) taskMessage.getMessage();
		// A missing code reads as -1 and is treated as failure.
		int code = JSONResultObject.getIntRecursive(ret, "code", -1);
			if(code == 0){
				
				BlockIconDialog blockPopupDialog = new BlockIconDialog(R.drawable.ok, R.string.refund_page_refund_confirm_ok);
		    	int ret2 = blockPopupDialog.doModal();
		    	// Go back only when the dialog did not return -1 and the page is still attached to
		    	// an activity.
		    	if(ret2 != -1){
		    		if (getPageActivity() != null) {
		    			onActionBarLeftButtonClicked(mRefundReason);
		    		}
		    	}
				// The unpaid-order cache is cleared on every success, whether or not the page was
				// left.
				clearCache();
			}else{
		         String message = JSONResultObject.getStringRecursive(ret, "message", "");
		         String failedMessage = getResources().getString(R.string.refund_page_refund_confirm_ng);
			     // A non-empty server message goes on a new line after the fixed text, with "!"
			     // appended.
			     BlockIconDialog blockPopupDialog = new BlockIconDialog(R.drawable.failed, failedMessage+(TextUtils.isEmpty(message) ? "" : ("\n"+message+"!")));
			     blockPopupDialog.doModal();
			}	
		}
	}
	private void clearCache() {
		UnpaidOrderTask.clearCache();
	}
	
	private String getRefundReason() {
		return mRefundReason == null ? "" : mRefundReason.getText().toString().trim();
	}
	
	/**
	 *设置退款金额
	 * 
	 */
	private void setRefundMoney(Double number) {
		// The views are null until findUIs runs; findUIs then shows the stored amount itself.
		if (mRefundPayMoneyInteger != null && mRefundPayMoneyDecimal != null) {
			// Rounds half up to two places before splitting at the point. String.valueOf drops
			// trailing zeros, so 12.50 shows as "12" and "5", and 100 as "100" and "0".
			double f1 = new BigDecimal(number).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
			String numberString = String.valueOf(f1);
			int indexOfPoint = numberString.indexOf(".");
			mRefundPayMoneyInteger.setText(numberString.substring(0, indexOfPoint));
			mRefundPayMoneyDecimal.setText(numberString.substring(indexOfPoint +1));
		}
	}
	public void setSubOrderInfo(SubOrderInfo subOrderInfo) { 
	    mSubOrderInfo = subOrderInfo;
	    // The refund amount is the price of this single sub-order.
	    mRefundMoneyNumber = mSubOrderInfo.getPrice();//退款总金额====单个课程金额
	    setRefundMoney(mRefundMoneyNumber);
	  }

	public void setFeedbackTaskListener(TaskListener l) {
	    feedbackTaskListener = l;
	}

}
