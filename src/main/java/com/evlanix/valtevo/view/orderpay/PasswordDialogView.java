/*
 * Modal view that asks for a password. doModal creates a centered popup dialog if none has been
 * set, schedules the soft keyboard for the password field and returns the base class's result
 * code. doModalAndGetPassword turns RESULT_OK into the trimmed text and any other result into an
 * empty string.
 */
package com.evlanix.valtevo.view.orderpay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;

import com.evlanix.android.gui.BlockDialog;
import com.evlanix.android.gui.BlockPopupDialog;
import com.evlanix.android.gui.dialogview.BaseDialogView;
import com.evlanix.android.phone.SoftInputMethodHelper;
import com.evlanix.android.utils.T;
import com.evlanix.android.utils.ThreadUtility;
import com.evlanix.valtevo.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.dialog_password_input)
public class PasswordDialogView extends BaseDialogView {

	@ViewById
	EditText passwordEditText;

	public PasswordDialogView(Context context) {
		super(context);
	}
	
	@Override
	public int doModal() {
		if ( dialog == null )
			setDialog( createDefaultDialog() );
		showKeyBoard();
		return super.doModal();
	}

	@Click(R.id.confirmButton)
	protected void onConfirmClicked(){
		// A blank or all-space password keeps the dialog open; only a non-empty trimmed value
		// closes it with RESULT_OK.
		if (TextUtils.isEmpty(getPassword())){
			T.showShort("please input your password!");
			return;
		}
		endModal(Activity.RESULT_OK);
	}

	public String doModalAndGetPassword(){
		String pwd = "";
		if ( doModal() == Activity.RESULT_OK )
			pwd = getPassword();
		return pwd;
	}

	public String getPassword(){
		// Returns an empty string before the field is bound, so callers never receive null.
		return passwordEditText == null ? "" : passwordEditText.getText().toString().trim();
	}

	private void showKeyBoard(){
		// Posted 350 ms later on the UI thread, because doModal calls this before the base class
		// shows the dialog.
		ThreadUtility.postOnUiThreadDelayed(() -> SoftInputMethodHelper.showSoftInputMethod(passwordEditText), 350L);
	}
	
	private BlockDialog createDefaultDialog() {
		BlockPopupDialog dialog = new BlockPopupDialog(this);
		dialog.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		return dialog;
	}
}
