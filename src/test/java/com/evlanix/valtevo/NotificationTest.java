/*
 * Checks the main page's red dot for an unseen event. It shows for the seed's new-mail event. Once
 * the mail box has been opened and the user goes back twice to the main page, it must be gone
 * within five seconds.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertTrue;

import com.evlanix.valtevo.gui.page.MainPage;
import com.evlanix.valtevo.gui.page.personalcenter.MailBoxPage;
import com.evlanix.valtevo.gui.page.personalcenter.PersonalCenterPageV2;
import com.evlanix.valtevo.model.beans.personalcenter.PersonalCenterItemBean;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(shadows = ModalShadow.class, instrumentedPackages = "com.evlanix.android.gui")
public class NotificationTest extends MessagesRun {

    @Test
    public void theRedDotShowsAnEventUntilItsPageIsSeen() throws Exception {
        startAs("13800000002", "student123");           // the seed holds a new-mail event (99) for the student
        // redDot is polled until it returns true, for at most five seconds.
        assertTrue("red dot on the main page", waitFor(this::redDot, 5000));
        openPersonalItem(PersonalCenterItemBean.ItemType.ID_MAIL_BOX);
        assertTrue(AppRun.pageShown(MailBoxPage.class, 5000));
        back();
        assertTrue(AppRun.pageShown(PersonalCenterPageV2.class, 5000));
        back();
        assertTrue(AppRun.pageShown(MainPage.class, 5000));
        assertTrue("red dot gone once the mail box is seen", waitFor(() -> !redDot(), 5000));
    }
}
