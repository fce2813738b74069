/*
 * Walks the register page, reached from the main page's login link: asking for an SMS code, the
 * countdown on its button, submitting code and password, and the refusals. The backend records the
 * last code it sent for each phone, and askCode reads it back. Checks go to AccountRequest's
 * session, the backend user record and the dialogs ModalShadow captured.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.evlanix.valtevo.gui.page.LoginPage;
import com.evlanix.valtevo.gui.page.MainPage;
import com.evlanix.valtevo.gui.page.personalcenter.RegisterPage;
import com.evlanix.valtevo.model.AccountRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ModalShadow.class, instrumentedPackages = ModalShadow.CLASS)
public class RegisterTest extends AccountBase {

    void openRegisterPage() {
        clickActionBar(R.id.action_bar_right_button);
        assertTrue(shown(LoginPage.class));
        click(R.id.view_register);
        assertTrue("register page", shown(RegisterPage.class));
    }

    /** Asks for the SMS code; the stand-in keeps the code it "sent", as the phone would show it. */
    String askCode(String phone) {
        type(R.id.phone_edit, phone);
        click(R.id.retrieve_sms_code_button);
        // Sending is asynchronous, so the backend is polled for up to 5000 ms until it holds a
        // code.
        assertTrue("code sent", AppRun.runUntil(() -> server.lastSmsCode(phone) != null, 5000));
        settle(300);
        return server.lastSmsCode(phone);
    }

    @Test
    public void registerWithTheSmsCodeAndComeBackLoggedIn() throws Exception {
        openRegisterPage();
        String code = askCode("13912345678");
        Button sms = (Button) find(R.id.retrieve_sms_code_button);
        assertFalse("the countdown holds the button", sms.isEnabled());
        // Matches a count of 60 or 59 followed by a non-digit, that is, a countdown just begun; 6
        // or 600 would not match.
        assertTrue(sms.getText().toString(), sms.getText().toString().matches("(60|59)\\D.*"));
        type(R.id.sms_code_edit, code);
        type(R.id.password_edit, "newpass1");
        click(R.id.submit_button);
        assertTrue("back on the main page", shown(MainPage.class));
        assertTrue(AccountRequest.isLoggedIn());
        assertEquals("13912345678", AccountRequest.getMobilePhone());
        assertNotNull(server.user("13912345678"));
        assertEquals("newpass1", server.user("13912345678").getString("password"));
    }

    @Test
    public void aWrongCodeIsRefusedAndARegisteredPhoneGetsNoCode() throws Exception {
        openRegisterPage();
        String code = askCode("13912345679");
        // Picks a six-digit code certain to differ from the one sent.
        type(R.id.sms_code_edit, code.equals("123456") ? "654321" : "123456");
        type(R.id.password_edit, "newpass1");
        click(R.id.submit_button);
        settle(1500);
        assertEquals(activity.getString(R.string.invalid_sms_code), ModalShadow.texts().get(0));
        assertTrue(RegisterPage.class.isInstance(com.evlanix.android.gui.page.PageActivity.getCurrentPage()));
        assertEquals(null, server.user("13912345679"));

        type(R.id.phone_edit, "13800000002");            // the student's phone is taken
        ((Button) find(R.id.retrieve_sms_code_button)).setEnabled(true);
        click(R.id.retrieve_sms_code_button);
        settle(1500);
        // The second dialog, after the invalid-code one, refuses the already registered phone
        // before any code is sent.
        assertEquals(activity.getString(R.string.phone_registered), ModalShadow.shown.get(1).get(0));
        assertFalse(AccountRequest.isLoggedIn());
    }

    @Test
    public void aBadPhoneOrShortCodeOrPasswordIsCheckedBeforeAsking() throws Exception {
        openRegisterPage();
        type(R.id.phone_edit, "12345");
        click(R.id.retrieve_sms_code_button);
        assertEquals(activity.getString(R.string.request_correct_phone), String.valueOf(error(R.id.phone_edit)));
        type(R.id.phone_edit, "13912345670");
        type(R.id.sms_code_edit, "123");
        click(R.id.submit_button);
        assertEquals(activity.getString(R.string.require_least_six_char), String.valueOf(error(R.id.sms_code_edit)));
        type(R.id.sms_code_edit, "123456");
        type(R.id.password_edit, "abc");
        click(R.id.submit_button);
        assertEquals(activity.getString(R.string.require_least_six_char), String.valueOf(error(R.id.password_edit)));
        settle(500);
        // Each check fails on its field, so no code was ever asked for the valid phone and no
        // dialog opened.
        assertEquals(null, server.lastSmsCode("13912345670"));
        assertTrue(ModalShadow.shown.isEmpty());
    }
}
