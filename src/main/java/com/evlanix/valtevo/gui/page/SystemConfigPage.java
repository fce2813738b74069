/*
 * Settings page whose rows each run one action on click: most build a page, often the generated
 * underscore subclass, and push it with PageActivity.setPage(page, true), while language and
 * contact hand off to tasks instead. The layout is inflated in onCreatePageView, the title is set
 * before the base action bar setup, and once the views are bound the test row is shown or hidden
 * by build type.
 */
package com.evlanix.valtevo.gui.page;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.BuildConfig;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.task.ChangeLanguageTask;
import com.evlanix.valtevo.task.ContactValtevoServicesTask;
import com.evlanix.valtevo.test.TestPage_;
import com.evlanix.valtevo.utils.WebDocUrls;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 系统设置: promotions, language, help, contact, version/update and, in debug builds, the test page.
 */
@EFragment
public class SystemConfigPage extends ActionBarPage {

    /**
     * Can be null when the layout has no such row, so updateContent checks it before use.
     */
    @ViewById
    View testEntrance;

    @SuppressLint("InflateParams")
    @Override
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout params on the XML root are not applied; the lint
        // warning is suppressed for this.
        return inflater.inflate(R.layout.fragment_system_config, null);
    }

    @Override
    public void onSetuptActionBar(ActionBar actionBar) {
        getActivity().setTitle(R.string.system_setting_title);
        super.onSetuptActionBar(actionBar);
    }

    @AfterViews
    protected void updateContent() {
        // The developer test page is reachable only from debug builds.
        if (testEntrance != null) {
            testEntrance.setVisibility(BuildConfig.DEBUG ? View.VISIBLE : View.GONE);
        }
    }

    @Click(R.id.chooseCurCity)
    protected void openCurrentCityChoosePage() {
        // The generated CurrentCityChoosePage_ is used so that its annotated views and clicks are
        // wired up.
        PageActivity.setPage(new CurrentCityChoosePage_(), true);
    }

    @Click(R.id.couponActivities)
    protected void openPromotionListPage() {
        PageActivity.setPage(new PromotionListPage_(), true);
    }

    @Click(R.id.languageSetting)
    protected void changeLanguage() {
        // Asks first; a switch restarts the app through RestartTask.
        ChangeLanguageTask.queryAndChangeLanguage(getPageActivity());
    }

    @Click(R.id.help)
    protected void openHelpPage() {
        // The title and URL are set on the page before it is pushed, so they are already in place
        // when it builds its view.
        HelpInfoPage page = new HelpInfoPage_();
        page.setTitleResId(R.string.on_line_help);
        page.setUrlString(WebDocUrls.HELP_DOCS_URL);
        PageActivity.setPage(page, true);
    }

    @Click(R.id.contactUs)
    protected void contactUs() {
        ContactValtevoServicesTask.doContactValtevo();
    }

    @Click(R.id.checkUpdate)
    protected void openCheckUpdatePage() {
        PageActivity.setPage(new CheckUpdatePage_(), true);
    }

    @Click(R.id.testEntrance)
    protected void openTestPage() {
        // Reachable only while the row is visible, which updateContent limits to debug builds.
        PageActivity.setPage(new TestPage_(), true);
    }
}
