/*
 * Runs the promotion flow against a backend started for each test: the student opens the settings
 * page, the promotion list, one promotion's page, then shares it. Sharing goes through
 * StandInWXAPI and StandInWeiboShareAPI, whose preset result is delivered when
 * answerOfShareService runs the activity the app's share call started.
 * ShareResultBroadcastReceiver then reports to the listener, which records entries such as
 * "pyq:true" in results. Completed promotion tasks are read from the backend through WebApi.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.evlanix.valtevo.broadcast.ShareResultBroadcastReceiver;
import com.evlanix.valtevo.gui.page.PromotionListPage;
import com.evlanix.valtevo.gui.page.PromotionPage;
import com.evlanix.valtevo.view.BannerChildView;
import com.sina.weibo.sdk.api.share.StandInWeiboShareAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.StandInWXAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.WebApi;

/** Promotions from the settings page: the list, a promotion's page with the user's coupon, sharing it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ModalShadow.class, instrumentedPackages = "com.evlanix.android.gui")
public class PromotionTest {
    BackendServer server;
    final List<String> results = new ArrayList<>();
    /**
     * Records each reported share as type, colon, success flag; tests wait on this list to know a
     * share result was handled.
     */
    final ShareResultBroadcastReceiver.OnShareResultReceivedListener listener = (type, ok) -> results.add(type + ":" + ok);

    /**
     * Both services start each test with a successful result preset; a test wanting failure
     * overrides it afterwards.
     */
    @Before
    public void start() throws Exception {
        server = WebRun.startBackend();
        StandInWXAPI.setShareResult(BaseResp.ErrCode.ERR_OK);
        StandInWeiboShareAPI.setShareResult(0, null);
        ShareResultBroadcastReceiver.addOnShareResultReceivedListener(listener);
    }

    @After
    public void stop() {
        // The listener is registered statically, so it is removed after each test; otherwise old
        // instances' listeners would keep being called.
        ShareResultBroadcastReceiver.removeOnShareResultReceivedListener(listener);
        if (server != null) server.stop();
    }

    /** Logged in as the student, from the settings page to the n-th promotion of the list, its coupon loaded. */
    ActivityController<MainActivity> openPromotion(int n, String coupon) throws Exception {
        AppRun.loginAs("13800000002", "student123");
        ActivityController<MainActivity> c = WebRun.openSystemConfig();
        WebRun.click(WebRun.pageView(R.id.couponActivities));
        assertTrue(AppRun.pageShown(PromotionListPage.class, 5000));
        ListView list = (ListView) WebRun.pageView(R.id.promitionListView);
        // The list fills asynchronously and is ready once exactly two banner rows are laid out; n
        // picks one of them, 0 or 1.
        assertTrue("listed", MessagesRun.waitFor(() -> banners(list).size() == 2, 5000));
        AppRun.tap(banners(list).get(n));
        assertTrue(AppRun.pageShown(PromotionPage.class, 5000));
        WebView web = (WebView) WebRun.pageView(R.id.webContentView);
        // The web view is ready once its last loaded URL carries this user's coupon code, for
        // example coupon_code=PM301- followed by the student's id.
        assertTrue("coupon page", MessagesRun.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("coupon_code=" + coupon), 5000));
        return c;
    }

    /**
     * Lays the list out at 720 px wide and at most 2000 px high, because a ListView creates its
     * row views only during layout. Without this, getChildCount would stay at zero. Only
     * BannerChildView rows are kept, in screen order.
     */
    static List<View> banners(ViewGroup list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) if (list.getChildAt(i) instanceof BannerChildView) out.add(list.getChildAt(i));
        return out;
    }

    /** The share service answers by starting the app's own result activity, which is then run. */
    static void answerOfShareService(Activity from) throws Exception {
        // The intent the share call started from this activity names the result activity. Building
        // it with that intent and running setup takes it through create, start and resume, which
        // delivers the preset result.
        Intent answer = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> entry = Class.forName(answer.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(entry, answer).setup();
    }

    int student() { return server.user("13800000002").getIntValue("id"); }

    @Test
    public void sharingAPromotionToWeChatMomentsCompletesItsTask() throws Exception {
        ActivityController<MainActivity> c = openPromotion(0, "PM301-" + student());
        WebRun.click(WebRun.pageView(R.id.shareWithFriendCircle));
        SendMessageToWX.Req sent = (SendMessageToWX.Req) StandInWXAPI.getSentRequests().get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.scene);
        assertEquals("Spring offer: 20 yuan off your first lesson", sent.message.title);
        answerOfShareService(c.get());
        // Reporting the share completes exactly one task, recorded for promotion 301 and this
        // student.
        assertTrue("task done", MessagesRun.waitFor(() -> WebApi.promotionTasksDone(server).size() == 1, 5000));
        assertEquals(301, WebApi.promotionTasksDone(server).getJSONObject(0).getIntValue("pm_id"));
        assertEquals(student(), WebApi.promotionTasksDone(server).getJSONObject(0).getIntValue("user_id"));
        assertTrue(MessagesRun.waitFor(() -> "分享成功，优惠券已放入您的账户".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertTrue(MessagesRun.waitFor(() -> results.contains("pyq:true"), 3000));
    }

    @Test
    public void theSecondPromotionSharedOnWeiboCompletesItsOwnTaskOnce() throws Exception {
        ActivityController<MainActivity> c = openPromotion(1, "PM311-" + student());
        // Shares twice. Each round waits until results has grown to n (1, then 2), so the second
        // share starts only after the first was handled.
        for (int i = 0; i < 2; i++) {
            WebRun.click(WebRun.pageView(R.id.shareWithWeiboFriend));
            answerOfShareService(c.get());
            final int n = i + 1;
            assertTrue(MessagesRun.waitFor(() -> results.size() == n, 5000));
        }
        assertEquals(2, StandInWeiboShareAPI.getSentRequests().size());
        // Both requests reach the share service, yet the backend keeps one completed task,
        // recorded as pm_id 312 for the promotion opened with coupon PM311. The latest toast shows
        // the message checked here.
        assertTrue(MessagesRun.waitFor(() -> "您已完成该分享任务".equals(ShadowToast.getTextOfLatestToast()), 5000));
        JSONArray done = WebApi.promotionTasksDone(server);
        assertEquals(1, done.size());
        assertEquals(312, done.getJSONObject(0).getIntValue("pm_id"));
        assertEquals("weibo:true", results.get(0));
    }

    @Test
    public void aCancelledShareCompletesNoTask() throws Exception {
        ActivityController<MainActivity> c = openPromotion(0, "PM301-" + student());
        // Switched to a user cancel after openPromotion, so only this share fails.
        StandInWXAPI.setShareResult(BaseResp.ErrCode.ERR_USER_CANCEL);
        WebRun.click(WebRun.pageView(R.id.shareWithFriendCircle));
        answerOfShareService(c.get());
        assertTrue(MessagesRun.waitFor(() -> results.contains("pyq:false"), 3000));
        assertEquals(c.get().getString(R.string.toast_share_canceled), ShadowToast.getTextOfLatestToast());
        // Waits the whole second, its condition never true, so a late task completion would still
        // be caught by the next check.
        MessagesRun.waitFor(() -> false, 1000);
        assertEquals(0, WebApi.promotionTasksDone(server).size());
    }
}
