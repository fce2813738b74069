/*
 * Returns whether the user is logged in, and when not, pushes the login page.
 */
package com.evlanix.valtevo.task;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.gui.page.LoginPage;
import com.evlanix.valtevo.gui.page.LoginPage_;
import com.evlanix.valtevo.model.AccountRequest;

public class CheckLoginTask {

	public static boolean checkAndJumpToLoginPage(boolean keepCurPage, boolean back2MainPage) {
		boolean loginValided = AccountRequest.isLoggedIn();
		if (loginValided == false) {
			LoginPage loginPage = new LoginPage_();
			// Flag is 1 when the login page should return to the main page afterwards, otherwise
			// 0; keepCurPage is passed straight to setPage.
			loginPage.mStartFlag = back2MainPage ? 1 : 0;
			PageActivity.setPage(loginPage, keepCurPage);
		}
		return loginValided;
	}
}
