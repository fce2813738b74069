package com.evlanix.valtevo.gui.page.personalcenter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evlanix.android.gui.BlockIconDialog;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskListenerChain;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.utils.T;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.CourseRequest;
import com.evlanix.valtevo.model.LessonRequest;
import com.evlanix.net.JSONResultObject;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 输入拒绝退款理由的页面
 * */
@EFragment
public class RefuseRefundingReasonPage extends ActionBarPage {
	
	/**
	 * Bound by AndroidAnnotations once the view is built; getReason treats a null field as an
	 * empty reason.
	 */
	@ViewById
	EditText    reasonEditText;
	
	/**
	 * -1 means not set. Submitting is refused until both setters have been given non-negative ids.
	 */
	int orderId		  = -1;
	int subOrderId    = -1;
	TaskListener feedbackTaskListener;
	
	public RefuseRefundingReasonPage(){}
	
	@SuppressLint("InflateParams")
	@Override	
	public View onCreatePageView(LayoutInflater inflater,
			ViewGroup container, Bundle b) {
		View view = inflater.inflate(R.layout.fragment_refuse_refunding_reason, null);
		return view;
	}

	@SuppressLint("InflateParams")
	@Override
	public void onSetuptActionBar(ActionBar actionBar) {
		getActivity().setTitle(R.string.order_refunding_refused_reason_page_title);
		super.onSetuptActionBar(actionBar);
	}

	@Click
	protected void submitbutton() {
		// Checks run in order, reason first and then ids; only the first failure is reported.
		if(TextUtils.isEmpty(getReason())) {
			T.showLong(R.string.order_refunding_refused_should_input_reason);
		}else if(orderId < 0 || subOrderId < 0){
			T.showLong(R.string.order_refunding_refused_wrong_order_id);
		}else {
			startToRefuseRefundingLesson();
		}
	}
	/**
	 * 得到拒绝退款的理由
	 */
	private String getReason() {
		return reasonEditText == null ? "" : reasonEditText.getText().toString().trim();
	}
	/**
	 * 将拒绝退款的理由提交至服务端
	 */
	protected void startToRefuseRefundingLesson() {
		TaskListenerChain chain = new TaskListenerChain();
		chain.addListener(WebTaskListener.sDefault);
		if (feedbackTaskListener != null) {
		    chain.addListener(feedbackTaskListener);
	    }
		chain.addListener(new TaskListener() {
			@Override
			public Object onProcessTaskMessage(TaskMessage message) {
				// Only message type 2 with a code of 0 counts as success; a missing code reads as
				// -1 and shows the failure dialog.
				if (message!=null&&message.getMessageType()==2) {
			        int code = JSONResultObject.getIntRecursive((JSONObject) message.getMessage(),"code",-1);
					if (code == 0) {
						processCancelOK();
					} else {
						processCancelNG();
					}
				}
				return null;
			}
		});
		// The reason is read again here, so the text sent is whatever is in the box at send time.
		// Arguments are order id, sub-order id, reason and false.
		DataCacheManager.sTheOne.ayncCall(LessonRequest.class, "handleRefundingAsTeacher", new Object[]{orderId, subOrderId, getReason(), false}, 
				chain, "onProcessTaskMessage",  Long.MIN_VALUE, true, true);
	}

	private void processCancelNG() {
		BlockIconDialog dlg = new BlockIconDialog(R.drawable.failed, 
				R.string.order_refunding_hanled_failed_content, R.string.order_refunding_hanled_failed);
		dlg.doModal();
	}
	
	private void processCancelOK() {
		// Course and lesson caches are both cleared before going back, so their data is requested
		// afresh.
		DataCacheManager.sTheOne.clear(CourseRequest.class);
		DataCacheManager.sTheOne.clear(LessonRequest.class);
		BlockIconDialog dlg = new BlockIconDialog(R.drawable.ok, 
				R.string.order_refunding_hanled_ok_content, R.string.order_refunding_hanled_ok);
		dlg.doModal();
		PageActivity.goPreviousPage();
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public void setSubOrderId(int subOrderId) {
		this.subOrderId = subOrderId;
	}

	/**
	 * 设置提交拒绝退款的理由后的回调
	 */
	public void setFeedbackTaskListener(TaskListener l) {
		feedbackTaskListener = l;
	}
}
