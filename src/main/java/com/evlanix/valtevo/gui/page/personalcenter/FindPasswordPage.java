/*
 * Resets a forgotten password with an SMS code. The view is built by hand, and the phone field is
 * prefilled from the stored own phone number when that number is valid. One button validates the
 * phone, stores it and requests a code, with replies handled by onSmsMessage. The other button
 * validates the phone, code and password and starts a reset, with replies handled by
 * onresetPasswordBySmsMessage. Both callbacks handle message type 2 themselves and pass every
 * other message to the default web listener.
 */
package com.evlanix.valtevo.gui.page.personalcenter;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evlanix.android.gui.AuthCodeTimer;
import com.evlanix.android.gui.BlockIconDialog;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.phone.ContactInfoManager;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.valtevo.view.Utility;

import org.json.JSONObject;

public class FindPasswordPage extends ActionBarPage {
	
	/**
	 * These fields are assigned in onCreatePageView; the click handlers and callbacks use them, so
	 * they need the view to exist.
	 */
	EditText mPhoneEdit = null;
	Button mSmsButton = null;
	View mRootView = null;
	@Override
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_find_password, container, false);
		mPhoneEdit  = (EditText)mRootView.findViewById(R.id.phone_edit);
		mPhoneEdit.setText(getLastLoginPhoneString());

        mSmsButton = (Button) mRootView.findViewById(R.id.retrieve_sms_code_button);
		mSmsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRetrieveSmsCode();
			}
		});
        // The timer is created here with false; a successful code request creates a new one on the
        // same button with true.
        new AuthCodeTimer(mSmsButton, getActivity(), false);

        Button regButton = (Button)mRootView.findViewById(R.id.submit_button);
        regButton.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				onResetPassword();					
			}
		});
        
		return mRootView;
	}
	
	private String getLastLoginPhoneString() {
		ContactInfoManager cim = new ContactInfoManager(getActivity());
		String phoneString = cim.getSelfPhoneNumber();
		// A stored number that fails validation is replaced by an empty string, so the field
		// starts blank.
		if (!Utility.isValidPhoneNumberString(phoneString)) {
			phoneString = "";
		}

		return phoneString;
	}
	

	@Override
	public void onSetuptActionBar(ActionBar actionBar) {
		getActivity().setTitle(R.string.find_password);
		super.onSetuptActionBar(actionBar);		
	}
	
    protected void onResetPassword() {

    	// The phone is checked here, but the reset request below carries only the SMS code and the
    	// password.
    	final String phone = mPhoneEdit.getText().toString();
		if (!Utility.isValidPhoneNumberString(phone)) {
			mPhoneEdit.setError(getActivity().getString(R.string.request_correct_phone));
			mPhoneEdit.requestFocus();
			return;
		}else{
			mPhoneEdit.setError(null);
		}

        
    	TextView smsCodeView = (TextView)mRootView.findViewById(R.id.sms_code_edit);
    	String smsCode = smsCodeView.getText().toString();
    	
    	// Checks run in order (phone, code, password) and stop at the first failure, which puts
    	// the error on that field. For example, the code "12345" has 5 characters and stops the
    	// submit.
    	if (smsCode.length() < 6) {
			smsCodeView.setError(getActivity().getString(R.string.require_least_six_char));
			return;
		}else{
			smsCodeView.setError(null);
		}
    	
    	TextView passwordEdit = (TextView)mRootView.findViewById(R.id.password_edit);
    	String password = passwordEdit.getText().toString();
    
    	if (password.length() < 6) {
			passwordEdit.setError(getActivity().getString(R.string.require_least_six_char));
			return;
		}else{
			passwordEdit.setError(null);
		}
    	
        // The reply is routed by name to onresetPasswordBySmsMessage on this page.
        TaskManager.sTheOne.startUiSafeTask(AccountRequest.class, "resetPasswordBySms", new Object[]{smsCode,password},
                	this, "onresetPasswordBySmsMessage", true);	
    }

    /**
     * called when user click 'retrieve sms code' button
     */	
    protected void onRetrieveSmsCode() {

		final String phone = mPhoneEdit.getText().toString();
		if (!Utility.isValidPhoneNumberString(phone)) {
			mPhoneEdit.setError(getActivity().getString(R.string.request_correct_phone));
			mPhoneEdit.requestFocus();
			return;
		}else{
			mPhoneEdit.setError(null);
		}


		ContactInfoManager cim = new ContactInfoManager(getActivity());
		// The number is stored before the request is sent, even if the request later fails, and
		// getLastLoginPhoneString prefills it next time.
		cim.setSelfPhoneNumber(mPhoneEdit.getText().toString());
		
		TaskManager.sTheOne.startUiSafeTask(AccountRequest.class, "retrieveSmsCode", new Object[]{phone,"Login"},
				this, "onSmsMessage", true);
	}


	/*
	 * call back, listen message from the sms code request
	 */
	public Object onSmsMessage(TaskListener.TaskMessage msg) {
		Object result = null;

		// Type 2 messages are cast to a JSONObject holding the reply.
		if (msg.getMessageType() == 2) {
			JSONObject jsObj = (JSONObject) msg.getMessage();
			// optInt without a default reads a missing code as 0.
			int code = jsObj.optInt("code");
			if (code == AccountRequest.CODE_OK) {
				new AuthCodeTimer(mSmsButton, getActivity() , true);
			} else if ( code == AccountRequest.CODE_INVALID_LOGINNAME ){
				BlockIconDialog dlg = new BlockIconDialog(R.drawable.failed, R.string.phone_unregistered);
				dlg.doModal();
			}else{
				BlockIconDialog dlg = new BlockIconDialog(R.drawable.phone_registered, R.string.phone_registered);
				dlg.doModal();
			}

		} else {
			result = WebTaskListener.sDefault.onProcessTaskMessage(msg);
		}

		return result;
	}
	
	/*
	 * call back, listen message from reset password by sms code
	 */
	public Object onresetPasswordBySmsMessage(TaskListener.TaskMessage msg) {
		Object result = null;

		if (msg.getMessageType() == 2) {
			JSONObject jsObj = (JSONObject) msg.getMessage();
			int code = jsObj.optInt("code");
			switch (code){
			case AccountRequest.CODE_OK:
				BlockIconDialog dlg = new BlockIconDialog(R.drawable.ok, R.string.reset_passwd_succeed);
		 		dlg.doModal();
		 		// After the success dialog, the page returns to the previous one.
		 		PageActivity.goPreviousPage();
				break;
			case AccountRequest.CODE_INVALID_SMS_CODE:
				BlockIconDialog dlg1 = new BlockIconDialog(R.drawable.sand_glass, R.string.invalid_sms_code);
		 		dlg1.doModal();
		 		break;
			default:
				// Codes other than the two handled here go to the default listener, and its result
				// is returned.
				result = WebTaskListener.sDefault.onProcessTaskMessage(msg);
				break;
			}

		} else {
			result = WebTaskListener.sDefault.onProcessTaskMessage(msg);
		}

		return result;
	}

}
