/*
 * A modal dialog that binds a mobile number. It shows untitled at full width, with the phone field
 * prefilled from ContactInfoManager. The SMS button validates the number, stores it as the self
 * number and runs AccountRequest.retrieveSmsCode through TaskManager, whose results come back to
 * onSmsMessage. The submit button checks the number and the code length, then runs
 * updateMobileInfo, whose results come back to onUpdateMobileInfoMessage. Only a success code
 * there ends the dialog with VALID_OK, while onClick ends it with VALID_NG.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.evlanix.android.gui.AuthCodeTimer;
import com.evlanix.android.gui.BlockDialog;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.phone.ContactInfoManager;
import com.evlanix.android.utils.T;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.AccountRequest;

import org.json.JSONObject;

public class ValidMobileNumberPopupDialog extends BlockDialog implements View.OnClickListener
{
	/**
	 * Result values passed to endModal.
	 */
	public static final int VALID_NG = -1;
	public static final int VALID_OK = 0;

	private int mLayoutId = R.layout.view_valid_mobile_number;

	private View mRootView;
	private EditText mPhoneEdit;
	private EditText mSmsCodeEditText;
	private Button mSmsButton;
	private Button mNextButton;
	private Context mContext;

	public ValidMobileNumberPopupDialog(Context parent, int theme) {
		super(parent, theme);
		mContext = parent;
	}
	
	public ValidMobileNumberPopupDialog(Context parent) {
		this(parent, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The window feature has to be requested before setContentView.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		View v = onCreateView(savedInstanceState);
		if (v != null) {
			mDialog.setContentView(v);
		}
		// The layout is set after the content, making the dialog span the width and wrap its
		// height.
		mDialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected View onCreateView(Bundle savedInstanceState)
	{
		mRootView = LayoutInflater.from(mParent).inflate(mLayoutId, null);
		mPhoneEdit = (EditText) mRootView.findViewById(R.id.phone_edit);
		mSmsCodeEditText = (EditText) mRootView.findViewById(R.id.sms_code_edit);
		mPhoneEdit.setText(new ContactInfoManager(mContext).getSelfPhoneNumber());
		
		mSmsButton = (Button) mRootView.findViewById(R.id.retrieve_sms_code_button);
		mSmsButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onRetrieveSmsCode();
			}
		});
		// Attaches an AuthCodeTimer to the SMS button. Another timer, created with true, is
		// attached once a code has been sent.
		new AuthCodeTimer(mSmsButton, mContext, false);
		mNextButton = (Button) mRootView.findViewById(R.id.submit_button);
		mNextButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				mNextButton.requestFocus();
				onUpdateMobileNumber();
			}
		});
		return mRootView;
	}
	
	@Override
	public void onClick(View v) {
		endModal(VALID_NG);

	}
	
	protected void onRetrieveSmsCode()
	{
		String phoneNumber = mPhoneEdit.getText().toString();
		if (!Utility.isValidPhoneNumberString(
				phoneNumber)) 
		{
			mPhoneEdit.setError(mContext.getString(R.string.request_correct_phone));
			mPhoneEdit.requestFocus();
		} 
		else 
		{
			mPhoneEdit.setError(null);
			new ContactInfoManager(mContext).setSelfPhoneNumber(mPhoneEdit.getText().toString());

			// The callback is named by a string, so renaming onSmsMessage would break it. The
			// request carries the number and "BindPhone".
			TaskManager.sTheOne.startUiSafeTask(AccountRequest.class, "retrieveSmsCode", new Object[] 
			{ phoneNumber, "BindPhone"}, this, "onSmsMessage", true);
			mSmsCodeEditText.requestFocus();
		}
	}
	
	public Object onSmsMessage(TaskListener.TaskMessage message)
	{
		// 2: task finished
		if (message.getMessageType() == 2)
		{
			JSONObject ret = (JSONObject) message.getMessage();
			if (ret.optInt("code") == 0)
			{
				new AuthCodeTimer(mSmsButton, mContext, true);
			}
			else
			{
				T.showLong(R.string.phone_registered);
			}
		}
		else
		{
			return WebTaskListener.sDefault.onProcessTaskMessage(message);
		}
		return null;
	}
	
	protected void onUpdateMobileNumber()
	{
		String phoneNumber = mPhoneEdit.getText().toString();
		if (!Utility.isValidPhoneNumberString(phoneNumber)) 
		{
			mPhoneEdit.setError(mContext.getString(R.string.request_correct_phone));
			mPhoneEdit.requestFocus();
		} 
		else 
		{
			mPhoneEdit.setError(null);
			String smsCode = mSmsCodeEditText.getText().toString();
			// Only the length is checked: "12345" is rejected, while "abcdef" is sent to the
			// server.
			if (smsCode.length() < 6)
			{
				mSmsCodeEditText.setError(mContext.getString(R.string.require_least_six_char));
			}
			else
			{
				mSmsCodeEditText.setError(null);
				// The callback is again named by a string and must match
				// onUpdateMobileInfoMessage.
				TaskManager.sTheOne.startUiSafeTask(AccountRequest.class, "updateMobileInfo", new Object[] 
				{ phoneNumber, smsCode }, this, "onUpdateMobileInfoMessage", true);
			}
		}
	}

	public Object onUpdateMobileInfoMessage(TaskListener.TaskMessage message)
	{
		// 2: task finished, 3: task failed
		if (message.getMessageType() == 2)
		{
			JSONObject ret = (JSONObject) message.getMessage();
			final int code = ret.optInt("code");
			// Codes not listed below, and 2460, show invalid_sms_code.
			int msgResID = R.string.invalid_sms_code;
			switch (code)
			{
				case 0:
					msgResID = R.string.bind_mobile_succeed;
					// Only code 0 closes the dialog, and its success toast is still shown
					// afterwards.
					endModal(VALID_OK);
					break;
				case 2101:
					msgResID = R.string.phone_registered;
					break;
				case 2460:
					msgResID = R.string.invalid_sms_code;
					break;
			}
			T.showLong(msgResID);
		}
		else
		if (message.getMessageType() == 3)
		{
			return WebTaskListener.sDefault.onProcessTaskMessage(message);
		}
		return null;
	}
}
