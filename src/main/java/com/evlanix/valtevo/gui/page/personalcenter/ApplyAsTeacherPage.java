/*
 * Shows the seller policy document in a web view and lets a logged-in user apply as a teacher for
 * a city picked in a dialog. The apply button checks login, opens a modal city dialog and passes
 * the chosen city's id to a background request. A result code of 0 clears and reloads the cached
 * self info, then shows a success dialog and switches pages; any other outcome shows a failure
 * dialog. Both dialogs run on the UI thread, reusing it when the caller is already there.
 */
package com.evlanix.valtevo.gui.page.personalcenter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evlanix.android.gui.BlockIconDialog;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.net.HttpClient;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.valtevo.task.CheckLoginTask;
import com.evlanix.valtevo.view.AppliableCityChooseDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EFragment
public class ApplyAsTeacherPage extends ActionBarPage {

    @ViewById
    WebView registerPolicyWebView;

    @SuppressLint("InflateParams")
    @Override
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflated with a null parent, so the root layout's own layout parameters are not applied;
        // this is why the lint warning is suppressed.
        return inflater.inflate(R.layout.fragment_apply_as_teacher_page, null);
    }

    @AfterViews
    protected void updateConent(){
        // An injected view stays null if the layout has no such view, so loading is skipped rather
        // than failing.
        if ( registerPolicyWebView != null ) {
            // The no-cache mode fetches the policy page fresh every time the page is shown.
            registerPolicyWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            registerPolicyWebView.loadUrl(HttpClient.createUrl("/mobile/docs/seller.html"));
        }
    }

    @Click(R.id.apply_as_teacher_button)
    protected void applyAsTeacher(){
        // When the check returns false, nothing more happens here.
        if ( CheckLoginTask.checkAndJumpToLoginPage(true,false)){
            doChooseEnabledCity();
        }
    }

    private void doChooseEnabledCity(){
        AppliableCityChooseDialog dialog = new AppliableCityChooseDialog();
        dialog.doModal();
        // The choice is read right after doModal returns. A null object or an id below 0 stops the
        // flow with no message: {"id":3} applies for city 3, while a missing id yields -1 and is
        // ignored.
        JSONObject defAccount = dialog.getSelectedCityJsonObject();
        if ( defAccount != null ){
            int bankId = defAccount.optInt("id",-1);
            if ( bankId >= 0 ){
                doApplyAsTeacher(bankId);
            }
        }
    }

    @Background
    protected void doApplyAsTeacher(int cityId){
        ProgressWindowHelper.showProgressWindow();
        // This blocking call is why the method is marked to run in the background. The server's
        // result code comes back as an Integer in getData().
        DataCacheManager.Result result = DataCacheManager.sTheOne.syncCall(AccountRequest.class, "applyAsTeacher", 
                new Object[]{ cityId},WebTaskListener.sDefault, "onProcessTaskMessage", -1, false, true);
        ProgressWindowHelper.hideProgressWindow();
        // A null result or null data falls through to the failure dialog, as does any code other
        // than 0.
        if ( result != null && result.getData() != null ){
            int code = (Integer)result.getData();
            if ( code == 0 ){
                // The self info is refreshed before the success dialog, still on the background
                // thread.
                refreshUserInfoCahceData();
                doApplyAsTeacherOK();
                return;
            }
        }
        doApplyAsTeacherNG();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void doApplyAsTeacherOK(){
        BlockIconDialog dialog = new BlockIconDialog(R.drawable.ok,R.string.apply_as_teacher_success);
        dialog.doModal();
        // Pops back to PersonalConfigPage_ and then sets MyLessonPage_ as the current page.
        PageActivity.popupPage(PersonalConfigPage_.class);
        PageActivity.setPage(new MyLessonPage_(),true);
    }

    @SuppressLint("InflateParams")
    @Override
    public void onSetuptActionBar(ActionBar actionBar) {
        getActivity().setTitle(R.string.apply_as_teacher_page_title);
        super.onSetuptActionBar(actionBar);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void doApplyAsTeacherNG(){
        BlockIconDialog dialog = new BlockIconDialog(R.drawable.failed,R.string.apply_as_teacher_failed);
        dialog.doModal();
    }

    protected void refreshUserInfoCahceData(){
        // Clearing first makes the following getSelfInfo call skip the stale cached entry.
        DataCacheManager.sTheOne.clear(AccountRequest.class, "getSelfInfo");
        DataCacheManager.sTheOne.syncCall(AccountRequest.class, "getSelfInfo", null,
                WebTaskListener.sDefault, "onProcessTaskMessage", 5 * 60 *1000,false, false);
    }
}
