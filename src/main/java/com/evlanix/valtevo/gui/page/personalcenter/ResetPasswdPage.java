/*
 * Password-change page: onSubmit reads the three fields, validates them through checkPasswd and an
 * equality test, then starts the account update task, whose messages come back to
 * onResetPasswdMessage. Each failed check sets an error on its field, focuses it and stops, and
 * each passed check clears that field's error. On success the page shows a dialog and goes back; a
 * wrong old password or any other code only shows a dialog and leaves the page open.
 */
package com.evlanix.valtevo.gui.page.personalcenter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evlanix.android.gui.BlockIconDialog;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.AccountRequest;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * Changes the password of the logged-in user: the old password and the new one typed twice.
 */
@EFragment
public class ResetPasswdPage extends ActionBarPage {

    /**
     * Length counts the characters of the raw text, spaces included: five characters fail, six
     * pass.
     */
    private static final int MIN_PASSWD_LENGTH = 6;

    @ViewById
    EditText personalCfgResetPwdInputOld;
    @ViewById
    EditText personalCfgResetPwdInputNew;
    @ViewById
    EditText personalCfgResetPwdReinputNew;

    @SuppressLint("InflateParams")
    @Override
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reset_password, null);
    }

    @Override
    public void onSetuptActionBar(ActionBar actionBar) {
        getActivity().setTitle(R.string.person_config_reset_pwd_title);
        super.onSetuptActionBar(actionBar);
    }

    /**
     * The checks run in field order and stop at the first failure.
     */
    @Click(R.id.personalCfgResetPwdSubmitBtn)
    protected void onSubmit() {
        String oldPasswd = personalCfgResetPwdInputOld.getText().toString();
        String newPasswd = personalCfgResetPwdInputNew.getText().toString();
        String reinputPasswd = personalCfgResetPwdReinputNew.getText().toString();

        // The || short-circuits, so the new password is checked only once the old one passes; for
        // example, old "abc" marks the old field "less than six" and leaves the new field
        // untouched.
        if (!checkPasswd(personalCfgResetPwdInputOld, oldPasswd, R.string.person_config_reset_pwd_old_is_empty,
                R.string.person_config_reset_pwd_old_less_than_six)
                || !checkPasswd(personalCfgResetPwdInputNew, newPasswd, R.string.person_config_reset_pwd_new_is_empty,
                R.string.person_config_reset_pwd_new_less_than_six)) {
            return;
        }
        // Compared only after both lengths pass; new "abcdef" with reinput "abcdeg" marks the
        // reinput field and sends nothing.
        if (!newPasswd.equals(reinputPasswd)) {
            showError(personalCfgResetPwdReinputNew, R.string.person_config_reset_pwd_different_of_input);
            return;
        }
        // Clears an error left on the reinput field by an earlier mismatched attempt.
        personalCfgResetPwdReinputNew.setError(null);

        // The callback is looked up by name, so the string must match onResetPasswdMessage.
        TaskManager.sTheOne.startUiSafeTask(AccountRequest.class, AccountRequest.FUN_updateUserPasswd,
                new Object[]{newPasswd, oldPasswd}, this, "onResetPasswdMessage", true);
    }

    /**
     * Returns true only for six or more characters; the empty case is tested first so that it gets
     * its own message.
     */
    private boolean checkPasswd(EditText edit, String passwd, int emptyResId, int tooShortResId) {
        if (passwd.length() == 0) {
            showError(edit, emptyResId);
            return false;
        }
        if (passwd.length() < MIN_PASSWD_LENGTH) {
            showError(edit, tooShortResId);
            return false;
        }
        edit.setError(null);
        return true;
    }

    private void showError(EditText edit, int resId) {
        edit.setError(getActivity().getString(resId));
        edit.requestFocus();
    }

    /*
     * call back, listens to the result of /user/resetpwd
     */
    public Object onResetPasswdMessage(TaskListener.TaskMessage msg) {
        // Any message type other than 2 goes to the default web handler, and that handler's return
        // value is passed on.
        if (msg.getMessageType() != 2) {
            return WebTaskListener.sDefault.onProcessTaskMessage(msg);
        }
        // optInt gives 0 when "code" is missing, so such a reply shows the generic failure dialog
        // unless one of the two code constants equals 0.
        int code = ((JSONObject) msg.getMessage()).optInt("code");
        if (code == AccountRequest.CODE_OK) {
            new BlockIconDialog(R.drawable.ok, R.string.person_config_reset_pwd_success).doModal();
            // The dialog is opened first, and then the page returns to the previous one.
            PageActivity.goPreviousPage();
        } else if (code == AccountRequest.CODE_INVALID_PASSWORD) {
            new BlockIconDialog(R.drawable.failed, R.string.reset_err_wrong_original_passwd).doModal();
        } else {
            new BlockIconDialog(R.drawable.failed, R.string.person_config_reset_pwd_failed).doModal();
        }
        // null is the result for every message of type 2.
        return null;
    }
}
