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
@Config(shadows = ModalShadow.class, instrumentedPackages = "com.evlanix.android.gui")
public class WebPagesTest {
    BackendServer server;

    @Before
    public void start() throws Exception { server = WebRun.startBackend(); }

    @After
    public void stop() { if (server != null) server.stop(); }

    @Test
    public void helpFromTheSettingsShowsTheBackendsHelpPage() throws Exception {
        WebRun.openSystemConfig();
        WebRun.click(WebRun.pageView(R.id.help));
        assertTrue("help page", AppRun.pageShown(HelpInfoPage.class, 5000));
        WebView web = (WebView) WebRun.pageView(R.id.registerPolicyTextView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://localhost/mobile/help/index", url);
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("<title>Help</title>") && html.contains("nativeInterfaces.title(document.title)"));
        }
    }
}
