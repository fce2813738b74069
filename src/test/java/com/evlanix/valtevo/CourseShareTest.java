package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evlanix.valtevo.broadcast.ShareResultBroadcastReceiver;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.StandInWeiboShareAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.StandInWXAPI;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A course's detail page shares the course (ShareAllDialog) on Weibo and WeChat Moments; the results come back through the app's receiver. */
@Config(shadows = ModalShadow.class, instrumentedPackages = "com.evlanix.android.gui")
public class CourseShareTest extends CoursesRun {
    /**
     * Each result as "type:ok"; checked at the end as a full ordered list, so a duplicated or
     * missing result fails the test.
     */
    final List<String> results = new ArrayList<>();
    final ShareResultBroadcastReceiver.OnShareResultReceivedListener listener = (type, ok) -> results.add(type + ":" + ok);

    @After
    public void removeListener() {
        ShareResultBroadcastReceiver.removeOnShareResultReceivedListener(listener);
    }

    void tapShare() {
        View share = activity.getActionBar().getCustomView().findViewById(R.id.action_bar_right_image_button);
        assertEquals(View.VISIBLE, share.getVisibility());
        // Counts the dialogs recorded so far; the tap must add exactly one, which tells the share
        // dialog apart from the introduction already shown.
        int before = ModalShadow.shown.size();
        AppRun.tap(share);
        // The latest toast goes into the failure message, so a failed tap shows what the app
        // showed instead of the dialog.
        assertTrue("share dialog; toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(),
                MessagesRun.waitFor(() -> ModalShadow.shown.size() == before + 1, 3000));
    }

    /** The share service's answer: the app's entry activity in front of MainActivity, which comes back when it closes. */
    void answerOfShareService() throws Exception {
        android.app.Instrumentation main = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // Pausing before and resuming after stands for the share app coming to the front and
        // closing; the results below are awaited only after the resume.
        main.callActivityOnPause(activity);
        PromotionTest.answerOfShareService(activity);
        main.callActivityOnResume(activity);
    }

    @Test
    public void aCourseIsSharedOnWeiboAndWeChatMoments() throws Exception {
        ShareResultBroadcastReceiver.addOnShareResultReceivedListener(listener);
        StandInWeiboShareAPI.setShareResult(0, null);
        StandInWXAPI.setShareResult(BaseResp.ErrCode.ERR_OK);
        CoursesDetailTest.openCourse(this, "语言", "英语口语", "Rmb150");
        assertTrue(MessagesRun.waitFor(() -> shows("王老师") && shows("十年英语教学经验"), 10000));

        // the template's introduction, shown once on its first visit, is closed first
        assertTrue(MessagesRun.waitFor(() -> ModalShadow.shown.size() == 1 && ModalShadow.shown.get(0).contains("英语口语"), 5000));
        // the dialog left without a choice shares nothing
        tapShare();
        // The three rows in the order the dialog shows them; no answer was set in ModalShadow
        // before this tap.
        assertEquals(List.of("Share to WeChat Moments", "Share with WeChat friends", "Share on Weibo"), ModalShadow.shown.get(ModalShadow.shown.size() - 1));
        assertEquals(0, StandInWeiboShareAPI.getSentRequests().size() + StandInWXAPI.getSentRequests().size());

        // Set before the tap: ModalShadow picks this row when the next dialog shows.
        ModalShadow.answer(R.id.shareWithWeiboFriend);
        tapShare();
        // The first and only Weibo request, since the dialog closed without a choice sent none.
        SendMultiMessageToWeiboRequest weibo = StandInWeiboShareAPI.getSentRequests().get(0);
        assertEquals("王老师: 英语口语", weibo.multiMessage.textObject.text);
        // The shared link points at the backend's poster page for this course.
        assertEquals("http://localhost/mobile/poster#/1/1001", ((WebpageObject) weibo.multiMessage.mediaObject).actionUrl);
        answerOfShareService();
        assertTrue(MessagesRun.waitFor(() -> results.contains("weibo:true"), 5000));

        ModalShadow.answer(R.id.shareWithFriendCircle);
        tapShare();
        SendMessageToWX.Req wx = (SendMessageToWX.Req) StandInWXAPI.getSentRequests().get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, wx.scene);
        assertEquals("王老师: 英语口语", wx.message.title);
        answerOfShareService();
        // "pyq" is the type the receiver reports for Moments.
        assertTrue(MessagesRun.waitFor(() -> results.contains("pyq:true"), 5000));
        assertEquals(List.of("weibo:true", "pyq:true"), results);
    }
}
