/*
 * Exercises the login page against the local backend through AccountBase's helpers. Each test
 * opens the login page from the action bar, types a name and password, and then checks three
 * things: the page shown afterwards, the dialogs recorded by ModalShadow, and the account state
 * held by AccountRequest. The cases cover a good login, where the password travels, rejections
 * from the server, input checks made before any request, and a session that expires on the server.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evlanix.net.HttpClient;
import com.evlanix.valtevo.gui.page.LoginPage;
import com.evlanix.valtevo.gui.page.MainPage;
import com.evlanix.valtevo.gui.page.personalcenter.PersonalCenterPageV2;
import com.evlanix.valtevo.model.AccountRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Dialogs are replaced by ModalShadow, whose shown list keeps each dialog's texts in order, so
 * tests read messages from it rather than from the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ModalShadow.class, instrumentedPackages = ModalShadow.CLASS)
public class LoginTest extends AccountBase {

    /**
     * Precondition: no user is logged in, because otherwise the right button leads straight to the
     * personal centre.
     */
    void openLoginPage() {
        clickActionBar(R.id.action_bar_right_button);          // the personal centre needs a login
        assertTrue("login page", shown(LoginPage.class));
    }

    /**
     * Fills both fields and submits. The outcome (a page change, a dialog or a field error) comes
     * later, so callers wait with shown or settle.
     */
    void logIn(String name, String password) {
        type(R.id.login_edit, name);
        type(R.id.password_edit, password);
        click(R.id.login_btn);
    }

    @Test
    public void logInFromTheMainPageThenOpenThePersonalCentre() throws Exception {
        openLoginPage();
        logIn("13800000002", "student123");
        assertTrue("back on the main page", shown(MainPage.class));
        // The id the backend gives for this phone is now the current user.
        assertEquals(3, AccountRequest.getCurrentUserID());
        clickActionBar(R.id.action_bar_right_button);
        assertTrue("personal centre", shown(PersonalCenterPageV2.class));
        settle(500);
        assertTrue(AppRun.visibleTexts(activity).contains(activity.getString(R.string.person_config)));
        // An empty list means the whole flow raised no dialog, error dialogs included.
        assertTrue("no dialog", ModalShadow.shown.isEmpty());
    }

    @Test
    public void thePasswordIsNotSentInTheUrl() throws Exception {
        openLoginPage();
        logIn("13800000002", "student123");
        assertTrue("back on the main page", shown(MainPage.class));
        // a URL is kept by logs, proxies and caches: the password goes in the request's body
        String query = server.lastQuery("/user/auth");
        assertNotNull("login asked", query);
        assertFalse("password in the URL: " + query, query.contains("student123"));
    }

    @Test
    public void aWrongPasswordShowsPasswordWrongAndStaysLoggedOut() throws Exception {
        openLoginPage();
        logIn("13800000001", "teacher999");
        // The 1.5 s wait lets the server's answer arrive and its dialog be recorded before the
        // texts are read.
        settle(1500);
        assertEquals(activity.getString(R.string.password_wrong), ModalShadow.texts().get(0));
        assertTrue("still on the login page", LoginPage.class.isInstance(com.evlanix.android.gui.page.PageActivity.getCurrentPage()));
        assertFalse(AccountRequest.isLoggedIn());
        // the teacher can log in with the right one, by nickname too
        logIn("王老师", "teacher123");
        assertTrue(shown(MainPage.class));
        assertEquals(1, AccountRequest.getCurrentUserID());
        assertTrue(AccountRequest.isTeacher());
    }

    @Test
    public void anUnknownOrDisabledAccountShowsItsOwnMessage() throws Exception {
        openLoginPage();
        logIn("13900000000", "whatever1");
        settle(1500);
        logIn("13800000004", "disabled123");
        settle(1500);
        // Two failed logins give two dialogs in order: the unknown phone first, then the disabled
        // account. The first text of each is its message.
        assertEquals(2, ModalShadow.shown.size());
        assertEquals(activity.getString(R.string.account_not_exist), ModalShadow.shown.get(0).get(0));
        assertEquals(activity.getString(R.string.account_disabled), ModalShadow.shown.get(1).get(0));
        assertFalse(AccountRequest.isLoggedIn());
    }

    @Test
    public void emptyNameOrShortPasswordIsCheckedBeforeAsking() throws Exception {
        openLoginPage();
        logIn("", "student123");
        // An empty name fails the phone check, and its error is set on the name field.
        assertEquals(activity.getString(R.string.request_correct_phone), String.valueOf(error(R.id.login_edit)));
        logIn("13800000002", "stud");
        // A valid name clears the earlier error, so only the password is flagged: "stud" has 4 of
        // the 6 characters required.
        assertEquals(null, error(R.id.login_edit));
        assertEquals(activity.getString(R.string.require_least_six_char), String.valueOf(error(R.id.password_edit)));
        settle(500);
        // Neither attempt got an answer from the server, so no dialog was recorded.
        assertTrue("nothing asked, nothing shown", ModalShadow.shown.isEmpty());
        assertFalse(AccountRequest.isLoggedIn());
    }

    @Test
    public void anExpiredSessionOpensTheLoginPageAndComesBackAfterLogin() throws Exception {
        // Logs in directly, without passing through the login page.
        AppRun.loginAs("13800000002", "student123");
        // The login page leaves at once while the login is younger than 15 s: the session ends later.
        settle(15500);
        // Without its MESESSID cookie the next request reaches the backend with no session.
        HttpClient.instance().getCookieStore().clear();          // the server's session is gone
        clickActionBar(R.id.action_bar_right_button);
        // the personal centre asks for the lesson count; the answer 2305 opens the login page on top
        assertTrue("login page", shown(LoginPage.class));
        logIn("13800000002", "student123");
        // After the login the app returns to the page whose request had failed.
        assertTrue("back on the personal centre", shown(PersonalCenterPageV2.class));
        settle(1000);
        // A visible "0" shows the lesson count was asked for again and answered.
        assertTrue(AppRun.visibleTexts(activity).contains("0"));   // the lesson count, now answered
    }
}
