/*
 * Drives the personal settings page end to end as the logged-in student, using AccountBase's
 * helpers for clicking, typing and reading views, and its backend server. Each test reaches the
 * page through openPersonalConfig and acts on it. It then checks both the screen and either the
 * server's user record or AccountRequest's cached state. Dialogs are answered by
 * ModalShadow.answer, which is queued before the click that opens them; ModalShadow.shown and
 * texts() report what they displayed.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evlanix.android.gui.RestartTaskActivity;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.gui.page.MainPage;
import com.evlanix.valtevo.gui.page.SystemConfigPage;
import com.evlanix.valtevo.gui.page.personalcenter.PersonalCenterPageV2;
import com.evlanix.valtevo.gui.page.personalcenter.PersonalConfigPage;
import com.evlanix.valtevo.model.AccountRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ModalShadow.class, instrumentedPackages = ModalShadow.CLASS)
public class ProfileTest extends AccountBase {

    /**
     * Logs in from the main page and opens the personal centre with the right action bar button,
     * then its settings item. The 300 ms settle lets the page fill its fields before tests read
     * them.
     */
    void openPersonalConfig() {
        logInFromMainPage("13800000002", "student123");
        clickActionBar(R.id.action_bar_right_button);
        assertTrue(shown(PersonalCenterPageV2.class));
        clickCentreItem(R.string.person_config);
        assertTrue("personal settings", shown(PersonalConfigPage.class));
        settle(300);
    }

    @Test
    public void editNameAndSexInThePersonalSettings() throws Exception {
        openPersonalConfig();
        assertEquals("小明", text(R.id.personalCfgNicknameEdit));
        assertEquals(activity.getString(R.string.male), text(R.id.personalCfgSex));
        assertEquals("2005-03-20", text(R.id.personalCfgBirthday));
        assertEquals("13800000002", text(R.id.personalCfgMobile));
        type(R.id.personalCfgNicknameEdit, "小明同学");
        // Queued before the click, since the sex dialog opens during it and is answered with the
        // female option.
        ModalShadow.answer(R.id.dialogSexSelectFemale);
        click(R.id.personalCfgSex);
        assertEquals(activity.getString(R.string.female), text(R.id.personalCfgSex));
        clickActionBar(R.id.action_bar_right_image_button);        // the tick saves
        // Saving is asynchronous, so the server record is polled for up to 5000 ms until the new
        // nickname arrives.
        assertTrue("saved", AppRun.runUntil(() -> "小明同学".equals(server.user("13800000002").getString("nickname")), 5000));
        settle(500);
        // Choosing female is stored as is_male 0, and the app's own cached profile carries the new
        // nickname too.
        assertEquals(0, server.user("13800000002").getIntValue("is_male"));
        assertEquals("小明同学", AccountRequest.getCurrentSelfInfo().optString("nickname"));
    }

    /** Choosing the sex already stored, after a name change, leaves the change to save. */
    @Test
    public void aNameChangeStaysSavableAfterChoosingTheSameSex() throws Exception {
        openPersonalConfig();
        type(R.id.personalCfgNicknameEdit, "小明同学");
        ModalShadow.answer(R.id.dialogSexSelectMale);
        click(R.id.personalCfgSex);
        clickActionBar(R.id.action_bar_right_image_button);
        assertTrue("saved", AppRun.runUntil(() -> "小明同学".equals(server.user("13800000002").getString("nickname")), 5000));
    }

    @Test
    public void aTakenOrAllDigitNameIsRefused() throws Exception {
        openPersonalConfig();
        type(R.id.personalCfgNicknameEdit, "12345");
        clickActionBar(R.id.action_bar_right_image_button);
        // An all-digit name is refused locally, as an error on the field.
        assertEquals(activity.getString(R.string.request_no_digital_nikename), String.valueOf(error(R.id.personalCfgNicknameEdit)));
        type(R.id.personalCfgNicknameEdit, "王老师");                 // the teacher's name
        clickActionBar(R.id.action_bar_right_image_button);
        settle(2000);
        // A name another user already holds is refused by the server. The first dialog shows the
        // duplicate message and the stored nickname is unchanged.
        assertEquals(activity.getString(R.string.user_name_dumplicated), ModalShadow.texts().get(0));
        assertEquals("小明", server.user("13800000002").getString("nickname"));
    }

    @Test
    public void logOutFromThePersonalSettings() throws Exception {
        openPersonalConfig();
        assertEquals("Log out", text(R.id.logout_button));
        ModalShadow.answer(R.id.confirm_button);
        click(R.id.logout_button);
        // These are the last dialog's texts in recorded order; confirming it returns to the main
        // page.
        assertEquals(java.util.List.of("Log out", "Log out", "Stay"), ModalShadow.shown.get(ModalShadow.shown.size() - 1));
        assertTrue("main page", shown(MainPage.class));
        // Logging out finishes asynchronously, so it is polled for up to 8000 ms. After that, the
        // right action bar button leads to the login page.
        assertTrue("logged out", AppRun.runUntil(() -> !AccountRequest.isLoggedIn(), 8000));
        clickActionBar(R.id.action_bar_right_button);
        assertTrue(shown(com.evlanix.valtevo.gui.page.LoginPage.class));
    }

    @Test
    public void cancellingTheLogoutStays() throws Exception {
        openPersonalConfig();
        ModalShadow.answer(R.id.cancel);
        click(R.id.logout_button);
        settle(500);
        // Cancelling keeps the settings page current and the session open.
        assertTrue(PersonalConfigPage.class.isInstance(PageActivity.getCurrentPage()));
        assertTrue(AccountRequest.isLoggedIn());
    }

    @Test
    public void systemSettingsFromTheMainPageAndRestartFromThePersonalSettings() throws Exception {
        // The test starts on the main page, whose left action bar button opens system settings.
        clickActionBar(R.id.action_bar_left_button);
        assertTrue("system settings", shown(SystemConfigPage.class));
        assertTrue(AppRun.visibleTexts(activity).contains(activity.getString(R.string.on_line_help)));
        PageActivity.goPreviousPage();
        assertTrue(shown(MainPage.class));
        openPersonalConfig();
        click(R.id.rebootButton);
        // The reboot button starts RestartTaskActivity and finishes the current activity, with no
        // dialog shown.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RestartTaskActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(ModalShadow.shown.size() > 0);
    }
}
