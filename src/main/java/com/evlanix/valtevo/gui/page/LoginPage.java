/*
 * Collects a phone number and password, runs the login request as a background task and reacts to
 * its result code. onResumePage first checks a recent cached self-info result and leaves the page
 * at once if it shows a user id; otherwise it prefills the phone field from the stored number.
 * onLogin validates both fields and starts AccountRequest.login, whose messages come back to
 * onLoginEnd by method name. On success the number is saved for the next prefill, push is started
 * and the page goes back. mStartFlag ties these to onGoPreviousPage, so leaving without a login
 * returns to MainPage_ instead of the previous page.
 */
package com.evlanix.valtevo.gui.page;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evlanix.android.gui.BlockIconDialog;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.phone.ContactInfoManager;
import com.evlanix.android.push.Utils;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.gui.page.personalcenter.FindPasswordPage;
import com.evlanix.valtevo.gui.page.personalcenter.RegisterPage;
import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.net.JSONResultObject;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EFragment
public class LoginPage extends ActionBarPage
{
    @ViewById(R.id.login_edit)
    EditText mLoginEdit;
    /**
     * Stays 1 until a login succeeds or the user is found already logged in. While it is 1, going back jumps to MainPage_ instead of the
     * previous page.
     */
    public int mStartFlag = 1;

    @ViewById(R.id.password_edit)
    EditText mPasswordEdit = null;

    @Override
    public void onSetuptActionBar(ActionBar actionBar)
    {
        getActivity().setTitle(R.string.login_page_title);
        super.onSetuptActionBar(actionBar);
    }

    @Override
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle b)
    {
        final View loginView = inflater.inflate(R.layout.fragment_login, container, false);

        return loginView;
    }

    @Click(R.id.view_register)
    protected void doRegister()
    {
        PageActivity.setPage(new RegisterPage(), true);
    }

    @Click(R.id.login_btn)
    protected void doLogin()
    {
        onLogin();
    }

    @Click(R.id.view_find_password)
    protected void doFindPasswd()
    {
        PageActivity.setPage(new FindPasswordPage(), true);
    }

    @Override
    public void onResumePage()
    {
        super.onResumePage();

        // A getSelfInfo result with a living time under 15000 and an id above 0 counts as a
        // logged-in user. An older, empty or id-less result falls through to filling the form.
        DataCacheManager.Result ret = DataCacheManager.sTheOne.getCallResult(AccountRequest.class, "getSelfInfo", null);
        if (null != ret && ret.getLivingTime() < 15000 && null != ret.getData())
        {
            if (JSONResultObject.getIntRecursive((JSONObject) ret.getData(), "id", 0) > 0)
            {
                // Cleared before goPreviousPage so onGoPreviousPage takes the normal path instead
                // of jumping to MainPage_.
                mStartFlag = 0;
                PageActivity.goPreviousPage();
                return;
            }
        }

        updateContent();
    }

    protected void updateContent()
    {
        if (null != mLoginEdit)
        {
            // Prefills with the number saved by updateLoginInfo after the last successful login;
            // the null check covers a resume before view injection.
            mLoginEdit.setText(new ContactInfoManager(getActivity()).getSelfPhoneNumber());
        }
    }

    public void onLogin()
    {
        // Only emptiness is checked for the phone, while the password needs at least 6 characters.
        // For example "abc12" (5) sets an error and focuses the field. No request is sent until
        // both pass, and each passing check clears that field's earlier error.
        if(mLoginEdit.getText().length()<1){
            mLoginEdit.setError(getActivity().getString(R.string.request_correct_phone));
            mLoginEdit.requestFocus();
        }else {
            mLoginEdit.setError(null);
            if(mPasswordEdit.getText().length()<6){
                mPasswordEdit.setError(getActivity().getString(R.string.require_least_six_char));
                mPasswordEdit.requestFocus();
            }else{
                mPasswordEdit.setError(null);
                // The task calls AccountRequest.login with the phone and password strings and
                // reports back to this page's onLoginEnd, named here as a string, so renaming that
                // method breaks the callback.
                TaskManager.sTheOne.startUiSafeTask(AccountRequest.class, "login",
                        new Object[]{mLoginEdit.getText().toString(), mPasswordEdit.getText().toString()},
                        this, "onLoginEnd", true);
            }
        }
    }

    /**
     * Handles the four known codes of a finished login with their own navigation or dialog and
     * returns false for them. Any other code, and every other message type, is passed to
     * WebTaskListener.sDefault.
     */
    public Object onLoginEnd(TaskListener.TaskMessage msg)
    {
        // message type 2: the task has finished
        if (2 == msg.getMessageType())
        {
            JSONObject ret = (JSONObject) msg.getMessage();
            switch (ret.optInt("code"))
            {
                // success
                case AccountRequest.CODE_OK:
                    updateLoginInfo();
                    // Cleared before going back for the same reason as in onResumePage; push is
                    // started after the navigation call.
                    mStartFlag = 0;
                    PageActivity.goPreviousPage();
                    Utils.startPush(getActivity(),true);
                    return false;
                // account disabled
                case AccountRequest.CODE_USER_DISABLED:
                {
                    BlockIconDialog dlg = new BlockIconDialog(R.drawable.error_account, R.string.account_disabled);
                    dlg.doModal();
                    return false;
                }
                // account does not exist
                case AccountRequest.CODE_INVALID_LOGINNAME:
                {
                    BlockIconDialog dlg = new BlockIconDialog(R.drawable.error_account, R.string.account_not_exist);
                    dlg.doModal();
                    return false;
                }
                // wrong password
                case AccountRequest.CODE_INVALID_PASSWORD:
                {
                    BlockIconDialog dlg = new BlockIconDialog(R.drawable.error_lock, R.string.password_wrong);
                    dlg.doModal();
                    return false;
                }
            }
        }

        return WebTaskListener.sDefault.onProcessTaskMessage(msg);
    }

    protected void updateLoginInfo()
    {
        // Stores the typed number, which updateContent reads back on the next visit.
        new ContactInfoManager(getActivity()).setSelfPhoneNumber(mLoginEdit.getText().toString());
    }
    @Override
    public boolean onGoPreviousPage()
    {
        // While the flag is 1 no login has happened, so back jumps to MainPage_ and returns true
        // as handled. The flag is reset, so a later back uses the default behaviour.
        if(mStartFlag==1){
            mStartFlag=0;
            PageActivity.goBackToPage(MainPage_.class);
            return true;
        }else {
            return super.onGoPreviousPage();
        }
    }
}
