/*
 * Builds the home screen: a refreshable list whose headers are a banner and a row of function
 * buttons, a custom action bar, and a badge for new notifications. Each resume re-adds this page
 * as a NotificationLoader listener, may start push, and, unless a pending order page is shown
 * instead, builds or restores the list. Each pause removes the listener and saves the list
 * position for the next resume. The adapter is created once and reused, the headers are attached
 * once before the adapter, and the scroll listener pauses image loading and banner sliding while
 * the list moves.
 */
package com.evlanix.valtevo.gui.page;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evlanix.android.analytics.AnalyticsUtils;
import com.evlanix.android.app.Application;
import com.evlanix.android.gui.CheckableImageView;
import com.evlanix.android.gui.SimpleOnScrollListener;
import com.evlanix.android.gui.listview.ListViewPositionRecoder;
import com.evlanix.android.gui.listview.RefreshableListView;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.push.Utils;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.MainPageListAdapter;
import com.evlanix.valtevo.adapter.loader.NotificationLoader;
import com.evlanix.valtevo.events.Events;
import com.evlanix.valtevo.gui.page.joinlesson.JoinLessonListPage;
import com.evlanix.valtevo.gui.page.personalcenter.PersonalCenterPageV2_;
import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.valtevo.model.beans.Notification;
import com.evlanix.valtevo.task.CheckWaitToPayOrderTask;
import com.evlanix.valtevo.task.PendingLoginTask;
import com.evlanix.valtevo.task.XiaoMiPopsWinPermmitCheckTask;
import com.evlanix.valtevo.view.BannerViewHelper;
import com.squareup.picasso.PicassoTaskHelper;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@EFragment
public class MainPage extends ActionBarPage implements NotificationLoader.OnHasEventLinstener
{
    @ViewById
    RefreshableListView mainPageListView;
    @ViewById
    LinearLayout nofilterResultView;

    /**
     * Inflated by setupFunctionButtons and added as a list header; newMsgNotificator is the badge
     * inside it, toggled by onHasEvent.
     */
    View functionButtonContainer;
    View newMsgNotificator;
    /**
     * Set in onSetuptActionBar; it is null until then, which onHasEvent checks.
     */
    CheckableImageView rightButton;

    MainPageListAdapter mAdapter = null;

    /**
     * Position saved by onPause and applied to the list in setupMainPageListView on the next
     * resume.
     */
    ListViewPositionRecoder recoder = null;

