package com.evlanix.valtevo.gui.page.personalcenter;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evlanix.android.analytics.AnalyticsUtils;
import com.evlanix.android.gui.AuthCodeTimer;
import com.evlanix.android.gui.BlockIconDialog;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.phone.ContactInfoManager;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.gui.page.CommonWebViewPage;
import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.valtevo.view.Utility;

import org.json.JSONObject;

/**
 * Registration with phone number, SMS code and password.
 */
public class RegisterPage extends ActionBarPage {
	EditText mPhoneEdit = null;
	EditText mSmsCodeEdit = null;
	Button   mSmsButton = null;
	View mRootView = null;
    TextView mRegisterPolicyTextView;
    
    @Override	
	public View onCreatePageView(LayoutInflater inflater,
			ViewGroup container, Bundle b) {
    	mRootView = inflater.inflate(R.layout.fragment_register, container, false);
    	
    	mPhoneEdit = (EditText) mRootView.findViewById(R.id.phone_edit);
		mSmsCodeEdit = (EditText) mRootView.findViewById(R.id.sms_code_edit);
		mSmsButton = (Button) mRootView.findViewById(R.id.retrieve_sms_code_button);
		mRegisterPolicyTextView = (TextView)mRootView.findViewById(R.id.registerPolicy);
		mRegisterPolicyTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoRegisterPolicyPage();
			}
		});
		mSmsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRetrieveSmsCode();
			}
		}
		);
		// A timer is attached to the SMS button with false at creation; a new one with true is
		// made only after the server accepts the SMS request.
		new AuthCodeTimer(mSmsButton, getActivity(), false);
		Button regButton = (Button) mRootView.findViewById(R.id.submit_button);
		regButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRegister();
			}
		});
		 return mRootView;
	}
    
    /**
     * 跳转用户协议页面
     */
    protected void gotoRegisterPolicyPage() {
    	CommonWebViewPage.showWebPage(R.string.register_policy,"/mobile/docs/registration.html");
	}

	@Override
	public void onSetuptActionBar(ActionBar actionBar) {
		getActivity().setTitle(R.string.register_page_title);
		super.onSetuptActionBar(actionBar);
	}
	
	/**
	 * Fields are checked in order: phone, SMS code, password. Only the first failing field gets an
	 * error and focus. Code and password need at least six characters and are not trimmed, so
	 * spaces count.
	 */
	protected void onRegister(){
		String phone = mPhoneEdit.getText().toString().trim();
		if(!Utility.isValidPhoneNumberString(phone)){
			mPhoneEdit.setError(getActivity().getString(R.string.request_correct_phone));
			mPhoneEdit.requestFocus();
		}else {
			mPhoneEdit.setError(null);
			String smsCode = mSmsCodeEdit.getText().toString();
			if(smsCode.length() < 6){
				mSmsCodeEdit.setError(getActivity().getString(R.string.require_least_six_char));
				mSmsCodeEdit.requestFocus();
			}else{
				mSmsCodeEdit.setError(null);
				TextView passwordEdit = (TextView) mRootView.findViewById(R.id.password_edit);
				String password = passwordEdit.getText().toString(); 
				if(password.length() < 6){
					passwordEdit.setError(getActivity().getString(R.string.require_least_six_char));
					passwordEdit.requestFocus();
				}else{
					passwordEdit.setError(null);
					TaskManager.sTheOne.startUiSafeTask(AccountRequest.class,
							"register", new Object[] { smsCode , password }, this, "onRegisterMessage", true);
				}			
			}
		}
	}
	
    protected void onRetrieveSmsCode() {
		String phone = mPhoneEdit.getText().toString().trim();
		if(!Utility.isValidPhoneNumberString(phone)){
			mPhoneEdit.setError(getActivity().getString(R.string.request_correct_phone));
			mPhoneEdit.requestFocus();
		}else {
			mPhoneEdit.setError(null);
			//保存手机号码，方便其他页面使用
			new ContactInfoManager(getActivity()).setSelfPhoneNumber(mPhoneEdit.getText().toString().trim());	
			TaskManager.sTheOne.startUiSafeTask(AccountRequest.class,
						"retrieveSmsCode", new Object[] { phone ,"Registration"}, this, "onSmsMessage", true);
		}
		
	}
    
    public Object onSmsMessage(TaskListener.TaskMessage message) {
		Object o = null;
		// Any non-zero code shows the phone-registered dialog. Messages of other types go to the
		// default web listener and its result is returned.
		if (message.getMessageType() == 2) {
			JSONObject result = (JSONObject) message.getMessage();
			// optInt yields 0 when "code" is absent, so such a reply counts as success.
			if(result.optInt("code")==AccountRequest.CODE_OK){
				new AuthCodeTimer(mSmsButton, getActivity(), true);
			}else{
				BlockIconDialog dlg = new BlockIconDialog(R.drawable.phone_registered, R.string.phone_registered);
				dlg.doModal();
			}
		} else
			o = WebTaskListener.sDefault.onProcessTaskMessage(message);
		return o;
	}

		
	
	public Object onRegisterMessage(TaskListener.TaskMessage message){
		Object o = null;

		if (message.getMessageType() == 2) {
			JSONObject result = (JSONObject) message.getMessage();
			
			// Same rule here: a reply without "code" takes the success branch.
			switch (result.optInt("code")) {
			case AccountRequest.CODE_OK:
				PageActivity.goPreviousPage();
				
				// The analytics event is sent only on success, after leaving the page.
				AnalyticsUtils.getInstance().onEvent(getActivity(), "umeng_register", null);
				break;
			// dlg is declared under this case and reused by the later cases, since the whole
			// switch shares one scope; moving this case means moving the declaration.
			case AccountRequest.CODE_PHONE_REGISTERED:
				BlockIconDialog dlg = new BlockIconDialog(R.drawable.phone_registered, R.string.phone_registered);
				dlg.doModal();
				break;
			case AccountRequest.CODE_SMS_CODE_RESEND:
			// Both codes show the same invalid-SMS-code dialog.
			case AccountRequest.CODE_INVALID_SMS_CODE:
				dlg = new BlockIconDialog(R.drawable.sand_glass, R.string.invalid_sms_code);
				dlg.doModal();
				break;
			case AccountRequest.CODE_INVALID_CHARACTERS:
				dlg = new BlockIconDialog(R.drawable.failed, R.string.invalid_characters);
				dlg.doModal();
				break;
			// Codes without a case here fall back to the default web handling.
			default:
				o = WebTaskListener.sDefault.onProcessTaskMessage(message);
			}
		} else
			o = WebTaskListener.sDefault.onProcessTaskMessage(message);

		return o;
	}
}
