/*
 * Two settings-page tests against the local backend. Help opens HelpInfoPage; its bar title and
 * its WebView's URL are checked, and the page's HTML is fetched. Contact us asks a question, and
 * starts a call intent only when the question is answered with the dial button.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.evlanix.valtevo.gui.page.HelpInfoPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ModalShadow.class, instrumentedPackages = ModalShadow.CLASS)
public class WebPagesTest {
    BackendServer server;

    @Before
    public void start() throws Exception { server = WebRun.startBackend(); }

    @After
    public void stop() { if (server != null) server.stop(); }

    @Test
    public void helpFromTheSettingsShowsTheBackendsHelpPage() throws Exception {
        android.app.Activity activity = WebRun.openSystemConfig().get();
        WebRun.click(WebRun.pageView(R.id.help));
        assertTrue("help page", AppRun.pageShown(HelpInfoPage.class, 5000));
        assertEquals(activity.getString(R.string.on_line_help), ((android.widget.TextView) activity.getActionBar()
                .getCustomView().findViewById(R.id.action_bar_title)).getText().toString());
        // The help page's WebView has the id registerPolicyTextView.
        WebView web = (WebView) WebRun.pageView(R.id.registerPolicyTextView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://localhost/mobile/help/index", url);
        // Fetches the same URL from the backend and checks the title and the script call to
        // nativeInterfaces.title.
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("<title>Help</title>") && html.contains("nativeInterfaces.title(document.title)"));
        }
    }

    @Test
    public void contactUsFromTheSettingsDialsTheServiceLineOnlyWhenAsked() throws Exception {
        android.app.Activity activity = WebRun.openSystemConfig().get();
        WebRun.click(WebRun.pageView(R.id.contactUs));
        // No answer is set for this first click.
        assertTrue("asked", ModalShadow.texts().contains(activity.getString(R.string.chat_diag_seveice_number)));
        // getNextStartedActivity takes the next started intent off the queue, so null means
        // nothing was started.
        assertEquals("cancel dials nothing", null, shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // With the dial answer set, the second click goes through to the call.
        ModalShadow.answer(R.id.dial);
        WebRun.click(WebRun.pageView(R.id.contactUs));
        android.content.Intent call = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }
}
