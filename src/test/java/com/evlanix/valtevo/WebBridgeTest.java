/*
 * Checks that the web page opened from the personal centre's class materials item can drive the
 * app through the two bridge objects registered on its WebView. The test fetches the page's HTML
 * from the local backend to learn the title and share offer the page would pass. It then calls the
 * bridge methods as the page's script would and checks how the app responds: the activity title,
 * the action bar, the share button, the WeChat request sent through StandInWXAPI, and the
 * JavaScript callback evaluated back into the page.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.evlanix.valtevo.broadcast.ShareResultBroadcastReceiver;
import com.evlanix.valtevo.gui.page.CommonWebViewPageV3;
import com.evlanix.valtevo.interfaces.js.CommonNativeInterfaces;
import com.evlanix.valtevo.interfaces.js.NativeShareInterfaces;
import com.evlanix.valtevo.model.beans.personalcenter.PersonalCenterItemBean;
import com.evlanix.valtevo.view.webview.JsEnabledWebView;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.StandInWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.WebApi;

/**
 * The class materials page (CommonWebViewPageV3 on JsEnabledWebView) from the personal centre:
 * Robolectric's WebView runs no JavaScript, so the test makes the calls the backend's page makes
 * on the bridge objects the page registered.
 */
@Config(shadows = ModalShadow.class, instrumentedPackages = "com.evlanix.android.gui")
public class WebBridgeTest extends MessagesRun {

    /**
     * Each test starts with no recorded dialogs and no queued answers, and with a share that
     * WeChat reports as successful.
     */
    @Before
    public void noModalsYet() {
        ModalShadow.shown.clear();
        ModalShadow.answers.clear();
        StandInWXAPI.setShareResult(BaseResp.ErrCode.ERR_OK);
    }

    /**
     * Reads the whole response body and decodes it as UTF-8.
     */
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The share button sits in the action bar's custom view. The result is null when that view has
     * no such button.
     */
    android.view.View shareButton() {
        return activity.getActionBar().getCustomView().findViewById(R.id.action_bar_right_image_button);
    }

    @Test
    public void theClassMaterialsPageTalksToTheAppThroughItsBridge() throws Exception {
        startAs("13800000002", "student123");
        openPersonalItem(PersonalCenterItemBean.ItemType.ID_CLASS_MATERIALS);
        assertTrue("web page", AppRun.pageShown(CommonWebViewPageV3.class, 5000));
        WebView web = (WebView) page().findViewById(R.id.webView);
        assertTrue(web instanceof JsEnabledWebView);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://localhost/mobile/topic_card/index.html", url);
        String html = get(url);

        // the page's script: nativeInterfaces.title(document.title), then the device and language
        CommonNativeInterfaces ni = (CommonNativeInterfaces) shadowOf(web).getJavascriptInterface("nativeInterfaces");
        assertTrue(html.contains("nativeInterfaces.title(document.title)"));
        // Takes the text between <title> and </title>; the 7 is the length of "<title>".
        String docTitle = html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
        // Blanking the title first means the later wait can only pass if the bridge sets it.
        activity.setTitle("");
        waitFor(() -> false, 500);
        // the WebView runs the page's calls on its own bridge thread, not the UI thread
        Throwable[] thrown = {null};
        Thread bridge = new Thread(() -> {
            try {
                ni.title(docTitle);
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        bridge.start();
        // Joined before the assertion, so thrown[0] is final when it is read.
        bridge.join();
        assertNull("the bridge's title call threw " + thrown[0], thrown[0]);
        // The title reaches the activity later than the bridge call returns, hence the wait.
        assertTrue(waitFor(() -> "Class materials".equals(String.valueOf(activity.getTitle())), 3000));
        assertTrue(shows("Class materials"));
        assertEquals("Android", ni.getDeviceType());
        assertTrue(ni.isLogin());
        // the page hides and shows the app's bar
        ni.hideNavBar();
        assertTrue(waitFor(() -> !activity.getActionBar().isShowing(), 3000));
        assertTrue(ni.isNavBarHidden());
        ni.toggleNavBarShowStatus();
        assertTrue(waitFor(() -> activity.getActionBar().isShowing(), 3000));

        // the page offers itself for sharing: the bar's share button opens the share dialog
        NativeShareInterfaces share = (NativeShareInterfaces) shadowOf(web).getJavascriptInterface("nativeShareInterface");
        // an offer without its address is refused: no dialog, nothing sent
        int sentBefore = StandInWXAPI.getSentRequests().size();
        share.share("{\"sr_title\":\"Class materials\"}");
        share.share("not json");
        // A single wait covers both offers, so a dialog raised by either would show up in the
        // check that follows.
        waitFor(() -> false, 500);
        assertTrue(ModalShadow.shown.isEmpty());
        assertEquals(sentBefore, StandInWXAPI.getSentRequests().size());
        // The offer is the argument of postShare('...') up to "');</script>"; the 11 is the length
        // of "postShare('".
        String offer = html.substring(html.indexOf("postShare('") + 11, html.indexOf("');</script>"));
        assertEquals(WebApi.TOPIC_CARD_SHARE, offer);
        assertTrue("no share button before the offer", shareButton() == null || shareButton().getVisibility() != android.view.View.VISIBLE);
        share.postShare(offer);
        assertTrue("share button", waitFor(() -> shareButton() != null && shareButton().getVisibility() == android.view.View.VISIBLE, 3000));
        android.view.View shareButton = shareButton();
        // Queued so that the share dialog, once opened, gets its WeChat-friend entry pressed.
        ModalShadow.answer(R.id.shareWithWeixinFriend);
        assertTrue(AppRun.tap(shareButton));
        assertTrue("asked", waitFor(() -> ModalShadow.shown.size() == 1, 3000));
        java.util.List<?> reqs = StandInWXAPI.getSentRequests();
        SendMessageToWX.Req sent = (SendMessageToWX.Req) reqs.get(reqs.size() - 1);
        // WXSceneSession is the WeChat chat scene, which matches the friend entry chosen above.
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.scene);
        assertEquals("Class materials", sent.message.title);
        // WeChat answers through the app's entry activity; the receiver hands the result to the page's callback
        PromotionTest.answerOfShareService(activity);
        // The callback carries the channel and WeChat's error code: "0" is ERR_OK, as set before
        // each test.
        assertTrue("the page is told", waitFor(() -> "onShared(\"weixin\",\"0\")".equals(shadowOf(web).getLastEvaluatedJavascript()), 5000));
    }
}
