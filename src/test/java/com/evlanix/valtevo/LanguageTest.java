/*
 * Robolectric tests of switching the app's language from the system settings page. ModalShadow
 * answers the confirmation dialog with a queued button and records the texts it showed. Confirming
 * stores "LANG_ZN", finishes MainActivity and starts RestartTaskActivity. The test then builds
 * that activity from the started intent and moves the clock past its delay to see MainActivity
 * started again. A fresh launch must then come up in Chinese. Cancelling must leave the locale,
 * the stored value and the activity untouched.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evlanix.android.gui.RestartTaskActivity;
import com.evlanix.android.languageconfig.LanguageUtils;
import com.evlanix.android.locale.LocaleUtils;
import com.evlanix.valtevo.gui.page.MainPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ModalShadow.class, instrumentedPackages = "com.evlanix.android.gui")
public class LanguageTest {
    BackendServer server;

    /**
     * WebRun starts the backend, and the test keeps it to stop afterwards.
     */
    @Before
    public void start() throws Exception { server = WebRun.startBackend(); }

    /**
     * The null check covers a start that threw before server was set.
     */
    @After
    public void stop() { if (server != null) server.stop(); }

    @Test
    public void switchingToChineseRestartsTheAppInChineseAndStays() throws Exception {
        ActivityController<MainActivity> c = WebRun.openSystemConfig();
        assertTrue(LocaleUtils.isLocaleEnglish());
        // The answer is queued before the click, so the dialog that opens is answered with its
        // positive button.
        ModalShadow.answer(R.id.positiveButton);
        WebRun.click(WebRun.pageView(R.id.languageSetting));
        // The first text of the first dialog shown is the question.
        assertEquals("Switch the app's language? The app will restart.", ModalShadow.shown.get(0).get(0));
        assertEquals("LANG_ZN", LanguageUtils.getStoredLanguageConfigValue());
        assertTrue(c.get().isFinishing());

        // The restart screen starts the app again after two seconds.
        Intent restart = shadowOf(c.get()).getNextStartedActivity();
        ActivityController<RestartTaskActivity> r = Robolectric.buildActivity(RestartTaskActivity.class, restart).setup();
        // The condition is always false, so this only runs the loop for its 100 ms.
        AppRun.runUntil(() -> false, 100);
        // Three seconds of main looper time go past the restart screen's two-second delay.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(r.get()).getNextStartedActivity().getComponent().getClassName());

        // A new start keeps the stored Chinese: the main page and the settings show their Chinese texts.
        LocaleUtils.changeLocale(java.util.Locale.ENGLISH);
        ActivityController<MainActivity> again = AppRun.launch();
        assertTrue("main page", AppRun.pageShown(MainPage.class, 20000));
        assertTrue(LocaleUtils.isLocaleChina());
        // The function buttons head the course list, which shows once its courses load.
        java.util.List<String> buttons = java.util.Arrays.asList("能力测试", "联系客服", "拼课");
        assertTrue(AppRun.visibleTexts(again.get()).toString(),
                AppRun.runUntil(() -> AppRun.visibleTexts(again.get()).containsAll(buttons), 10000));
        // The action bar's left button opens the settings page.
        WebRun.click(again.get().findViewById(R.id.action_bar_left_button));
        assertTrue("settings", AppRun.pageShown(com.evlanix.valtevo.gui.page.SystemConfigPage.class, 5000));
        assertTrue(AppRun.visibleTexts(again.get()).contains("切换语言"));
    }

    @Test
    public void cancellingTheQuestionKeepsTheLanguage() throws Exception {
        ActivityController<MainActivity> c = WebRun.openSystemConfig();
        // Locale and stored value are taken before the dialog so the test can show neither
        // changed.
        java.util.Locale before = LocaleUtils.getLocale();
        String stored = LanguageUtils.getStoredLanguageConfigValue();
        ModalShadow.answer(R.id.negativeButton);
        WebRun.click(WebRun.pageView(R.id.languageSetting));
        assertEquals(before, LocaleUtils.getLocale());
        assertEquals(stored, LanguageUtils.getStoredLanguageConfigValue());
        assertFalse(c.get().isFinishing());
    }
}