    @Override
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle b)
    {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getActivity().getWindow().setBackgroundDrawable(null);

        final View mainView = inflater.inflate(R.layout.fragment_main, container, false);
        return mainView;
    }

    @Override
    public void onAddedToStack()
    {
        // Paired with the unregister in onRemoveFromStack, so city events reach the page only
        // while it is on the page stack.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onRemoveFromStack()
    {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(Events.OnCurrentCityChangedEvent event){
        if(null != mAdapter)
        {
            // A city change reloads the list through the existing adapter; before the first resume
            // there is no adapter and the event is ignored.
            mAdapter.load(true);
        }
    }

    @Override
    public void onResumePage()
    {
        getNotificationInfor();
        startPushService();

        // When showConfirmAndPayPageIfHave returns true, the list setup, pending login tasks and
        // analytics events are skipped on this resume; the notification query and push start above
        // run either way.
        if (!CheckWaitToPayOrderTask.showConfirmAndPayPageIfHave(getActivity())) {
            XiaoMiPopsWinPermmitCheckTask.doTask();
            updateContent();
            PendingLoginTask.execOnceNow();

            // The pv event is sent on each resume that reaches this branch, the uv event only for
            // a logged-in user.
            AnalyticsUtils.getInstance().onEvent(getActivity(), "umeng_main_page_pv", null);
            if (AccountRequest.isLoggedIn()) {
                AnalyticsUtils.getInstance().onEvent(getActivity(), "umeng_main_page_uv", null);
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Pairs with addListener in getNotificationInfor, so the listener is added and removed
        // once per resume and pause.
        NotificationLoader.sTheOne.removeListener(this);

        recordCurListViewPos();

        BannerViewHelper.pauseAutoSliding();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // Dropping the adapter makes the next setupMainPageListView build and load a fresh
            // one.
            mAdapter = null;
        }
    }

    protected void updateContent()
    {
        // nofilterResultView is set only by view injection, so nothing is built before the views
        // are bound.
        if (null != nofilterResultView)
        {
            setupFunctionButtons();
            setupMainPageListView();
        }
    }

    private void setupFunctionButtons()
    {
        // Once the list has its headers, the container already added is kept.
        if (null != mainPageListView && null != mainPageListView.getAdapter())
        {
            return;
        }

        // Otherwise a new container with no parent is inflated.
        functionButtonContainer = LayoutInflater.from(Application.instance()).inflate(R.layout.function_buttons, null);
        newMsgNotificator = functionButtonContainer.findViewById(R.id.newMsgNotificator);

        // 水平测试
        functionButtonContainer.findViewById(R.id.view_ability_test).setOnClickListener(
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LevelTestPage.showWebPage(R.string.lvl_test_page_title, "/mobile/exam/app/index.html#");
            }
                }
        );

        // 在线客服
        functionButtonContainer.findViewById(R.id.view_online_contact).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Opening chat clears the service-reply events, which are what onHasEvent
                        // uses to show the badge.
                        NotificationLoader.sTheOne.clearEventByType(Notification.T_SERVICE_REPLAY);
                        PageActivity.setPage(new ChatPage(), true);
                    }
                }
        );

        // 实时课程
        functionButtonContainer.findViewById(R.id.view_join_course).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        PageActivity.setPage(new JoinLessonListPage(), true);
                    }
                }
        );
    }

    private void setupMainPageListView()
    {
        // The adapter survives resumes and starts loading as soon as it is created; it becomes
        // null again only after a landscape configuration change.
        if (null == mAdapter)
        {
            mAdapter = new MainPageListAdapter(getActivity(), null);
            mAdapter.load(true);

            mAdapter.setRefreshableListViewListener(mainPageListStartRefreshListener);
        }

        // Headers are added before setAdapter and only while the list has no adapter, so each is
        // added once, with the banner above the function buttons.
        if (null != mainPageListView && null == mainPageListView.getAdapter() )
        {
            mainPageListView.setEmptyView(nofilterResultView);
            mainPageListView.addHeaderView(BannerViewHelper.getBannerView(getActivity(), true));
            mainPageListView.addHeaderView(functionButtonContainer);

            mainPageListView.setAdapter(mAdapter);
            mainPageListView.addOnScrollListener(mainPageListScrollListener);
        }

        // recoder is null until the first pause, so the first resume keeps the list's initial
        // position.
        if (null != recoder)
        {
            recoder.setupListView(mainPageListView);
        }
    }

    SimpleOnScrollListener mainPageListScrollListener = new SimpleOnScrollListener()
    {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            // Any non-idle state (touch scroll or fling) pauses images tagged
            // "Course_cell_photo_tag" and the banner slide; idle resumes both.
            switch (scrollState)
            {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    PicassoTaskHelper.resumeAllTask("Course_cell_photo_tag");
                    BannerViewHelper.resumeAutoSliding(false);
                    break;
                default:
                    PicassoTaskHelper.pauseAllTask("Course_cell_photo_tag");
                    BannerViewHelper.pauseAutoSliding();
            }
        }
    };

    MainPageListAdapter.OnMainPageListRefreshListener mainPageListStartRefreshListener = new MainPageListAdapter.OnMainPageListRefreshListener()
    {
        @Override
        public void onMainPageListRefresh(boolean isFromLocal)
        {
            // Only refreshes that come from local data refresh the banner; other refreshes leave
            // it as it is.
            if (isFromLocal)
            {
                BannerViewHelper.refreshBanner(true);
            }
        }
    };

    protected void recordCurListViewPos()
    {
        recoder = ListViewPositionRecoder.parseListView(mainPageListView);
    }

    private void getNotificationInfor(){
        NotificationLoader.sTheOne.addListener(this);
        // The query carries the current login state; its outcome reaches this page through
        // onHasEvent.
        NotificationLoader.sTheOne.queryEvent(AccountRequest.isLoggedIn());
    }

    protected void startPushService()
    {
        // Push starts only for a logged-in user who is not logging out; here it is passed false,
        // where LoginPage passes true after a fresh login.
        if (AccountRequest.isLoggedIn() && !AccountRequest.isloggingout().get()) {
            Utils.startPush(getActivity(),false);
        }
    }

    @Override
    public void onHasEvent(boolean hasMsg) {
        // The badge is hidden first and shown again only when a service-reply event exists.
        // Example: hasMsg true with no T_SERVICE_REPLAY event checks the right button for a
        // logged-in user but keeps the badge gone.
        if(null != newMsgNotificator){
            newMsgNotificator.setVisibility(View.GONE);
        }

        if(null != rightButton) {
            rightButton.setChecked(hasMsg && AccountRequest.isLoggedIn());
        }

        if(null != newMsgNotificator && hasMsg && NotificationLoader.sTheOne
                .hasEventType(Notification.T_SERVICE_REPLAY)){
            newMsgNotificator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onAciontBarRightButtonClicked(View v)
    {
        PageActivity.setPage(new PersonalCenterPageV2_(), true);
    }

    protected void openSystemConfigPage()
    {
        PageActivity.setPage(new SystemConfigPage_(), true);
    }

    @Override
    protected void onActionBarLeftButtonClicked(View v)
    {
        openSystemConfigPage();
    }

    protected void onActionBarCenterButtonClicked(View v)
    {
        PageActivity.setPage(new SearchPage_(), true);
    }

    @SuppressLint("InflateParams")
    @Override
    public void onSetuptActionBar(ActionBar actionBar)
    {
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(        // 宽度和全屏一样
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,        // 居中布局
                Gravity.CENTER);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.action_bar_main_page, null);
        // right icon
        rightButton = (CheckableImageView) view.findViewById(R.id.action_bar_right_button);
        // Each button forwards to an overridable method: right opens the personal center, left the
        // system config page, centre the search page.
        rightButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                onAciontBarRightButtonClicked(v);
            }
        });
        // home button
        Button homeButton = (Button) view.findViewById(R.id.action_bar_left_button);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onActionBarLeftButtonClicked(v);
            }
        });
        // center button
        Button centerButton = (Button) view.findViewById(R.id.action_bar_center_button);
        centerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onActionBarCenterButtonClicked(v);
            }
        });

        // Custom-view mode shows the inflated layout in place of the home icon; with no ActionBar
        // the buttons are built but not shown.
        if (null != actionBar)
        {
            actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(view, params);
            actionBar.setDisplayShowHomeEnabled(false);

            actionBar.show();
        }
    }
}
