/*
 * Checks finding a forgotten password by SMS code and changing it from the personal settings, both
 * on screen and in the backend's user record. Outcomes the app reports in a modal are read from
 * ModalShadow's recorded texts, while field checks show as errors on the input itself. No answers
 * are queued, so nothing is tapped in any modal and each flow carries on from there.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evlanix.valtevo.gui.page.LoginPage;
import com.evlanix.valtevo.gui.page.MainPage;
import com.evlanix.valtevo.gui.page.personalcenter.FindPasswordPage;
import com.evlanix.valtevo.gui.page.personalcenter.PersonalCenterPageV2;
import com.evlanix.valtevo.gui.page.personalcenter.PersonalConfigPage;
import com.evlanix.valtevo.gui.page.personalcenter.ResetPasswdPage;
import com.evlanix.valtevo.model.AccountRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ModalShadow.class, instrumentedPackages = ModalShadow.CLASS)
public class PasswordTest extends AccountBase {

    /**
     * Starting from the main page, opens login and then find password, types the phone and asks
     * for a code; settle gives the request 1.5 s to answer.
     */
    void openFindPasswordPage(String phone) {
        clickActionBar(R.id.action_bar_right_button);
        assertTrue(shown(LoginPage.class));
        click(R.id.view_find_password);
        assertTrue("find password page", shown(FindPasswordPage.class));
        type(R.id.phone_edit, phone);
        click(R.id.retrieve_sms_code_button);
        settle(1500);
    }

    @Test
    public void findThePasswordBySmsThenLogInWithTheNewOne() throws Exception {
        openFindPasswordPage("13800000002");
        // Reads from the server the code the backend sent.
        type(R.id.sms_code_edit, server.lastSmsCode("13800000002"));
        type(R.id.password_edit, "student456");
        click(R.id.submit_button);
        assertTrue("back on the login page", shown(LoginPage.class));
        // The success message is the first modal text of the run.
        assertEquals(activity.getString(R.string.reset_passwd_succeed), ModalShadow.texts().get(0));
        assertEquals("student456", server.user("13800000002").getString("password"));
        type(R.id.login_edit, "13800000002");
        type(R.id.password_edit, "student456");
        click(R.id.login_btn);
        assertTrue(shown(MainPage.class));
        // The new password logs in as user 3.
        assertEquals(3, AccountRequest.getCurrentUserID());
    }

    @Test
    public void anUnregisteredPhoneOrAWrongCodeIsRefused() throws Exception {
        openFindPasswordPage("13911110000");
        // The unregistered phone is refused in a modal.
        assertEquals(activity.getString(R.string.phone_unregistered), ModalShadow.texts().get(0));
        type(R.id.phone_edit, "13800000001");
        click(R.id.retrieve_sms_code_button);
        assertTrue(AppRun.runUntil(() -> server.lastSmsCode("13800000001") != null, 5000));
        String code = server.lastSmsCode("13800000001");
        // Types a code sure to differ from the one sent: 654321 if the real code is 123456,
        // otherwise 123456.
        type(R.id.sms_code_edit, code.equals("123456") ? "654321" : "123456");
        type(R.id.password_edit, "teacher456");
        click(R.id.submit_button);
        settle(1500);
        // The second modal, after the one for the unregistered phone, opens with the invalid-code
        // message, and the password stays unchanged.
        assertEquals(activity.getString(R.string.invalid_sms_code), ModalShadow.shown.get(1).get(0));
        assertEquals("teacher123", server.user("13800000001").getString("password"));
    }

    /**
     * Logs in as the teacher and goes from the personal centre to settings and then to the reset
     * password page.
     */
    void openResetPage() {
        logInFromMainPage("13800000001", "teacher123");
        clickActionBar(R.id.action_bar_right_button);
        assertTrue(shown(PersonalCenterPageV2.class));
        clickCentreItem(R.string.person_config);
        assertTrue(shown(PersonalConfigPage.class));
        click(R.id.change_password_button);
        assertTrue("reset password page", shown(ResetPasswdPage.class));
    }

    void reset(String old, String pw, String again) {
        type(R.id.personalCfgResetPwdInputOld, old);
        type(R.id.personalCfgResetPwdInputNew, pw);
        type(R.id.personalCfgResetPwdReinputNew, again);
        click(R.id.personalCfgResetPwdSubmitBtn);
    }

    @Test
    public void changeThePasswordFromThePersonalSettings() throws Exception {
        openResetPage();
        reset("teacher123", "teacher789", "teacher789");
        assertTrue("back on the settings", shown(PersonalConfigPage.class));
        assertEquals(activity.getString(R.string.person_config_reset_pwd_success), ModalShadow.texts().get(0));
        assertEquals("teacher789", server.user("13800000001").getString("password"));
    }

    @Test
    public void aWrongOldPasswordOrAMismatchIsRefused() throws Exception {
        openResetPage();
        // A mismatch and an empty old password are caught on the page and shown as field errors,
        // with no modal. So the wrong old password, which needs the backend, gives the first modal
        // text.
        reset("teacher123", "teacher789", "teacher788");
        assertEquals(activity.getString(R.string.person_config_reset_pwd_different_of_input),
                String.valueOf(error(R.id.personalCfgResetPwdReinputNew)));
        reset("", "teacher789", "teacher789");
        assertEquals(activity.getString(R.string.person_config_reset_pwd_old_is_empty),
                String.valueOf(error(R.id.personalCfgResetPwdInputOld)));
        reset("teacher000", "teacher789", "teacher789");
        settle(1500);
        assertEquals(activity.getString(R.string.reset_err_wrong_original_passwd), ModalShadow.texts().get(0));
        // The page stays open after the refusal.
        assertTrue(ResetPasswdPage.class.isInstance(com.evlanix.android.gui.page.PageActivity.getCurrentPage()));
        assertEquals("teacher123", server.user("13800000001").getString("password"));
    }
}
